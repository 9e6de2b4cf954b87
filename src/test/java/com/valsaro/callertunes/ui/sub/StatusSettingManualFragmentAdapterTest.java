/*
 * Tests the manual-status adapter over two Manual statuses, the second with a tone that has no
 * artist. Its ringer view must hand the chosen mode to the app's status manager, with Silent
 * taking effect only once Do Not Disturb access is granted. A recycled row must hide the artist it
 * showed before.
 */
package com.valsaro.callertunes.ui.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.model.rbt.RbtType;
import com.valsaro.callertunes.domain.model.rbt.impl.Rbt;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.RingerMode;
import com.valsaro.callertunes.domain.model.status.impl.Status;
import com.valsaro.callertunes.domain.model.status.impl.StatusList;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusSettingManualFragmentAdapterTest {
    private Activity mActivity;
    private StatusSettingManualFragmentAdapter mAdapter;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Position 0 has the artist The Valleys and position 1 a null artist, for the recycling
        // test.
        mAdapter = new StatusSettingManualFragmentAdapter(mActivity, new StatusList(Arrays.<IStatus>asList(
                new Status("s1", StatusType.Manual, "In a meeting", null, null, 60, false,
                        Rbt.create("st1", RbtType.Status, "Meeting jingle", "The Valleys", null, null)),
                new Status("s2", StatusType.Manual, "Driving", null, null, 0, false,
                        Rbt.create("st2", RbtType.Status, "Driving chime", null, null, null)))));
    }

    @Test
    public void ringerChoiceReachesTheStatusManagerAndSilentWaitsForDndAccess() {
        // The app-wide status manager the adapter writes the ringer mode to.
        IStatusManager statusManager = ListenApp.instance().statusManager();
        View ringer = mAdapter.getSelectRingerView();

        ringer.findViewById(R.id.llBtnRingerVibrate).performClick();
        assertEquals(RingerMode.Vibrate, statusManager.getRingerMode(StatusType.Manual));
        assertTrue(ringer.findViewById(R.id.llBtnRingerVibrate).isSelected());

        ringer.findViewById(R.id.llBtnRingerMute).performClick();
        // Without notification policy access, the mute click leaves the earlier Vibrate in place.
        assertEquals(RingerMode.Vibrate, statusManager.getRingerMode(StatusType.Manual));

        // Grants the access through the NotificationManager shadow, so the same click now sets
        // Silent.
        shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ringer.findViewById(R.id.llBtnRingerMute).performClick();
        assertEquals(RingerMode.Silent, statusManager.getRingerMode(StatusType.Manual));
    }

    @Test
    public void recycledRowOfAToneWithoutArtistShowsNoArtist() {
        View row = mAdapter.getView(0, null, null);
        TextView artist = row.findViewById(R.id.tvArtist);
        assertEquals("The Valleys", artist.getText().toString());

        // Passes row back as convertView; artist still holds the view from the first bind, so that
        // same view must end up hidden.
        mAdapter.getView(1, row, null);

        assertEquals("Driving chime", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, artist.getVisibility());
    }
}

package com.valsaro.callertunes.ui.main.status_manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.StandInSession;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.ui.sub.StatusSettingManualFragmentAdapter;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StatusWhoHearsActivityTest {
    private static final String CALLER = "2065551234";
    private StandInSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
        // The token goes in the msisdn param, where the service reads an access token; the service
        // keeps only the first number of the numberList array as the slot's caller.
        mSession.post("createSlot", "msisdn=" + mSession.token + "&numberList=[\"" + CALLER + "\"]&name=Ann&tonePropertyId=m4");
        mSession.start();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    @Test
    public void callerCheckedFromTheAdaptersHeaderHearsTheActiveStatus() throws Exception {
        // Switches on the first cached status and waits for its callback, which must report NONE.
        assertEquals(StatusManagerError.NONE, StandInSession.await(cb -> ListenApp.instance().statusManager().activateStatus(
                ListenApp.instance().dataCache().getStatuses().getStatus(0), cb)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StatusSettingManualFragmentAdapter adapter = new StatusSettingManualFragmentAdapter(host, ListenApp.instance().dataCache().getStatuses());
        View header = adapter.getWhoHearsView();

        header.findViewById(R.id.btnWhoHears).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        StatusWhoHearsActivity screen = Robolectric.buildActivity(StatusWhoHearsActivity.class, started.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount()); // Ann, everybody else
        // Ann's row starts unchecked because a new slot's statusPlay is empty.
        assertFalse(list.isItemChecked(0));
        list.performItemClick(null, 0, 0);
        // Waits for RESULT_OK before reading the slot back from the service.
        StandInSession.idleUntil(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The service stores updateSlot's statusId array as the slot's statusPlay, so the
        // assertion expects checking row 0 to have sent ["Manual"].
        assertEquals("[\"Manual\"]", mSession.post("getServiceInfo", "msisdn=" + mSession.token)
                .getJSONArray("slots").getJSONObject(0).getJSONArray("statusPlay").toString());
        // The header's text is read only after this refresh.
        adapter.refreshViewWhoHears();
        assertEquals("Ann", ((TextView) header.findViewById(R.id.tvWhoHearsStatus)).getText().toString());
        assertEquals("Meeting jingle", ListenApp.instance().findRbtThatIsPlayingFor(CALLER).getTitle());
    }
}

/*
 * Checks the popup that phone-state broadcasts show during an incoming call. setUp creates a slot
 * on the server for the caller's number, playing tone m4, before the session starts. The test
 * activates a status, grants the popup's settings and permissions, and sets the call state to
 * ringing. It then sends ringing and idle broadcasts and inspects the windows the window manager
 * holds. Ringing must add one view with the slot tone's title and artist. Idle must remove that
 * view, including when the idle broadcast has no number.
 */
package com.valsaro.callertunes.services.call_screen_popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.StandInSession;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.model.user.impl.User;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private static final String CALLER = "2065551234";
    private StandInSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
        // the caller's slot plays the free tone m4 ("Desert Roads" by Kai Mercer)
        mSession.post("createSlot", "msisdn=" + mSession.token + "&numberList=[\"" + CALLER + "\"]&name=Ann&tonePropertyId=m4");
        // start comes after createSlot, so the initialization loads the new slot.
        mSession.start();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    @Test
    public void ringingShowsTheTuneTheCallerHearsAndIdleRemovesIt() {
        // a status is on, but the caller's slot does not hear statuses: the slot's tone plays
        assertEquals(StatusManagerError.NONE, StandInSession.await(cb -> ListenApp.instance().statusManager().activateStatus(
                ListenApp.instance().dataCache().getStatuses().getStatus(0), cb)));
        Application app = RuntimeEnvironment.getApplication();
        // The preference, the overlay permission, the two phone permissions and the ringing call
        // state are all set before the first broadcast arrives.
        User.getInstance().setAllowToShowRbtInfo(true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The shadow window manager records every view added as a window, so the popup shows up as
        // an entry in getViews.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, CALLER);

        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        // Title and artist are read by view id from the one popup view.
        assertEquals("Desert Roads", ((TextView) views.get(0).findViewById(R.id.rbtTitle)).getText().toString());
        assertEquals("Kai Mercer", ((TextView) views.get(0).findViewById(R.id.rbtArtist)).getText().toString());

        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        assertTrue(windows.getViews().isEmpty());

        // A second ringing-then-idle cycle checks that a new popup appears and that it also goes
        // away when the idle broadcast carries a null number.
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertEquals(1, windows.getViews().size());
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE, null); // hang-ups often carry no number
        assertTrue(windows.getViews().isEmpty());
    }

    /**
     * Broadcasts a phone-state change and then idles the main looper, so the receiver has finished
     * before the method returns. A null number is stored as a null extra.
     */
    private static void phoneState(Context context, String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

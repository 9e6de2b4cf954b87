/*
 * Checks that a connectivity broadcast starts an app that is signed in but not yet started, and
 * only when a network is active. With the active network info set to null, the broadcast must
 * leave the app uninitialized. With the info restored, a second broadcast must lead to
 * initialization. The session is stopped in finally because this class has no tearDown.
 */
package com.valsaro.callertunes.services.network_state_receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.StandInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void connectivityBroadcastStartsTheSignedInAppOnlyOnceOnline() throws Exception {
        StandInSession session = new StandInSession(); // signed in, not started
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network info is saved here so it can be restored later to mean online.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);

            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // A single idle lets the receiver run before the test checks that nothing started.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ListenApp.instance().isInitialized());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Starting finishes asynchronously, so the test polls until the app is initialized or
            // the deadline passes.
            StandInSession.idleUntil(() -> ListenApp.instance().isInitialized());
            assertTrue(ListenApp.instance().isInitialized());
        } finally {
            session.stop();
        }
    }
}

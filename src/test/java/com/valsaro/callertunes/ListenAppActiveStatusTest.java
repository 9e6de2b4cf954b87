/*
 * Turns the first cached status on for a signed-in session and checks the notification text, the
 * widget update broadcasts and the ringer mode. It then turns the status off and checks that the
 * notification is gone. setUp starts a fresh session for each test and tearDown stops its server.
 */
package com.valsaro.callertunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.model.status.RingerMode;
import com.valsaro.callertunes.ui.widget.Widget_4x2;
import com.valsaro.callertunes.ui.widget.Widget_4x3;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What turning a status on and off does outside the app: notification, widgets, ringer. */
@RunWith(RobolectricTestRunner.class)
public class ListenAppActiveStatusTest {
    private StandInSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
        mSession.start();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    @Test
    public void statusOnShowsTheOngoingNotificationUpdatesWidgetsAndSetsTheRinger() {
        Application app = RuntimeEnvironment.getApplication();
        IStatusManager statusManager = ListenApp.instance().statusManager();
        // The ringer choice is set before activation, so turning the status on has a mode to
        // apply.
        statusManager.setRingerMode(StatusType.Manual, RingerMode.Vibrate);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier broadcasts, so only those sent during activation are counted below.
        shadowOf(app).clearBroadcastIntents();

        assertEquals(StatusManagerError.NONE, StandInSession.await(cb -> statusManager.activateStatus(
                ListenApp.instance().dataCache().getStatuses().getStatus(0), cb)));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Status on: In a meeting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Set<String> updated = new HashSet<>();
        // Widget updates are told apart by target class name, so both providers must get an
        // explicit broadcast.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                updated.add(intent.getComponent().getClassName());
            }
        }
        assertTrue(updated.contains(Widget_4x2.class.getName()) && updated.contains(Widget_4x3.class.getName()));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        assertEquals(StatusManagerError.NONE, StandInSession.await(cb -> statusManager.deactivateStatus(cb)));

        // With every notification gone, this shows that deactivation cancels the ongoing one and
        // posts none in its place.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}

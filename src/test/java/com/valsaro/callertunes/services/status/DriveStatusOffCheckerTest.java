/*
 * Checks DriveManager's timer that switches the drive status off. After the session starts, the
 * test activates a Drive-type copy of the second seeded status and listens locally for
 * ACTION_DRIVE_MODE. It then records a car-stop time with setDriveStatusOffTime and fires the
 * resulting alarm by hand. A stop time of just now must leave the status on and keep a repeating
 * four-minute alarm. A stop time four minutes earlier must switch the status off, clear all alarms
 * and send exactly one drive-mode broadcast whose flag is false.
 */
package com.valsaro.callertunes.services.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.StandInSession;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.impl.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DriveStatusOffCheckerTest {
    /**
     * 4 * 60 * 1000 = 240000 ms.
     */
    private static final long FOUR_MINUTES = 4 * 60 * 1000;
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
    public void driveStatusGoesOffOnlyFourMinutesAfterTheCarStopped() {
        Application app = RuntimeEnvironment.getApplication();
        IStatusManager statusManager = ListenApp.instance().statusManager();
        IStatus driving = ListenApp.instance().dataCache().getStatuses().getStatus(1);
        assertEquals(StatusManagerError.NONE, StandInSession.await(cb -> statusManager.activateStatus(
                new Status(driving.getId(), StatusType.Drive, driving.getTitle(), null, null, 0, false, driving.getRbt()), cb)));
        assertEquals(StatusType.Drive, statusManager.getActiveStatus().getStatusType());
        List<Intent> toDriveScreen = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toDriveScreen.add(intent);
            }
        }, new IntentFilter(DriveManager.ACTION_DRIVE_MODE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        DriveManager driveManager = DriveManager.getInstance();

        // stopped just now: the first check is due in four minutes and leaves the status on
        long stopped = System.currentTimeMillis();
        driveManager.setDriveStatusOffTime(app, stopped);
        // getNextScheduledAlarm removes the alarm from the shadow's list, while
        // peekNextScheduledAlarm later only looks at it.
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        // The trigger time is the stop time plus 240000 ms, so the first check is due exactly four
        // minutes after the stop.
        assertEquals(stopped + FOUR_MINUTES, first.getTriggerAtMs());
        fire(first);
        assertEquals(StatusType.Drive, statusManager.getActiveStatus().getStatusType());
        // After the first check the alarm is still pending, with a 240000 ms repeat interval.
        assertEquals(FOUR_MINUTES, alarms.peekNextScheduledAlarm().getIntervalMs());

        // stopped four minutes ago: off, alarm cancelled, drive screen told
        driveManager.setDriveStatusOffTime(app, stopped - FOUR_MINUTES);
        fire(alarms.getNextScheduledAlarm());
        // Switching the status off goes through the server, so the test polls until the manager
        // reports no active status.
        StandInSession.idleUntil(() -> statusManager.getActiveStatus() == null);

        assertNull(statusManager.getActiveStatus());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(1, toDriveScreen.size());
        // The default passed here is true, so reading false means the extra was present and false.
        assertFalse(toDriveScreen.get(0).getBooleanExtra(DriveManager.EXTRA_DRIVE_MODE, true));
    }

    /** Sends the alarm's broadcast, as the alarm manager would. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Re-sends the Intent saved in the alarm's PendingIntent as a broadcast, then idles the
        // main looper so the receiver has run.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Keeps the time the car stopped in a shared singleton and schedules a wake-up alarm four minutes
 * later, aimed at the DriveStatusOffChecker receiver. resetDriveMode clears that time and cancels
 * the alarm through an equal PendingIntent. deActivateStatusRbt turns the Drive status off through
 * the app's status manager. sendBroadCastingToSafeDriveActivity tells the drive screen, within
 * this process, whether drive mode continues.
 */
package com.valsaro.callertunes.services.status;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManagerCallback;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerRequest;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;

/**
 * Drive mode: once the car has stopped, DriveStatusOffChecker turns the Drive status off when the
 * stop has lasted four minutes.
 */
public class DriveManager {

    /** Local broadcast to the drive screen; EXTRA_DRIVE_MODE false means drive mode has ended. */
    public static final String ACTION_DRIVE_MODE = "com.valsaro.callertunes.action.DRIVE_MODE";
    public static final String EXTRA_DRIVE_MODE = "drive_mode";

    /**
     * 240000 ms, added to the stop time to give the alarm's wall-clock trigger.
     */
    private static final long FOUR_MINUTES = 4 * 60 * 1000;
    /**
     * Built eagerly, but getInstance hands it out only while the app has a status manager.
     */
    private static final DriveManager gInstance = new DriveManager();

    private long mDriveStatusOffTime = 0;

    public interface onListener {
        void onResult(StatusManagerError errorType);
    }

    /** null while the app has no status manager. */
    public static DriveManager getInstance() {
        // Callers must handle null, since deActivateStatusRbt reads the status manager without
        // checking it.
        return ListenApp.instance().statusManager() == null ? null : gInstance;
    }

    /** When the car stopped (ms), 0 when it has not. */
    public long getDriveStatusOffTime() {
        return mDriveStatusOffTime;
    }

    /** The car stopped at time (ms): DriveStatusOffChecker looks again four minutes later. */
    public void setDriveStatusOffTime(Context context, long time) {
        mDriveStatusOffTime = time;
        // RTC_WAKEUP wakes the device at wall-clock time + 240000. FLAG_CANCEL_CURRENT replaces
        // any earlier alarm's intent, so only the latest stop counts.
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, time + FOUR_MINUTES,
                getCheckerIntent(context, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /** Turns the Drive status off; with no Drive status on, NONE at once and nothing changes. */
    public void deActivateStatusRbt(final onListener listener) {
        IStatusManager statusManager = ListenApp.instance().statusManager();
        IActiveStatus activeStatus = statusManager.getActiveStatus();
        // Anything other than Drive, including no active status at all, is left alone and reported
        // as NONE.
        if (activeStatus == null || activeStatus.getStatusType() != StatusType.Drive) {
            listener.onResult(StatusManagerError.NONE);
            return;
        }

        statusManager.deactivateStatus(new IStatusManagerCallback() {
            @Override
            public void onComplete(StatusManagerRequest request, StatusManagerError error) {
                // The status manager's error is passed on unchanged.
                listener.onResult(error);
            }
        });
    }

    /** Forgets the stop and cancels DriveStatusOffChecker's alarm. */
    public void resetDriveMode() {
        mDriveStatusOffTime = 0;
        Context context = ListenApp.instance().context();
        // Flags 0 fetches or builds an intent equal to the scheduled one, which is what cancel
        // matches on.
        getAlarmManager(context).cancel(getCheckerIntent(context, 0));
    }

    public void sendBroadCastingToSafeDriveActivity(boolean driveMode, Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DRIVE_MODE).putExtra(EXTRA_DRIVE_MODE, driveMode));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The same request code (0) and Intent as DriveStatusOffChecker's own alarm. */
    private static PendingIntent getCheckerIntent(Context context, int flags) {
        // Intent equality ignores extras, so the component and request code are what let cancel
        // find the alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, DriveStatusOffChecker.class), flags);
    }
}

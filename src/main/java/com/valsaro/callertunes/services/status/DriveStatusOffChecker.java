/*
 * Re-checks, on each alarm broadcast, whether four minutes have passed since DriveManager's
 * recorded drive-status-off time. If they have, it deactivates the status RBT, and on success it
 * resets drive mode and tells the safe-drive screen it is off. Otherwise it sets an alarm that
 * delivers this receiver again.
 */
package com.valsaro.callertunes.services.status;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;

import java.util.Calendar;

public class DriveStatusOffChecker extends BroadcastReceiver {
    private final String TAG = "DriveStatusOffChecker";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "DriveStatusOffReceiver -- onReceive");
        final DriveManager driveManager = DriveManager.getInstance();
        // Without a DriveManager instance nothing is checked and no alarm is set.
        if (driveManager == null) return;
        long currentTime = System.currentTimeMillis(); // get current time in ms
        // Example: an off time of 10:00:00 gives a threshold of 10:04:00 (240000 ms later), so a
        // broadcast at 10:03:59 takes the else branch.
        if (currentTime >= driveManager.getDriveStatusOffTime() + (4 * 60 * 1000)) { // time is >= 4 minute
            Log.d(TAG, "DriveStatusOffReceiver = 4 minute over");
            driveManager.deActivateStatusRbt(new DriveManager.onListener() {
                @Override
                public void onResult(StatusManagerError errorType) {
                    // Drive mode is reset and the screen notified only on NONE; any other result
                    // changes no state and schedules no further check.
                    if (errorType == StatusManagerError.NONE) {
                        Log.d(TAG, "### Deactivate Status RBT None Error ###");
                        driveManager.resetDriveMode();
                        driveManager.sendBroadCastingToSafeDriveActivity(false, context);
                    }
                }
            });
        } else { // time is < 4 minute
            Log.d(TAG, "DriveStatusOffReceiver = less than 4 minute ");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, DriveStatusOffChecker.class);
            // FLAG_CANCEL_CURRENT with request code 0 cancels the earlier matching PendingIntent,
            // so alarms set with it no longer deliver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            long fourMinutes = 4 * 60 * 1000; // 4 Minutes
            long start = Calendar.getInstance().getTimeInMillis() + fourMinutes;

            // Fires about four minutes from now, then roughly every four minutes, waking the
            // device; each delivery reruns this check.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, start,
                    fourMinutes, pendingIntent);
        }
    }
}

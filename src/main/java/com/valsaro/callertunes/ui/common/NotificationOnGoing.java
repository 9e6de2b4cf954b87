/*
 * Posts, replaces and removes a single ongoing notification through static methods. They share the
 * application context saved by initialize, which must run before show or cancel.
 */
package com.valsaro.callertunes.ui.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.intro.SplashActivity;

/**
 * The one ongoing notification shown while a status is on. Tapping it opens the app.
 */
public class NotificationOnGoing {
    private static final String CHANNEL_ID = "on_going";
    /**
     * A fixed id, so each show updates the same notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        // Channels exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    sContext.getString(R.string.on_going_channel_name), NotificationManager.IMPORTANCE_LOW);
            getManager().createNotificationChannel(channel);
        }
    }

    public static void show(String message) {
        // Request code 0 and the same Intent each time, so every show reuses one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(sContext, 0,
                new Intent(sContext, SplashActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(sContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
                .setContentTitle(sContext.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        getManager().notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancel() {
        getManager().cancel(NOTIFICATION_ID);
    }

    private static NotificationManager getManager() {
        return (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

/*
 * Redraws every instance of the provider class with one status line and a tap target that launches
 * the app. onReceive picks the line from the intent action: a fixed signed-out text on logout, or
 * the current app state on an update. All other broadcasts go to AppWidgetProvider's own handling.
 */
package com.valsaro.callertunes.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valsaro.callertunes.IListenApp;
import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.ui.intro.SplashActivity;

/**
 * Home-screen widget that shows the active status, or asks the user to sign in. ListenApp sends it
 * explicit updates without widget ids, so every update redraws all of this provider's widgets;
 * the logout action shows the signed-out state. A tap opens the app.
 */
public class Widget_4x2 extends AppWidgetProvider {
    /**
     * Only matched against the incoming action; nothing here sends it.
     */
    private static final String ACTION_LOGOUT = "com.realnetworks.listen.ui.widget.LOGOUT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_LOGOUT.equals(intent.getAction())) {
            show(context, context.getString(R.string.widget_signed_out_msg));
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            show(context, getStatusMessage(context));
        } else {
            super.onReceive(context, intent);
        }
    }

    private static String getStatusMessage(Context context) {
        // Checks run in order: signed out first, then no active status or no status inside it;
        // otherwise the line is that status's title.
        IListenApp app = ListenApp.instance();
        if (!app.authentication().isAuthenticated()) {
            return context.getString(R.string.widget_signed_out_msg);
        }
        IActiveStatus activeStatus = app.statusManager().getActiveStatus();
        if (activeStatus == null || activeStatus.getStatus() == null) {
            return context.getString(R.string.widget_no_status_msg);
        }
        return activeStatus.getStatus().getTitle();
    }

    private void show(Context context, String message) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_status);
        views.setTextViewText(R.id.tvWidgetStatus, message);
        views.setOnClickPendingIntent(R.id.llWidgetRoot,
                PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), 0));
        // Updating by component covers every placed instance, and getClass() makes Widget_4x3
        // update its own instances with this same layout.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, getClass()), views);
    }
}

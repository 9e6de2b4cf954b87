/*
 * Blocks further use with a non-cancelable alert whose single button opens the store page for this
 * package and finishes the app.
 */
package com.valsaro.callertunes.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;

/** The app version is no longer served: the only way on is the store listing, then the app ends. */
public class DialogUpdateApp {

    public static void forceUpdate(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_app_title)
                .setMessage(R.string.update_app_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.update_app_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name comes from the running app, so the link follows the
                        // installed package rather than a fixed id.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        // Finishing runs right after startActivity, so the store stays open while
                        // the app closes.
                        ListenApp.instance().finish();
                    }
                })
                .show();
    }
}

/*
 * Shows a non-cancelable alert whose OK button clears the app's cached state and then restarts the
 * app.
 */
package com.valsaro.callertunes.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;

/**
 * The server no longer accepts the access token. OK drops the token and the user's cache and
 * restarts the app, which then asks the user to sign in again.
 */
public class DialogTokenExpire {

    public static void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.token_expire_title)
                .setMessage(R.string.token_expire_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.common_btn_ok_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // removeCache runs before restart so the restarted app begins from the
                        // cleared state; because the dialog is non-cancelable, OK is the only way
                        // out.
                        ListenApp.instance().removeCache();
                        ((ListenApp) ListenApp.instance()).restart();
                    }
                })
                .show();
    }
}

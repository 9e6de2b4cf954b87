/*
 * Builds and immediately shows AlertDialogs from either text or string resources, with one
 * overload per button set. Every form returns nothing, so callers react only through the
 * listeners.
 */
package com.valsaro.callertunes.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Titled message dialogs with one or two buttons. Unless a form takes a cancelable flag, back and
 * outside taps do not close them, so the buttons decide.
 */
public class DialogMessage {

    public static void show(Activity activity, String title, String message, String ok, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, onOk)
                .setCancelable(false)
                .show();
    }

    public static void show(Activity activity, int title, int message, int ok, DialogInterface.OnClickListener onOk) {
        show(activity, title, message, ok, onOk, false);
    }

    /**
     * With cancelable true, back closes the dialog without calling onOk.
     */
    public static void show(Activity activity, int title, int message, int ok, DialogInterface.OnClickListener onOk, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, onOk)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * onKey receives key presses while the dialog shows. Since back no longer cancels, this is
     * where a caller handles back, for example by treating it like cancel.
     */
    public static void show(Activity activity, int title, int message, int ok, DialogInterface.OnClickListener onOk,
                            int cancel, DialogInterface.OnClickListener onCancel, DialogInterface.OnKeyListener onKey) {
        // A null onOk or onCancel just lets that button dismiss the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, onOk)
                .setNegativeButton(cancel, onCancel)
                .setOnKeyListener(onKey)
                .setCancelable(false)
                .show();
    }
}

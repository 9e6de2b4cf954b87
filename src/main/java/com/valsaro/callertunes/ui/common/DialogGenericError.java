/*
 * Shows a titled error alert whose message is either the common text or a resource string with the
 * error name inserted; OK only dismisses it.
 */
package com.valsaro.callertunes.ui.common;

import android.app.AlertDialog;
import android.content.Context;

import com.valsaro.callertunes.R;

/** "Something went wrong" with an OK button; the second form names the error. */
public class DialogGenericError {

    public static void show(Context context) {
        showMessage(context, context.getString(R.string.common_error_msg));
    }

    public static void show(Context context, String errorName) {
        // errorName fills the string's format argument; null is formatted as "null".
        showMessage(context, context.getString(R.string.generic_error_msg_with_code, errorName));
    }

    private static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.common_btn_ok_title, null)
                .show();
    }
}

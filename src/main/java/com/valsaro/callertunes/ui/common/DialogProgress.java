/*
 * A non-cancelable, indeterminate ProgressDialog built from a string resource, either returned
 * unshown or shown at once. The caller keeps the instance and calls hide() when its work ends.
 */
package com.valsaro.callertunes.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal spinner with a message. hide() dismisses it, so a hidden one leaves no window behind; it
 * may be shown again, and hide() is safe from any thread (dismiss posts to the dialog's thread).
 */
public class DialogProgress extends ProgressDialog {

    private DialogProgress(Context context, int messageResId) {
        super(context);
        setMessage(context.getString(messageResId));
        setIndeterminate(true);
        // With back and outside taps disabled, only hide() or dismiss() removes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static DialogProgress createDialogWithMessage(Context context, int messageResId) {
        return new DialogProgress(context, messageResId);
    }

    public static DialogProgress createAndShowDialogWithMessage(Context context, int messageResId) {
        DialogProgress dialog = new DialogProgress(context, messageResId);
        dialog.show();
        return dialog;
    }

    @Override
    public void hide() {
        dismiss();
    }
}

/*
 * Builds AlertDialogs step by step. The Builder stores resource ids and listeners, createDialog
 * turns them into a dialog, and show creates one and shows it. Every id uses 0 as "not set", so
 * any part whose id is 0 is left out.
 */
package com.valsaro.callertunes.foundation.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The app's alert: a title, a message and up to two buttons; a button click dismisses it. */
public class RNAlertDialog extends AlertDialog {

    protected RNAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mTitle;
        private int mMessage;
        private int mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private int mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        /**
         * The back key cancels the dialog unless setCancelable(false) is called.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int message) {
            mMessage = message;
            return this;
        }

        /** A null listener only dismisses the dialog. */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * The same rules as the positive button apply: a text id of 0 leaves the button out.
         */
        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public RNAlertDialog createDialog() {
            RNAlertDialog dialog = new RNAlertDialog(mContext);
            if (mTitle != 0) {
                // The title id goes straight to setTitle(int), while the message and button ids
                // are resolved with getString first.
                dialog.setTitle(mTitle);
            }
            if (mMessage != 0) {
                dialog.setMessage(mContext.getString(mMessage));
            }
            if (mPositiveText != 0) {
                dialog.setButton(BUTTON_POSITIVE, mContext.getString(mPositiveText), mPositiveListener);
            }
            if (mNegativeText != 0) {
                dialog.setButton(BUTTON_NEGATIVE, mContext.getString(mNegativeText), mNegativeListener);
            }
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        public RNAlertDialog show() {
            // Each call builds a new dialog, so calling show twice shows two dialogs.
            RNAlertDialog dialog = createDialog();
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Lazily creates one shared instance holding the last toast. Each show cancels the previous toast
 * before making a new one from the application context.
 */
package com.valsaro.callertunes.ui.common;

import android.widget.Toast;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;

/** The one "press back again to close" toast of the app. */
public class ToastMsgToCloseListen {

    private static ToastMsgToCloseListen gInstance;
    private Toast mToast;

    public static ToastMsgToCloseListen getInstance() {
        if (gInstance == null) {
            gInstance = new ToastMsgToCloseListen();
        }
        return gInstance;
    }

    public void show() {
        // Cancelling first keeps repeated back presses from queuing toasts.
        dismiss();
        mToast = Toast.makeText(ListenApp.instance().context(), R.string.toast_msg_to_close, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void dismiss() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}

/*
 * Shows a one-button dialog with the network error title and message; no listener is passed, so
 * nothing runs after OK.
 */
package com.valsaro.callertunes.ui.intro;

import android.app.Activity;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.common.DialogMessage;

/** The server could not be reached: says so; OK closes the popup. */
public class NetworkErrorPopup {

    public static void show(Activity activity) {
        DialogMessage.show(activity, R.string.network_error_title, R.string.network_error_msg,
                R.string.common_btn_ok_title, null);
    }
}

/*
 * Opens the exception-case screen for a suspended store subscription, with the plan name put into
 * the message; a null plan becomes an empty name.
 */
package com.valsaro.callertunes.ui.intro;

import android.content.Context;

import com.valsaro.callertunes.R;

/** The subscription paid through the store is suspended; planType names the plan (may be null). */
public class IAPSuspendedUserActivity extends ExceptionCasesActivity {

    public static void show(Context context, String planType) {
        show(context, IAPSuspendedUserActivity.class,
                context.getString(R.string.iap_suspended_msg, planType == null ? "" : planType));
    }
}

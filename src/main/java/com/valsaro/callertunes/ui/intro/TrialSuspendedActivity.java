/*
 * Opens the exception-case screen for an ended trial, with a message that either includes the
 * formatted price or leaves it out.
 */
package com.valsaro.callertunes.ui.intro;

import android.content.Context;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.foundation.currency.CurrencyUtils;

/** The free trial is over. Names the plan's monthly price when it is known (currency set, price not negative). */
public class TrialSuspendedActivity extends ExceptionCasesActivity {

    public static void show(Context context, String currency, float price) {
        // A null currency or a negative price such as -1 picks the message without a price.
        String message = currency == null || price < 0
                ? context.getString(R.string.trial_suspended_msg_no_price)
                : context.getString(R.string.trial_suspended_msg, CurrencyUtils.getCurrencySymbolAndFormattedPrice(currency, price));
        show(context, TrialSuspendedActivity.class, message);
    }
}

/*
 * Each static starter picks a string resource, sometimes formatting a carrier name, price or error
 * name into it, and passes the text to show. show starts the given screen class with the message
 * in an Intent extra. onCreate reads that extra into the layout's text view and finishes on OK, so
 * the screen keeps no state of its own.
 */
package com.valsaro.callertunes.ui.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;
import com.valsaro.callertunes.foundation.activity.BaseActivity;

/**
 * A sign-in or subscription case the user cannot get past here: one starter per case, each
 * showing that case's message. OK closes the screen.
 */
public class ExceptionCasesActivity extends BaseActivity {

    /**
     * Key shared by show and onCreate; if one side changes alone, the screen shows an empty
     * message.
     */
    private static final String EXTRA_MESSAGE = "message";

    public static void supportedCarrierSubscriberException(Activity activity) {
        show(activity, ExceptionCasesActivity.class, activity.getString(R.string.exception_cases_msg_supported_carrier_subscriber));
    }

    public static void unsupportedCarrierException(Activity activity) {
        show(activity, ExceptionCasesActivity.class, activity.getString(R.string.exception_cases_msg_unsupported_carrier));
    }

    /** Names the carrier when the error state holds one. */
    public static void notSupportedUserTypeException(Activity activity, AuthenticationErrorState errorState) {
        // errorState may be null; TextUtils.isEmpty treats null and "" alike, and both choose the
        // plain text.
        String carrierName = errorState == null ? null : errorState.getCarrierName();
        String message = TextUtils.isEmpty(carrierName)
                ? activity.getString(R.string.exception_cases_msg_not_supported_user_type)
                : activity.getString(R.string.exception_cases_msg_not_supported_user_type_carrier, carrierName);
        show(activity, ExceptionCasesActivity.class, message);
    }

    public static void suspendedCustomerException(Activity activity) {
        show(activity, ExceptionCasesActivity.class, activity.getString(R.string.exception_cases_msg_suspended_customer));
    }

    public static void subscribeFailureException(Activity activity) {
        show(activity, ExceptionCasesActivity.class, activity.getString(R.string.exception_cases_msg_subscribe_failure));
    }

    /**
     * errorName is the AuthenticationError's name. A low balance names the plan price the
     * subscription screen stored.
     */
    public static void subscribeFailureException(Activity activity, String errorName) {
        // Read at call time, so the price is whatever was stored last; an unset or empty value
        // rules out the insufficient-funds text.
        String price = ListenAppConfig.Preference.EXCEPTION_INSUFFICIENT_FUNDS_PRICE.getValue();
        // Comparing from the constant's side means a null errorName gives false rather than an
        // exception. A matching name with a stored price picks the funds text. Anything else,
        // including a match without a price, shows the coded failure text with errorName.
        String message = AuthenticationError.INSUFFICIENT_DEPOSIT.toString().equals(errorName) && !TextUtils.isEmpty(price)
                ? activity.getString(R.string.exception_cases_msg_insufficient_funds, price)
                : activity.getString(R.string.exception_cases_msg_subscribe_failure_code, errorName);
        show(activity, ExceptionCasesActivity.class, message);
    }

    public static void suspendedMsisdnException(Activity activity) {
        show(activity, ExceptionCasesActivity.class, activity.getString(R.string.exception_cases_msg_suspended_msisdn));
    }

    public static void userBlockContentDownloadException(Activity activity) {
        show(activity, ExceptionCasesActivity.class, activity.getString(R.string.exception_cases_msg_user_block_content_download));
    }

    public static void noLongerAvailableServiceException(Activity activity) {
        show(activity, ExceptionCasesActivity.class, activity.getString(R.string.exception_cases_msg_no_longer_available));
    }

    /**
     * Package-private and taking a screen class, so ExceptionCasesActivity subclasses in this
     * package can reuse it. Every starter passes an Activity, so no new-task flag is added.
     */
    static void show(Context context, Class<? extends ExceptionCasesActivity> screen, String message) {
        context.startActivity(new Intent(context, screen).putExtra(EXTRA_MESSAGE, message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold tvSigninMessage and btnSigninMessageOk, which the next lines look
        // up.
        setContentView(R.layout.activity_signin_message);
        ((TextView) findViewById(R.id.tvSigninMessage)).setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        findViewById(R.id.btnSigninMessageOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to whatever screen started this one.
                finish();
            }
        });
    }
}

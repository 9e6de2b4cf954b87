/*
 * Drives the splash screen's side of authentication: it registers itself as observer with the
 * app's authentication component, starts authentication, and turns each callback into a screen
 * change. Subscription and authentication callbacks are delayed through a Handler until the splash
 * has been visible for its minimum time, and a shared flag stops the subscription screen opening
 * twice. Errors unregister the observer, set a flag and route to the matching error screen or
 * dialog. A later unauthenticated callback retries authentication only when no error was handled
 * here first.
 */
package com.valsaro.callertunes.ui.intro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationController;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationObserver;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.ui.common.DialogMessage;
import com.valsaro.callertunes.ui.common.DialogUpdateApp;
import com.valsaro.callertunes.ui.common.GAUtils;

import java.util.Date;

public class Authenticator implements IAuthenticator, IAuthenticationObserver {

    private int mGetClickLogTrialNumForSubscription;
    private int mGetClickLogTrialNumForAuthentication;
    private SplashActivity mStartActivity;
    /**
     * Splash start timestamp and minimum display time in milliseconds; together they fix the
     * earliest moment a subscription screen may open.
     */
    private long mSplashShownTime, mMinimumSplashShowTime;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * runnables run on that same thread.
     */
    private Handler mHandler;
    /**
     * Checked inside each delayed runnable, because another callback may already have opened a
     * subscription screen during the delay.
     */
    private boolean mSubscriptionActivityShown;
    /**
     * Set once onError has handled a failure; onUnAuthenticated reads it to decide whether to
     * retry.
     */
    private boolean mIsAuthenticationFailedByMe;

    private Authenticator(SplashActivity startActivity, long splashShownTime, long minimumSplashShowTime) {
        mStartActivity = startActivity;
        mSplashShownTime = splashShownTime;
        mMinimumSplashShowTime = minimumSplashShowTime;
        mIsAuthenticationFailedByMe = false;
        mHandler = new Handler();
    }

    /**
     * A negative minimum show time rejects the call with null, and nothing is registered or
     * started.
     */
    public static Authenticator start(SplashActivity startActivity, long splashShownTime, long minimumSplashShowTime) {
        if(minimumSplashShowTime < 0) return null;

        Authenticator authenticator = new Authenticator(startActivity, splashShownTime, minimumSplashShowTime);
        authenticator.start();
        return authenticator;
    }

    private void start() {
        // The observer is registered before authenticate is called, so callbacks produced by that
        // call reach this object.
        ListenApp.instance().authentication().registerObserver(Authenticator.this);
        ListenApp.instance().authentication().authenticate(Authenticator.this);
    }

    @Override
    public void onReadyToAuthenticate() {

    }

    @Override
    public void onComplete(boolean authenticated) {

    }

    @Override
    public void onNeedSubscription(IAuthenticationController controller, final String phoneNumber,
                                   final boolean isRbtSubscriber, final boolean upgradable,
                                   final ICarrier detectedCarrier, final IBillingPlanList billingPlanList,
                                   final Date currentTime, Date billableTime, final String authenticationKey) {

        // The screen opens only after the rest of the minimum splash time has passed, or at once
        // if that time is already over.
        long remainingMillis = getRemainingSplashShowTime();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mSubscriptionActivityShown) {
                    return;
                }
                showSubscriptionActivity(mStartActivity, phoneNumber, isRbtSubscriber, upgradable, detectedCarrier, billingPlanList, currentTime, authenticationKey);
            }
        }, remainingMillis);
    }

    @Override
    public void onNeedAuthentication(IAuthenticationController authenticator, final IPhone phone, String trialEndTime) {
        // Cleared here, so an authentication request can open the screen even after an earlier one
        // has been shown.
        mSubscriptionActivityShown = false;

        long remainingMillis = getRemainingSplashShowTime();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mSubscriptionActivityShown) {
                    return;
                }
                showSubscriptionActivity(mStartActivity, phone.getNumber());
            }
        }, remainingMillis);
    }

    private void sendMatGaEvent(boolean isMatClickLog) {
        String label = isMatClickLog ? "MatClickLog" : "InstallReferrer";
        GAUtils.sendEventToGA(mStartActivity, "MAT", "Get", label, null, null);
    }

    /**
     * Builds the event label from the status. Status 200 with data X gives Status_200andX, 200
     * with empty data gives Status_200, and 404 gives status_other_404. The status must be
     * non-null because equals is called on it.
     */
    private void sendMatClickResultEvent(String status, String data) {
        StringBuilder statusKey = new StringBuilder();
        if(status.equals("200")) {
            statusKey.append("Status_200");
            if(!TextUtils.isEmpty(data)) {
                statusKey.append("and").append(data);
            }
        } else {
            statusKey.append("status_other_").append(status);
        }
        GAUtils.sendEventToGA(mStartActivity, "Mat_Clicked", "Result", statusKey.toString(), null, null);
    }

    private void showSubscriptionActivity(Context context, String phoneNumber, boolean isRbtSubscriber,
                                          boolean upgradable, ICarrier detectedCarrier,
                                          IBillingPlanList billingPlanList,Date currentTime,
                                          String authenticationKey) {
        // The flag is set before launching, so any runnable still pending sees it and returns.
        mSubscriptionActivityShown = true;

        SubscriptionActivity.show(context, phoneNumber, isRbtSubscriber, upgradable,
                detectedCarrier, billingPlanList, currentTime, authenticationKey);
    }

    private void showSubscriptionActivity(Context context, String phoneNumber) {
        mSubscriptionActivityShown = true;
        SubscriptionActivity.show(context, phoneNumber);
    }

    @Override
    public void onError(AuthenticationError error, Object errorExtra) {
        // Unregisters first, so no further authentication callbacks reach this object; the flag
        // then blocks the retry in onUnAuthenticated.
        ListenApp.instance().authentication().unregisterObserver(Authenticator.this);
        mIsAuthenticationFailedByMe = true;

        // Cases that call finish close the splash after starting their screen. The others leave
        // the splash under the dialog or screen they show, and USER_CANCELED ends the whole app.
        switch (error) {
            case CAN_NOT_CONNECT_TO_SERVER :
                NetworkErrorPopup.show(mStartActivity);
                break;
            case SUPPORTED_CARRIER_SUBSCRIBER :
                ExceptionCasesActivity.supportedCarrierSubscriberException(mStartActivity);
                mStartActivity.finish();
                break;
            case UNSUPPORTED_CARRIER :
                ExceptionCasesActivity.unsupportedCarrierException(mStartActivity);
                mStartActivity.finish();
                break;
            case NOT_SUPPORTED_USER_TYPE:
            case PAYMENT_NOT_SUPPORTED:
                // The extra is passed on only when it is an AuthenticationErrorState; otherwise
                // null is passed.
                AuthenticationErrorState errorState = errorExtra instanceof AuthenticationErrorState ? (AuthenticationErrorState)errorExtra : null;
                ExceptionCasesActivity.notSupportedUserTypeException(mStartActivity, errorState);
                mStartActivity.finish();
                break;
            case ACCOUNT_IS_SUSPENDED :
                ExceptionCasesActivity.suspendedCustomerException(mStartActivity);
                mStartActivity.finish();
                break;
            case INVALID_BILLING_TOKEN :
                ExceptionCasesActivity.subscribeFailureException(mStartActivity);
                break;
            case SUSPENDED_MSISDN :
                ExceptionCasesActivity.suspendedMsisdnException(mStartActivity);
                break;
            case INVALID_APP_VERSION :
                DialogUpdateApp.forceUpdate(mStartActivity);
                break;
            case INVALID_PRODUCT :
                showInvalidProductErrorAndRestartIfClickOk();
                break;
            case IAP_SUSPENDED :
                IAPSuspendedUserActivity.show(mStartActivity, getBillingPlanTypeFromAccount(errorExtra));
                break;
            case TRIAL_SUSPENDED :
                // Currency is null and price is -1 when the extra is not an IAccount.
                TrialSuspendedActivity.show(mStartActivity, getBillingPlanCurrency(errorExtra), getBillingPlanPrice(errorExtra));
                break;
            case USER_CANCELED :
                ListenApp.instance().finish();
                break;
            case AUTH_NOT_SUPPORTED_USER_ERROR :
                AuthNotSupportedUserActivity.show(mStartActivity);
                break;
            case USER_BLOCK_CONTENT_DOWNLOAD :
                ExceptionCasesActivity.userBlockContentDownloadException(mStartActivity);
                mStartActivity.finish();
                break;
            case MCS_CHARGE_FAIL :
            case INSUFFICIENT_DEPOSIT :
                ExceptionCasesActivity.subscribeFailureException(mStartActivity, error.toString());
                mStartActivity.finish();
                break;
            default :
                ExceptionCasesActivity.subscribeFailureException(mStartActivity);
                mStartActivity.finish();
                break;
        }
    }

    /**
     * Returns null unless the extra is an IAccount.
     */
    private String getBillingPlanCurrency(Object errorExtra) {
        if(errorExtra == null) {
            return null;
        }
        if(errorExtra instanceof IAccount) {
            return ((IAccount)errorExtra).getBillingPlanCurrency();
        }
        return null;
    }

    /**
     * Returns -1 as the price when the extra is null or not an IAccount.
     */
    private float getBillingPlanPrice(Object errorExtra) {
        if(errorExtra == null) {
            return -1;
        }
        if(errorExtra instanceof IAccount) {
            return ((IAccount)errorExtra).getBillingPlanPrice();
        }
        return -1;
    }

    /**
     * Returns null unless the extra is an IAccount; otherwise returns the plan type in string
     * form.
     */
    private String getBillingPlanTypeFromAccount(Object errorExtra) {
        if(errorExtra == null) {
            return null;
        }
        if(errorExtra instanceof IAccount) {
            return ((IAccount)errorExtra).getBillingPlanType().toString();
        }
        return null;
    }

    private void showInvalidProductErrorAndRestartIfClickOk() {
        String title = mStartActivity.getString(R.string.error_subscribe_invalid_product_title);
        String message = mStartActivity.getString(R.string.error_subscribe_invalid_product_msg);
        String ok = mStartActivity.getString(R.string.common_btn_ok_title);
        // Tapping OK ends the whole app, not just the dialog.
        DialogMessage.show(mStartActivity, title, message, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListenApp.instance().finish();
            }
        });
    }

    @Override
    public void onAuthenticated() {
        // Stops observing after success; later authentication events are not handled by this
        // object.
        ListenApp.instance().authentication().unregisterObserver(Authenticator.this);
    }

    @Override
    public void onUnAuthenticated() {
        // Retries only when the failure did not come through onError, which would have set the
        // flag and unregistered this observer.
        if(autoAuthenticationIsStartedButFailed()) {
            itLooksLikeTheUserInteractionIsRequiredSoLetsTryItAgainWithUI();
        }
    }

    private boolean autoAuthenticationIsStartedButFailed() {
        return !mIsAuthenticationFailedByMe;
    }

    private void itLooksLikeTheUserInteractionIsRequiredSoLetsTryItAgainWithUI() {
        // Calls authenticate again with this object as the authenticator. The observer
        // registration from start is still in place on this path, because onError did not run.
        ListenApp.instance().authentication().authenticate(Authenticator.this);
    }

    private long getRemainingSplashShowTime() {
        long nowTime = System.currentTimeMillis();
        // Example: the splash was shown at 1000 ms with a minimum of 2000 ms. At 2500 ms this
        // gives 500 ms to wait; at 3500 ms it gives -500, which is clamped to 0 so the runnable
        // posts with no delay.
        long remainingMillis = (mSplashShownTime + mMinimumSplashShowTime) - nowTime;
        if(remainingMillis < 0) {
            remainingMillis = 0;
        }
        return remainingMillis;
    }

}

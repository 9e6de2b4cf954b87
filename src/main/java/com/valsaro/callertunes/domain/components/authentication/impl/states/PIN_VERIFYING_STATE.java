/*
 * Checks a received PIN with the server and lets the response decide the next step of the
 * authentication flow. Entry sends the request. The listener first turns the transport status into
 * an error, then parses the body for a result code, carrier billing support and, depending on that
 * code, subscription or account data. Depending on the result, it can move to
 * WAITING_AUTHENTICATED_STATE, WAITING_SUBSCRIPTION_STATE, WAITING_AUTHENTICATION_STATE or
 * ERROR_STATE, or stay here, and the caller's callback receives the parsed code last. A single
 * in-flight flag refuses overlapping getPIN and verifyPIN calls.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import android.text.TextUtils;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.ApiStatusParser;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;
import com.valsaro.callertunes.domain.components.authentication.impl.JSONResultParser;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.domain.model.billing.UserBillingType;
import com.valsaro.callertunes.ui.common.GAUtils;

import java.util.Date;

import org.json.JSONObject;

public class PIN_VERIFYING_STATE extends AuthenticationCenterState {
    /**
     * Nothing is sent here; the request starts in onEnter using these stored values.
     */
    public PIN_VERIFYING_STATE(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                               boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback verifyPINCallback) {
        mPhoneNumber = phoneNumber;
        mCarrier = carrier;
        mPIN = pin;
        mSubscriptionAuthKey = subscriptionAuthKey;
        mIsUpgradable = isUpgradable;
        mPlayStoreAuthToken = playStoreAuthToken;

        mVerifyPINCallback = verifyPINCallback;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onEnter() {
        verifyPIN();
    }

    @Override
    public void onExit() {
        doNothingInThisMethod();
    }

    @Override
    public void subscribe(String billingPlanId, String campaignId, IAuthenticationCallback subscribeCallback) {
        notifyCallerThatThisIsInvalidRequest(subscribeCallback);
    }

    @Override
    public void resume() {
        doNothingInThisMethod();
    }

    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public boolean isAuthenticating() {
        return true;
    }

    @Override
    public void getPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback requestPINCallback) {
        // A pending verification blocks switching back to PIN requesting. Otherwise a new
        // PIN_REQUESTING_STATE takes the new phone, carrier and callback and sends a fresh PIN
        // request when it is entered.
        if (!isPossibleToCallVerifyPIN()) {
            notifyCallerThatItIsNotPossibleCurrently(requestPINCallback);
            return;
        }
        transitionTo_PIN_REQUESTING_STATE(phoneNumber, carrier, requestPINCallback);
    }

    @Override
    public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                          boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback verifyPINCallback) {
        // A retry while idle replaces every stored value, including the callback, before the new
        // request is sent, so the response goes to the latest caller.
        if (!isPossibleToCallVerifyPIN()) {
            notifyCallerThatItIsNotPossibleCurrently(verifyPINCallback);
            return;
        }

        updateInfo(phoneNumber, carrier, pin, subscriptionAuthKey, isUpgradable, playStoreAuthToken, verifyPINCallback);
        verifyPIN();
    }

    @Override
    public void cancel() {
        // Cancelling does not wait for a pending request: ERROR_STATE gets USER_CANCELED with no
        // parameter.
        transitionTo_ERROR_STATE(AuthenticationError.USER_CANCELED, null);
    }

    @Override
    public void restart(boolean notNecessaryToChangeState) {
        // true keeps this state untouched, while false restarts from
        // STARTING_AUTHENTICATION_STATE.
        if (notNecessaryToChangeState)
            return;

        transitionTo_STARTING_AUTHENTICATION_STATE();
    }

    @Override
    public boolean unauthenticate() {
        return false;
    }

    @Override
    public boolean isRbtSubscriber() {
        return false;
    }

    @Override
    public boolean authenticate(IAuthenticator authenticator) {
        return false;
    }

    private void verifyPIN() {
        mIsInProgress = true;
        // The third argument is always false here. mPhoneNumber and mPIN are the values stored by
        // the constructor or by the last accepted verifyPIN call.
        getAuthApi().verifyPIN(mPhoneNumber, mPIN, DO_NOT_CARE_THIS_PARAMETER, new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus apiStatus, JSONObject jsonObject) {
                AuthenticationErrorState errorState = new AuthenticationErrorState();
                AuthenticationError error = ApiStatusParser.parseApiStatus(apiStatus);
                errorState.setAuthenticationError(error);
                // The flag is cleared before any notification or state change, so a retry is
                // possible from inside the callback.
                resetStateToMakeItPossibleToCallAgainVerifyPIN();
                // On a transport failure the caller gets that error and the state stays put; no
                // body parsing, analytics event or state change happens.
                if (errorState.getAuthenticationError() != AuthenticationError.NONE) {
                    notifyResultToCaller(errorState.getAuthenticationError());
                    return;
                }
                // From here the body decides the result. parseErrorDetail replaces the earlier
                // error object, and carrier billing support is recorded before any branch runs.
                errorState = JSONResultParser.parseErrorDetail(jsonObject);
                setCarrierBillingSupported(JSONResultParser.isCarrierBillingSupported(jsonObject));
                switch (errorState.getAuthenticationError()) {
                    // These codes are handled alike: the subscription data is parsed first.
                    // METROPCS users are then rejected, users with a true rbt status and no
                    // subscription key go to ERROR_STATE, and everyone else moves on to
                    // WAITING_SUBSCRIPTION_STATE.
                    case LEGACY_CALLER_TUNES_SUBSCRIBER:
                    case D2C_LISTEN_SUBSCRIBER:
                    case NOT_ALREADY_SUBSCRIBER: {
                        String subscriptionAuthKey = JSONResultParser.parseSubscriptionAuthKey(jsonObject);
                        boolean rbtSubscriptionStatus = JSONResultParser.parseRbtSubscriptionStatus(jsonObject);
                        boolean subscriptionUpgradableStatus = JSONResultParser.parseUpgradable(jsonObject);
                        ICarrier carrier = JSONResultParser.parseDetectedCarrier(jsonObject, getSerializer());
                        // Falls back to an empty name when no carrier was detected. This name is
                        // the parameter given to ERROR_STATE for SUPPORTED_CARRIER_SUBSCRIBER.
                        String appNotFoundCarrierName = (carrier != null) ? carrier.getName() : "";
                        IBillingPlanList billingPlanList = JSONResultParser.parseBillingPlanList(jsonObject, getSerializer());
                        Date unsubscriptionDate = JSONResultParser.parseUnsubscriptionDate(jsonObject, getSerializer());
                        Date trialEndDate = JSONResultParser.parseTrialEndDate(jsonObject, getSerializer());
                        String userType = JSONResultParser.parseUserBillingType(jsonObject);

                        // userType must be non-null for this call. The match ignores case and
                        // compares against the METROPCS constant's toString.
                        if (userType.equalsIgnoreCase(UserBillingType.METROPCS.toString())) {
                            transitionTo_ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR);
                            break;
                        }
                        if (isSupportedCarrierSubscriber(rbtSubscriptionStatus, subscriptionAuthKey)) {
                            transitionTo_ERROR_STATE(AuthenticationError.SUPPORTED_CARRIER_SUBSCRIBER, appNotFoundCarrierName);
                        } else {
                            GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_Pin_Result", "", "NonSubscriber", null, null);
                            transitionTo_WAITING_SUBSCRIPTION_STATE(subscriptionAuthKey, rbtSubscriptionStatus, subscriptionUpgradableStatus, carrier, billingPlanList, unsubscriptionDate, trialEndDate);
                        }
                        break;
                    }

                    case NONE: {
                        // On the success code, the access token and device id are saved before the
                        // account is read, so they stay stored even when the checks below reject
                        // the account.
                        String accessToken = JSONResultParser.parseAccessToken(jsonObject);
                        saveAccessToken(accessToken);
                        String notiDeviceId = JSONResultParser.parseDeviceNotiId(jsonObject);
                        saveDeviceNotiIdAndCheckWhetherDefaultRbtSettingPopupShows(notiDeviceId);
                        ICarrier carrier = JSONResultParser.parseDetectedCarrier(jsonObject, getSerializer());
                        IAccount account = getAccount();
                        // A missing account after a success code is treated as UNKNOWN.
                        if (account == null) {
                            // occurred unexpected error
                            transitionTo_ERROR_STATE(AuthenticationError.UNKNOWN);
                        } else {
                            GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_Pin_Result", "", "Subscriber", null, null);
                            // The checks run in order, so an account for which both isIAPSuspended
                            // and isSuspended hold gets IAP_SUSPENDED, with the account as
                            // parameter. Only an account passing all four checks has its region
                            // code saved from the detected carrier and moves to
                            // WAITING_AUTHENTICATED_STATE.
                            if (isIAPSuspended(account)) {
                                // auth success account but iap is suspended
                                transitionTo_ERROR_STATE(AuthenticationError.IAP_SUSPENDED, account);
                            } else if (isTrialSuspended(account)) {
                                // auth success account but trial is suspended
                                transitionTo_ERROR_STATE(AuthenticationError.TRIAL_SUSPENDED, account);
                            } else {
                                if (isSuspended(account)) {
                                    transitionTo_ERROR_STATE(AuthenticationError.ACCOUNT_IS_SUSPENDED);
                                } else if (account.getUserBillingType() == UserBillingType.METROPCS) {
                                    transitionTo_ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR);
                                    break;
                                } else {
                                    saveRegionCode(carrier);
                                    transitionTo_WAITING_AUTHENTICATED_STATE();
                                }
                            }
                        }
                        break;
                    }

                    // PIN problems only log a failure and keep this state, so the user can retry
                    // verifyPIN or ask for a new PIN.
                    case INVALID_PIN:
                    case PIN_REQUEST_LOCKED:
                    case PIN_VERIFICATION_LOCKED:
                    case PIN_EXPIRED:
                        GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_Pin_Result", "", "Failure", null, null);
                        break;
                    // mCarrier must be non-null here. Its name is stored on the parsed error
                    // object, which itself becomes the ERROR_STATE parameter.
                    case NOT_SUPPORTED_USER_TYPE:
                        GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_Pin_Result", "", "Failure", null, null);
                        //if user not supported we make  error state
                        errorState.setCarrierName(mCarrier.getName());
                        transitionTo_ERROR_STATE(errorState.getAuthenticationError(), errorState);
                        break;
                    case UNSUPPORTED_CARRIER:
                        // fallthrough
                    case PAYMENT_NOT_SUPPORTED:
                        // fallthrough
                    case INVALID_APP_VERSION:
                        // fallthrough
                    case ACCOUNT_IS_SUSPENDED:
                        GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_Pin_Result", "", "Failure", null, null);
                        transitionTo_ERROR_STATE(errorState.getAuthenticationError(), null);
                        break;
                    // Any other code logs a failure and moves to WAITING_AUTHENTICATION_STATE.
                    default:
                        GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_Pin_Result", "", "Failure", null, null);
                        transitionTo_WAITING_AUTHENTICATION_STATE();
                        break;
                }
                // This runs after whatever state change the switch made, and reports the code
                // parsed from the response rather than the one given to ERROR_STATE. For example,
                // a NONE response for a METROPCS account reports NONE here, while ERROR_STATE
                // receives AUTH_NOT_SUPPORTED_USER_ERROR.
                notifyResultToCaller(errorState.getAuthenticationError());
            }
        });

    }

    private void transitionTo_WAITING_AUTHENTICATION_STATE() {
        changeState(new WAITING_AUTHENTICATION_STATE());
    }

    /**
     * Returns true only when the rbt status is set and the key is null or empty. For example,
     * (true, "") gives true, (true, "k1") gives false and (false, null) gives false.
     */
    private boolean isSupportedCarrierSubscriber(boolean rbtSubscriptionStatus, String subscriptionAuthKey) {
        return rbtSubscriptionStatus && TextUtils.isEmpty(subscriptionAuthKey);
    }

    /**
     * A null callback drops the result.
     */
    private void notifyResultToCaller(AuthenticationError error) {
        if (mVerifyPINCallback == null)
            return;

        mVerifyPINCallback.onComplete(error);
    }

    /**
     * This always answers REQUEST_ALREADY_IN_PROGRESS, the rejection for calls made while a
     * verification is pending.
     */
    private void notifyCallerThatItIsNotPossibleCurrently(IAuthenticationCallback verifyPINCallback) {
        if (verifyPINCallback == null)
            return;

        verifyPINCallback.onComplete(AuthenticationError.REQUEST_ALREADY_IN_PROGRESS);
    }

    private void resetStateToMakeItPossibleToCallAgainVerifyPIN() {
        mIsInProgress = false;
    }

    private boolean isPossibleToCallVerifyPIN() {
        return !mIsInProgress;
    }

    private void updateInfo(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                            boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback verifyPINCallback) {
        mPhoneNumber = phoneNumber;
        mCarrier = carrier;
        mPIN = pin;
        mVerifyPINCallback = verifyPINCallback;
        mSubscriptionAuthKey = subscriptionAuthKey;
        mIsUpgradable = isUpgradable;
        mPlayStoreAuthToken = playStoreAuthToken;
    }

    private void transitionTo_ERROR_STATE(AuthenticationError authenticationError, Object param) {
        changeState(new ERROR_STATE(authenticationError, param));
    }

    private void transitionTo_ERROR_STATE(AuthenticationError authenticationError) {
        changeState(new ERROR_STATE(authenticationError));
    }

    private void transitionTo_WAITING_AUTHENTICATED_STATE() {
        changeState(new WAITING_AUTHENTICATED_STATE());
    }

    private void transitionTo_WAITING_SUBSCRIPTION_STATE(String subscriptionAuthKey, boolean rbtSubscriptionStatus, boolean subscriptionUpgradableStatus,
                                                         ICarrier carrier, IBillingPlanList billingPlanList, Date unsubscriptionDate, Date trialEndDate) {

        changeState(new WAITING_SUBSCRIPTION_STATE(mPhoneNumber, subscriptionAuthKey, rbtSubscriptionStatus, subscriptionUpgradableStatus,
                carrier, billingPlanList, unsubscriptionDate, trialEndDate, true));
    }

    /**
     * Picks the plan at index 0. The product id stays empty when the plan has no music search
     * product or that product's id is empty. Nothing changes when the list or that plan is null.
     */
    private void transitionTo_SUBSCRIBING_STATE(String subscriptionAuthKey, IBillingPlanList billingPlanList) {
        if (billingPlanList != null) {
            IBillingPlan billingPlan = billingPlanList.getBillingPlan(0);
            if (billingPlan != null) {
                String productId = "";
                if (billingPlan.getMusicSearchProduct() != null && !TextUtils.isEmpty(billingPlan.getMusicSearchProduct().getId())) {
                    productId = billingPlan.getMusicSearchProduct().getId();
                }
                changeState(new SUBSCRIBING_STATE(mPhoneNumber, subscriptionAuthKey, billingPlan.getId(), productId, mVerifyPINCallback));
            }
        }
    }

    private void transitionTo_PIN_REQUESTING_STATE(String phoneNumber, ICarrier carrier, IAuthenticationCallback requestPINCallback) {
        changeState(new PIN_REQUESTING_STATE(phoneNumber, carrier, requestPINCallback));
    }

    private void transitionTo_STARTING_AUTHENTICATION_STATE() {
        changeState(new STARTING_AUTHENTICATION_STATE());
    }

    public final static String TAG = "PIN_VERIFYING_STATE";

    private String mPhoneNumber;
    private ICarrier mCarrier;

    private String mPIN;
    private IAuthenticationCallback mVerifyPINCallback;

    /**
     * True for the span between sending the verify request and receiving its response.
     */
    private boolean mIsInProgress = false;
    private String mSubscriptionAuthKey;
    private boolean mIsUpgradable;
    private String mPlayStoreAuthToken;
    private static final boolean DO_NOT_CARE_THIS_PARAMETER = false;
}

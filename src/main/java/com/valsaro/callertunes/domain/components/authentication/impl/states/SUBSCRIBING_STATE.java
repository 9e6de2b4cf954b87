/*
 * Sends one subscribe call on entry with the auth key, plan id and product id held since
 * construction. It then maps the outcome to the next state, and only afterwards reports it to the
 * optional callback. The error is resolved as in the other states: transport status first, then
 * the reply's errorCode. A second subscribe while this call is in flight is answered with
 * REQUEST_ALREADY_IN_PROGRESS and does not start a new call.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.ApiStatusParser;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;
import com.valsaro.callertunes.domain.components.authentication.impl.JSONResultParser;

import org.json.JSONObject;

/**
 * Subscribes the identified non-subscriber to a billing plan. Success saves the new access token
 * and waits for the sign-in screens to end; the errors the authenticator shows end in
 * ERROR_STATE; any other error goes back to waiting for the subscription, so the user can retry.
 */
public class SUBSCRIBING_STATE extends AuthenticationCenterState {
    public static final String TAG = "SUBSCRIBING_STATE";

    /**
     * Not sent to the server; it is kept only to rebuild WAITING_SUBSCRIPTION_STATE if the call
     * fails.
     */
    private final String mPhoneNumber;
    /**
     * Sent as the first subscribe argument, and handed back on failure so that a retry can reuse
     * it.
     */
    private final String mSubscriptionAuthKey;
    private final String mBillingPlanId;
    private final String mProductId;
    /**
     * May be null; then the outcome shows only through the state change.
     */
    private final IAuthenticationCallback mCallback;

    /** productId: the campaign or music-search product sent with the plan; may be empty. */
    public SUBSCRIBING_STATE(String phoneNumber, String subscriptionAuthKey, String billingPlanId, String productId,
                             IAuthenticationCallback callback) {
        mPhoneNumber = phoneNumber;
        mSubscriptionAuthKey = subscriptionAuthKey;
        mBillingPlanId = billingPlanId;
        mProductId = productId;
        mCallback = callback;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onEnter() {
        // The third argument is always null and the two flags are always false here; only the key,
        // plan and product vary.
        getAuthApi().subscribe(mSubscriptionAuthKey, mBillingPlanId, null, mProductId, false, false,
                new IListenApiListener<JSONObject>() {
                    @Override
                    public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
                        AuthenticationError error = ApiStatusParser.parseApiStatus(status);
                        if (error == AuthenticationError.NONE) {
                            error = JSONResultParser.parseError(response);
                        }
                        switch (error) {
                            case NONE:
                                // Saved before the state changes, so the token is already stored
                                // when WAITING_AUTHENTICATED_STATE is entered and when the
                                // callback hears NONE.
                                saveAccessToken(JSONResultParser.parseAccessToken(response));
                                saveDeviceNotiIdAndCheckWhetherDefaultRbtSettingPopupShows(JSONResultParser.parseDeviceNotiId(response));
                                changeState(new WAITING_AUTHENTICATED_STATE());
                                break;
                            // shown by the authenticator
                            case NOT_SUPPORTED_USER_TYPE:
                            case UNSUPPORTED_CARRIER:
                            case PAYMENT_NOT_SUPPORTED:
                            case INVALID_APP_VERSION:
                            case ACCOUNT_IS_SUSPENDED:
                            case AUTH_NOT_SUPPORTED_USER_ERROR:
                                changeState(new ERROR_STATE(error));
                                break;
                            default:
                                // Retry path: only the number and the auth key survive. The
                                // subscriber and upgradable flags are false, and the carrier, plan
                                // list and dates are null. Example: a reply with no errorCode
                                // reads as UNKNOWN, ends up here, and the callback then gets
                                // UNKNOWN.
                                changeState(new WAITING_SUBSCRIPTION_STATE(mPhoneNumber, mSubscriptionAuthKey, false, false,
                                        null, null, null, null, false));
                                break;
                        }
                        // After the change, so a caller that ends the sign-in on NONE finds the
                        // center waiting for it.
                        if (mCallback != null) {
                            mCallback.onComplete(error);
                        }
                    }
                });
    }

    @Override
    public void onExit() {
        doNothingInThisMethod();
    }

    @Override
    public boolean isAuthenticating() {
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        return false;
    }

    @Override
    public boolean isRbtSubscriber() {
        return false;
    }

    @Override
    public void subscribe(String billingPlanId, String campaignId, IAuthenticationCallback callback) {
        // This answer differs from the invalid-request answer the other states give, so a caller
        // can tell a repeated request from one made at the wrong moment; a null callback is
        // ignored.
        if (callback != null) {
            callback.onComplete(AuthenticationError.REQUEST_ALREADY_IN_PROGRESS);
        }
    }

    @Override
    public void resume() {
        doNothingInThisMethod();
    }

    @Override
    public void getPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback callback) {
        notifyCallerThatThisIsInvalidRequest(callback);
    }

    @Override
    public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                          boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback) {
        notifyCallerThatThisIsInvalidRequest(callback);
    }

    @Override
    public void cancel() {
        // Cancelling ends in ERROR_STATE with USER_CANCELED, not back at the subscription offer.
        changeState(new ERROR_STATE(AuthenticationError.USER_CANCELED));
    }

    @Override
    public void restart(boolean clear) {
        doNothingInThisMethod();
    }

    @Override
    public boolean authenticate(IAuthenticator authenticator) {
        return false;
    }

    @Override
    public boolean unauthenticate() {
        return false;
    }
}

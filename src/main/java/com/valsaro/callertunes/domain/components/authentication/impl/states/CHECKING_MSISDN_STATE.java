/*
 * Runs once on entry: it reads the device number through IPhone, sends it with the SIM operator
 * code to the auth API, and picks the next state in the reply callback. The error comes from the
 * transport status first, and from the reply's errorCode only when the transport reported NONE.
 * The carrier-billing flag is stored on every reply before branching, and every branch ends in
 * changeState, so the center never stays here after an answer.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import android.text.TextUtils;

import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.ApiStatusParser;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;
import com.valsaro.callertunes.domain.components.authentication.impl.JSONResultParser;
import com.valsaro.callertunes.domain.model.billing.UserBillingType;

import org.json.JSONObject;

/**
 * Asks the server about the device's own number. A non-subscriber with subscription data goes on
 * to the subscription offer, as from the data-network check; anyone else, and any failure, goes
 * to the PIN sign-in.
 */
public class CHECKING_MSISDN_STATE extends AuthenticationCenterState {
    public static final String TAG = "CHECKING_MSISDN_STATE";
    /**
     * Passed as checkMSISDN's third argument; its value here is always false.
     */
    private static final boolean DO_NOT_CARE_THIS_PARAMETER = false;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onEnter() {
        final String number = getPhone().getNumber();
        // reached from the data-network check too, which does not look at the number
        if (TextUtils.isEmpty(number)) {
            // Skips the server call entirely, because there is no number to send.
            changeState(new WAITING_AUTHENTICATION_STATE());
            return;
        }
        getAuthApi().checkMSISDN(number, getPhone().getMCCMNC(), DO_NOT_CARE_THIS_PARAMETER, new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
                AuthenticationErrorState errorState = new AuthenticationErrorState();
                errorState.setAuthenticationError(ApiStatusParser.parseApiStatus(status));
                // A transport failure keeps its own error and the reply is not read; otherwise
                // parseErrorDetail supplies a fresh holder built from the reply.
                errorState = errorState.getAuthenticationError() == AuthenticationError.NONE ? JSONResultParser.parseErrorDetail(response) : errorState;
                // Stored even on failure; a null reply stores false.
                setCarrierBillingSupported(JSONResultParser.isCarrierBillingSupported(response));
                switch (errorState.getAuthenticationError()) {
                    case NOT_ALREADY_SUBSCRIBER:
                    case LEGACY_CALLER_TUNES_SUBSCRIBER:
                    case D2C_LISTEN_SUBSCRIBER: {
                        String authKey = JSONResultParser.parseSubscriptionAuthKey(response);
                        boolean isRbtSubscriber = JSONResultParser.parseRbtSubscriptionStatus(response);
                        ICarrier carrier = JSONResultParser.parseDetectedCarrier(response, getSerializer());
                        String detectedNumber = JSONResultParser.parseDetectedPhoneNumber(response);
                        // Checked before the subscriber test: a reply whose userBillingType
                        // matches METROPCS, ignoring case, is refused whatever its other fields
                        // say.
                        if (JSONResultParser.parseUserBillingType(response).equalsIgnoreCase(UserBillingType.METROPCS.toString())) {
                            changeState(new ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR));
                        } else if (isRbtSubscriber && TextUtils.isEmpty(authKey)) {
                            // Reached when the user already has RBT and no auth key came back.
                            // Example: rbtSubscriptionStatus true with subscriptionAuthKey "" or
                            // absent gives this error, but a JSON null key reads as the text
                            // "null", which is not empty, so it goes to the subscription offer
                            // instead. A null carrier shows an empty name.
                            changeState(new ERROR_STATE(AuthenticationError.SUPPORTED_CARRIER_SUBSCRIBER, carrier != null ? carrier.getName() : ""));
                        } else {
                            // The number the server detected takes priority; the device number is
                            // used only when the reply has none, so the offer always gets a
                            // non-empty number.
                            changeState(new WAITING_SUBSCRIPTION_STATE(TextUtils.isEmpty(detectedNumber) ? number : detectedNumber,
                                    authKey, isRbtSubscriber, JSONResultParser.parseUpgradable(response), carrier,
                                    JSONResultParser.parseBillingPlanList(response, getSerializer()),
                                    JSONResultParser.parseUnsubscriptionDate(response, getSerializer()),
                                    JSONResultParser.parseTrialEndDate(response, getSerializer()), true));
                        }
                        break;
                    }
                    case NOT_SUPPORTED_USER_TYPE:
                        // parseErrorDetail never fills the carrier name, so the registered
                        // network's name is added here for the error screen, and the same holder
                        // is passed on.
                        errorState.setCarrierName(getPhone().getNetworkOperatorName());
                        changeState(new ERROR_STATE(errorState.getAuthenticationError(), errorState));
                        break;
                    case INVALID_APP_VERSION:
                        changeState(new ERROR_STATE(AuthenticationError.INVALID_APP_VERSION));
                        break;
                    // a subscriber (no token is issued here), an unknown number or no answer: PIN sign-in
                    default:
                        changeState(new WAITING_AUTHENTICATION_STATE());
                        break;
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
        notifyCallerThatThisIsInvalidRequest(callback);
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
        // Besides its own reply, this is the only call that changes the state; it leaves at once
        // with USER_CANCELED.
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

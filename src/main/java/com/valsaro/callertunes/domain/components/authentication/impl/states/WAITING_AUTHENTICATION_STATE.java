/*
 * Waits for the user's PIN actions: on entry and on every resume, it asks the authenticator for
 * sign-in input and passes it the controller and the phone. getPIN and verifyPIN leave for
 * PIN_REQUESTING_STATE and PIN_VERIFYING_STATE, handing on every argument and the callback
 * unchanged, and cancel ends in USER_CANCELED.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;

/**
 * The user has to sign in with a PIN: the authenticator is asked for it on entry and on resume.
 */
public class WAITING_AUTHENTICATION_STATE extends AuthenticationCenterState {
    public static final String TAG = "WAITING_AUTHENTICATION_STATE";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onEnter() {
        notifyAuthenticatorThatNeedAuthentication();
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
        // Subscribe is refused here; the PIN calls are the only requests that lead on.
        notifyCallerThatThisIsInvalidRequest(callback);
    }

    @Override
    public void resume() {
        // Repeats the entry request, so the authenticator is asked again each time the center
        // resumes in this state.
        notifyAuthenticatorThatNeedAuthentication();
    }

    @Override
    public void getPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback callback) {
        // The callback travels with the new state; this state never calls it itself.
        changeState(new PIN_REQUESTING_STATE(phoneNumber, carrier, callback));
    }

    @Override
    public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                          boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback) {
        changeState(new PIN_VERIFYING_STATE(phoneNumber, carrier, pin, subscriptionAuthKey, isUpgradable, playStoreAuthToken, callback));
    }

    @Override
    public void cancel() {
        changeState(new ERROR_STATE(AuthenticationError.USER_CANCELED));
    }

    @Override
    public void restart(boolean clear) {
        // Already waiting for the PIN sign-in; only a full restart goes back to the start.
        if (!clear) {
            changeState(new STARTING_AUTHENTICATION_STATE());
        }
    }

    @Override
    public boolean authenticate(IAuthenticator authenticator) {
        return false;
    }

    @Override
    public boolean unauthenticate() {
        return false;
    }

    private void notifyAuthenticatorThatNeedAuthentication() {
        // The third argument is always null when called from this state.
        getAuthenticator().onNeedAuthentication(getAuthenticationController(), getPhone(), null);
    }
}

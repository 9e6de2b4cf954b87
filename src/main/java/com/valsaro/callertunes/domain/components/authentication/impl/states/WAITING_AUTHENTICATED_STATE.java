/*
 * Holding state between a successful server sign-in and the final AUTHENTICATED_STATE. Entering it
 * does nothing, so the observers are not yet told of the sign-in. It still reports authenticating
 * rather than authenticated and rejects every new request; within this state, only cancel changes
 * the state, and it leads to ERROR_STATE.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;

/**
 * Signed in (token saved) while the sign-in screens still show their last pages; the center's
 * exit() ends it with AUTHENTICATED_STATE.
 */
public class WAITING_AUTHENTICATED_STATE extends AuthenticationCenterState {
    public static final String TAG = "WAITING_AUTHENTICATED_STATE";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onEnter() {
        // The token was already saved by the state that entered this one; nothing is sent or
        // notified.
        doNothingInThisMethod();
    }

    @Override
    public void onExit() {
        doNothingInThisMethod();
    }

    @Override
    public boolean isAuthenticating() {
        // Stays true until the center moves on, so callers keep treating the sign-in as in
        // progress, while isAuthenticated stays false.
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
        // Cancelling here ends in USER_CANCELED even though the token is already saved.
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

/*
 * Resting state of the authentication center: entering it only tells the observers that the user
 * is signed out, and every request except authenticate is turned away or ignored. authenticate
 * starts a new sign-in and hands control to STARTING_AUTHENTICATION_STATE.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;

/**
 * Initial state, and the one every failed or ended authentication returns to. Only authenticate
 * is accepted: it keeps the authenticator and starts over.
 */
public class UNAUTHENTICATED_STATE extends AuthenticationCenterState {
    public static final String TAG = "UNAUTHENTICATED_STATE";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onEnter() {
        notifyObserversThatUnAuthenticated();
    }

    @Override
    public void onExit() {
        doNothingInThisMethod();
    }

    @Override
    public boolean isAuthenticating() {
        return false;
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
        doNothingInThisMethod();
    }

    @Override
    public void restart(boolean clear) {
        doNothingInThisMethod();
    }

    @Override
    public boolean authenticate(IAuthenticator authenticator) {
        // Stored first, because the states that follow reach the authenticator through
        // getAuthenticator. The argument must not be null, since it is called on the next line.
        setAuthenticator(authenticator);
        authenticator.onReadyToAuthenticate();
        notifyObserversThatReadyToAuthenticate();
        // The state changes last, so both the authenticator and the observers hear that sign-in is
        // starting before the state moves on.
        changeState(new STARTING_AUTHENTICATION_STATE());
        return true;
    }

    @Override
    public boolean unauthenticate() {
        // There is nothing to sign out of; false means nothing changed.
        return false;
    }
}

/*
 * Success state of the authentication center's state machine: it only reports and refuses.
 * Entering it tells the stored authenticator first and the observers second. PIN, subscribe and
 * authenticate requests are all turned away, and the only way out is unauthenticate, which leads
 * back to UNAUTHENTICATED_STATE.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;

/**
 * Signed in. The authenticator hears onComplete(true) and the observers onAuthenticated;
 * unauthenticate drops the token and the user's cache.
 */
public class AUTHENTICATED_STATE extends AuthenticationCenterState {
    public static final String TAG = "AUTHENTICATED_STATE";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onEnter() {
        // Uses the authenticator stored by UNAUTHENTICATED_STATE.authenticate; it hears the result
        // before any observer does.
        getAuthenticator().onComplete(true);
        notifyObserversThatAuthenticated();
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
        return true;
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
        // false tells the caller that no new sign-in was started, because one is already complete.
        return false;
    }

    @Override
    public boolean unauthenticate() {
        // The cache is cleared before the state changes, so the observers notified by
        // UNAUTHENTICATED_STATE.onEnter already find no cached user data.
        ListenApp.instance().removeCache();
        changeState(new UNAUTHENTICATED_STATE());
        return true;
    }
}

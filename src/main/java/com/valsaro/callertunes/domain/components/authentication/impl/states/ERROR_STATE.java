/*
 * A transient failure state of the authentication state machine. On entry it reports the stored
 * error and its optional parameter to the authenticator, then reports completion with failure,
 * then hands control to UNAUTHENTICATED_STATE. While it is current, PIN and subscription requests
 * are answered as invalid requests, and authenticate and unauthenticate return false. Lifecycle
 * calls do nothing.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;

public class ERROR_STATE extends AuthenticationCenterState {
	/**
	 * This constructor is used when the error needs no extra detail, so the authenticator's
	 * onError receives a null parameter.
	 */
	public ERROR_STATE(AuthenticationError error) {
		// Setting error
		mError = error;
		mParam = null;
	}

	/**
	 * param travels unchanged to the authenticator's onError. For example, PIN_VERIFYING_STATE
	 * passes a carrier name, an account or a parsed error object here.
	 */
	public ERROR_STATE(AuthenticationError error, Object param) {
		// Setting error & param
		mError = error;
		mParam = param;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void onEnter() {
		notifyAuthenticatorThatErrorOccured();
		notifyAuthenticatorThatAuthenticationHasCompletedWithFailure();
		transitionTo_UNAUTHENTICATED_STATE();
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
		notifyCallerThatThisIsInvalidRequest(requestPINCallback);
	}

	@Override
	public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey, boolean isUpgradable,
			String playStoreAuthToken, IAuthenticationCallback verifyPINCallback) {
		notifyCallerThatThisIsInvalidRequest(verifyPINCallback);
	}

	@Override
	public void cancel() {
		doNothingInThisMethod();
	}

	@Override
	public void restart(boolean notNecessaryToChangeState) {
		doNothingInThisMethod();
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

	private void notifyAuthenticatorThatErrorOccured() {
		getAuthenticator().onError(mError, mParam);
	}

	private void notifyAuthenticatorThatAuthenticationHasCompletedWithFailure() {
		getAuthenticator().onComplete(false);
	}

	private void transitionTo_UNAUTHENTICATED_STATE() {
		changeState(new UNAUTHENTICATED_STATE());
	}

	public static final String TAG = "ERROR_STATE";

	private AuthenticationError mError;;
	private Object mParam;
}

/*
 * Covers the step where a PIN is being requested for a phone number and carrier. Entry fires the
 * server request, and its response is checked first for transport status and then for a result
 * code that goes to the caller's callback. A flag marks a request in flight, and while it is set
 * further getPIN or verifyPIN calls are refused with REQUEST_ALREADY_IN_PROGRESS. Once idle,
 * getPIN resends with new details and verifyPIN moves on to PIN_VERIFYING_STATE. cancel and a few
 * fatal result codes lead to ERROR_STATE.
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

public class PIN_REQUESTING_STATE extends AuthenticationCenterState {
	public PIN_REQUESTING_STATE(String phoneNumber, ICarrier carrier, IAuthenticationCallback requestPINCallback) {
		mPhoneNumber = phoneNumber;
		mCarrier = carrier;
		mRequestPINCallback = requestPINCallback;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void onEnter() {
		requestPIN();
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
		// The guard means the stored phone, carrier and callback are replaced only when no request
		// is in flight, so each response reaches the callback of the call that started it.
		if (!isPossibleToCallRequestPIN()) {
			notifyCallerThatItIsNotPossibleCurrently(requestPINCallback);
			return;
		}

		updatePhoneNumberAndCaller(phoneNumber, carrier, requestPINCallback);
		requestPIN();
	}

	@Override
	public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey, boolean isUpgradable,
			String playStoreAuthToken, IAuthenticationCallback verifyPINCallback) {
		// Verification is refused while the PIN request is still pending. Once that request has
		// answered, all arguments go to a new PIN_VERIFYING_STATE.
		if (!isPossibleToCallRequestPIN()) {
			notifyCallerThatItIsNotPossibleCurrently(verifyPINCallback);
			return;
		}
		transitionTo_PIN_VERIFYING_STATE(phoneNumber, carrier, pin, subscriptionAuthKey, isUpgradable, playStoreAuthToken, verifyPINCallback);
	}

	@Override
	public void cancel() {
		transitionTo_ERROR_STATE(AuthenticationError.USER_CANCELED);
	}

	@Override
	public void restart(boolean notNecessaryToChangeState) {
		// true keeps this state and its stored details as they are, while false starts the flow
		// again from STARTING_AUTHENTICATION_STATE.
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

	private void requestPIN() {
		mIsInProgress = true;
		// mCarrier must be non-null, since its id is read here.
		getAuthApi().requestPIN(mPhoneNumber, mCarrier.getId(), new IListenApiListener<JSONObject>() {
			@Override
			public void onDoneListenApi(ListenApiStatus apiStatus, JSONObject jsonObject) {
				AuthenticationError error = ApiStatusParser.parseApiStatus(apiStatus);
				// The flag is cleared before the caller is notified, so a callback may call getPIN
				// again right away.
				resetStateToMakeItPossibleToCallAgainRequestPIN();
				// A transport-level failure is reported and the state stays, letting the caller
				// retry.
				if (error != AuthenticationError.NONE) {
					notifyResultToCaller(error);
					return;
				}

				error = JSONResultParser.parseError(jsonObject);
				notifyResultToCaller(error);

				// The caller has already been told the result. Only these four codes also leave
				// this state for ERROR_STATE, while NONE and every other code keep it waiting for
				// verifyPIN or a new getPIN.
				switch (error) {
				case INVALID_APP_VERSION:
					// fallthrough
				case UNSUPPORTED_CARRIER:
					// fallthrough
				case PAYMENT_NOT_SUPPORTED:
					// fallthrough
				case ACCOUNT_IS_SUSPENDED:
					transitionTo_ERROR_STATE(error);
					break;

				default:
					break;
				}
			}
		});
	}

	private void notifyResultToCaller(AuthenticationError error) {
		// A null callback is allowed, and the result is then dropped.
		if (mRequestPINCallback == null)
			return;

		mRequestPINCallback.onComplete(error);
	}

	private void notifyCallerThatItIsNotPossibleCurrently(IAuthenticationCallback requestPINCallback) {
		if (requestPINCallback == null)
			return;

		requestPINCallback.onComplete(AuthenticationError.REQUEST_ALREADY_IN_PROGRESS);
	}

	private void resetStateToMakeItPossibleToCallAgainRequestPIN() {
		mIsInProgress = false;
	}

	private boolean isPossibleToCallRequestPIN() {
		return !mIsInProgress;
	}

	private void updatePhoneNumberAndCaller(String phoneNumber, ICarrier carrier, IAuthenticationCallback requestPINCallback) {
		mPhoneNumber = phoneNumber;
		mCarrier = carrier;
		mRequestPINCallback = requestPINCallback;
	}

	private void transitionTo_PIN_VERIFYING_STATE(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
			boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback verifyPINCallback) {
		changeState(new PIN_VERIFYING_STATE(phoneNumber, carrier, pin, subscriptionAuthKey, isUpgradable, playStoreAuthToken, verifyPINCallback));
	}

	private void transitionTo_ERROR_STATE(AuthenticationError error) {
		changeState(new ERROR_STATE(error));
	}

	private void transitionTo_STARTING_AUTHENTICATION_STATE() {
		changeState(new STARTING_AUTHENTICATION_STATE());
	}

	public static final String TAG = "PIN_REQUESTING_STATE";

	private String mPhoneNumber;
	private ICarrier mCarrier;

	private IAuthenticationCallback mRequestPINCallback;

	/**
	 * True from sending the request until its response arrives.
	 */
	private boolean mIsInProgress = false;
}

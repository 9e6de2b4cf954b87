/*
 * Models the authentication state in which the subscriber check has finished but the subscription
 * is not yet confirmed. The constructor captures the subscription data once. On entry the state
 * tells the authenticator that a subscription is needed, but only when asked to at construction.
 * `subscribe`, `getPIN`, `verifyPIN`, `cancel` and `restart` each replace this state through
 * `changeState`. The state reports itself as authenticating but not authenticated, and it rejects
 * `authenticate` and `unauthenticate` by returning false.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationController;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;

import java.util.Date;

/**
 * 구독자 확인이 끝났으나 구독이 확실히 되지 않은 사용자에 대한 상태
 */
public class WAITING_SUBSCRIPTION_STATE extends AuthenticationCenterState {

	public static final String TAG = "WAITING_SUBSCRIPTION_STATE";

	/**
	 * These values are fixed at construction and are read by
	 * `notifyAuthenticatorThatNeedSubscription`. The phone number and auth key are also passed on
	 * when the state moves to `SUBSCRIBING_STATE`.
	 */
	private String mPhoneNumber, mSubscriptionAuthKey;
	private boolean mIsRbtSubscriber;
	private boolean mIsUpgradable;
	private ICarrier mCarrier;
	private IBillingPlanList mBillingPlans;
	private Date mUnsubscriptionDate;
	private Date mTrialEndDate;
	private boolean mNeedToShowSubscriptionActivity;

	public WAITING_SUBSCRIPTION_STATE(String phoneNumber, String subscriptionAuthKey, boolean isRbtSubscriber, boolean isUpgradable, ICarrier carrier, IBillingPlanList billingPlans, Date unsubscriptionDate, Date trialEndDate, boolean needToShowSubscriptionActivity) {
		mPhoneNumber = phoneNumber;
		mSubscriptionAuthKey = subscriptionAuthKey;
		mIsRbtSubscriber = isRbtSubscriber;
		mIsUpgradable = isUpgradable;
		mCarrier = carrier;
		mBillingPlans = billingPlans;
		mUnsubscriptionDate = unsubscriptionDate;
		mTrialEndDate = trialEndDate;
		mNeedToShowSubscriptionActivity = needToShowSubscriptionActivity;
	}

	/**
	 * Passes every stored field to the authenticator together with the current controller. Any
	 * exception, whether from fetching the controller or authenticator or from the callback
	 * itself, is printed and swallowed, so this state stays current.
	 */
	private void notifyAuthenticatorThatNeedSubscription() {
		try {
			IAuthenticationController controller = getAuthenticationController();
			IAuthenticator authenticator = getAuthenticator();
			authenticator.onNeedSubscription(controller, mPhoneNumber, mIsRbtSubscriber, mIsUpgradable, mCarrier, mBillingPlans, mUnsubscriptionDate, mTrialEndDate, mSubscriptionAuthKey);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void transitionTo_ERROR_STATE(AuthenticationError error) {
		changeState(new ERROR_STATE(error));
	}

	private void transitionTo_SUBSCRIBING_STATE(String billingPlanId, String campaignId, IAuthenticationCallback callback) {
		// Combines the phone number and auth key held here with the plan and campaign supplied by
		// the caller.
		changeState(new SUBSCRIBING_STATE(mPhoneNumber, mSubscriptionAuthKey, billingPlanId, campaignId, callback));
	}

	private void transitionTo_STARTING_AUTHENTICATION_STATE() {
		changeState(new STARTING_AUTHENTICATION_STATE());
	}

	private void transitionTo_WAITING_AUTHENTICATION_STATE() {
		changeState(new WAITING_AUTHENTICATION_STATE());
	}

	private void transitionTo_PIN_REQUESTING_STATE(String phoneMsisdn, ICarrier carrier, IAuthenticationCallback callback) {
		changeState(new PIN_REQUESTING_STATE(phoneMsisdn, carrier, callback));
	}

	private void transitionTo_PIN_VERIFYING_STATE(String phoneMsisdn, ICarrier carrier, String pin, String subscriptionAuthKey, boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback) {
		changeState(new PIN_VERIFYING_STATE(phoneMsisdn, carrier, pin, subscriptionAuthKey, isUpgradable, playStoreAuthToken, callback));
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void onEnter() {
		// 구독이 필요하다는 것을 사용자에게 notify
		if(mNeedToShowSubscriptionActivity) {
			// The notification happens only when the constructor flag is true. Otherwise entry is
			// silent until `resume` is called.
			notifyAuthenticatorThatNeedSubscription();
		}
	}

	@Override
	public void onExit() {
		doNothingInThisMethod();
	}

	@Override
	public boolean isAuthenticating() {
		// Reports an authentication flow in progress, so callers treat this state as neither idle
		// nor done.
		return true;
	}

	@Override
	public boolean isAuthenticated() {
		return false;
	}

	@Override
	public boolean isRbtSubscriber() {
		return mIsRbtSubscriber;
	}

	@Override
	public boolean authenticate(IAuthenticator authenticator) {
		// Refuses to start authentication again and leaves the state unchanged.
		return false;
	}

	@Override
	public void subscribe(String billingPlanId, String campaignId, IAuthenticationCallback callback) {
		transitionTo_SUBSCRIBING_STATE(billingPlanId, campaignId, callback);
	}

	@Override
	public void resume() {
		// Unlike `onEnter`, this notifies regardless of `mNeedToShowSubscriptionActivity`.
		notifyAuthenticatorThatNeedSubscription();
	}

	@Override
	public void getPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback callback) {
		// Uses the phone number and carrier given by the caller, not the stored ones.
		transitionTo_PIN_REQUESTING_STATE(phoneNumber, carrier, callback);
	}

	@Override
	public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey, boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback) {
		// All PIN-verification inputs come from the caller, and none of the fields captured by
		// this state are used.
		transitionTo_PIN_VERIFYING_STATE(phoneNumber, carrier, pin, subscriptionAuthKey, isUpgradable, playStoreAuthToken, callback);
	}

	@Override
	public void cancel() {
		// A cancel here ends the flow in `ERROR_STATE` marked `USER_CANCELED`.
		transitionTo_ERROR_STATE(AuthenticationError.USER_CANCELED);
	}

	@Override
	public void restart(boolean validationIsRequired) {
		// When `validationIsRequired` is true the flow goes to `WAITING_AUTHENTICATION_STATE`;
		// otherwise it starts over in `STARTING_AUTHENTICATION_STATE`.
		if(validationIsRequired) {
			transitionTo_WAITING_AUTHENTICATION_STATE();
		} else {
			transitionTo_STARTING_AUTHENTICATION_STATE();
		}
	}

	@Override
	public boolean unauthenticate() {
		// Cannot unauthenticate from this state, so it returns false without any transition.
		return false;
	}

}

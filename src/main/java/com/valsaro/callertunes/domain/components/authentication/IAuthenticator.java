/*
 * This is the callback side of sign-in. The states ask it for user input, for authentication or
 * for a subscription choice, passing the center as controller. Errors and the final outcome are
 * reported back to it here.
 */
package com.valsaro.callertunes.domain.components.authentication;

import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;

import java.util.Date;

/**
 * The party that started authentication: it is asked for user input and told the outcome.
 */
public interface IAuthenticator {
    void onReadyToAuthenticate();

    /** true when authentication ended signed in, false when it ended in an error. */
    void onComplete(boolean authenticated);

    void onNeedSubscription(IAuthenticationController controller, String phoneNumber, boolean isRbtSubscriber,
                            boolean upgradable, ICarrier carrier, IBillingPlanList billingPlans,
                            Date unsubscriptionDate, Date trialEndDate, String subscriptionAuthKey);

    void onNeedAuthentication(IAuthenticationController controller, IPhone phone, String trialEndTime);

    void onError(AuthenticationError error, Object param);
}

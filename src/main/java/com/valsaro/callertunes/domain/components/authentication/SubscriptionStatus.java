/*
 * The subscription states reported on the account. The three suspended kinds are separate values,
 * so each suspension check matches only its own kind.
 */
package com.valsaro.callertunes.domain.components.authentication;

public enum SubscriptionStatus {
    Subscribed,
    /** Signed up; the carrier has not confirmed the subscription yet. */
    WaitingSubscription,
    /** Unsubscribed; still served until the carrier ends it. */
    WaitingUnsubscription,
    Unsubscribed,
    Suspended,
    /** Suspended because the in-app purchase lapsed. */
    IAPSuspended,
    /** Suspended at the end of the free trial. */
    TrialSuspended
}

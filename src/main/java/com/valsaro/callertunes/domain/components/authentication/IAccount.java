/*
 * Read-only view of the subscriber's account: identity, subscription state, billing plan and slot
 * limit. The authentication states read it from the data cache.
 */
package com.valsaro.callertunes.domain.components.authentication;

import com.valsaro.callertunes.domain.model.billing.BillingPlanType;
import com.valsaro.callertunes.domain.model.billing.UserBillingType;

import java.util.Date;

/**
 * The signed-in subscriber's account.
 */
public interface IAccount {
    String getId();
    String getPhoneNumber();
    Date getRegisterTime();

    /**
     * isSubscribed is true both for Subscribed and while an unsubscription is still pending, so
     * test this status to tell those two apart.
     */
    SubscriptionStatus getSubscriptionStatus();
    /** Served now: subscribed, or unsubscribed but not yet ended. */
    boolean isSubscribed();
    boolean isUnsubscribingReserved();
    /** When the subscription ends, or null. */
    Date getUnsubscribeSchedule();

    BillingPlanType getBillingPlanType();
    float getBillingPlanPrice();
    String getBillingPlanCurrency();
    UserBillingType getUserBillingType();
    int getMaxSlotCount();

    /** The app the account came from ("LISTEN"), or "". */
    String getMigrationSource();
    boolean isEulaConsent();
}

/*
 * Holds one account's subscription and billing details as plain values, filled once by its Builder
 * and read through the IAccount getters. The only derived answer is isSubscribed. Fields the
 * builder never sets keep Java defaults: null for objects, zero for the count and the price, and
 * false for the flags.
 */
package com.valsaro.callertunes.domain.model.account.impl;

import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.SubscriptionStatus;
import com.valsaro.callertunes.domain.model.billing.BillingPlanType;
import com.valsaro.callertunes.domain.model.billing.UserBillingType;

import java.util.Date;

public class Account implements IAccount {
    private String mId;
    private String mPhoneNumber;
    private Date mRegisterTime;
    private SubscriptionStatus mSubscriptionStatus;
    private boolean mUnsubscribingReserved;
    private Date mUnsubscribeSchedule;
    private BillingPlanType mBillingPlanType;
    /**
     * An amount in the currency of mBillingPlanCurrency; zero when unset.
     */
    private float mBillingPlanPrice;
    private String mBillingPlanCurrency;
    private UserBillingType mUserBillingType;
    /**
     * The number of slots the account may use; zero unless set.
     */
    private int mMaxSlotCount;
    private String mMigrationSource;
    private boolean mEulaConsent;

    /** Field by field, as the JSON account has them. */
    public static class Builder {
        /**
         * Every setter writes into this one instance and build returns it as is, so setter calls
         * after build still change the returned account. Use a fresh Builder for each account.
         */
        private final Account mAccount = new Account();

        public Builder id(String id) { mAccount.mId = id; return this; }
        public Builder phoneNumber(String phoneNumber) { mAccount.mPhoneNumber = phoneNumber; return this; }
        public Builder registerTime(Date time) { mAccount.mRegisterTime = time; return this; }
        public Builder subscriptionStatus(SubscriptionStatus status) { mAccount.mSubscriptionStatus = status; return this; }
        public Builder unsubscribingReserved(boolean reserved) { mAccount.mUnsubscribingReserved = reserved; return this; }
        public Builder unsubscribeSchedule(Date date) { mAccount.mUnsubscribeSchedule = date; return this; }
        public Builder billingPlanType(BillingPlanType type) { mAccount.mBillingPlanType = type; return this; }
        public Builder billingPlanPrice(float price) { mAccount.mBillingPlanPrice = price; return this; }
        public Builder billingPlanCurrency(String currency) { mAccount.mBillingPlanCurrency = currency; return this; }
        public Builder userBillingType(UserBillingType type) { mAccount.mUserBillingType = type; return this; }
        public Builder maxSlotCount(int count) { mAccount.mMaxSlotCount = count; return this; }
        public Builder migrationSource(String source) { mAccount.mMigrationSource = source; return this; }
        public Builder eulaConsent(boolean consent) { mAccount.mEulaConsent = consent; return this; }

        public IAccount build() {
            return mAccount;
        }
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public Date getRegisterTime() {
        return mRegisterTime;
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        return mSubscriptionStatus;
    }

    @Override
    public boolean isSubscribed() {
        // An account waiting for its unsubscription still counts as subscribed:
        // WaitingUnsubscription returns true, while a null status returns false.
        return mSubscriptionStatus == SubscriptionStatus.Subscribed
                || mSubscriptionStatus == SubscriptionStatus.WaitingUnsubscription;
    }

    @Override
    public boolean isUnsubscribingReserved() {
        return mUnsubscribingReserved;
    }

    @Override
    public Date getUnsubscribeSchedule() {
        return mUnsubscribeSchedule;
    }

    @Override
    public BillingPlanType getBillingPlanType() {
        return mBillingPlanType;
    }

    @Override
    public float getBillingPlanPrice() {
        return mBillingPlanPrice;
    }

    @Override
    public String getBillingPlanCurrency() {
        return mBillingPlanCurrency;
    }

    @Override
    public UserBillingType getUserBillingType() {
        return mUserBillingType;
    }

    @Override
    public int getMaxSlotCount() {
        return mMaxSlotCount;
    }

    @Override
    public String getMigrationSource() {
        return mMigrationSource;
    }

    @Override
    public boolean isEulaConsent() {
        return mEulaConsent;
    }
}

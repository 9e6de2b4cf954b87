/*
 * Immutable value object for one billing plan: the constructor takes every field once, and the
 * getters only return them. The one derived value is the display price. It is computed on every
 * call by passing the stored currency code and price to CurrencyUtils, so it always matches the
 * stored pair. The campaign-only values, search method and product, may be null for other plans.
 */
package com.valsaro.callertunes.domain.model.billing.impl;

import com.valsaro.callertunes.domain.model.billing.BillingPlanType;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.foundation.currency.CurrencyUtils;

public class BillingPlan implements IBillingPlan {
    private final String mId;
    private final BillingPlanType mType;
    /**
     * Held as a float amount; the text shown to users comes from
     * getCurrencySymbolAndFormattedPrice, not from this field directly.
     */
    private final float mPrice;
    private final String mCurrency;
    private final int mTrialDays;
    private final int mSlotCount;
    private final int mCredit;
    private final String mMusicSearchMethod;
    private final IRbt mMusicSearchProduct;

    public BillingPlan(String id, BillingPlanType type, float price, String currency, int trialDays, int slotCount,
                       int credit, String musicSearchMethod, IRbt musicSearchProduct) {
        mId = id;
        mType = type;
        mPrice = price;
        mCurrency = currency;
        mTrialDays = trialDays;
        mSlotCount = slotCount;
        mCredit = credit;
        mMusicSearchMethod = musicSearchMethod;
        mMusicSearchProduct = musicSearchProduct;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public BillingPlanType getType() {
        return mType;
    }

    @Override
    public float getPrice() {
        return mPrice;
    }

    @Override
    public String getCurrency() {
        return mCurrency;
    }

    @Override
    public String getCurrencySymbolAndFormattedPrice() {
        // Not cached: each call formats again from mCurrency and mPrice, so two calls give the
        // same text.
        return CurrencyUtils.getCurrencySymbolAndFormattedPrice(mCurrency, mPrice);
    }

    @Override
    public int getTrialDays() {
        return mTrialDays;
    }

    @Override
    public int getSlotCount() {
        return mSlotCount;
    }

    @Override
    public int getCredit() {
        return mCredit;
    }

    @Override
    public String getMusicSearchMethod() {
        return mMusicSearchMethod;
    }

    @Override
    public IRbt getMusicSearchProduct() {
        return mMusicSearchProduct;
    }
}

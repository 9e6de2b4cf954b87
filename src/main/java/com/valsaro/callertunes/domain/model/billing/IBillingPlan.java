/*
 * Contract for a plan or credit product: id and tier, numeric price with its currency code and
 * display string, trial days, and slot and credit counts. For campaign plans it also carries the
 * tone and how that tone was picked.
 */
package com.valsaro.callertunes.domain.model.billing;

import com.valsaro.callertunes.domain.model.rbt.IRbt;

/**
 * A subscription plan or a credit product.
 */
public interface IBillingPlan {
    String getId();
    BillingPlanType getType();
    float getPrice();
    /** ISO 4217 code, e.g. "USD". */
    String getCurrency();
    /** e.g. "$4.99" */
    String getCurrencySymbolAndFormattedPrice();
    int getTrialDays();
    /** Callers (slots) the plan allows. */
    int getSlotCount();
    int getCredit();
    /** How a campaign plan picked its tone: "Artist" or "TopRandom"; null for other plans. */
    String getMusicSearchMethod();
    /** The tone a campaign plan comes with, or null. */
    IRbt getMusicSearchProduct();
}

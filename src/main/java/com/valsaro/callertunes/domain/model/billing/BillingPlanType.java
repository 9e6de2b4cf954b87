/*
 * The tiers a billing plan can have, as returned by IBillingPlan.getType.
 */
package com.valsaro.callertunes.domain.model.billing;

public enum BillingPlanType {
    FREEMIUM,
    STANDARD,
    PREMIUM
}

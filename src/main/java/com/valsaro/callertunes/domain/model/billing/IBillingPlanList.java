/*
 * Read-only, iterable sequence of billing plans with bounds-checked access by index.
 */
package com.valsaro.callertunes.domain.model.billing;

public interface IBillingPlanList extends Iterable<IBillingPlan> {
    /** null when index is out of range. */
    IBillingPlan getBillingPlan(int index);
}

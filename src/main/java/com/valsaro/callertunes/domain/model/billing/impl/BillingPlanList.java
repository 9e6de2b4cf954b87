/*
 * Holds a private copy of the given plans and serves them by index or by iteration. Because of the
 * copy, later changes to the caller's list are not seen here.
 */
package com.valsaro.callertunes.domain.model.billing.impl;

import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingPlanList implements IBillingPlanList {
    private final List<IBillingPlan> mPlans;

    public BillingPlanList(List<IBillingPlan> plans) {
        mPlans = new ArrayList<IBillingPlan>(plans);
    }

    @Override
    public IBillingPlan getBillingPlan(int index) {
        // Negative or too-large indexes give null instead of throwing; with three plans, index 3
        // or -1 returns null.
        return index >= 0 && index < mPlans.size() ? mPlans.get(index) : null;
    }

    @Override
    public Iterator<IBillingPlan> iterator() {
        return mPlans.iterator();
    }
}

/*
 * Declares the purchase-related server calls, each answering through a listener with a status and
 * JSON.
 */
package com.valsaro.callertunes.domain.components.api;

import org.json.JSONObject;

public interface IListenApiEcommerce {
    // ecommerce
    void history (String msisdn, int pageIndex, int pageSize, boolean isCalculateDataCount, boolean includeStatus, boolean includeTone, boolean includePurchase, IListenApiListener<JSONObject> listener);
    void purchase (String subscriptionId, String productId, String caller, IListenApiListener<JSONObject> listener);
    void inviteFriend (String toneId, String callerList, IListenApiListener<JSONObject> listener);
    void upgradeBillingPlan (String subscriptionId, String billingPlanId, String transactionId, IListenApiListener<JSONObject> listener);
}

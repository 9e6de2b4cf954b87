/*
 * Names the store request that a callback's outcome belongs to.
 */
package com.valsaro.callertunes.domain.components.store;

public enum StoreRequest {
	GET_BILLING_PLAN_LIST,
	GET_CAMPAIGN_BILLING_PLAN,
	REQUEST_PAYLOAD,
	UPLOAD_STUDIO_TEMP_UGC_FILE,
	UPLOAD_STUDIO_UGC_RBT
}

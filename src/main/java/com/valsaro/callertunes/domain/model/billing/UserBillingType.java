/*
 * Three-way classification of the channel through which a user is billed.
 */
package com.valsaro.callertunes.domain.model.billing;

/**
 * How the user pays: through the carrier bill, as a MetroPCS customer (not served by this app)
 * or by in-app purchase.
 */
public enum UserBillingType {
    NORMAL,
    METROPCS,
    IAP
}

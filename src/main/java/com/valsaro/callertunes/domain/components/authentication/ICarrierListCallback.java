/*
 * Receives the result of getCarrierList; on any failure it gets null.
 */
package com.valsaro.callertunes.domain.components.authentication;

public interface ICarrierListCallback {
    /** carrierList is null when the list could not be had. */
    void onComplete(ICarrierList carrierList);
}

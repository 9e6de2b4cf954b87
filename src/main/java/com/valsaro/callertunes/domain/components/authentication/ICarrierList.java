/*
 * An indexed, iterable list of carriers, filled from the carrier-list reply.
 */
package com.valsaro.callertunes.domain.components.authentication;

public interface ICarrierList extends Iterable<ICarrier> {
    int getCarrierCount();
    /** null when index is out of range. */
    ICarrier getCarrier(int index);
    void addCarrier(ICarrier carrier);
}

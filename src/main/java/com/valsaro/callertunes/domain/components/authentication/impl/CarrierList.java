/*
 * Ordered, growable list of carriers behind ICarrierList: items keep insertion order, duplicates
 * and nulls are kept as given, and index lookups never throw.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.ICarrierList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CarrierList implements ICarrierList {
    private final List<ICarrier> mCarriers = new ArrayList<ICarrier>();

    @Override
    public int getCarrierCount() {
        return mCarriers.size();
    }

    @Override
    public ICarrier getCarrier(int index) {
        // An out-of-range index, e.g. -1 or getCarrierCount(), gives null instead of an exception.
        return index >= 0 && index < mCarriers.size() ? mCarriers.get(index) : null;
    }

    @Override
    public void addCarrier(ICarrier carrier) {
        mCarriers.add(carrier);
    }

    @Override
    public Iterator<ICarrier> iterator() {
        // This is the live list's iterator, so adding a carrier while iterating makes the next
        // step throw ConcurrentModificationException.
        return mCarriers.iterator();
    }
}

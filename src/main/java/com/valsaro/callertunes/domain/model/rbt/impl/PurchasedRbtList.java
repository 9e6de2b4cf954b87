/*
 * Mutable list of purchased tones that grows by appending. The count is the list size, and
 * iteration follows insertion order over the same backing list, so an entry added twice is counted
 * twice.
 */
package com.valsaro.callertunes.domain.model.rbt.impl;

import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurchasedRbtList implements IPurchasedRbtList {
    private final List<IPurchasedRbt> mRbts = new ArrayList<IPurchasedRbt>();

    @Override
    public int getPurchasedRbtCount() {
        return mRbts.size();
    }

    @Override
    public void addPurchasedRbt(IPurchasedRbt purchasedRbt) {
        mRbts.add(purchasedRbt);
    }

    @Override
    public Iterator<IPurchasedRbt> iterator() {
        return mRbts.iterator();
    }
}

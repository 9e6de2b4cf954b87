/*
 * Growable, iterable list of purchased tones, with a count.
 */
package com.valsaro.callertunes.domain.model.rbt;

public interface IPurchasedRbtList extends Iterable<IPurchasedRbt> {
    int getPurchasedRbtCount();
    void addPurchasedRbt(IPurchasedRbt purchasedRbt);
}

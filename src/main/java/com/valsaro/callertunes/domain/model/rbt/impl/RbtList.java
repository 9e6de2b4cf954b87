/*
 * Mutable list of tones that grows by appending. getRbt throws for an out-of-range index, which is
 * why Slot and Group check getCount before reading index 0.
 */
package com.valsaro.callertunes.domain.model.rbt.impl;

import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RbtList implements IRbtList {
    private final List<IRbt> mRbts = new ArrayList<IRbt>();

    @Override
    public int getCount() {
        return mRbts.size();
    }

    @Override
    public IRbt getRbt(int index) {
        return mRbts.get(index);
    }

    @Override
    public void addRbt(IRbt rbt) {
        mRbts.add(rbt);
    }

    @Override
    public Iterator<IRbt> iterator() {
        return mRbts.iterator();
    }
}

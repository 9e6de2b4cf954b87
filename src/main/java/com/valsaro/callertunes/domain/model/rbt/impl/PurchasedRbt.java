/*
 * Wraps one tone without copying it. getType reads the tone's type on every call, so a null tone
 * makes getType throw NullPointerException.
 */
package com.valsaro.callertunes.domain.model.rbt.impl;

import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.RbtType;

/**
 * A tone the user owns; its type is the tone's (music, jukebox, status or UGC).
 */
public class PurchasedRbt implements IPurchasedRbt {
    private final IRbt mRbt;

    public PurchasedRbt(IRbt rbt) {
        mRbt = rbt;
    }

    @Override
    public IRbt getRbt() {
        return mRbt;
    }

    @Override
    public RbtType getType() {
        return mRbt.getType();
    }
}

/*
 * Immutable yearly-occasion record: the month, day, enabled flag and tone are stored as given,
 * with no range check. The month therefore stays in the 1-12 form the interface states only if
 * callers pass it that way.
 */
package com.valsaro.callertunes.domain.model.slot.impl;

import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.slot.ISpecialOccasion;

public class SpecialOccasion implements ISpecialOccasion {
    private final int mMonth;
    private final int mDay;
    private final boolean mEnabled;
    private final IRbt mRbt;

    public SpecialOccasion(int month, int day, boolean enabled, IRbt rbt) {
        mMonth = month;
        mDay = day;
        mEnabled = enabled;
        mRbt = rbt;
    }

    @Override
    public int getMonth() {
        return mMonth;
    }

    @Override
    public int getDay() {
        return mDay;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public IRbt getRbt() {
        return mRbt;
    }
}

/*
 * Immutable holiday record: the constructor fixes the id, name, date, enabled flag and tone, and
 * the getters return them. clone builds a new Holiday from the same values, so the Date and IRbt
 * objects are shared rather than copied. The date may be null, and HolidayList skips such entries.
 */
package com.valsaro.callertunes.domain.model.holiday.impl;

import com.valsaro.callertunes.domain.model.holiday.IHoliday;
import com.valsaro.callertunes.domain.model.rbt.IRbt;

import java.util.Date;

public class Holiday implements IHoliday {
    private final String mId;
    private final String mName;
    private final Date mDate;
    private final boolean mEnabled;
    private final IRbt mRbt;

    public Holiday(String id, String name, Date date, boolean enabled, IRbt rbt) {
        mId = id;
        mName = name;
        mDate = date;
        mEnabled = enabled;
        mRbt = rbt;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public IRbt getRbt() {
        return mRbt;
    }

    @Override
    public IHoliday clone() {
        return new Holiday(mId, mName, mDate, mEnabled, mRbt);
    }
}

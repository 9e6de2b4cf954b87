/*
 * A slot whose only mutable state is the set of status types it plays. The constructor replaces a
 * null tone list with an empty RbtList and copies the status set into an EnumSet of its own. So
 * getAssignedRbtForDisplay never meets a null list, and setStatusPlayEnabled never touches the
 * caller's set. clone passes the same person, tone list and occasion through the constructor. The
 * copy therefore gets its own status set, while its tone list stays shared.
 */
package com.valsaro.callertunes.domain.model.slot.impl;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;
import com.valsaro.callertunes.domain.model.rbt.impl.RbtList;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISpecialOccasion;

import java.util.EnumSet;
import java.util.Set;

public class Slot implements ISlot {
    private final String mId;
    private final IPeople mPeople;
    private final IRbtList mRbts;
    private final boolean mAutoHoliday;
    private final Set<StatusType> mStatusPlay;
    private final ISpecialOccasion mSpecialOccasion;

    /**
     * @param people null for an empty slot
     * @param statusPlay the status types this slot's caller hears
     */
    public Slot(String id, IPeople people, IRbtList rbts, boolean autoHoliday, Set<StatusType> statusPlay,
                ISpecialOccasion specialOccasion) {
        mId = id;
        mPeople = people;
        mRbts = rbts == null ? new RbtList() : rbts;
        mAutoHoliday = autoHoliday;
        // statusPlay must not be null. EnumSet.copyOf throws on an empty collection that is not
        // itself an EnumSet, because it cannot tell the enum type, so the empty case uses noneOf
        // instead.
        mStatusPlay = statusPlay.isEmpty() ? EnumSet.noneOf(StatusType.class) : EnumSet.copyOf(statusPlay);
        mSpecialOccasion = specialOccasion;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean isEmpty() {
        return mPeople == null;
    }

    @Override
    public IPeople getAssignedPeople() {
        return mPeople;
    }

    @Override
    public IRbtList getAssignedRbts() {
        return mRbts;
    }

    @Override
    public IRbt getAssignedRbtForDisplay() {
        // Reading index 0 only after the count check avoids RbtList.getRbt throwing on an empty
        // list.
        return mRbts.getCount() == 0 ? null : mRbts.getRbt(0);
    }

    @Override
    public boolean isAutoHolidayEnabled() {
        return mAutoHoliday;
    }

    @Override
    public boolean isStatusPlayEnabled(StatusType statusType) {
        return mStatusPlay.contains(statusType);
    }

    @Override
    public void setStatusPlayEnabled(StatusType statusType, boolean enabled) {
        if (enabled) {
            // Changes only this slot's own set. Adding a type that is already present, or removing
            // one that is absent, has no effect.
            mStatusPlay.add(statusType);
        } else {
            mStatusPlay.remove(statusType);
        }
    }

    @Override
    public ISpecialOccasion getSpecialOccasion() {
        return mSpecialOccasion;
    }

    @Override
    public ISlot clone() {
        return new Slot(mId, mPeople, mRbts, mAutoHoliday, mStatusPlay, mSpecialOccasion);
    }
}

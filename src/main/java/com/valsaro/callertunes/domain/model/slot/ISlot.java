/*
 * Contract for a slot: its assigned person and tones, the holiday and special-occasion settings,
 * and per-status-type play flags. The play flags are the only part it lets callers change.
 */
package com.valsaro.callertunes.domain.model.slot;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;

/**
 * A caller and the tones that caller hears; the slot for others serves every unknown number.
 */
public interface ISlot {
    String getId();

    /** No people assigned. */
    boolean isEmpty();
    IPeople getAssignedPeople();

    IRbtList getAssignedRbts();
    /** The first assigned tone, or null. */
    IRbt getAssignedRbtForDisplay();

    boolean isAutoHolidayEnabled();

    /**
     * Whether this slot's caller hears the tone of the given status type.
     */
    boolean isStatusPlayEnabled(StatusType statusType);
    void setStatusPlayEnabled(StatusType statusType, boolean enabled);

    ISpecialOccasion getSpecialOccasion();

    ISlot clone();
}

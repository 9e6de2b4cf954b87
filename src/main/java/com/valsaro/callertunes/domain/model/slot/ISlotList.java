/*
 * Iterable slots, with a count of those that hold a person.
 */
package com.valsaro.callertunes.domain.model.slot;

public interface ISlotList extends Iterable<ISlot> {
    /** Slots with people assigned. */
    int getAssignedSlotCount();
}

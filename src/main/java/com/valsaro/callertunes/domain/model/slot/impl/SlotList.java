/*
 * Holds a private copy of the slots. getAssignedSlotCount walks them all on every call and counts
 * those with a person: two filled slots and one empty slot give 2.
 */
package com.valsaro.callertunes.domain.model.slot.impl;

import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISlotList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SlotList implements ISlotList {
    private final List<ISlot> mSlots;

    public SlotList(List<ISlot> slots) {
        mSlots = new ArrayList<ISlot>(slots);
    }

    @Override
    public int getAssignedSlotCount() {
        int count = 0;
        for (ISlot slot : mSlots) {
            if (!slot.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Iterator<ISlot> iterator() {
        return mSlots.iterator();
    }
}

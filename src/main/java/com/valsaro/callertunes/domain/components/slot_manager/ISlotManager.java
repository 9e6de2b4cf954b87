/*
 * Contract for holding the user's slots and the slot for everybody else, for registering observers
 * of that list and for sending one slot's status-play choice to the server.
 */
package com.valsaro.callertunes.domain.components.slot_manager;

import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISlotList;

/**
 * The user's slots (a caller and the tones that caller hears) and the slot for everybody else.
 */
public interface ISlotManager {

	/** Never null; empty before the first load. */
	ISlotList getSlots();

	/** null before the first load. */
	ISlot getSlotForOthers();

	/**
	 * Adds an observer; the interface offers no way to remove it again.
	 */
	void registerSlotListObserver(ISlotListObserver observer);

	/**
	 * Sends which status types the slot's callers hear (ISlot.setStatusPlayEnabled) to the
	 * server and takes the slot it answers. callback may be null.
	 */
	void updateSlot(ISlot slot, ISlotManagerCallback callback);
}

/*
 * Callback through which a slot holder announces a changed slot list.
 */
package com.valsaro.callertunes.domain.components.slot_manager;

public interface ISlotListObserver {

	/**
	 * Called on the main thread after the slots or the slot for others changed.
	 */
	void onSlotListChanged();
}

/*
 * Lets components hear when the store changes the cached purchased tones.
 */
package com.valsaro.callertunes.domain.components.store;

public interface IStoreObserver {

	/**
	 * Called on the main thread after the store added a tone to the user's purchased tones.
	 */
	void onPurchasedRbtListChanged();
}

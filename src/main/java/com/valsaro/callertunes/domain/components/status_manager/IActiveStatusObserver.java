/*
 * Callback for changes to which status is currently on.
 */
package com.valsaro.callertunes.domain.components.status_manager;

public interface IActiveStatusObserver {

	/**
	 * Called on the main thread after the active status was set, cleared or reloaded.
	 */
	void onActiveStatusChanged();
}

/*
 * Receives which request finished and with which error.
 */
package com.valsaro.callertunes.domain.components.status_manager;

public interface IStatusManagerCallback {

	void onComplete(StatusManagerRequest request, StatusManagerError error);
}

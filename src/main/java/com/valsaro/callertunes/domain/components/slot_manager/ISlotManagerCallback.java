/*
 * Reports, once per request, whether a slot update succeeded.
 */
package com.valsaro.callertunes.domain.components.slot_manager;

public interface ISlotManagerCallback {

	void onComplete(boolean succeeded);
}

/*
 * Receives the end of a store request; Store passes the new tone's id as the result.
 */
package com.valsaro.callertunes.domain.components.store;

public interface IStoreCallback {

	void onComplete(StoreRequest request, StoreError error, String result);
}

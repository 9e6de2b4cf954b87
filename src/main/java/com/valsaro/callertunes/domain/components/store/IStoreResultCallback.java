/*
 * Receives the end of a store request together with its typed reply.
 */
package com.valsaro.callertunes.domain.components.store;

public interface IStoreResultCallback<T> {

	/**
	 * result is null unless error is NONE.
	 */
	void onComplete(StoreRequest request, StoreError error, T result);
}

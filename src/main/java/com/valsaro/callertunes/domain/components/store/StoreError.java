/*
 * Outcome of a store request, derived from the API status and the reply's errorCode.
 */
package com.valsaro.callertunes.domain.components.store;

/**
 * toString() is shown to the user in error dialogs.
 */
public enum StoreError {
	/**
	 * The request succeeded; every other value means no result is handed over.
	 */
	NONE,
	/** The stored access token is not (or no longer) known to the server. */
	INVALID_TOKEN,
	/** The account is not subscribed (or is suspended), so the store refuses the request. */
	INVALID_SUBSCRIPTION_STATUS,
	/** The server could not be reached. */
	NETWORK_ERROR,
	/** The server answered with an error or an unreadable reply. */
	SERVER_ERROR
}

/*
 * Outcome of a status manager request.
 */
package com.valsaro.callertunes.domain.components.status_manager;

public enum StatusManagerError {
	/**
	 * The server accepted the request.
	 */
	NONE,
	/** The stored access token is not (or no longer) known to the server. */
	INVALID_TOKEN,
	/** The server could not be reached. */
	NETWORK_ERROR,
	/** The server answered with an error or an unreadable reply. */
	SERVER_ERROR
}

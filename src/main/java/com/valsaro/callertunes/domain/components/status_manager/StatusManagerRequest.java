/*
 * Identifies which status request a callback answers.
 */
package com.valsaro.callertunes.domain.components.status_manager;

public enum StatusManagerRequest {
	GET_STATUS_PROFILE,
	ACTIVATE_STATUS,
	DEACTIVATE_STATUS
}

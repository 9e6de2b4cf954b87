/*
 * Stateless translation from ListenApiStatus to AuthenticationError, applied before the reply body
 * is looked at.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;

/**
 * Maps the transport status of an API call to an AuthenticationError; NONE only for DONE.
 */
public class ApiStatusParser {
    public static AuthenticationError parseApiStatus(ListenApiStatus status) {
        if (status == null) {
            return AuthenticationError.UNKNOWN;
        }
        // Server and network failures both map to CAN_NOT_CONNECT_TO_SERVER; any status not listed
        // falls to UNKNOWN.
        switch (status) {
            case DONE:
                return AuthenticationError.NONE;
            case ERROR_SERVER_CONNECTION:
            case ERROR_NETWORK:
                return AuthenticationError.CAN_NOT_CONNECT_TO_SERVER;
            case ERROR_MISSING_PARAMS:
                return AuthenticationError.INVALID_PARAMETER;
            default:
                return AuthenticationError.UNKNOWN;
        }
    }
}

/*
 * Carries the outcome reported with every API listener callback.
 */
package com.valsaro.callertunes.domain.components.api;

public enum ListenApiStatus {
    DONE,
    ERROR_SERVER_CONNECTION,
    ERROR_NETWORK,
    ERROR_MISSING_PARAMS,
    CANCELED,
}

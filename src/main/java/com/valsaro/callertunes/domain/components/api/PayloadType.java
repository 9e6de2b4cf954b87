/*
 * Selects which payload kind requestPayload asks the server for.
 */
package com.valsaro.callertunes.domain.components.api;

public enum PayloadType {
    GOOGLE_IAS,
    GOOGLE_IAP;
}

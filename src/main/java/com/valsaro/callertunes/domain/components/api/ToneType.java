/*
 * Lists the tone kinds used to filter getMyToneList.
 */
package com.valsaro.callertunes.domain.components.api;

public enum ToneType {
    STATUS,
    UGC,
    MUSIC;
}

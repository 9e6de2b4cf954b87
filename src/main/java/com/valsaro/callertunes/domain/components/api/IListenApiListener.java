/*
 * Declares the one callback every API call reports through.
 */
package com.valsaro.callertunes.domain.components.api;

public interface IListenApiListener<ResponseObjType> {
    void onDoneListenApi (ListenApiStatus status, ResponseObjType responseObj);
}

package com.valsaro.callertunes.domain.components.data_processor;

import org.json.JSONObject;

/**
 * Puts a service-info reply into the data cache.
 */
public interface IServiceInfoProcessor {
    /** True when the reply was a service info (errorCode NONE, with an account) and went into the cache. */
    boolean process(JSONObject response);
}

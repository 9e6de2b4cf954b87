/*
 * Lets components react after the updater's periodic refresh has loaded data.
 */
package com.valsaro.callertunes.domain.components.updater;

public interface IUpdateObserver {
    /**
     * Called after each refresh that put new data into the cache.
     */
    void onEndUpdate();
}

/*
 * Receives the single result of a headless app start.
 */
package com.valsaro.callertunes.domain.components.starter;

public interface IStarterCallback {
    /**
     * started is true when the user was authenticated and the data loaded.
     */
    void onComplete(boolean started);
}

/*
 * Told when a load of the user's data starts and when it ends.
 */
package com.valsaro.callertunes.domain.components.initializer;

public interface IInitializationObserver {
    void onBeginInitialization();

    void onEndInitialization();
}

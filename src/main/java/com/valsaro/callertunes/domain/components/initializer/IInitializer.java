/*
 * Progress can be polled with getStatus or followed through observers, which are told when a load
 * starts and ends.
 */
package com.valsaro.callertunes.domain.components.initializer;

/**
 * The first load of the user's data after authentication. getStatus() is the share of the load
 * done, from 0 to 1.
 */
public interface IInitializer {
    boolean isInitialized();

    float getStatus();

    boolean registerObserver(IInitializationObserver observer);

    boolean unregisterObserver(IInitializationObserver observer);
}

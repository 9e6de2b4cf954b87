/*
 * Controls a periodic refresh whose period is given in milliseconds to start.
 */
package com.valsaro.callertunes.domain.components.updater;

/**
 * Refreshes the user's data in the cache every period while started.
 */
public interface IUpdater {
    void start(long periodMillis);

    void stop();

    void registerObserver(IUpdateObserver observer);
}

/*
 * Ties the updater's schedule to the initializer through one observer, using a fixed period in
 * milliseconds.
 */
package com.valsaro.callertunes.domain.connectors.initializer;

import com.valsaro.callertunes.domain.components.initializer.IInitializationObserver;
import com.valsaro.callertunes.domain.components.initializer.IInitializer;
import com.valsaro.callertunes.domain.components.updater.IUpdater;

/**
 * Runs the updater every period once the initializer has loaded the data; a new initialization
 * stops it until its end.
 */
public class ConnectorInitializerWithUpdater {
    public static void connect(final IInitializer initializer, final IUpdater updater, final long period) {
        initializer.registerObserver(new IInitializationObserver() {
            @Override
            public void onBeginInitialization() {
                // Stopping at the beginning keeps a refresh from running while initialization
                // reloads the cache.
                updater.stop();
            }

            @Override
            public void onEndInitialization() {
                // A failed initialization leaves the updater stopped until a later one succeeds.
                if (initializer.isInitialized()) {
                    updater.start(period);
                }
            }
        });
    }
}

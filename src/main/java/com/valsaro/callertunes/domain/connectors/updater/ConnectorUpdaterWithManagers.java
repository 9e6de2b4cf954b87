/*
 * Registers one updater observer that reuses ConnectorInitializerWithManagers.reloadManagers, so
 * after each refresh the slot and status managers are refilled from the cache exactly as after
 * initialization.
 */
package com.valsaro.callertunes.domain.connectors.updater;

import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.slot_manager.impl.SlotManager;
import com.valsaro.callertunes.domain.components.status_manager.impl.StatusManager;
import com.valsaro.callertunes.domain.components.store.impl.Store;
import com.valsaro.callertunes.domain.components.updater.IUpdateObserver;
import com.valsaro.callertunes.domain.components.updater.IUpdater;
import com.valsaro.callertunes.domain.connectors.initializer.ConnectorInitializerWithManagers;

/**
 * Hands the refreshed data to the managers after each update. The store reads the cache itself.
 */
public class ConnectorUpdaterWithManagers {
    public static void connect(IUpdater updater, final SlotManager slotManager, final StatusManager statusManager,
                               Store store, final IDataCache dataCache) {
        updater.registerObserver(new IUpdateObserver() {
            @Override
            public void onEndUpdate() {
                // Runs after the updater's DataLoader has finished, so the cache already holds the
                // new service info and the loaded data.
                ConnectorInitializerWithManagers.reloadManagers(slotManager, statusManager, dataCache);
            }
        });
    }
}

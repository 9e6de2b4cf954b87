/*
 * Registers two observers. One, on the initializer, refills the slot and status managers from the
 * cache; the other, on the slot manager, copies its slots, including the slot for others, back
 * into the cache. Together they keep the cache as the source both sides read from.
 */
package com.valsaro.callertunes.domain.connectors.initializer;

import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.initializer.IInitializationObserver;
import com.valsaro.callertunes.domain.components.initializer.IInitializer;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotListObserver;
import com.valsaro.callertunes.domain.components.slot_manager.impl.SlotManager;
import com.valsaro.callertunes.domain.components.status_manager.impl.StatusManager;
import com.valsaro.callertunes.domain.components.store.impl.Store;

/**
 * Hands the loaded data to the managers when the initializer ends, and keeps the cache's slots in
 * step with the slot manager's. The store reads the cache itself.
 */
public class ConnectorInitializerWithManagers {
    public static void connect(final IInitializer initializer, final SlotManager slotManager,
                               final StatusManager statusManager, Store store, final IDataCache dataCache) {
        initializer.registerObserver(new IInitializationObserver() {
            @Override
            public void onBeginInitialization() {
            }

            @Override
            public void onEndInitialization() {
                // The end event is checked against isInitialized, so a failed or reset
                // initialization leaves the managers as they were.
                if (initializer.isInitialized()) {
                    reloadManagers(slotManager, statusManager, dataCache);
                }
            }
        });
        slotManager.registerSlotListObserver(new ISlotListObserver() {
            @Override
            public void onSlotListChanged() {
                // The cache gets the manager's current slots, and later reloads read these back.
                dataCache.setSlots(slotManager.getSlots());
                dataCache.setSlotForOthers(slotManager.getSlotForOthers());
            }
        });
    }

    /**
     * Also run by ConnectorUpdaterWithManagers after each update.
     */
    public static void reloadManagers(SlotManager slotManager, StatusManager statusManager, IDataCache dataCache) {
        // Slots are reloaded first, from the cache's two slot lists; the status manager then reads
        // what it needs from the cache itself.
        slotManager.reload(dataCache.getSlots(), dataCache.getSlotForOthers());
        statusManager.reload(dataCache);
    }
}

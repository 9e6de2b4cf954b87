/*
 * Registers one store observer that reloads the slot manager.
 */
package com.valsaro.callertunes.domain.connectors.store;

import com.valsaro.callertunes.domain.components.slot_manager.impl.SlotManager;
import com.valsaro.callertunes.domain.components.store.IStoreObserver;
import com.valsaro.callertunes.domain.components.store.impl.Store;

/**
 * A tone added through the store makes the slot manager tell its observers, so the slot screens
 * and widgets show the new tone among the choices.
 */
public class ConnectorStoreWithSlotManager {
    public static void connect(Store store, final SlotManager slotManager) {
        store.registerObserver(new IStoreObserver() {
            @Override
            public void onPurchasedRbtListChanged() {
                // The manager is reloaded with its own current slots, so the slot assignments stay
                // as they were and the reload serves only to notify.
                slotManager.reload(slotManager.getSlots(), slotManager.getSlotForOthers());
            }
        });
    }
}

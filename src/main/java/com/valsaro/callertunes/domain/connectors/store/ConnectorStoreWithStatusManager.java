/*
 * Registers one store observer that asks the status manager to refresh.
 */
package com.valsaro.callertunes.domain.connectors.store;

import com.valsaro.callertunes.domain.components.status_manager.impl.StatusManager;
import com.valsaro.callertunes.domain.components.store.IStoreObserver;
import com.valsaro.callertunes.domain.components.store.impl.Store;

/**
 * A tone added through the store (a recorded greeting is a status tone) makes the status manager
 * fetch the statuses again.
 */
public class ConnectorStoreWithStatusManager {
    public static void connect(Store store, final StatusManager statusManager) {
        store.registerObserver(new IStoreObserver() {
            @Override
            public void onPurchasedRbtListChanged() {
                // The null argument means no callback hears the outcome, and the observer returns
                // without waiting for it.
                statusManager.getStatusProfile(null);
            }
        });
    }
}

/*
 * Starts the app's initialization once a network connection becomes available. Broadcasts that
 * arrive while offline, or after the app is already initialized, are ignored. The start result is
 * only logged through the callback.
 */
package com.valsaro.callertunes.services.network_state_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.starter.IStarterCallback;
import com.valsaro.callertunes.foundation.network.NetworkUtil;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "onReceive()");

        if (!NetworkUtil.isNetworkConnected(context)) {
            Log.e(TAG, "onReceive() network is not connected...");
            return;
        }

        // Skipping an already initialized app keeps repeated connectivity broadcasts from starting
        // it again.
        if (ListenApp.instance().isInitialized()) {
            Log.e(TAG, "onReceive() already initialized...");
            return;
        }

        Log.e(TAG, "onReceive() network is connected!! starting Listen...");

        // Whether initialization succeeded is reported only through onComplete, which logs the
        // outcome and does nothing else.
        ListenApp.instance().start(new IStarterCallback() {
            @Override
            public void onComplete(boolean started) {
                Log.e(TAG, "onReceive() Listen initialization is completed...");
                Log.e(TAG, "onReceive() Listen is [" + (started ? "STARTED" : "NOT STARTED") + "]");
            }
        });
    }
}

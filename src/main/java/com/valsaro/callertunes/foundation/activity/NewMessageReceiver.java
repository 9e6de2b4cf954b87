/*
 * Receives one local broadcast for one activity. The base activities call register in onResume and
 * unregister in onPause, and each broadcast received asks ListenApp to show its dialog over the
 * owning activity.
 */
package com.valsaro.callertunes.foundation.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsaro.callertunes.ListenApp;

/**
 * While its screen is in front, offers ListenApp's new-message dialog over it when the support
 * poll reports an answer ("action_show_new_message_for_ticket").
 */
class NewMessageReceiver extends BroadcastReceiver {
    private final Activity mActivity;

    NewMessageReceiver(Activity activity) {
        mActivity = activity;
    }

    void register() {
        // LocalBroadcastManager keeps this broadcast inside the app's process; the action string
        // must match the sender's exactly.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(this, new IntentFilter("action_show_new_message_for_ticket"));
    }

    void unregister() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; only its action matters.
        ListenApp.instance().showHaveNewMessageDialog(mActivity);
    }
}

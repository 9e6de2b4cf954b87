/*
 * Gives fragment-hosting screens the same registry and receiver wiring as BaseActivity. It adds a
 * guard that closes a screen when ListenApp is not ready.
 */
package com.valsaro.callertunes.foundation.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.valsaro.callertunes.IListenApp;
import com.valsaro.callertunes.ListenApp;

/**
 * Base of the app's fragment-hosting screens: each one is kept in {@link Activities} while it exists,
 * and offers the new support message dialog while it is in front.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private final NewMessageReceiver mNewMessageReceiver = new NewMessageReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activities.instance().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNewMessageReceiver.register();
    }

    @Override
    protected void onPause() {
        mNewMessageReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Activities.instance().remove(this);
        super.onDestroy();
    }

    /** Finishes this screen when the app has not been set up or its data is not loaded; the caller goes on. */
    protected void finishIfListenAppNotInitialized() {
        // A null instance is handled the same way as one that is not initialized.
        IListenApp app = ListenApp.instance();
        if (app == null || !app.isInitialized()) {
            // finish() does not end the caller's code; a caller can check isFinishing() afterwards
            // to skip the rest of its setup.
            finish();
        }
    }
}

/*
 * Ties each plain screen to the Activities registry for its whole life, and to a
 * NewMessageReceiver only while it is resumed.
 */
package com.valsaro.callertunes.foundation.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's plain screens: each one is kept in {@link Activities} while it exists,
 * and offers the new support message dialog while it is in front.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Created together with the activity, but registered only once the activity resumes.
     */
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
        // Unregistering in onPause pairs with registering in onResume, so a paused screen never
        // shows the dialog.
        mNewMessageReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Activities.instance().remove(this);
        super.onDestroy();
    }
}

/*
 * Launcher screen. It records when it first appeared and, on every resume, asks the app to start.
 * On success it opens the main screen and closes itself; otherwise it hands the user to the
 * Authenticator with that shown time and the minimum display time.
 */
package com.valsaro.callertunes.ui.intro;

import android.content.Intent;
import android.os.Bundle;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.starter.IStarterCallback;
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.ui.main.MainActivity;

/**
 * The launcher. It starts the app (silent authentication with the stored token, then the data
 * load) and opens MainActivity once both are done; otherwise the Authenticator takes the user
 * through sign-in, and the start is tried again when the splash comes back to the front.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Milliseconds, handed to the Authenticator together with the time the splash appeared.
     */
    private static final long MINIMUM_SHOW_TIME = 1000;

    private long mShownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Set only at creation, so a later resume still measures from the first appearance.
        mShownTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ListenApp.instance().start(new IStarterCallback() {
            @Override
            public void onComplete(boolean started) {
                if (started) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing removes the splash from the back stack, so Back from the main
                    // screen does not return here.
                    finish();
                } else {
                    Authenticator.start(SplashActivity.this, mShownTime, MINIMUM_SHOW_TIME);
                }
            }
        });
    }
}

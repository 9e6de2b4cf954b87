/*
 * Hosts the main screen. It initialises text-to-speech at creation and puts the create fragment in
 * as the whole content. It forwards the create screens' results and the recording permission
 * result to that fragment.
 */
package com.valsaro.callertunes.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.foundation.activity.BaseFragmentActivity;
import com.valsaro.callertunes.ui.main.create.CreateGreetingCardFragment;

/**
 * The main screen, opened once the user is signed in and the data is loaded. It builds the
 * text-to-speech controllers the create screens use and shows the Create tab.
 */
public class MainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListenApp.instance().initTts();
        // Only on first creation; after a recreate the fragment manager restores the existing
        // fragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CreateGreetingCardFragment()).commit();
        }
    }

    /** The create tab starts its screens through this activity: their results go back to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CreateGreetingCardFragment.REQUEST_CODE_CREATE_RECORD || requestCode == CreateGreetingCardFragment.REQUEST_CODE_CREATE_TTS) {
            // Only the two create request codes are forwarded, to whatever fragment currently sits
            // in android.R.id.content.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The create tab picks its panel when its view is built, so after its permission request the view is built again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ListenAppConst.permissions.REQ_CODE_PERMISSION_REC) {
            Fragment create = getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Detaching and reattaching the same fragment tears down and rebuilds its view while
            // the fragment instance itself is kept.
            getSupportFragmentManager().beginTransaction().detach(create).attach(create).commit();
        }
    }
}

package com.valsaro.callertunes.ui.main;

import android.os.Bundle;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.foundation.activity.BaseFragmentActivity;

/**
 * The main screen, opened once the user is signed in and the data is loaded. It builds the
 * text-to-speech controllers the create screens use.
 */
public class MainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListenApp.instance().initTts();
    }
}

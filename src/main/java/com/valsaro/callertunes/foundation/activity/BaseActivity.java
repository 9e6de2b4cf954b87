package com.valsaro.callertunes.foundation.activity;

import android.app.Activity;
import android.os.Bundle;

/** Base of the app's plain screens: each one is kept in {@link Activities} while it exists. */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activities.instance().add(this);
    }

    @Override
    protected void onDestroy() {
        Activities.instance().remove(this);
        super.onDestroy();
    }
}

/*
 * Shows a screen for users whose account type cannot be authenticated, and offers one way forward:
 * a button that opens an app store page for another package. Leaving the screen by the back button
 * or through that button ends the whole app through ListenApp, so the user does not return to the
 * flow that led here.
 */
package com.valsaro.callertunes.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.foundation.activity.BaseFragmentActivity;

public class AuthNotSupportedUserActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_not_supported_user);
        initGoToAppStoreBtn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any exception thrown while starting the activity is caught and printed, so callers never see
     * a failure.
     */
    public static void show(Context context) {
        try {
            Intent intent = new Intent(context, AuthNotSupportedUserActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back both pops this screen and ends the whole app.
        ListenApp.instance().finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initGoToAppStoreBtn() {
        final ViewGroup btnGoToAppStore = findViewById(R.id.btn_go_to_app_store);
        btnGoToAppStore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openMarketActivity(AuthNotSupportedUserActivity.this);
            }
        });
    }

    /**
     * A null context makes the call do nothing, so the app is not finished in that case.
     */
    private static void openMarketActivity(Context context) {
        if(context == null) {
            return;
        }

        context.startActivity(
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.valsaro.metrorbt")));
        // The app is ended right after the store intent is fired.
        ListenApp.instance().finish();
    }
}

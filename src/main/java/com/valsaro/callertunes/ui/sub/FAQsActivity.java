/*
 * Loads the FAQ page in a WebView with a progress dialog up until the page finishes. It sends one
 * analytics event each time the screen is created.
 */
package com.valsaro.callertunes.ui.sub;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.ui.common.DialogProgress;
import com.valsaro.callertunes.ui.common.GAUtils;

/**
 * Shows the FAQ web page under a title bar with a back button.
 */
public class FAQsActivity extends BaseActivity {

    static final String FAQ_URL = "https://www.vendor.example/support_mobile/en/faq";

    private DialogProgress mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubScreen.setContentView(this, R.string.help_faqs_title, R.layout.activity_faqs);

        WebView webView = findViewById(R.id.webView);
        // Shown before loading starts and hidden by onPageFinished.
        mProgress = DialogProgress.createAndShowDialogWithMessage(this, R.string.loading);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.hide();
            }
        });
        webView.loadUrl(FAQ_URL);

        // Sent on every creation, including a recreate after a configuration change.
        GAUtils.sendEventToGA(this, "General", "Help", GAUtils.ACTION_FAQS_ACCESS, null, null);
    }

    @Override
    protected void onDestroy() {
        // Hidden here too in case the screen closes before the page finished loading.
        mProgress.hide();
        super.onDestroy();
    }
}

/*
 * Shows a full-screen WebView that loads the legacy home page URL. When a subscription number is
 * stored, it is added to the URL as a query parameter.
 */
package com.valsaro.callertunes.ui.tmo_legacy;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.foundation.activity.BaseActivity;

/**
 * The legacy Caller Tunes home page, for legacy subscribers who turned the upgrade down. The
 * number the subscription screen stored goes along as the "msisdn" query parameter.
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps followed links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        Uri.Builder url = Uri.parse(ListenApp.instance().getLegacyHtmlUrl(false)).buildUpon();
        String msisdn = ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_MSISDN.getValue();
        // A null or empty number leaves the URL unchanged; appendQueryParameter encodes the value.
        if (!TextUtils.isEmpty(msisdn)) {
            url.appendQueryParameter("msisdn", msisdn);
        }
        webView.loadUrl(url.build().toString());
    }
}

/*
 * Shows a fixed imprint page in a WebView beneath a title bar whose back button returns to the
 * previous screen. onCreate inflates the layout, sets the title and starts loading the page with
 * JavaScript, zoom controls and extra windows turned off. It then plays the entry animation, and a
 * progress dialog stays up until the page reports it has finished.
 */
package com.valsaro.callertunes.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.ui.common.DialogProgress;

public class ImprintActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initTitleBar();
        initWidget();
        // Runs after setContentView, pairing the right-to-left entry animation with
        // translation_none for the screen beneath.
        this.overridePendingTransition(R.anim.translation_from_right_to_left, R.anim.translation_none);
    }
    
    private void initContentView() {
        ViewGroup viewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_default_view, null);
        this.getLayoutInflater().inflate(R.layout.layout_title_bar_default, viewGroup);
        this.getLayoutInflater().inflate(R.layout.activity_imprint, viewGroup);
        setContentView(viewGroup);
    }

    private void initTitleBar() {
        TextView tvTitle = findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(this.getString(R.string.subscription_bottom_menu_imprint));
        
        Button btnBack = findViewById(R.id.btn_title_bar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
				onBackPressed();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.translation_none, R.anim.translation_from_left_to_right);
    }
    
    private void initWidget() {
	WebView wv = this.findViewById(R.id.webView);
	wv.setVerticalScrollbarOverlay(true);
	WebSettings wvs = wv.getSettings();
	// Settings are applied before loadUrl, so the first load already runs with them.
	this.setWebSettings(wvs);

	wv.loadUrl("http://www.vendor.example/support_mobile/de/impressum");
	// The dialog appears right after loading starts. The client set below hides it in
	// onPageFinished, which can run more than once for one load; hide is then simply called again.
	final DialogProgress progress = DialogProgress.createAndShowDialogWithMessage(this, R.string.loading);
	wv.setWebViewClient(new WebViewClient(){
		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			if (progress != null) {
				progress.hide();
			}
		}
	});
    }
    
    private void setWebSettings(WebSettings wvs) {
	wvs.setJavaScriptEnabled(false);
	wvs.setBuiltInZoomControls(false);
	wvs.setJavaScriptCanOpenWindowsAutomatically(false);
	wvs.setSupportMultipleWindows(false);
  }

}

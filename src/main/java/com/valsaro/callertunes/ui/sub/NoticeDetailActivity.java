/*
 * Opens a screen for one notice by passing its title and text as two string extras rather than the
 * notice itself, and shows them below the notice screen's title bar.
 */
package com.valsaro.callertunes.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.notice.INotice;
import com.valsaro.callertunes.foundation.activity.BaseActivity;

/**
 * Shows one notice: its title and its text.
 */
public class NoticeDetailActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";

    /**
     * Works with any Context; the two extras are the only data the screen receives, so both keys
     * must match what onCreate reads.
     */
    public static void showNotice(Context context, INotice notice) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra(EXTRA_TITLE, notice.getTitle());
        intent.putExtra(EXTRA_CONTENT, notice.getContent());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar title is always the notice-list title, whatever the notice.
        SubScreen.setContentView(this, R.string.help_notice_title, R.layout.activity_notice_detail);
        ((TextView) findViewById(R.id.tvNoticeTitle)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.tvNoticeContent)).setText(getIntent().getStringExtra(EXTRA_CONTENT));
    }
}

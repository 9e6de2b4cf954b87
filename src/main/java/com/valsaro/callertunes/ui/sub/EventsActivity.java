package com.valsaro.callertunes.ui.sub;

import android.content.Intent;
import android.net.Uri;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.notice.INotice;

/**
 * The notices as events: a tap opens the event's page in the browser, or the notice when it has no page.
 */
public class EventsActivity extends NoticeActivity {

    @Override
    protected int getTitleRes() {
        return R.string.help_events_title;
    }

    @Override
    protected void openNotice(INotice notice) {
        if (notice.getLinkUrl() == null || notice.getLinkUrl().isEmpty()) {
            super.openNotice(notice);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getLinkUrl())));
        }
    }
}

/*
 * Reads the cached notices once at creation, shows their titles inside the shared sub-screen
 * frame, and opens the detail screen for the tapped row.
 */
package com.valsaro.callertunes.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.notice.INoticeList;
import com.valsaro.callertunes.domain.model.notice.impl.NoticeList;
import com.valsaro.callertunes.foundation.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the service's notices that the app keeps; a tap opens one.
 */
public class NoticeActivity extends BaseFragmentActivity {

    /**
     * Kept so that a tap resolves its row position against the same list the titles were built
     * from.
     */
    private INoticeList mNotices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfListenAppNotInitialized();
        // If the preceding call has started finishing the activity, the screen is left unbuilt.
        if (isFinishing()) {
            return;
        }
        SubScreen.setContentView(this, getTitleRes(), R.layout.layout_sub_list);

        mNotices = ListenApp.instance().dataCache().getBanners();
        // With no cached notices the list is empty, so the click handler never sees a null.
        if (mNotices == null) {
            mNotices = new NoticeList();
        }
        List<String> titles = new ArrayList<>();
        // Titles are added in notice order, so a row's position is its notice index.
        for (int i = 0; i < mNotices.getNoticeCount(); i++) {
            titles.add(mNotices.getNotice(i).getTitle());
        }
        ListView listView = findViewById(R.id.lvSubList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeDetailActivity.showNotice(NoticeActivity.this, mNotices.getNotice(position));
            }
        });
    }

    /**
     * Subclasses can override this to reuse the screen under another title.
     */
    protected int getTitleRes() {
        return R.string.help_notice_title;
    }
}

/*
 * Builds a three-group expandable list of the user's tones from a new SectionExpandableRbtList and
 * opens one group on start. Groups and children are maps with a single "title" key, which the
 * adapter copies into each row's text1 view. Section i and title i must stay in the same order.
 */
package com.valsaro.callertunes.ui.sub;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.list.SectionExpandableRbtList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.foundation.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The user's tones in SectionExpandableRbtList's groups: music (0), status (1) and the user's own
 * recordings (2). The group the extra "KEY_DEFAULT_PAGE" names is shown open.
 */
public class MyLibraryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_library);

        SectionExpandableRbtList rbts = new SectionExpandableRbtList();
        // The position in this list is the group position, so reordering it without reordering the
        // titles below mislabels the groups.
        List<List<IRbt>> sections = Arrays.asList(rbts.mMusicRbtList, rbts.mStatusRbtList, rbts.mUgcRbtList);
        int[] titles = {R.string.my_library_music_title, R.string.my_library_status_title, R.string.my_library_ugc_title};
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            groups.add(Collections.singletonMap("title", getString(titles[i])));
            List<Map<String, String>> items = new ArrayList<>();
            for (IRbt rbt : sections.get(i)) {
                items.add(Collections.singletonMap("title", rbt.getTitle()));
            }
            children.add(items);
        }

        ExpandableListView list = findViewById(R.id.elvMyLibrary);
        // Both row kinds bind the same key to the same built-in text view, so one pair of arrays
        // serves groups and children.
        String[] from = {"title"};
        int[] to = {android.R.id.text1};
        list.setAdapter(new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, from, to,
                children, android.R.layout.simple_list_item_1, from, to));
        // With no extra, the music group (0) opens; an extra of 2 opens the recordings group.
        list.expandGroup(getIntent().getIntExtra("KEY_DEFAULT_PAGE", 0));
    }
}

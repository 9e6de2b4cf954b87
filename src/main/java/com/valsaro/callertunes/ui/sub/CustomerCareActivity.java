/*
 * Two-row list under the customer care title: the first row opens messaging, the second opens the
 * request list, both through UiUtils.
 */
package com.valsaro.callertunes.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.ui.common.UiUtils;

/**
 * The ways to reach customer care: a new support request, or the list of the user's requests.
 */
public class CustomerCareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubScreen.setContentView(this, R.string.help_customer_care_title, R.layout.layout_sub_list);

        ListView listView = findViewById(R.id.lvSubList);
        // The row order here decides the action in the click handler, where position 0 is the
        // first string.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[] {getString(R.string.help_contect_us_title), getString(R.string.help_ticket_title)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0 is treated as the second row.
                if (position == 0) {
                    UiUtils.openMessaging(CustomerCareActivity.this);
                } else {
                    UiUtils.openRequestList(CustomerCareActivity.this);
                }
            }
        });
    }
}

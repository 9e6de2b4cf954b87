/*
 * Runs a dialog-sized activity that lists the studio background music entries from the app store
 * and lets the user pick one. The caller passes the current selection under
 * PARAM_SELECTED_ITEM_ID; the adapter is told that id and tracks any change. OK sends the
 * adapter's selected id back under the same key with RESULT_OK, while Cancel leaves no result set.
 * OK, Cancel and the system back key all end in onBackPressed, which stops SimpleMediaPayer.
 */
package com.valsaro.callertunes.ui.main.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusic;
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.ui.common.SimpleMediaPayer;
import com.valsaro.callertunes.ui.main.create.adapter.RecyclerSelectBgmListAdapter;

import java.util.ArrayList;

public class SelectBgmDialogActivity extends BaseActivity {
    /**
     * Serves both as the incoming extra and as the key of the returned result.
     */
    static final String PARAM_SELECTED_ITEM_ID = "paramSelectedItemId";

    private String mSelectedItemId;

    private RecyclerView mRvList;
    private RecyclerSelectBgmListAdapter mRvListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_greeting_dialog);

        parseIntent ();
        initView ();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first, and the stop call after it still runs,
        // so playback stops however the dialog closes.
        super.onBackPressed();
        SimpleMediaPayer.stop();
    }

    private void parseIntent () {
        Intent intent = getIntent();
        // Null when the caller omits the extra; it goes to the adapter unchanged.
        mSelectedItemId = intent.getStringExtra(PARAM_SELECTED_ITEM_ID);
    }

    private void initView () {
        setWindowWidth(95);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.select_bgm_popup_title));

        mRvList = findViewById(R.id.rvGroupList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRvList.setLayoutManager(llm);

        ArrayList<IStudioBackgroundMusic> list = ListenApp.instance().store().getStudioBackgroundMusicList().getArray();
        // The click callback is empty because the adapter keeps the selection itself and the OK
        // handler reads it back.
        mRvListAdapter = new RecyclerSelectBgmListAdapter(this, list, new RecyclerSelectBgmListAdapter.ItemClickListener() {
            @Override
            public void onClickListItem(int position) {

            }
        });
        mRvListAdapter.setSelectedItemId(mSelectedItemId);

        mRvList.setAdapter(mRvListAdapter);

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(PARAM_SELECTED_ITEM_ID, mRvListAdapter.getSelectedItemId());
                // The result is set before onBackPressed finishes the activity, so the caller
                // receives it.
                setResult(Activity.RESULT_OK, resultIntent);

                onBackPressed();
            }
        });
    }

    private void setWindowWidth (int percent) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Percent of the screen width, truncated: 1079 px at 95 gives 1025.05, stored as 1025.
        params.width = (int)(width*(percent)/(double)100);
        getWindow().setAttributes(params);
    }

}

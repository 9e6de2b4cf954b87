/*
 * Runs a dialog-sized activity listing the voices of one language, taken from the app's
 * GCPTtsController, so the user can choose one. The caller passes the language name for the title
 * and the current voice id; the adapter is told that id and tracks any change. OK returns the
 * adapter's selected id under PARAM_SELECTED_ITEM_ID with RESULT_OK; Cancel and the back key close
 * it with no result set. onDestroy asks the adapter to close its TTS use.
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
import com.valsaro.callertunes.foundation.activity.BaseActivity;
import com.valsaro.callertunes.ui.main.create.adapter.RecyclerSelectGCPVoiceListAdapter;
import com.valsaro.callertunes.ui.tts.GCPTtsController;

public class SelectGCPVoiceDialogActivity extends BaseActivity {
    static final String PARAM_SELECTED_LANGUAGE_NAME = "paramSelectedLanguageName";
    /**
     * Serves both as the incoming extra and as the key of the returned result.
     */
    static final String PARAM_SELECTED_ITEM_ID = "paramSelectedItemId";

    private String mSelectedLanguageName;
    private String mSelectedItemId;

    private RecyclerView mRvList;
    private RecyclerSelectGCPVoiceListAdapter mRvListAdapter;
    private GCPTtsController mGCPTtsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_greeting_dialog);

        parseIntent ();
        initView ();
    }

    private void parseIntent () {
        Intent intent = getIntent();
        // Either extra is null when the caller leaves it out.
        mSelectedItemId = intent.getStringExtra(PARAM_SELECTED_ITEM_ID);
        mSelectedLanguageName = intent.getStringExtra(PARAM_SELECTED_LANGUAGE_NAME);
    }

    private void initView () {
        setWindowWidth(95);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // A missing language name is printed as "null voices", since Java string concatenation
        // writes null as text.
        tvTitle.setText (mSelectedLanguageName + " voices");

        mRvList = findViewById(R.id.rvGroupList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRvList.setLayoutManager(llm);

        mGCPTtsController = ListenApp.instance().getGCPTtsController();
        // The adapter gets the shared controller rather than a fixed list; the empty callback
        // leaves selection tracking to the adapter.
        mRvListAdapter = new RecyclerSelectGCPVoiceListAdapter(this, mGCPTtsController, new RecyclerSelectGCPVoiceListAdapter.ItemClickListener() {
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
                // Sets the result before onBackPressed finishes the activity, so the caller
                // receives it.
                setResult(Activity.RESULT_OK, resultIntent);

                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs before the superclass teardown; the adapter is created in onCreate, so it is set
        // here once onCreate has finished.
        mRvListAdapter.closeTts();
        super.onDestroy();
    }

    private void setWindowWidth (int percent) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: a 1440 px wide screen at 95 percent gives 1368 px.
        params.width = (int)(width*(percent)/(double)100);
        getWindow().setAttributes(params);
    }
}

/*
 * Shows a card for creating a greeting that, until storage and microphone access are all granted,
 * displays an info block with a button that asks for them, and afterwards shows a menu instead.
 * onCreateView inflates the layout and stores its root in mCardView before initView and
 * initInfoView run, because both look up every child view through that field. The record and
 * text-to-speech menu entries first read a purchased count from the app store and, at five or
 * more, show a limit popup whose first button opens the library instead. The library entry and
 * that popup both go through moveToMyRecordings.
 */
package com.valsaro.callertunes.ui.main.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.sub.MyLibraryActivity;

public class CreateGreetingCardFragment extends Fragment {
    /**
     * Compared in onActivityResult, where a cancelled result for this code returns early.
     */
    public final static int REQUEST_CODE_CREATE_RECORD = 3001;
    public final static int REQUEST_CODE_CREATE_TTS = 3003;

    /**
     * Root view found under the id rootView in the inflated layout; it stays null until
     * onCreateView runs, so initView, initInfoView and every click listener must run after that
     * assignment.
     */
    private ViewGroup mCardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_greeting_card, container, false);
        mCardView = view.findViewById (R.id.rootView);
        // initView must follow the mCardView assignment above, since each of its lookups searches
        // under mCardView.
        initView ();
        initInfoView ();
        return view;
    }

    public ViewGroup getCardView() {
        return mCardView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView () {
        final ViewGroup infoLayout = mCardView.findViewById(R.id.rlCreateInfo);
        final ViewGroup menuLayout = mCardView.findViewById(R.id.llCreateMenu);
        final ViewGroup recordLayout = mCardView.findViewById(R.id.rlCreateGreetingRecord);
        final ViewGroup ttsLayout = mCardView.findViewById(R.id.rlCreateGreetingTts);
        final ViewGroup myLibLayout = mCardView.findViewById(R.id.llMoveToMyLib);

        // Formats the message list with UiUtils.createIndentedText, passing 0 and the pixel value
        // UiUtils.dipsToPixels returns for 9 on this activity; the TextView receives contentText
        // itself.
        SpannableString contentText = UiUtils.createIndentedText(getString(R.string.create_info_message_list), 0, UiUtils.dipsToPixels(getActivity(), 9));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(contentText);
        ((TextView)mCardView.findViewById(R.id.tvMessageList)).setText(contentText);

        // Picks the starting layout from the current grants; the Create Now button gets its
        // listener only when some permission is still missing.
        if (hasAllPermission ()) {
            infoLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            mCardView.findViewById(R.id.btnCreateNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ViewGroup infoLayout = mCardView.findViewById(R.id.rlCreateInfo);
                    final ViewGroup menuLayout = mCardView.findViewById(R.id.llCreateMenu);

                    // Checks again at tap time, so grants made after the view was built switch
                    // straight to the menu without asking a second time; otherwise the info block
                    // stays and a request is made.
                    if (hasAllPermission ()) {
                        infoLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.VISIBLE);
                    } else {
                        infoLayout.setVisibility(View.VISIBLE);
                        menuLayout.setVisibility(View.GONE);
                        getPermission ();
                    }
                }
            });
        }

        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limit check before opening the recorder: a count of 5 shows the popup and
                // returns, while a count of 4 opens RecordActivity.
                int cnt = ListenApp.instance().store().getUgcRbts().getPurchasedRbtCount();
                if (5 <= cnt) {
                    showMaximumUgcMessage();
                    return;
                }
                RecordActivity.show(getActivity());
            }
        });
        ttsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same limit of 5 as the record entry, so both creation paths are blocked
                // together.
                int cnt = ListenApp.instance().store().getUgcRbts().getPurchasedRbtCount();
                if (5 <= cnt) {
                    showMaximumUgcMessage();
                    return;
                }
                GCPTtsActivity.show(getActivity());

            }
        });
        myLibLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyRecordings();
            }
        });
    }

    private void initInfoView () {
        ViewGroup infoView = mCardView.findViewById(R.id.rlInfo);
        infoView.setVisibility(View.GONE);
    }


    private void showMaximumUgcMessage () {
        // Inserts the same limit as the click handlers, written as the string "5"; changing the
        // limit means changing all three places.
        String msg = String.format(getString(R.string.greeting_maximum_slot_limit_msg), String.valueOf(5));
        // The first button, titled for moving to recordings, opens the library; the second button
        // gets a null listener.
        UiUtils.showTwoButtonMessagePopup(
                getActivity(),
                getString(R.string.greeting_maximum_slot_limit_title),
                msg,
                getString(R.string.greeting_maximum_slot_limit_move_to_my_recording_button_title),
                getString(R.string.common_btn_ok_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moveToMyRecordings();
                    }
                },
                null);
    }

    /**
     * Needs all three permissions granted; the && chain stops at the first one that is not
     * granted.
     */
    private boolean hasAllPermission () {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
            && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
    }

    private void getPermission () {
        // Asks for all three permissions in one request through the host activity with
        // ActivityCompat, so the answer is delivered to that activity's permission callback under
        // REQ_CODE_PERMISSION_REC.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, ListenAppConst.permissions.REQ_CODE_PERMISSION_REC);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CREATE_RECORD && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
    }

    private void moveToMyRecordings () {
        Intent intent = new Intent(getActivity(), MyLibraryActivity.class);
        // Passes page index 2 under the key KEY_DEFAULT_PAGE to MyLibraryActivity.
        intent.putExtra("KEY_DEFAULT_PAGE", 2);
        startActivity (intent);
    }
}

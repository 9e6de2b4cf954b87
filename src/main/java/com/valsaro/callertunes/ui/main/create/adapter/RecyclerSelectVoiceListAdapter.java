/*
 * Lists the Android TextToSpeech voices reported by AndroidTtsController, lets the user mark one
 * as selected and plays a short "This is <title>" preview for any row. The adapter owns its own
 * TextToSpeech instance bound to the Google engine; previews are ignored until its init callback
 * sets mIsReadyTts, and closeTts releases the engine. Selection is held as a voice name plus the
 * Voice object, and every change redraws all rows so that only one toggle stays checked.
 * setSelectedItemId must be called before rows are bound, since the id starts null and binding
 * compares against it.
 */
package com.valsaro.callertunes.ui.main.create.adapter;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.tts.AndroidTtsController;

import java.util.List;
import java.util.Locale;

public class RecyclerSelectVoiceListAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private ItemClickListener mItemClickListener;
    private LayoutInflater mLayoutInflater;
    private AndroidTtsController mAndroidTtsController;
    private List<Voice> mVoiceList;
    private String mSelectedItemId;
    private Voice mSelectedItem;
    private TextToSpeech mTts = null;
    /**
     * Set in the init callback once the engine has a language; play taps do nothing while it is
     * false.
     */
    private boolean mIsReadyTts = false;

    private ToggleButton mPrevStartBtnPlay = null;
    /**
     * Position of the voice most recently sent to speak; -1 before any preview.
     */
    private int mPrevPreviewVoiceIndex = -1;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerSelectVoiceListAdapter(final Activity context,
                                          AndroidTtsController androidTtsController,
                                          ItemClickListener itemClickListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mLayoutInflater = LayoutInflater.from(mContext);
        mAndroidTtsController = androidTtsController;
        mVoiceList = androidTtsController.getVoiceList();
        mSelectedItemId = null;
        mSelectedItem = null;

        mIsReadyTts = false;
        // The engine package name pins the Google TTS engine instead of the device default.
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // A failed init (which may come before mTts is assigned) leaves the adapter not
                // ready.
                if (status != TextToSpeech.SUCCESS) {
                    return;
                }
                // The US locale is the engine's starting language; each preview then sets its own
                // voice.
                mTts.setLanguage(Locale.US);
                mIsReadyTts = true;
            }
        }, "com.google.android.tts"); // Google TTS
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.layout_select_voice_list_item, null);
        return new VoiceListItemViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Voice item = mVoiceList.get(position);
        final VoiceListItemViewHolder viewHolder = (VoiceListItemViewHolder) holder;

        viewHolder.tvTitle.setText(mAndroidTtsController.getVoiceTitle(item.getName()));
        if (mSelectedItemId.equalsIgnoreCase(item.getName())) {
            viewHolder.btnSelection.setChecked(true);
        } else {
            viewHolder.btnSelection.setChecked(false);
        }

        viewHolder.rlItemSelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedItemId = item.getName();
                mSelectedItem = item;
                // Refreshing all rows unchecks the old selection's toggle as well as checking the
                // new one.
                notifyDataSetChanged();
            }
        });

        viewHolder.tvInitial.setText(UiUtils.makeOneAlphabetInitial(mAndroidTtsController.getVoiceTitle(item.getName())));

        viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsReadyTts) return;

                // Only one play toggle should appear checked, so the toggle of a different row is
                // cleared.
                if (mPrevStartBtnPlay != null && viewHolder.btnPlay != mPrevStartBtnPlay) {
                    mPrevStartBtnPlay.setChecked(false);
                }

                if (mTts.isSpeaking()) {
                    mTts.stop();
                    // A tap on the row that is speaking only stops it; a tap on another row stops
                    // the old preview and starts this one.
                    if (mPrevPreviewVoiceIndex == position) {
                        return;
                    }
                }

                // 1.0 is the normal speech rate and pitch for TextToSpeech, so the preview is
                // heard without any scaling.
                mTts.setSpeechRate(1.0f);
                mTts.setPitch(1.0f);
                mTts.setVoice(item);
                // The listener is replaced on every tap so that onDone and onError uncheck this
                // row's toggle; those callbacks can arrive off the main thread, so the toggle is
                // changed through runOnUiThread.
                mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) { }

                    @Override
                    public void onDone(String utteranceId) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.btnPlay.setChecked(false);
                            }
                        });
                    }

                    @Override
                    public void onError(String utteranceId) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.btnPlay.setChecked(false);
                            }
                        });
                    }
                });
                String preview = "This is " + mAndroidTtsController.getVoiceTitle(item.getName());
                mPrevPreviewVoiceIndex = position;
                // QUEUE_FLUSH drops anything still queued, so only this preview plays; the fixed
                // utterance id "preview" is what reaches the listener.
                mTts.speak(preview, TextToSpeech.QUEUE_FLUSH, null, "preview");
                mPrevStartBtnPlay = viewHolder.btnPlay;
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mVoiceList.size();
    }

    public String getSelectedItemId() {
        return mSelectedItemId;
    }

    public Voice getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Stores the id even when no voice name matches it ignoring case; in that case the previous
     * Voice stays the selected item.
     */
    public void setSelectedItemId(String selectedItemId) {
        mSelectedItemId = selectedItemId;
        for (Voice item : mVoiceList) {
            if (item.getName().equalsIgnoreCase(mSelectedItemId)) {
                mSelectedItem = item;
                break;
            }
        }
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    static class VoiceListItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rlItemSelectable;
        ImageView ivProfile;
        TextView tvInitial;
        TextView tvTitle;
        TextView tvArtist;
        ToggleButton btnPlay;
        ToggleButton btnSelection;

        public VoiceListItemViewHolder(View view) {
            super(view);
            rlItemSelectable = view.findViewById(R.id.rlItemSelectable);
            ivProfile = view.findViewById(R.id.ivProfile);
            tvInitial = view.findViewById(R.id.tvInitial);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvArtist = view.findViewById(R.id.tvArtist);
            btnPlay = view.findViewById(R.id.btnPlay);
            btnSelection = view.findViewById(R.id.btnSelection);
        }
    }

    public interface ItemClickListener {
        public void onClickListItem(int position);
    }

    /**
     * Stops any preview and releases the engine; mTts cannot be used for speech afterwards.
     */
    public void closeTts() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
    }
}

/*
 * Lists the voices of the controller's current language, filtered to one gender, and lets the user
 * pick and preview each one through GCPTtsController. setGenderFilter rebuilds the filtered list
 * from mVoiceList, selects its first voice and pushes that voice to the controller;
 * updateCurrentLanguageVoiceList reloads mVoiceList first. Tapping a row's play button selects
 * that voice, stops other playback and speaks a sample sentence, with a progress dialog shown
 * until the first sentence plays. The shared preview state lets a second tap stop the preview and
 * unchecks the right button when playback ends.
 */
package com.valsaro.callertunes.ui.main.create.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.common.DialogProgress;
import com.valsaro.callertunes.ui.common.SimpleMediaPayer;
import com.valsaro.callertunes.ui.tts.GCPTtsController;
import com.valsaro.callertunes.ui.tts.gcp.ESSMLlVoiceGender;
import com.valsaro.callertunes.ui.tts.gcp.GCPVoice;

import java.util.ArrayList;
import java.util.List;

public class RecyclerSelectLocalVoiceListAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private VoiceItemListener mItemClickListener;
    private LayoutInflater mLayoutInflater;
    private GCPTtsController mGCPTtsController;
    private DialogProgress mDialogProgress;
    private List<GCPVoice> mVoiceList;
    private ArrayList<GCPVoice> mFilterVoiceList;
    private String mSelectedItemId;
    private GCPVoice mSelectedItem;
    /**
     * True when the list shows female voices and false for male; voices of any other gender are
     * never shown.
     */
    private boolean mIsFilterFemale;

    /**
     * Play button and list position of the last preview that began preparing; -1 means no preview
     * has started yet.
     */
    private ToggleButton mPrevStartBtnPlay = null;
    private int mPrevPreviewVoiceIndex = -1;

    /**
     * Number of sentences the latest preview was split into, used to detect when its final
     * sentence has finished.
     */
    private int mLatestPreviewSentenceCount = 0;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerSelectLocalVoiceListAdapter(final Activity context,
                                          GCPTtsController gcpTtsController,
                                          boolean isFilterFemale,
                                          VoiceItemListener itemClickListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mLayoutInflater = LayoutInflater.from(mContext);
        mGCPTtsController = gcpTtsController;
        mVoiceList = gcpTtsController.getCurrentLanguageVoiceList();
        mFilterVoiceList = new ArrayList<>();
        mSelectedItemId = null;
        mSelectedItem = null;
        // Runs after the controller, the voice list and the empty filter list are assigned,
        // because it reads all three; it also sets the initial selection so binding never sees a
        // null id.
        setGenderFilter(isFilterFemale);
        mDialogProgress = DialogProgress.createDialogWithMessage(
                mContext, R.string.common_indicator_please_wait_msg);
    }

    public void updateCurrentLanguageVoiceList() {
        mVoiceList = mGCPTtsController.getCurrentLanguageVoiceList();
        setGenderFilter(mIsFilterFemale);
        // setGenderFilter has already picked the first filtered voice, so the same voice is
        // selected again and set on the controller.
        mSelectedItemId = mFilterVoiceList.get(0).getName();
        mSelectedItem = mFilterVoiceList.get(0);
        mGCPTtsController.setVoice(mSelectedItemId);
        notifyDataSetChanged();
    }

    public void setGenderFilter(boolean isFilterFemale) {
        // Any preview in progress is stopped first, since its voice may be filtered out.
        mGCPTtsController.previewStop();
        mFilterVoiceList.clear();
        mIsFilterFemale = isFilterFemale;
        for (GCPVoice item : mVoiceList) {
            if (mIsFilterFemale) {
                if (item.getSsmlGender() == ESSMLlVoiceGender.FEMALE) {
                    mFilterVoiceList.add(item);
                }
            } else {
                if (item.getSsmlGender() == ESSMLlVoiceGender.MALE) {
                    mFilterVoiceList.add(item);
                }
            }
        }
        // The filtered list must not be empty: if no voice has the chosen gender, get(0) throws.
        mSelectedItemId = mFilterVoiceList.get(0).getName();
        mSelectedItem = mFilterVoiceList.get(0);
        mGCPTtsController.setVoice(mSelectedItemId);
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.layout_tts_voice_n_bgm_item, null);
        return new LocalVoiceListItemViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GCPVoice item = mFilterVoiceList.get(position);
        final LocalVoiceListItemViewHolder viewHolder = (LocalVoiceListItemViewHolder) holder;

        viewHolder.tvName.setText(item.getNickName());
        viewHolder.ivProfile.setBackgroundColor(item.getBgColor());
        viewHolder.ivProfile.setImageResource(item.getProfileImageRes());
        // Only the play button background marks the selected voice; names are matched ignoring
        // case.
        if (mSelectedItemId.equalsIgnoreCase(item.getName())) {
            viewHolder.btnPlay.setBackgroundResource(R.drawable.selector_btn_circle_profile_preview_selected);
        } else {
            viewHolder.btnPlay.setBackgroundResource(R.drawable.selector_btn_circle_profile_preview_normal);
        }

        viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedItemId = item.getName();
                mSelectedItem = item;
                mGCPTtsController.setVoice(item.getName());
                // Rebinding all rows moves the selected background from the old voice to this one.
                notifyDataSetChanged();

                // Stop media playback
                SimpleMediaPayer.stop();

                // Only one play button should appear checked, so the one from a different row is
                // cleared.
                if (mPrevStartBtnPlay != null && viewHolder.btnPlay != mPrevStartBtnPlay) {
                    mPrevStartBtnPlay.setChecked(false);
                }

                // Stop the running preview; a second tap on the same item only stops it
                if (mGCPTtsController.isSpeaking()) {
                    mGCPTtsController.previewStop();
                    // Tapping the same row while it speaks acts as a stop; a tap on another row
                    // stops the old preview and goes on to start the new one.
                    if (mPrevPreviewVoiceIndex == position) {
                        return;
                    }
                }

                // Preview Selected Voice
                mDialogProgress.show();
                String sentence;
                // Rate and pitch are reset so the preview does not use any earlier rate or pitch
                // set on the shared controller.
                mGCPTtsController.setRate(1.0f);
                mGCPTtsController.setPitch(0.0f);
                mGCPTtsController.setVoice(item.getName());
                // Non-English voices get the non-English sample sentence, and all others get the
                // English one.
                if (!item.isEnglish()) { // If Selected Item is Not English Voice
                    sentence = "Se siente tímido y no le gusta escuchar su voz? Déjame hablar por ti.";
                } else {
                    sentence = "Feeling shy and don’t like to hear your voice? Let me do the talking for you.";
                }
                mGCPTtsController.prepareSpeak(sentence, false, new GCPTtsController.IPreviewListener() {
                    @Override
                    public void onStartPreviewPrepare() {
                        // Position and button are recorded only once preparation starts, so a
                        // preview that never starts leaves the previous record in place.
                        mPrevPreviewVoiceIndex = position;
                        mPrevStartBtnPlay = viewHolder.btnPlay;
                        viewHolder.btnPlay.setChecked(true);
                    }

                    @Override
                    public void onEndPreviewPrepare(int sentenceCount) {
                        mLatestPreviewSentenceCount = sentenceCount;
                    }

                    @Override
                    public void onPlayPreviewSentence(String utteranceId, int sentenceIndex) {
                        // The progress dialog stays up from the tap until the first sentence
                        // begins playing.
                        mDialogProgress.hide();
                    }

                    @Override
                    public void onCompletePreviewSentence(String utteranceId, int sentenceIndex) {
                        // Sentence indexes start at zero, so with a count of 3 the button is
                        // unchecked after index 2 completes, while indexes 0 and 1 leave it
                        // checked.
                        if (mLatestPreviewSentenceCount == sentenceIndex + 1) {
                            viewHolder.btnPlay.setChecked(false);
                        }
                    }

                    @Override
                    public void onStopPreview() {
                        viewHolder.btnPlay.setChecked(false);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure the dialog is hidden here, since no sentence will start
                        // playing to hide it.
                        mDialogProgress.hide();
                        viewHolder.btnPlay.setChecked(false);
                    }
                });
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mFilterVoiceList.size();
    }

    public String getSelectedItemId() {
        return mSelectedItemId;
    }

    public GCPVoice getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Searches only the filtered list, so an id for a voice of the other gender leaves the
     * previous voice selected and the controller unchanged, while the id itself is still stored.
     */
    public void setSelectedItemId(String selectedItemId) {
        mSelectedItemId = selectedItemId;
        for (GCPVoice item : mFilterVoiceList) {
            if (item.getName().equalsIgnoreCase(mSelectedItemId)) {
                mSelectedItem = item;
                mGCPTtsController.setVoice(mSelectedItem.getName());
                break;
            }
        }
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    static class LocalVoiceListItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup llSelectable;
        ImageView ivProfile;
        TextView tvName;
        ToggleButton btnPlay;

        public LocalVoiceListItemViewHolder(View view) {
            super(view);
            llSelectable = view.findViewById(R.id.llSelectable);
            ivProfile = view.findViewById(R.id.ivProfile);
            tvName = view.findViewById(R.id.tvName);
            btnPlay = view.findViewById(R.id.btnPlay);
        }
    }

    public interface VoiceItemListener {
        public void onClickListItem(int position);
    }
}

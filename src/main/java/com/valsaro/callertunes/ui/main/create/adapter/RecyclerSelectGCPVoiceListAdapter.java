/*
 * Lists text-to-speech voices for the language currently set in GCPTtsController, each row with a
 * selection toggle and a play button that speaks a short sample. Row taps store the voice name as
 * the selection and rebind all rows, so only the matching row stays checked. Play taps stop any
 * running preview, set the shared controller to a fixed rate and pitch and the row's voice, and
 * start a new sample. The preview callbacks record which position and button started it and
 * uncheck the button when the sample ends or fails. closeTts stops a preview that is still
 * speaking.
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
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.tts.GCPTtsController;
import com.valsaro.callertunes.ui.tts.gcp.GCPVoice;

import java.util.List;

public class RecyclerSelectGCPVoiceListAdapter extends RecyclerView.Adapter
{
    private LayoutInflater mLayoutInflater;

    private ItemClickListener mItemClickListener = null;

    private Activity mContext;

    private List<GCPVoice> mVoiceList = null;

    private String mSelectedItemId = null;

    private GCPVoice mSelectedItem = null;

    private GCPTtsController mGCPTtsController;

    /**
     * Button and position of the most recently started preview. Both are set only once a preview
     * begins preparing; -1 means none has started yet.
     */
    private ToggleButton mPrevStartBtnPlay = null;
    private int mPrevPreviewVoiceIndex = -1;

    public RecyclerSelectGCPVoiceListAdapter(Activity context, GCPTtsController gcpTtsController, ItemClickListener itemClickListener)
    {
        mContext = context;
        mItemClickListener = itemClickListener;

        mLayoutInflater = LayoutInflater.from(mContext);

        mGCPTtsController = gcpTtsController;

        // The voice list is fetched once here; the adapter never asks the controller for it again.
        mVoiceList = gcpTtsController.getCurrentLanguageVoiceList();

        mSelectedItemId = null;
        mSelectedItem = null;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.layout_select_voice_list_item,null);

        return new VoiceListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        final GCPVoice item = mVoiceList.get(position);

        final VoiceListItemViewHolder holder = (VoiceListItemViewHolder)viewHolder;

        holder.tvTitle.setText(mGCPTtsController.getVoiceTitle(item.getName()));

        // Voices are identified by name, compared case-insensitively; a null selection checks no
        // row.
        if (mSelectedItemId != null && mSelectedItemId.equalsIgnoreCase(item.getName())){
            holder.btnSelection.setChecked(true);
        }else {
            holder.btnSelection.setChecked(false);
        }

        holder.rlItemSelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedItemId = item.getName();
                mSelectedItem = item;
                notifyDataSetChanged();
            }
        });

        holder.tvInitial.setText(UiUtils.makeOneAlphabetInitial(mGCPTtsController.getVoiceTitle(item.getName())));

        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Another row's toggle is cleared so that at most one play button looks active
                // when a new preview is requested.
                if (mPrevStartBtnPlay != null){
                    if (holder.btnPlay != mPrevStartBtnPlay){
                        mPrevStartBtnPlay.setChecked(false);
                    }
                }

                // While speaking, a tap on the row whose preview last started only stops it. A tap
                // on any other row stops the running preview and goes on to start its own.
                if (mGCPTtsController.isSpeaking()){
                    mGCPTtsController.previewStop();
                    if (mPrevPreviewVoiceIndex == position){
                        return;
                    }
                }

                // Rate and pitch are reset so every sample is spoken the same way, whatever the
                // controller was set to before.
                mGCPTtsController.setRate(1);
                mGCPTtsController.setPitch(0);
                mGCPTtsController.setVoice(item.getName());
                String previewText = "This is " + mGCPTtsController.getVoiceTitle(item.getName());

                // For this language the sample uses the last two characters of the voice title: a
                // title ending in "B2" gives "... de voz B2". A title shorter than two characters
                // makes substring throw StringIndexOutOfBoundsException.
                if (mGCPTtsController.getCurrentLanguageTitle().equalsIgnoreCase("Spanish (United States)")){
                    String voice = mGCPTtsController.getVoiceTitle(item.getName());
                    previewText = "Esta es la opci\u00f3n de voz " + voice.substring(voice.length() - 2 , voice.length());
                }

                mGCPTtsController.prepareSpeak(previewText, false, new GCPTtsController.IPreviewListener() {

                    // Recording the position and button here, not at tap time, means they describe
                    // only previews that actually began.
                    @Override
                    public void onStartPreviewPrepare() {
                        mPrevPreviewVoiceIndex = position;
                        mPrevStartBtnPlay = holder.btnPlay;
                    }

                    @Override
                    public void onEndPreviewPrepare(int sentenceCount) {

                    }

                    @Override
                    public void onPlayPreviewSentence(String sentence, int sentenceIndex) {

                    }

                    // The toggle is unchecked once the sample sentence finishes, returning the
                    // button to its idle state.
                    @Override
                    public void onCompletePreviewSentence(String sentence, int sentenceIndex) {
                        holder.btnPlay.setChecked(false);
                    }

                    @Override
                    public void onStopPreview() {

                    }

                    @Override
                    public void onFailure(Exception e) {
                        holder.btnPlay.setChecked(false);
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return mVoiceList.size();
    }

    static class VoiceListItemViewHolder extends RecyclerView.ViewHolder
    {
        ViewGroup rlItemSelectable;
        ImageView ivProfile;
        TextView tvInitial;
        TextView tvTitle;
        TextView tvArtist;
        ToggleButton btnPlay;
        ToggleButton btnSelection;

        public VoiceListItemViewHolder(View view)
        {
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


    public interface ItemClickListener
    {
        void onClickListItem(int position);
    }

    public String getSelectedItemId() {
        return mSelectedItemId;
    }

    public GCPVoice getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * An unmatched or null id leaves mSelectedItem at its previous value, while no row is checked.
     */
    public void setSelectedItemId(String selectedItemId) {
        mSelectedItemId = selectedItemId;
        for ( GCPVoice voice : mVoiceList
        ) {
            if (voice.getName().equalsIgnoreCase(mSelectedItemId)){
                mSelectedItem = voice;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no controller is set or nothing is speaking.
     */
    public void closeTts()
    {
        if (mGCPTtsController != null && mGCPTtsController.isSpeaking()){
            mGCPTtsController.previewStop();
        }

    }
}

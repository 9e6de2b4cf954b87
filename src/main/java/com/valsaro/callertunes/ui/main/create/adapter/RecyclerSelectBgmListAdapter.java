/*
 * Shows a selectable list of background music tracks with a leading "no music" row, a selection
 * toggle and a preview play button on each row. The constructor inserts the placeholder into the
 * caller's list. onBindViewHolder then checks the row whose id matches mSelectedItemId and makes a
 * row tap change that id and rebind every row. SimpleMediaPlayerUiController holds preview
 * playback state: it is told each row's preview URL during binding and asks the adapter to rebind
 * when playback changes. Callers read the choice with getSelectedItemId and getSelectedItem, or
 * preset it with setSelectedItemId.
 */
package com.valsaro.callertunes.ui.main.create.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusic;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.impl.StudioBackgroundMusic;
import com.valsaro.callertunes.ui.common.ColorPallet;
import com.valsaro.callertunes.ui.common.SimpleMediaPlayerUiController;
import com.valsaro.callertunes.ui.common.UiUtils;

import java.util.List;

public class RecyclerSelectBgmListAdapter extends RecyclerView.Adapter
{
    private LayoutInflater mLayoutInflater;

    private ItemClickListener mItemClickListener = null;

    private Activity mActivity;

    private List<IStudioBackgroundMusic> mStudioBackgroundMusicList = null;

    /**
     * Id of the checked row, compared case-insensitively with item ids; null means no row is
     * checked.
     */
    private String mSelectedItemId = null;

    /**
     * Item that matched mSelectedItemId when it was last set. After setSelectedItemId is called
     * with an id no item has, this can disagree with the id.
     */
    private IStudioBackgroundMusic mSelectedItem = null;

    private SimpleMediaPlayerUiController mSimpleMediaPlayerUiController;

    private ColorPallet mColorPallet;

    public RecyclerSelectBgmListAdapter(Activity context, List<IStudioBackgroundMusic> studioBackgroundMusicList, ItemClickListener itemClickListener)
    {
        mActivity = context;
        mItemClickListener = itemClickListener;

        mLayoutInflater = LayoutInflater.from(mActivity);

        // The list is assigned, not copied, so the insert below changes the caller's list and
        // moves every original track down one position.
        mStudioBackgroundMusicList = studioBackgroundMusicList;

        // The first entry is always the "no music" choice
        mStudioBackgroundMusicList.
                add(0,StudioBackgroundMusic.create("no_music", context.getString(R.string.select_bgm_no_music_item_title),
                        null,null, null, null, null));

        // No row starts checked, not even the placeholder.
        mSelectedItemId = null;
        mSelectedItem = null;

        mColorPallet = new ColorPallet();

        // The controller calls back when its playback state changes. Rebinding every row lets each
        // play toggle re-read isPlayButtonEnabled for its position.
        mSimpleMediaPlayerUiController = new SimpleMediaPlayerUiController(new SimpleMediaPlayerUiController.OnDataChanged() {
            @Override
            public void onDataChanged() {
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.layout_select_bgm_list_item,null);

        return new BgmListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        final IStudioBackgroundMusic item = mStudioBackgroundMusicList.get(position);

        final BgmListItemViewHolder holder = (BgmListItemViewHolder)viewHolder;

        holder.tvTitle.setText(item.getTitle());

        if (TextUtils.isEmpty(item.getArtist())){
            holder.tvArtist.setVisibility(View.GONE);
        }else {
            holder.tvArtist.setVisibility(View.VISIBLE);
            holder.tvArtist.setText(item.getArtist());
        }

        // At most one row shows as checked, because every row compares against the same single id.
        if (mSelectedItemId != null && mSelectedItemId.equalsIgnoreCase(item.getId())){
            holder.btnSelection.setChecked(true);
        }else {
            holder.btnSelection.setChecked(false);
        }

        // Rebinding all rows is what unchecks the row that was selected before this tap.
        holder.rlItemSelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedItemId = item.getId();
                mSelectedItem = item;
                notifyDataSetChanged();
            }
        });

        holder.tvInitial.setText(UiUtils.makeOneAlphabetInitial(item.getTitle()));

        // The placeholder has no preview, so its play button is hidden and it gets a plain grey
        // thumbnail.
        if (item.getId().equalsIgnoreCase("no_music")){
            holder.btnPlay.setVisibility(View.GONE);
            holder.ivProfile.setImageDrawable(null);
            holder.ivProfile.setBackgroundResource(R.color.darkGray);
        }else {
            holder.btnPlay.setVisibility(View.VISIBLE);

            // Without an image URL the thumbnail is a solid color that ColorPallet gives for the
            // item id. Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            if (TextUtils.isEmpty(item.getImageUrl()))
            {
                final String colorCodeStr =
                        mColorPallet.getColorValueForMyToneId(item.getId());
                holder.ivProfile.setBackgroundColor(Color.parseColor(colorCodeStr));
            }else {
                item.drawAlbumImage(holder.ivProfile,false);
            }

            // The URL is registered again on every bind, so what the controller plays for each
            // position follows the current list contents.
            mSimpleMediaPlayerUiController.setAudioUrl(position, item.getPreviewUrl(), item.getId());
            holder.btnPlay.setChecked(mSimpleMediaPlayerUiController.isPlayButtonEnabled(position));
            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The controller receives the position and the toggle so it can start or stop
                    // this row's preview.
                    mSimpleMediaPlayerUiController.setOnPlayButtonClickListener(position, holder.btnPlay);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mStudioBackgroundMusicList.size();
    }


    static class BgmListItemViewHolder extends RecyclerView.ViewHolder
    {
        ViewGroup rlItemSelectable;
        ImageView ivProfile;
        TextView tvInitial;
        TextView tvTitle;
        TextView tvArtist;
        ToggleButton btnPlay;
        ToggleButton btnSelection;

        public BgmListItemViewHolder(View view)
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

    public IStudioBackgroundMusic getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * The id is stored even when no item has it. In that case, and for null
     * (equalsIgnoreCase(null) is false), no row is checked and mSelectedItem keeps its earlier
     * value. For example, "NO_MUSIC" matches the placeholder whose id is "no_music".
     */
    public void setSelectedItemId(String selectedItemId) {
        mSelectedItemId = selectedItemId;
        for ( IStudioBackgroundMusic iStudioBackgroundMusic : mStudioBackgroundMusicList
             ) {
            if (iStudioBackgroundMusic.getId().equalsIgnoreCase(mSelectedItemId)){
                mSelectedItem = iStudioBackgroundMusic;
                break;
            }
        }
        notifyDataSetChanged();
    }
}

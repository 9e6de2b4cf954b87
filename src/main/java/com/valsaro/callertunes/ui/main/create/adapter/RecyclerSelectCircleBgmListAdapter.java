/*
 * Shows background music choices as thumbnail buttons, where each item's play toggle is also its
 * selection control. The constructor expects the list to already begin with the "no_music" entry
 * and preselects it. Tapping a track selects it, reports it through ItemClickListener and rebinds
 * all rows. It then passes the toggle to SimpleMediaPlayerUiController to start or stop the
 * preview, and reports onStartPreview if the toggle is checked afterwards. Tapping the "no_music"
 * entry stops playback through SimpleMediaPayer instead of previewing.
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
import com.valsaro.callertunes.ui.common.ColorPallet;
import com.valsaro.callertunes.ui.common.SimpleMediaPayer;
import com.valsaro.callertunes.ui.common.SimpleMediaPlayerUiController;

import java.util.List;

public class RecyclerSelectCircleBgmListAdapter extends RecyclerView.Adapter
{
    private LayoutInflater mLayoutInflater;

    private ItemClickListener mItemClickListener = null;

    private Activity mContext;

    private List<IStudioBackgroundMusic> mStudioBackgroundMusicList = null;

    private String mSelectedItemId = null;

    private IStudioBackgroundMusic mSelectedItem = null;

    private SimpleMediaPlayerUiController mSimpleMediaPlayerUiController;

    private ColorPallet mColorPallet;

    public RecyclerSelectCircleBgmListAdapter(Activity context, List<IStudioBackgroundMusic> studioBackgroundMusicList, ItemClickListener itemClickListener)
    {
        mContext = context;
        mItemClickListener = itemClickListener;

        mLayoutInflater = LayoutInflater.from(mContext);

        mStudioBackgroundMusicList = studioBackgroundMusicList;

        // Position 0 is taken as the "no_music" entry without checking its id. An empty list makes
        // get(0) throw IndexOutOfBoundsException.
        mSelectedItemId = "no_music";
        mSelectedItem = studioBackgroundMusicList.get(0);

        mColorPallet = new ColorPallet();

        // Playback changes trigger a full rebind, so each toggle re-reads its checked state from
        // the controller.
        mSimpleMediaPlayerUiController = new SimpleMediaPlayerUiController(new SimpleMediaPlayerUiController.OnDataChanged() {
            @Override
            public void onDataChanged() {
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.layout_tts_voice_n_bgm_item,null);

        return new BgmListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        final IStudioBackgroundMusic item = mStudioBackgroundMusicList.get(position);

        final BgmListItemViewHolder holder = (BgmListItemViewHolder)viewHolder;

        holder.tvName.setText(item.getTitle());

        // Unselected tracks get the normal circle background and the "no_music" entry gets none.
        // The block below replaces either with a selected drawable for the matching row.
        if (!item.getId().equalsIgnoreCase("no_music")) {
            holder.btnPlay.setBackgroundResource(R.drawable.selector_btn_circle_profile_preview_normal);
        }else {
            holder.btnPlay.setBackgroundColor(Color.TRANSPARENT);
        }

        if (mSelectedItemId != null && mSelectedItemId.equalsIgnoreCase(item.getId())) {
            if (!item.getId().equalsIgnoreCase("no_music")) {
                holder.btnPlay.setBackgroundResource(R.drawable.selector_btn_circle_profile_preview_selected);
            } else {
                holder.btnPlay.setBackgroundResource(R.drawable.btn_thumbnail_selected_disable);
            }
        }

        // The "no_music" entry has no preview, so its button only stops what is playing and
        // selects the entry.
        if (item.getId().equalsIgnoreCase("no_music")){
            holder.ivProfile.setImageDrawable(null);
            holder.ivProfile.setBackgroundResource(R.color.darkGray);
            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleMediaPayer.stop();
                    mSelectedItemId = item.getId();
                    mSelectedItem = item;
                    // The listener is used without a null check, so an adapter built with a null
                    // listener throws NullPointerException on any tap.
                    mItemClickListener.onClickListItem(mSelectedItem);
                    notifyDataSetChanged();
                }
            });
        }else {

            if (TextUtils.isEmpty(item.getImageUrl()))
            {
                // Items without an image URL get a solid color that ColorPallet gives for their
                // id.
                final String colorCodeStr = mColorPallet.getColorValueForMyToneId(item.getId());
                holder.ivProfile.setBackgroundColor(Color.parseColor(colorCodeStr));
            }else {
                item.drawAlbumImage(holder.ivProfile,false);
            }

            // Registered on every bind, so the controller maps this position to the current item's
            // preview URL.
            mSimpleMediaPlayerUiController.setAudioUrl(position, item.getPreviewUrl(), item.getId());
            holder.btnPlay.setChecked(mSimpleMediaPlayerUiController.isPlayButtonEnabled(position));
            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedItemId = item.getId();
                    mSelectedItem = item;
                    mItemClickListener.onClickListItem(mSelectedItem);
                    notifyDataSetChanged();
                    // isChecked is read after the controller has handled the click. onStartPreview
                    // is therefore reported only when the toggle is still checked at that point.
                    mSimpleMediaPlayerUiController.setOnPlayButtonClickListener(position, holder.btnPlay);
                    if (holder.btnPlay.isChecked())
                        mItemClickListener.onStartPreview(item);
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
        ViewGroup llSelectable;

        ImageView ivProfile;

        TextView tvName;

        ToggleButton btnPlay;

        public BgmListItemViewHolder(View view)
        {
            super(view);
            llSelectable = view.findViewById(R.id.llSelectable);
            ivProfile = view.findViewById(R.id.ivProfile);
            tvName = view.findViewById(R.id.tvName);
            btnPlay = view.findViewById(R.id.btnPlay);
        }
    }


    public interface ItemClickListener
    {
        void onClickListItem(IStudioBackgroundMusic iStudioBackgroundMusic);
        void  onStartPreview(IStudioBackgroundMusic iStudioBackgroundMusic);
    }

    public String getSelectedItemId() {
        return mSelectedItemId;
    }

    public IStudioBackgroundMusic getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * An unmatched or null id means no row is drawn as selected, while mSelectedItem keeps its
     * previous value.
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

/*
 * Shows a list of locales as rows, each with a title from TtsUtil and a toggle marking the one
 * selected locale. The selection is held in two fields, the locale and its title used as an id. A
 * row tap or setSelectedItemId updates both and then redraws every row so that only the matching
 * row is checked. The first locale starts selected, and callers read the choice back through the
 * getters.
 */
package com.valsaro.callertunes.ui.main.create.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.tts.TtsUtil;

import java.util.ArrayList;
import java.util.Locale;

public class RecyclerSelectLanguageListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ItemClickListener mItemClickListener;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Locale> mLanguageList;
    private String mSelectedItemId;
    private Locale mSelectedItem;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerSelectLanguageListAdapter(Context context,
                                             ArrayList<Locale> languageList,
                                             ItemClickListener itemClickListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mLayoutInflater = LayoutInflater.from(mContext);
        mLanguageList = languageList;
        // The list must hold at least one locale, because get(0) throws on an empty list; the
        // first entry is the default selection.
        mSelectedItemId = TtsUtil.getLocaleTitle(mLanguageList.get(0));
        mSelectedItem = mLanguageList.get(0);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.layout_select_language_list_item, null);
        return new LanguageListItemViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final Locale item = mLanguageList.get(position);
        final LanguageListItemViewHolder holder = (LanguageListItemViewHolder) viewHolder;

        holder.tvTitle.setText(TtsUtil.getLocaleTitle(item));
        // Locales are compared with equals here, while setSelectedItemId matches by title, so the
        // check follows mSelectedItem rather than the stored id.
        if (mSelectedItem.equals(item)) {
            holder.btnSelection.setChecked(true);
        } else {
            holder.btnSelection.setChecked(false);
        }

        holder.rlItemSelectable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedItemId = TtsUtil.getLocaleTitle(item);
                mSelectedItem = item;
                // A full refresh is needed because the previously checked row must be unchecked
                // too, not just the tapped one.
                notifyDataSetChanged();
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mLanguageList.size();
    }

    public String getSelectedItemId() {
        return mSelectedItemId;
    }

    public Locale getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Finds the first locale whose title equals the given id ignoring case, so "english" matches a
     * title "English". If nothing matches, the id is still stored but the previously selected
     * locale stays checked.
     */
    public void setSelectedItemId(String selectedItemId) {
        mSelectedItemId = selectedItemId;
        for (Locale item : mLanguageList) {
            if (TtsUtil.getLocaleTitle(item).equalsIgnoreCase(mSelectedItemId)) {
                mSelectedItem = item;
                break;
            }
        }
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    static class LanguageListItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rlItemSelectable;
        TextView tvTitle;
        ToggleButton btnSelection;

        public LanguageListItemViewHolder(View view) {
            super(view);
            rlItemSelectable = view.findViewById(R.id.rlItemSelectable);
            tvTitle = view.findViewById(R.id.tvTitle);
            btnSelection = view.findViewById(R.id.btnSelection);
        }
    }

    public interface ItemClickListener {
        public void onClickListItem(int position);
    }
}

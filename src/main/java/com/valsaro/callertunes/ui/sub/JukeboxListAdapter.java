/*
 * Binds a list of IRbt entries to rows showing title, artist, album image, a play toggle and an
 * indicator. Playback state is kept per row position in one SimpleMediaPlayerUiController. getView
 * registers each row's audio URL and id with the controller and then restores the toggle and
 * indicator from it. When the controller reports a change, notifyDataSetChanged redraws the
 * visible rows so they show the new state.
 */
package com.valsaro.callertunes.ui.sub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;
import com.valsaro.callertunes.domain.model.rbt.impl.RbtList;
import com.valsaro.callertunes.foundation.layout.IndicatorView;
import com.valsaro.callertunes.ui.common.SimpleMediaPlayerUiController;

public class JukeboxListAdapter extends BaseAdapter {

	final int 								mLayout = R.layout.layout_jukebox_list_item;
	LayoutInflater	        				mInflater;
	Context 								mContext;
	IRbtList    							mJukeboxList;

	SimpleMediaPlayerUiController 			mSimpleMediaPlayerUiController;

	/**
	 * A null list becomes an empty RbtList, so getCount, getItem and getView never see null.
	 */
	public JukeboxListAdapter(Context context, IRbtList jukeboxList) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mJukeboxList = jukeboxList;
		if (mJukeboxList == null) {
			mJukeboxList = new RbtList();
		}

		// The field is still null at this point, so each adapter creates its own controller whose
		// callback refreshes this adapter.
		if (mSimpleMediaPlayerUiController == null) {
			mSimpleMediaPlayerUiController = new SimpleMediaPlayerUiController(new SimpleMediaPlayerUiController.OnDataChanged() {
				@Override
				public void onDataChanged() {
					JukeboxListAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public int getCount() {
		return mJukeboxList.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mJukeboxList.getRbt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so listeners attached for an earlier row are never
		// carried over to this one.
		View view = mInflater.inflate(R.layout.layout_jukebox_list_item, parent, false);
		IRbt rbt = mJukeboxList.getRbt(position);
		if (rbt != null) {
			TextView tvTitle = view.findViewById(R.id.tvTitle);
			tvTitle.setText(rbt.getTitle());
			TextView tvArtist = view.findViewById(R.id.tvArtist);
			tvArtist.setText(rbt.getArtist());
			
			ImageView ivThumbnail = view.findViewById(R.id.ivThumbnail);
			ivThumbnail.setDrawingCacheEnabled(false);
			rbt.drawAlbumImage(ivThumbnail, false);
			
		    final ToggleButton btnAudioPlay = view.findViewById(R.id.btnAudioPlay);
		    final IndicatorView indicatorView = view.findViewById(R.id.ivIndicator);
			
			// Registered again on every bind, keyed by position together with the entry's audio
			// URL and id.
			mSimpleMediaPlayerUiController.setAudioUrl(position, rbt.getAudioUrl(), rbt.getId() );
			// The change listener is attached before setChecked below, so restoring a checked
			// state fires it and passes the same value back to the controller.
			btnAudioPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					
					mSimpleMediaPlayerUiController.setPlayButtonEnabled(position, isChecked);
				}
			});
			
			
			btnAudioPlay.setChecked(mSimpleMediaPlayerUiController.isPlayButtonEnabled(position));
			indicatorView.setEnabled(mSimpleMediaPlayerUiController.isIndicatorEnabled(position));
			
		    btnAudioPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap also hands the position and the button itself to the controller; the
					// toggle's checked change reaches the controller separately through the
					// listener above.
					mSimpleMediaPlayerUiController.setOnPlayButtonClickListener(position, btnAudioPlay);
					
				}
			});
			
		}
		
		return view;
	}

}

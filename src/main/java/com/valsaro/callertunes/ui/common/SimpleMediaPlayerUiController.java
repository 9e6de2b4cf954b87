/*
 * Maps list positions to a URL and id, and answers button state from the static preview player's
 * current id, so the state survives view recycling. Button clicks go through setPlayButtonEnabled.
 * It starts or stops that player with a listener that forwards each change to OnDataChanged.
 */
package com.valsaro.callertunes.ui.common;

import android.util.SparseArray;
import android.widget.ToggleButton;

/**
 * Ties a list's play buttons to the app-wide preview player. Each position holds an audio URL and
 * its id; a position's play button is on while its preview plays, and its indicator while the
 * preview is sounding. OnDataChanged tells the list to redraw when that changes.
 */
public class SimpleMediaPlayerUiController {

    public interface OnDataChanged {
        void onDataChanged();
    }

    /**
     * Each value is {url, id}; setAudioUrl replaces a position's entry.
     */
    private SparseArray<String[]> mAudios = new SparseArray<>();
    /**
     * Null when no OnDataChanged was given, so the player then notifies nobody.
     */
    private SimpleMediaPayer.OnStateChanged mOnStateChanged;

    public SimpleMediaPlayerUiController() {
        this(null);
    }

    public SimpleMediaPlayerUiController(final OnDataChanged onDataChanged) {
        if (onDataChanged != null) {
            mOnStateChanged = new SimpleMediaPayer.OnStateChanged() {
                @Override
                public void onStateChanged() {
                    onDataChanged.onDataChanged();
                }
            };
        }
    }

    public void setAudioUrl(int position, String url, String id) {
        mAudios.put(position, new String[]{url, id});
    }

    public boolean isPlayButtonEnabled(int position) {
        String[] audio = mAudios.get(position);
        // Positions that share an id all read as playing.
        return audio != null && SimpleMediaPayer.isPlaying(audio[1]);
    }

    public boolean isIndicatorEnabled(int position) {
        String[] audio = mAudios.get(position);
        return audio != null && SimpleMediaPayer.isSounding(audio[1]);
    }

    /** Starts or stops the position's preview; nothing happens when it is already so. */
    public void setPlayButtonEnabled(int position, boolean enabled) {
        if (enabled == isPlayButtonEnabled(position)) {
            return;
        }
        String[] audio = mAudios.get(position);
        // Turning on a position that has no audio entry does nothing.
        if (enabled && audio != null) {
            SimpleMediaPayer.play(audio[0], audio[1], mOnStateChanged);
        } else if (!enabled) {
            // This stops the current preview, which belongs to this position because the guard saw
            // it playing.
            SimpleMediaPayer.stop();
        }
    }

    /** Called from the button's click: the preview follows the button's new checked state. */
    public void setOnPlayButtonClickListener(int position, ToggleButton button) {
        setPlayButtonEnabled(position, button.isChecked());
    }
}

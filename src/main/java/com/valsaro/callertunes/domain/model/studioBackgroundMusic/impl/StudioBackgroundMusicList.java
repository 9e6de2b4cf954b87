/*
 * Keeps a fixed snapshot of the studio's music list and two texts. The constructor copies the
 * given list, and getArray returns a fresh copy on each call, so neither the supplier nor a caller
 * can change the stored list.
 */
package com.valsaro.callertunes.domain.model.studioBackgroundMusic.impl;

import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusic;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusicList;

import java.util.ArrayList;
import java.util.List;

public class StudioBackgroundMusicList implements IStudioBackgroundMusicList {
    private final List<IStudioBackgroundMusic> mMusics;
    private final String mTtsDefaultMessage;
    private final String mUgcTitleMessage;

    public StudioBackgroundMusicList(List<IStudioBackgroundMusic> musics, String ttsDefaultMessage, String ugcTitleMessage) {
        // A later change to the caller's list is not seen here; a null list throws
        // NullPointerException.
        mMusics = new ArrayList<IStudioBackgroundMusic>(musics);
        mTtsDefaultMessage = ttsDefaultMessage;
        mUgcTitleMessage = ugcTitleMessage;
    }

    @Override
    public ArrayList<IStudioBackgroundMusic> getArray() {
        return new ArrayList<IStudioBackgroundMusic>(mMusics);
    }

    @Override
    public String getTtsDefaultMessage() {
        return mTtsDefaultMessage;
    }

    @Override
    public String getUgcTitleMessage() {
        return mUgcTitleMessage;
    }
}

/*
 * Holds one background track. The static create factory is the only code that fills its seven
 * private fields, and nothing changes them afterwards. drawAlbumImage hands the image URL to
 * AlbumImage.draw.
 */
package com.valsaro.callertunes.domain.model.studioBackgroundMusic.impl;

import android.widget.ImageView;

import com.valsaro.callertunes.domain.model.AlbumImage;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusic;

public class StudioBackgroundMusic implements IStudioBackgroundMusic {
    private String mId;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mImageUrl;
    private String mPreviewUrl;
    private String mAudioUrl;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public static IStudioBackgroundMusic create(String id, String title, String artist, String album, String imageUrl,
                                                String previewUrl, String audioUrl) {
        // The implicit public constructor leaves every field null; only create gives them values.
        StudioBackgroundMusic music = new StudioBackgroundMusic();
        music.mId = id;
        music.mTitle = title;
        music.mArtist = artist;
        music.mAlbum = album;
        music.mImageUrl = imageUrl;
        music.mPreviewUrl = previewUrl;
        music.mAudioUrl = audioUrl;
        return music;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getArtist() {
        return mArtist;
    }

    @Override
    public String getAlbum() {
        return mAlbum;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    @Override
    public String getAudioUrl() {
        return mAudioUrl;
    }

    @Override
    public void drawAlbumImage(ImageView imageView, boolean background) {
        // Unlike Status.drawImage, there is no fallback image URL; a null mImageUrl is passed on
        // as it is.
        AlbumImage.draw(imageView, mImageUrl, background);
    }
}

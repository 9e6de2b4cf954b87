/*
 * Describes one background track by its id, texts and three URLs, and draws its album art into an
 * ImageView as a foreground or background image.
 */
package com.valsaro.callertunes.domain.model.studioBackgroundMusic;

import android.widget.ImageView;

/**
 * Music a recorded greeting can be mixed with.
 */
public interface IStudioBackgroundMusic {
    String getId();
    String getTitle();
    String getArtist();
    String getAlbum();
    String getImageUrl();
    String getPreviewUrl();
    String getAudioUrl();
    void drawAlbumImage(ImageView imageView, boolean background);
}

/*
 * Contract for one tone: identity and type, display text, media URLs, album image drawing, an
 * enable flag and copying.
 */
package com.valsaro.callertunes.domain.model.rbt;

import android.widget.ImageView;

/**
 * A ring-back tone: what a caller hears.
 */
public interface IRbt {
    String getId();
    RbtType getType();
    String getTitle();
    String getArtist();
    String getImageUrl();
    String getAudioUrl();

    /**
     * Draws the album image into the view, or as its background when background is true.
     */
    void drawAlbumImage(ImageView imageView, boolean background);

    void setEnable(boolean enable);

    /** Same id and type (id ignoring case). */
    boolean isEqual(IRbt rbt);

    /**
     * Returns a separate tone object with the same values.
     */
    IRbt clone();
}

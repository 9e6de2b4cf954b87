/*
 * Contract for a selectable status: identity, type, text and image, the tone callers hear, and how
 * long it lasts once set. It also has a favorite mark and two lines of playing info. setFavorite
 * is its only setter. Because isEqual also compares the mark, a status and a copy whose mark was
 * changed stop being equal.
 */
package com.valsaro.callertunes.domain.model.status;

import android.widget.ImageView;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.rbt.IRbt;

/**
 * A status: a tone callers hear while the user is busy (in a meeting, driving...).
 */
public interface IStatus {
    String getId();
    StatusType getType();
    String getTitle();
    String getDescription();
    String getImageUrl();
    IRbt getRbt();

    /** Draws the status image into the view, or as its background when background is true. */
    void drawImage(ImageView imageView, boolean background);

    /** How long the status stays on once set; 0 = until turned off. */
    int getDurationInMin();

    boolean isFavorite();
    void setFavorite(boolean favorite);

    /** First line telling what the status is playing for. */
    String getStatusPlayingInfo();
    /** Second line; may be empty. */
    String getSubStatusPlayingInfo();

    /** Same id, tone and favorite mark. */
    boolean isEqual(IStatus status);

    IStatus clone();
}

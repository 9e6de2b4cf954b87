/*
 * Holds a status value: an id, a type, display texts, an image URL, a duration in minutes, an
 * optional IRbt and a favorite flag. The favorite flag is the only field that can change after
 * construction. Subclasses pass a fixed type and override the playing texts and clone. A subclass
 * that does not override clone copies into a plain Status. isEqual and clone are how callers
 * compare and copy statuses.
 */
package com.valsaro.callertunes.domain.model.status.impl;

import android.widget.ImageView;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.AlbumImage;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.status.IStatus;

public class Status implements IStatus {
    private final String mId;
    private final StatusType mType;
    private final String mTitle;
    private final String mDescription;
    private final String mImageUrl;
    private final int mDurationInMin;
    private final IRbt mRbt;
    private boolean mFavorite;

    public Status(String id, StatusType type, String title, String description, String imageUrl, int durationInMin,
                  boolean favorite, IRbt rbt) {
        mId = id;
        mType = type;
        mTitle = title;
        mDescription = description;
        mImageUrl = imageUrl;
        mDurationInMin = durationInMin;
        mFavorite = favorite;
        mRbt = rbt;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public StatusType getType() {
        return mType;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public IRbt getRbt() {
        return mRbt;
    }

    @Override
    public void drawImage(ImageView imageView, boolean background) {
        // Picks the status's own image URL, else the IRbt's URL, else null; e.g. a status with no
        // image whose tone has one draws the tone's image.
        AlbumImage.draw(imageView, mImageUrl != null ? mImageUrl : (mRbt == null ? null : mRbt.getImageUrl()), background);
    }

    @Override
    public int getDurationInMin() {
        return mDurationInMin;
    }

    @Override
    public boolean isFavorite() {
        return mFavorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    @Override
    public String getStatusPlayingInfo() {
        return mTitle;
    }

    @Override
    public String getSubStatusPlayingInfo() {
        return mDescription == null ? "" : mDescription;
    }

    @Override
    public boolean isEqual(IStatus status) {
        // Two statuses are equal only when their ids match, their favorite flags match, and both
        // IRbts are null or IRbt.isEqual agrees. Title, type and texts are not compared, and a
        // null id is never equal to anything.
        return status != null && mId != null && mId.equals(status.getId()) && mFavorite == status.isFavorite()
                && (mRbt == null ? status.getRbt() == null : mRbt.isEqual(status.getRbt()));
    }

    @Override
    public IStatus clone() {
        return new Status(mId, mType, mTitle, mDescription, mImageUrl, mDurationInMin, mFavorite, mRbt);
    }
}

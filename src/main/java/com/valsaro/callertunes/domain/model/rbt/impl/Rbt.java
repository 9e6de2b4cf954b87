/*
 * A tone built only through static factories: create fills a new object's fields directly, and the
 * named factories call it. They pass fixed ids with the System type for the shuffle and plain-ring
 * entries, or empty values for the null object. isEqual compares the id, ignoring case, plus the
 * type. clone copies every field, including the enable flag.
 */
package com.valsaro.callertunes.domain.model.rbt.impl;

import android.widget.ImageView;

import com.valsaro.callertunes.domain.model.AlbumImage;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.RbtType;

public class Rbt implements IRbt {
    /**
     * Fixed ids that mark the two System entries; isEqual compares ids ignoring case.
     */
    public static final String ALL_SHUFFLE_ID = "all_shuffle";
    public static final String RING_RING_RING_ID = "ring_ring_ring";

    private String mId;
    private RbtType mType;
    private String mTitle;
    private String mArtist;
    private String mImageUrl;
    private String mAudioUrl;
    /**
     * Starts as true for every object that create makes; only setEnable and clone change it.
     */
    private boolean mEnable = true;

    public static IRbt create(String id, RbtType type, String title, String artist, String imageUrl, String audioUrl) {
        Rbt rbt = new Rbt();
        rbt.mId = id;
        rbt.mType = type;
        rbt.mTitle = title;
        rbt.mArtist = artist;
        rbt.mImageUrl = imageUrl;
        rbt.mAudioUrl = audioUrl;
        return rbt;
    }

    /** The fake "All Shuffle" entry: every purchased tone in turn. */
    public static IRbt createAllShuffle() {
        return create(ALL_SHUFFLE_ID, RbtType.System, "All Shuffle", "", null, null);
    }

    /** The plain ringing tone the carrier plays when no tone is set. */
    public static IRbt createRingRingRing(String title) {
        return create(RING_RING_RING_ID, RbtType.System, title, "", null, null);
    }

    /** The null object: empty id, no type. */
    public static IRbt createEmpty() {
        return create("", null, "", "", null, null);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public RbtType getType() {
        return mType;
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
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String getAudioUrl() {
        return mAudioUrl;
    }

    @Override
    public void drawAlbumImage(ImageView imageView, boolean background) {
        AlbumImage.draw(imageView, mImageUrl, background);
    }

    @Override
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    @Override
    public boolean isEqual(IRbt rbt) {
        // Needs a non-null id on this object. "ABC"/Music equals "abc"/Music but not
        // "ABC"/Jukebox. Two objects from createEmpty equal each other, because both ids are empty
        // and both types are null.
        return rbt != null && mId != null && mId.equalsIgnoreCase(rbt.getId()) && mType == rbt.getType();
    }

    @Override
    public IRbt clone() {
        // create always returns an Rbt, so the cast holds.
        Rbt rbt = (Rbt) create(mId, mType, mTitle, mArtist, mImageUrl, mAudioUrl);
        // create resets the flag to true, so without this line a disabled tone's copy would come
        // back enabled.
        rbt.mEnable = mEnable;
        return rbt;
    }
}

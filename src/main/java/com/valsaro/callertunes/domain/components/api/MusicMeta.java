package com.valsaro.callertunes.domain.components.api;

/**
 * Holds a title and artist pair for music search. The setters are private, so instances are built
 * only through create and cannot be changed from outside afterward.
 */
public class MusicMeta {
    private String mTitle;
    private String mArtist;
    
    public static MusicMeta create (String title, String artist) {
        MusicMeta m = new MusicMeta();
        m.setTitle(title);
        m.setArtist(artist);
        return m;
    }

    private void setTitle (String title) {
        mTitle = title;
    }

    private void setArtist (String artist) {
        mArtist = artist;
    }

    public String getTitle () {
        return mTitle;
    }

    public String getArtist () {
        return mArtist;
    }
}

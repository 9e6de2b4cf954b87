package com.valsaro.callertunes.domain.model.studioBackgroundMusic;

import java.util.ArrayList;

/**
 * The studio's background music and its texts.
 */
public interface IStudioBackgroundMusicList {
    /** A copy the caller may change. */
    ArrayList<IStudioBackgroundMusic> getArray();
    /** Text offered in a new text-to-speech greeting. */
    String getTtsDefaultMessage();
    /** Title offered for a new greeting. */
    String getUgcTitleMessage();
}

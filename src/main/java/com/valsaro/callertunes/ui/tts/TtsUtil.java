/*
 * Gives the English locale title by which languages are sorted and which
 * GCPTtsController.setLanguage matches.
 */
package com.valsaro.callertunes.ui.tts;

import java.util.Locale;

public class TtsUtil {

    /** The language's English title, e.g. "English (United States)" or "Spanish (Spain)". */
    public static String getLocaleTitle(Locale locale) {
        return locale.getDisplayName(Locale.ENGLISH);
    }
}

/*
 * Wraps a platform TextToSpeech engine and lists its languages and voices as sorted copies. Each
 * call reads the engine again and sorts a new list, so the numbering in getVoiceTitle always
 * follows the current sorted order.
 */
package com.valsaro.callertunes.ui.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The languages and voices of the device's text-to-speech engine. Both lists are empty until the
 * engine has started (the listener given, if any, is told when).
 */
public class AndroidTtsController {
    /**
     * Created in the constructor, which starts the engine's asynchronous initialisation.
     */
    private TextToSpeech mTts;

    public AndroidTtsController(Context context, TextToSpeech.OnInitListener onInitListener) {
        mTts = new TextToSpeech(context, onInitListener);
    }

    /** The engine's languages, sorted by title. */
    public ArrayList<Locale> getLanguageList() {
        return sorted(mTts.getAvailableLanguages(), new Comparator<Locale>() {
            @Override
            public int compare(Locale l1, Locale l2) {
                // Languages compare by their English display title, so "French (France)" sorts
                // before "German (Germany)".
                return TtsUtil.getLocaleTitle(l1).compareTo(TtsUtil.getLocaleTitle(l2));
            }
        });
    }

    /** The engine's voices, sorted by name. */
    public List<Voice> getVoiceList() {
        return sorted(mTts.getVoices(), new Comparator<Voice>() {
            @Override
            public int compare(Voice v1, Voice v2) {
                return v1.getName().compareTo(v2.getName());
            }
        });
    }

    /** "Voice Option n", n being the voice's 1-based place in getVoiceList(); null for an unknown name. */
    public String getVoiceTitle(String name) {
        // Example: with sorted names "a" and "b", asking for "b" gives "Voice Option 2". Before
        // the engine is ready the list is empty and the result is null.
        List<Voice> voices = getVoiceList();
        for (int i = 0; i < voices.size(); i++) {
            if (voices.get(i).getName().equals(name)) {
                return "Voice Option " + (i + 1);
            }
        }
        return null;
    }

    private static <T> ArrayList<T> sorted(Set<T> items, Comparator<T> order) {
        ArrayList<T> list = new ArrayList<>();
        // A null set from the engine gives an empty list rather than an exception.
        if (items != null) {
            list.addAll(items);
        }
        Collections.sort(list, order);
        return list;
    }
}

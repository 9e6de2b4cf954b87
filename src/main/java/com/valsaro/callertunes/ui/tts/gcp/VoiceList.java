/*
 * Keeps the catalogue of selectable voices, the two languages offered (US English and Spain
 * Spanish), and the current language and voice. start fills the catalogue from a built-in list,
 * then initCurrentLanguageVoiceList keeps the voices of the current language, titles them "Voice
 * Option N" and selects the first. Changing the language rebuilds that list and its title map and
 * resets the current voice. onSuccess can replace the catalogue from a JSON voices response and
 * caches it in a preference. start must run before the getters, which otherwise return null or
 * throw.
 */
package com.valsaro.callertunes.ui.tts.gcp;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.tts.TtsUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VoiceList  {
    private static final String TAG = VoiceList.class.getName();
    /**
     * Full catalogue across both languages; setVoice searches this, not the filtered list.
     */
    private ArrayList<GCPVoice> mGCPVoices;
    private ArrayList<GCPVoice> mCurrentLanguageVoices;
    private ArrayList<Locale> mLanguages;
    private Locale mCurrentLanguage;
    /**
     * Maps voice name to its "Voice Option N" title, for the current language only.
     */
    private HashMap<String, String> mVoiceNameAndTitle;
    private GCPVoice mCurrentGCPVoice;
    private String mErrorMessage = null;

    private void initLanguages() {
        ArrayList<Locale> languages = new ArrayList<>();
        languages.add(Locale.US);
        languages.add(new Locale("es", "ES"));
        mLanguages = languages;
        // US English is the default current language.
        mCurrentLanguage = languages.get(0);
    }

    private void initVoicesWithLocalData() {
        mGCPVoices = new ArrayList<>();
        // Every built-in voice uses 24000 Hz and the same background color; the English entries
        // pass true as the last argument and the Spanish ones false.
        mGCPVoices.add( new GCPVoice("en-US-Standard-C", "en-US", ESSMLlVoiceGender.FEMALE, 24000, "Ann", Color.parseColor("#E5EEED"), R.drawable.character_female_01, true));
        mGCPVoices.add( new GCPVoice("en-US-Standard-G", "en-US", ESSMLlVoiceGender.FEMALE, 24000, "Sadie", Color.parseColor("#E5EEED"), R.drawable.character_female_02, true));
        mGCPVoices.add( new GCPVoice("en-US-Standard-H", "en-US", ESSMLlVoiceGender.FEMALE, 24000, "Lea", Color.parseColor("#E5EEED"), R.drawable.character_female_03,true));
        mGCPVoices.add( new GCPVoice("en-US-Wavenet-E", "en-US", ESSMLlVoiceGender.FEMALE, 24000, "Kate", Color.parseColor("#E5EEED"), R.drawable.character_female_04,true));
        mGCPVoices.add( new GCPVoice("en-US-Wavenet-F", "en-US", ESSMLlVoiceGender.FEMALE, 24000, "Lisa", Color.parseColor("#E5EEED"), R.drawable.character_female_05,true));

        mGCPVoices.add( new GCPVoice("en-US-Standard-D", "en-US", ESSMLlVoiceGender.MALE, 24000, "Mike", Color.parseColor("#E5EEED"), R.drawable.character_male_01,true));
        mGCPVoices.add( new GCPVoice("en-US-Standard-I", "en-US", ESSMLlVoiceGender.MALE, 24000, "Colin", Color.parseColor("#E5EEED"), R.drawable.character_male_02,true));
        mGCPVoices.add( new GCPVoice("en-US-Standard-J", "en-US", ESSMLlVoiceGender.MALE, 24000, "Kyle", Color.parseColor("#E5EEED"), R.drawable.character_male_03,true));
        mGCPVoices.add( new GCPVoice("en-US-Wavenet-B", "en-US", ESSMLlVoiceGender.MALE, 24000, "Pete", Color.parseColor("#E5EEED"), R.drawable.character_male_04,true));
        mGCPVoices.add( new GCPVoice("en-US-Wavenet-D", "en-US", ESSMLlVoiceGender.MALE, 24000, "Lucas", Color.parseColor("#E5EEED"), R.drawable.character_male_05,true));

        mGCPVoices.add( new GCPVoice("es-ES-Standard-A", "es-ES", ESSMLlVoiceGender.FEMALE, 24000, "Maria", Color.parseColor("#E5EEED"), R.drawable.character_female_spanish_01,false));
        mGCPVoices.add( new GCPVoice("es-ES-Standard-B", "es-ES", ESSMLlVoiceGender.MALE, 24000, "Carlos", Color.parseColor("#E5EEED"), R.drawable.character_male_spanish_01,false));
    }


    public class VoiceNameComparator implements Comparator<GCPVoice> {

        @Override
        public int compare(GCPVoice voice, GCPVoice otherVoice) {
            // Orders by voice name with case-sensitive String.compareTo.
            return voice.getName().compareTo(otherVoice.getName());
        }
    }



    public void start() {

        // Order matters: filtering reads both the language list and the catalogue, so both must
        // exist first.
        initLanguages();
        initVoicesWithLocalData();
        initCurrentLanguageVoiceList(mCurrentLanguage);
    }

    private void onSuccess(String response) {
        JsonElement jelement = new JsonParser().parse(response);
        JsonObject  jobject = jelement.getAsJsonObject();
        if(jobject != null) {
            if(jobject.get("voices").getAsJsonArray() != null) {
                JsonArray voicesJsonArray = jobject.get("voices").getAsJsonArray();
                List<GCPVoice> vList = new Gson().fromJson(voicesJsonArray.toString(),
                        new TypeToken<ArrayList<GCPVoice>>() {}.getType());
                mGCPVoices = new ArrayList<>();

                /* Filtering ALL Languages to en-US and es-ES for only!*/
                for(GCPVoice v : vList) {
                    // Only the first language code counts, so a voice listing en-US second is
                    // dropped.
                    String lCode = v.getLanguageCodes().get(0);
                    if(lCode.equalsIgnoreCase("en-US") || lCode.equalsIgnoreCase("es-ES")) {
                        mGCPVoices.add(v);
                    }
                }

                // The filtered list overwrites the cache, and the current voice is reset to the
                // first of the current language.
                saveVoiceListToLocalStorage(mGCPVoices);
                initCurrentLanguageVoiceList(mCurrentLanguage);
            }
        }
    }

    private void onError(String response) {
        // Only records the text for getErrorMessage; the catalogue is left unchanged.
        mErrorMessage = response;
    }



    public ArrayList<Locale> getLanguageList() {
        return mLanguages;
    }

    public ArrayList<GCPVoice> getCurrentLanguageVoiceList() {
        return mCurrentLanguageVoices;
    }

    public void setLanguage(Locale l) {
        for(Locale lo : mLanguages) {
            // Matches on language alone, so Locale("es", "MX") selects the es-ES entry. A locale
            // with no match changes nothing.
            if(lo.getLanguage().equalsIgnoreCase(l.getLanguage())) {
                mCurrentLanguage = lo;
                initCurrentLanguageVoiceList(lo);
                break;
            }
        }
    }

    public void setLanguage(String title) {
        // Falls back to US English when no title matches; if several match, the last one wins.
        Locale lc = Locale.US;
        for(Locale l : mLanguages) {
           if( TtsUtil.getLocaleTitle(l).equalsIgnoreCase(title)) {
               lc = l;
           }
        }
        mCurrentLanguage = lc;
        initCurrentLanguageVoiceList(lc);
   }


    public String getCurrentLanguageTitle() { return TtsUtil.getLocaleTitle(mCurrentLanguage); }
    public Locale getCurrentLanguageLocale() { return mCurrentLanguage; }
    public GCPVoice getCurrentGCPVoice() {
        return mCurrentGCPVoice;
    }

    public String getCurrentVoiceTitle() {
        // The map covers only the current language, so this is null when the current voice was set
        // from another language.
        return mVoiceNameAndTitle.get(mCurrentGCPVoice.getName());
    }

    public String getCurrentVoiceNickName() {
        return  mCurrentGCPVoice.getNickName();
    }

    public String getCurrentVoiceName() {
        return mCurrentGCPVoice.getName();
    }

    public String getVoiceName(String title) {
        // Reverse lookup by linear scan, ignoring case; "voice option 2" gives the second voice's
        // name, and an unknown title gives null.
        for (Map.Entry<String, String> elem: mVoiceNameAndTitle.entrySet()) {
            if(elem.getValue().equalsIgnoreCase(title)) {
                return elem.getKey();
            }
        }

        return null;
    }

    public String getVoiceTitle(String name) {
        return mVoiceNameAndTitle.get(name);
    }

    public void setVoice(String voiceName) {
        for(GCPVoice v : mGCPVoices) {
            // Ignores case, and no match leaves the current voice as it was. A voice of another
            // language can be chosen without changing the language.
            if(v.getName().equalsIgnoreCase(voiceName)) {
                mCurrentGCPVoice = v;
            }
        }
    }

    private void initCurrentLanguageVoiceList(Locale locale) {
        ArrayList<GCPVoice> voices = new ArrayList<>();
        mVoiceNameAndTitle = new HashMap<>();
        for(GCPVoice v : mGCPVoices) {
            // Builds the code to compare, e.g. Locale.US gives "en-US" and Locale("es", "ES")
            // gives "es-ES".
            String lc = locale.getLanguage() + "-" + locale.getCountry();
            if( v.getLanguageCodes().get(0).equalsIgnoreCase(lc)) {
                voices.add(v);
            }
        }
        mCurrentLanguageVoices = voices;

        // Numbering follows catalogue order: the ten en-US voices become options 1 to 10, and
        // Maria and Carlos become 1 and 2. An empty filtered list makes the default selection
        // below throw IndexOutOfBoundsException.
        int cnt = 1;
        for(GCPVoice v : mCurrentLanguageVoices) {
            mVoiceNameAndTitle.put(v.getName(), "Voice Option " + cnt);
            cnt++;
        }

        // 언어 변경시 기본값 넣어주기
        mCurrentGCPVoice = mCurrentLanguageVoices.get(0);
    }

    private void saveVoiceListToLocalStorage(final ArrayList<GCPVoice> voices) {
        Gson gson = UiUtils.getGson();
        // The list is saved as one JSON string in a preference.
        ListenAppConfig.Preference.TTS_GCP_VOICE_CACHE.setValue(gson.toJson(voices));
    }

    private ArrayList<GCPVoice> loadVoiceListFromLocalStorage() {
        Gson gson = UiUtils.getGson();
        ArrayList<GCPVoice> list = new ArrayList<>();
        // A missing or empty cache yields a new empty list; otherwise Gson parses the stored list.
        String voicesJson = ListenAppConfig.Preference.TTS_GCP_VOICE_CACHE.getValue("");
        if (!TextUtils.isEmpty(voicesJson)) {
            return gson.fromJson(voicesJson, new TypeToken<ArrayList<GCPVoice>>() {}.getType());
        }
        return list;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

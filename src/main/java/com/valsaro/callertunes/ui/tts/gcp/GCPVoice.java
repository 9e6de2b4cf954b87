/*
 * Holds one synthesis voice: the fields read from the service's voice list plus display data the
 * app assigns. It also writes the voice selector that a request needs. VoiceMessage places the
 * toJSONObject() result under the key from getJSONHeader().
 */
package com.valsaro.callertunes.ui.tts.gcp;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A voice of the synthesis service, and the "voice" part of a request. The serialized names are
 * the service's voice-list fields; nick name, colour, picture and the English flag are the app's.
 */
public class GCPVoice implements VoiceParameter {
    @SerializedName("name")
    private String mName;
    /**
     * The constructor always fills exactly one code, and only the first code is ever sent.
     */
    @SerializedName("languageCodes")
    private List<String> mLanguageCodes;
    @SerializedName("ssmlGender")
    private ESSMLlVoiceGender mSsmlGender;
    @SerializedName("naturalSampleRateHertz")
    private int mNaturalSampleRateHertz;
    /**
     * These four fields have no serialized name and are filled through the constructor.
     */
    private String mNickName;
    private int mBgColor;
    private int mProfileImageRes;
    private boolean mIsEnglish;

    public GCPVoice(String name, String languageCode, ESSMLlVoiceGender ssmlGender, int naturalSampleRateHertz,
                    String nickName, int bgColor, int profileImageRes, boolean isEnglish) {
        mName = name;
        mLanguageCodes = new ArrayList<>();
        mLanguageCodes.add(languageCode);
        mSsmlGender = ssmlGender;
        mNaturalSampleRateHertz = naturalSampleRateHertz;
        mNickName = nickName;
        mBgColor = bgColor;
        mProfileImageRes = profileImageRes;
        mIsEnglish = isEnglish;
    }

    public String getName() {
        return mName;
    }

    public List<String> getLanguageCodes() {
        return mLanguageCodes;
    }

    public ESSMLlVoiceGender getSsmlGender() {
        return mSsmlGender;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getProfileImageRes() {
        return mProfileImageRes;
    }

    public boolean isEnglish() {
        return mIsEnglish;
    }

    /** The request names the voice by its first language code, its name and its gender. */
    @Override
    public JSONObject toJSONObject() {
        // Needs a non-empty language code list and a non-null gender. An empty list or a null
        // gender throws an unchecked exception that the catch below does not handle.
        JSONObject json = new JSONObject();
        try {
            json.put("languageCode", mLanguageCodes.get(0));
            json.put("name", mName);
            json.put("ssmlGender", mSsmlGender.toString());
        } catch (JSONException e) {
            // On a JSONException the error is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getJSONHeader() {
        return "voice";
    }
}

/*
 * Holds the audio settings for one synthesis request and renders them as the "audioConfig" part of
 * the request body. toJSONObject writes the encoding, speaking rate, pitch and sample rate, each
 * as a string. The older toString builds a single-quoted text form instead, and it adds volume
 * gain and sample rate only when they are nonzero.
 */
package com.valsaro.callertunes.ui.tts.gcp;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioConfig implements VoiceParameter{
    private EAudioEncoding mEAudioEncoding = EAudioEncoding.MP3;
    private float mSpeakingRate = 1;
    private float mPitch = 0;
    private int mVolumeGainDb = 0;
    /**
     * Defaults to 24000, matching the rate given to every built-in voice.
     */
    private int mSampleRateHertz = 24000;


    public float getSpeakingRate() {
        return mSpeakingRate;
    }

    public void setSpeakingRate(float speakingRate) {
        this.mSpeakingRate = speakingRate;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float pitch) {
        this.mPitch = pitch;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // Numbers are stored as strings, so the default speaking rate is sent as "1.0" and not
            // as the number 1.
            json.put("audioEncoding", mEAudioEncoding.toString());
            json.put("speakingRate", String.valueOf(mSpeakingRate));
            json.put("pitch", String.valueOf(mPitch));
            json.put("sampleRateHertz", String.valueOf(mSampleRateHertz));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws, so callers get null instead of a partial object.
        return null;
    }

    @Deprecated
    @Override
    public String toString() {
        String audioConfig = "'audioConfig':{'audioEncoding':'"+ mEAudioEncoding.toString() + "',";
        audioConfig += "'speakingRate':'"+ String.valueOf(mSpeakingRate) + "',";
        audioConfig += "'pitch':'"+ String.valueOf(mPitch) + "'";
        audioConfig += (mVolumeGainDb==0 ? "":(",'volumeGainDb':'"+ String.valueOf(mVolumeGainDb) + "'"));
        audioConfig += (mSampleRateHertz==0 ? "":(",'sampleRateHertz':'"+ String.valueOf(mSampleRateHertz) + "'"));
        audioConfig += "}";
        return audioConfig;
    }

    @Override
    public String getJSONHeader() {
        return "audioConfig";
    }



}

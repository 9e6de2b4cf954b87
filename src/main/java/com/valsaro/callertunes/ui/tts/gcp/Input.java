/*
 * Builds the input part of a request, choosing between the "text" and "ssml" keys by the flag
 * given at construction.
 */
package com.valsaro.callertunes.ui.tts.gcp;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "input" part of a synthesis request: plain text, or SSML. Text sent as SSML that does not
 * start with &lt;speak&gt; is escaped and wrapped in one.
 */
public class Input implements VoiceParameter {
    private String mText;
    private boolean mIsSsml;

    public Input(String text, boolean isSsml) {
        mText = text;
        mIsSsml = isSsml;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            if (!mIsSsml) {
                json.put("text", mText);
            } else if (mText.trim().startsWith("<speak")) {
                json.put("ssml", mText);
            } else {
                // Example: "a & b" becomes "<speak>a &amp; b</speak>", so bare markup characters
                // cannot break the SSML.
                json.put("ssml", "<speak>" + TextUtils.htmlEncode(mText) + "</speak>");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getJSONHeader() {
        return "input";
    }
}

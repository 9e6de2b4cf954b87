/*
 * Collects request parameters through Builder and serializes them into one JSON body on every
 * toString() call.
 */
package com.valsaro.callertunes.ui.tts.gcp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A synthesis request body: each parameter's JSON object under its header.
 */
public class VoiceMessage {
    private List<VoiceParameter> mParameters;

    private VoiceMessage(List<VoiceParameter> parameters) {
        mParameters = parameters;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (VoiceParameter parameter : mParameters) {
                // Parameters with the same header overwrite each other, and the last one added
                // wins.
                json.put(parameter.getJSONHeader(), parameter.toJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static class Builder {
        private List<VoiceParameter> mParameters = new ArrayList<>();

        public Builder addParameter(VoiceParameter parameter) {
            mParameters.add(parameter);
            return this;
        }

        public VoiceMessage build() {
            // The message keeps the builder's own list, so parameters added after build() also
            // appear in that message.
            return new VoiceMessage(mParameters);
        }
    }
}

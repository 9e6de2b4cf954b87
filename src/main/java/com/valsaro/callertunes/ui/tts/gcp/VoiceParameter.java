/*
 * GCPVoice and Input implement it; VoiceMessage puts each toJSONObject() under its getJSONHeader()
 * key.
 */
package com.valsaro.callertunes.ui.tts.gcp;

import org.json.JSONObject;

/**
 * One part of a synthesis request: its JSON object and the key it goes under.
 */
public interface VoiceParameter {
    JSONObject toJSONObject();

    String getJSONHeader();
}

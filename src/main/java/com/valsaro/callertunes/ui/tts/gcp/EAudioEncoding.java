/*
 * MP3 is the only constant, matching the base64 MP3 clips GCPTtsController handles.
 */
package com.valsaro.callertunes.ui.tts.gcp;

/**
 * Audio encodings of a synthesis reply; the name is sent as is.
 */
public enum EAudioEncoding {
    MP3
}

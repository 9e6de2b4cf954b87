/*
 * Lists the voice genders a voice can carry, with NONE as the catch-all that convert returns for
 * any other string.
 */
package com.valsaro.callertunes.ui.tts.gcp;

public enum ESSMLlVoiceGender {
        SSML_VOICE_GENDER_UNSPECIFIED,
        MALE,
        FEMALE,
        NEUTRAL,
        NONE;

        /* Converting string type to ENUM */
        public static ESSMLlVoiceGender convert(String name){
                // Comparisons are exact and case-sensitive, so "male" gives NONE, and a null name
                // throws NullPointerException.
                if(name.compareTo(SSML_VOICE_GENDER_UNSPECIFIED.toString())==0) {
                        return SSML_VOICE_GENDER_UNSPECIFIED;
                } else if(name.compareTo(MALE.toString())==0) {
                        return MALE;
                } else if(name.compareTo(FEMALE.toString())==0) {
                        return FEMALE;
                } else if(name.compareTo(NEUTRAL.toString())==0) {
                        return NEUTRAL;
                } else {
                    return NONE;
                }
        }
}

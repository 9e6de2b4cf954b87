/*
 * Three ringer modes: silent, vibrate only, or sound.
 */
package com.valsaro.callertunes.domain.model.status;

public enum RingerMode {
    Silent,
    Vibrate,
    Sound
}

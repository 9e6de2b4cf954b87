/*
 * Stores typed settings in one private SharedPreferences file held in a static field. initialize
 * opens it. read and write pick the Boolean, Integer, Long or String accessor from the requested
 * class or the value's runtime type. preferences() fails fast with IllegalStateException when
 * initialize has not run first.
 */
package com.valsaro.callertunes.foundation.preference.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences file behind {@code ListenAppConfig.Preference}. initialize(Context) runs
 * once in ListenApp.onCreate; every key reads and writes through here afterwards.
 */
public class PreferencesImpl {
    private static final String FILE_NAME = "listen_preferences";
    private static SharedPreferences sPreferences;

    public static void initialize(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T read(String key, Class<T> type, T defaultValue) {
        SharedPreferences prefs = preferences();
        // The default applies only to an absent key; a stored value is returned even when it is
        // the type's zero.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        if (type == Boolean.class) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(prefs.getInt(key, 0));
        } else if (type == Long.class) {
            return (T) Long.valueOf(prefs.getLong(key, 0));
        }
        // Any other class reads the String accessor; a key stored under a different type throws
        // ClassCastException from SharedPreferences.
        return (T) prefs.getString(key, null);
    }

    public static void write(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        // Writing null removes the key, so a later read returns the caller's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Floats and other objects are stored as their toString text and can be read back only
            // as String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    private static SharedPreferences preferences() {
        if (sPreferences == null) {
            throw new IllegalStateException("PreferencesImpl.initialize(Context) has not run");
        }
        return sPreferences;
    }
}

/*
 * Holds fixed service settings and a registry of typed preference keys. Each Preference constant
 * pairs a storage key string with a value class and a fallback value. Its getValue, setValue and
 * remove calls pass that key straight to PreferencesImpl, so all reading and writing of app
 * settings and cached JSON text goes through these constants. The constructor is private, so every
 * key must be declared here. Two constants with the same key string would share one stored value.
 */
package com.valsaro.callertunes;

import com.valsaro.callertunes.foundation.preference.impl.PreferencesImpl;

/**
 * App configuration: the service addresses, the update period and the typed preference keys,
 * stored through {@link PreferencesImpl}.
 */
public class ListenAppConfig {

    /**
     * Entries are full base addresses with scheme and path and no trailing slash.
     */
    public static class WebServers {
        /** [0] is the production address, the default when none is saved. */
        public static final String[] SERVER_ADDR_LIST = {
                "https://api.tunes-provider.example/service-api",
        };
    }

    /**
     * 60 * 60 * 1000 ms is one hour, and the long last factor makes the product a long.
     */
    public static class Updater {
        /** Period of the data refresh after initialization, in milliseconds. */
        public static final long UPDATE_TIME = 60 * 60 * 1000L;
    }

    /** A typed preference key; getValue() gives the key's default until a value is set. */
    public static class Preference<T> {
        // Session and server
        public static final Preference<String> ACCESS_TOKEN = string("ACCESS_TOKEN");
        /**
         * Falls back to null through string(). StartExample writes a local server's address here
         * before the app starts.
         */
        public static final Preference<String> DEFAULT_SERVER_ADDR = string("DEFAULT_SERVER_ADDR");
        /** Time of the last service-info cache, in milliseconds since the epoch; 0 when none. */
        public static final Preference<Long> LAST_DATA_CACHE_DATE = new Preference<>("LAST_DATA_CACHE_DATE", Long.class, 0L);
        /**
         * Like every string() key, getValue() passes null as its fallback, so callers must handle
         * null until a value is stored.
         */
        public static final Preference<String> GCM_REGISTRATION_ID = string("GCM_REGISTRATION_ID");
        /**
         * getValue() passes Integer.MIN_VALUE as the fallback until a version is stored.
         */
        public static final Preference<Integer> GCM_APP_VERSION = integer("GCM_APP_VERSION", Integer.MIN_VALUE);
        public static final Preference<Boolean> TERMS_SKT_AGREED = bool("TERMS_SKT_AGREED");

        // Data cache (JSON text)
        public static final Preference<String> ACCOUNT_CACHE = string("ACCOUNT_CACHE");
        /**
         * These cache keys hold JSON text and fall back to null, so a cache that was never written
         * reads as null rather than as an empty string.
         */
        public static final Preference<String> SLOT_FOR_OTHERS_CACHE = string("SLOT_FOR_OTHERS_CACHE");
        public static final Preference<String> SLOT_CACHE = string("SLOT_CACHE");
        public static final Preference<String> STATUS_CACHE = string("STATUS_CACHE");
        public static final Preference<String> CALENDAR_STATUS_CACHE = string("CALENDAR_STATUS_CACHE");
        public static final Preference<String> RECURRING_STATUS_CACHE = string("RECURRING_STATUS_CACHE");
        public static final Preference<String> LOCATION_STATUS_CACHE = string("LOCATION_STATUS_CACHE");
        public static final Preference<String> ACTIVE_STATUS_CACHE = string("ACTIVE_STATUS_CACHE");
        public static final Preference<String> TOP_MUSIC_CACHE = string("TOP_MUSIC_CACHE");
        public static final Preference<String> NEW_MUSIC_CACHE = string("NEW_MUSIC_CACHE");
        public static final Preference<String> FREE_STATUS_CACHE = string("FREE_STATUS_CACHE");
        public static final Preference<String> BANNER_CACHE = string("BANNER_CACHE");
        public static final Preference<String> RECOMMENDED_PEOPLE_CACHE = string("RECOMMENDED_PEOPLE_CACHE");
        public static final Preference<String> CREDIT_PRODUCT_CACHE = string("CREDIT_PRODUCT_CACHE");
        public static final Preference<String> STUDIO_BACKGROUND_MUSIC_CACHE = string("STUDIO_BACKGROUND_MUSIC_CACHE");
        public static final Preference<String> PURCHASED_MUSIC_RBT_CACHE = string("PURCHASED_MUSIC_RBT_CACHE");
        public static final Preference<String> PURCHASED_STATUS_RBT_CACHE = string("PURCHASED_STATUS_RBT_CACHE");
        public static final Preference<String> PURCHASED_UGC_RBT_CACHE = string("PURCHASED_UGC_RBT_CACHE");
        public static final Preference<String> PURCHASED_JUKEBOX_RBT_CACHE = string("PURCHASED_JUKEBOX_RBT_CACHE");
        public static final Preference<String> HOLIDAY_CACHE = string("HOLIDAY_CACHE");
        public static final Preference<String> AVATAR_CACHE = string("AVATAR_CACHE");
        public static final Preference<String> MUSIC_CATEGORY_CACHE = string("MUSIC_CATEGORY_CACHE");
        public static final Preference<String> STATUS_CATEGORY_CACHE = string("STATUS_CATEGORY_CACHE");
        public static final Preference<String> SYSTEM_RBT_CACHE = string("SYSTEM_RBT_CACHE");
        public static final Preference<String> TOP_ONE_IMAGE_CACHE = string("TOP_ONE_IMAGE_CACHE");
        public static final Preference<String> LATEST_APP_VERSION_CACHE = string("LATEST_APP_VERSION_CACHE");
        public static final Preference<String> WIDGET_ORDER_FOR_4BY2 = string("WIDGET_ORDER_FOR_4BY2");
        public static final Preference<String> WIDGET_ORDER_FOR_4BY3 = string("WIDGET_ORDER_FOR_4BY3");
        public static final Preference<String> GROUP_INFO_CACHE = string("GROUP_INFO_CACHE");
        public static final Preference<String> TTS_GCP_VOICE_CACHE = string("TTS_GCP_VOICE_CACHE");
        /** Address of the speech synthesis service; unset, the service server's (DEFAULT_SERVER_ADDR) serves it. */
        public static final Preference<String> TTS_SERVER_ADDR = string("TTS_SERVER_ADDR");
        /**
         * Unlike the string() keys, its fallback is "". TTS_SERVER_ADDR above still falls back to
         * null.
         */
        public static final Preference<String> TTS_API_KEY = new Preference<>("TTS_API_KEY", String.class, "");
        public static final Preference<String> AUTO_SMS_HISTORY_LIST = string("AUTO_SMS_HISTORY_LIST");

        // Install referrer (GA)
        public static final Preference<String> MAT_REF_TRANSACTION_ID_GA = string("MAT_REF_TRANSACTION_ID_GA");
        public static final Preference<String> MAT_REF_AFFILATION_ID_GA = string("MAT_REF_AFFILATION_ID_GA");
        public static final Preference<String> MAT_REF_OFFER_ID_GA = string("MAT_REF_OFFER_ID_GA");
        public static final Preference<String> MAT_REF_TONE_MEDIA_ARTIST_NAME_GA = string("MAT_REF_TONE_MEDIA_ARTIST_NAME_GA");
        public static final Preference<String> MAT_REF_TONE_MEDIA_SONG_TITLE_GA = string("MAT_REF_TONE_MEDIA_SONG_TITLE_GA");

        // Subscription and authentication
        public static final Preference<String> LEGACY_CT_SUBSCRIPTION_MSISDN = string("LEGACY_CT_SUBSCRIPTION_MSISDN");
        /** "data_network_user", "no_data_network_user" or "none_user"; "" (no case) when unset, as it is switched on. */
        public static final Preference<String> LEGACY_CT_SUBSCRIPTION_AUTH_TYPE = new Preference<>("LEGACY_CT_SUBSCRIPTION_AUTH_TYPE", String.class, "");
        /**
         * bool() keys fall back to false, so an unset flag reads as off.
         */
        public static final Preference<Boolean> LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW = bool("LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW");
        public static final Preference<Boolean> LEGACY_CT_SUBSCRIPTION_NEW_DATA = bool("LEGACY_CT_SUBSCRIPTION_NEW_DATA");
        public static final Preference<Boolean> DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION = bool("DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION");
        public static final Preference<Boolean> D2C_LISTEN_IS_UPGRADING = bool("D2C_LISTEN_IS_UPGRADING");
        public static final Preference<Boolean> SUBSCRIPTION_VERIFY_PIN_STATUS_ON = bool("SUBSCRIPTION_VERIFY_PIN_STATUS_ON");
        public static final Preference<String> EXCEPTION_INSUFFICIENT_FUNDS_PRICE = string("EXCEPTION_INSUFFICIENT_FUNDS_PRICE");
        public static final Preference<Boolean> AUTH_IS_3G_USER = bool("AUTH_IS_3G_USER");
        public static final Preference<Boolean> SHOW_INTRO_ANIMATION_DONE = bool("SHOW_INTRO_ANIMATION_DONE");

        // User settings and screen hand-offs
        public static final Preference<Boolean> NEED_TO_SHOW_DEFAULT_RBT_AGAIN = bool("NEED_TO_SHOW_DEFAULT_RBT_AGAIN");
        public static final Preference<Boolean> NEED_TO_SELECT_DEFAULT_RBT_AT_STARTUP = bool("NEED_TO_SELECT_DEFAULT_RBT_AT_STARTUP");
        public static final Preference<Boolean> IS_PEOPLE_RECOMMENDED = bool("IS_PEOPLE_RECOMMENDED");
        public static final Preference<Boolean> IS_PUSH_NOTIFICATION = bool("IS_PUSH_NOTIFICATION");
        public static final Preference<Boolean> IS_ALLOWED_TO_SHOW_RBT_INFO = bool("IS_ALLOWED_TO_SHOW_RBT_INFO");
        public static final Preference<Boolean> ON_RESUME_MAIN_ACTIVITY_MOVE_TO_STORE_FOR_MUSIC = bool("ON_RESUME_MAIN_ACTIVITY_MOVE_TO_STORE_FOR_MUSIC");
        public static final Preference<Boolean> ON_RESUME_MAIN_ACTIVITY_MOVE_TO_STORE_FOR_STATUS = bool("ON_RESUME_MAIN_ACTIVITY_MOVE_TO_STORE_FOR_STATUS");
        public static final Preference<Boolean> PURCHASE_MOVE_TO_PEOPLE = bool("PURCHASE_MOVE_TO_PEOPLE");
        public static final Preference<String> STATUS_UGC_LAST_SAVE_DATE = string("STATUS_UGC_LAST_SAVE_DATE");
        /**
         * Fallback 0 for a position that was never saved.
         */
        public static final Preference<Integer> CALL_POPUP_POSITION_Y = integer("CALL_POPUP_POSITION_Y", 0);

        /**
         * Storage key handed to PreferencesImpl. If this string is renamed, values saved under the
         * old string are no longer read through this constant.
         */
        private final String mKey;
        /**
         * Class passed to PreferencesImpl.read so that the read can return a T.
         */
        private final Class<T> mType;
        /**
         * Fallback used by getValue(). It is null for string() keys, false for bool() keys, and
         * the given number for integer() keys.
         */
        private final T mDefault;

        /**
         * Private, so new keys can only be added as constants of this class.
         */
        private Preference(String key, Class<T> type, T defaultValue) {
            mKey = key;
            mType = type;
            mDefault = defaultValue;
        }

        /**
         * String keys built here fall back to null. A key that needs another fallback calls the
         * constructor directly, as TTS_API_KEY and LEGACY_CT_SUBSCRIPTION_AUTH_TYPE do.
         */
        private static Preference<String> string(String key) {
            return new Preference<>(key, String.class, null);
        }

        /**
         * Boolean keys always fall back to false.
         */
        private static Preference<Boolean> bool(String key) {
            return new Preference<>(key, Boolean.class, false);
        }

        /**
         * The fallback is fixed per key, for example 0 for CALL_POPUP_POSITION_Y.
         */
        private static Preference<Integer> integer(String key, int defaultValue) {
            return new Preference<>(key, Integer.class, defaultValue);
        }

        /**
         * Delegates to getValue(T) with the key's own fallback.
         */
        public T getValue() {
            return getValue(mDefault);
        }

        /**
         * The given fallback replaces mDefault for this call only. For example,
         * ACCESS_TOKEN.getValue("") passes "" instead of null to PreferencesImpl.read.
         */
        public T getValue(T defaultValue) {
            return PreferencesImpl.read(mKey, mType, defaultValue);
        }

        /**
         * Stores the value under mKey. The type parameter keeps the written value matching mType
         * at compile time.
         */
        public void setValue(T value) {
            PreferencesImpl.write(mKey, value);
        }

        /**
         * Clears the stored value by key only. The constant itself is unchanged and can be written
         * again.
         */
        public void remove() {
            PreferencesImpl.remove(mKey);
        }
    }
}

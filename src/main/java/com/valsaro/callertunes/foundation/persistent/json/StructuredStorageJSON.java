/*
 * Wraps one org.json JSONObject with typed put and get methods, and nests StructuredStorageJSON
 * and IndexedStorageJSON values by reference. Every put goes through one helper that turns
 * JSONException into IllegalArgumentException.
 */
package com.valsaro.callertunes.foundation.persistent.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key-addressed storage kept as a JSON object. Serializers read and write through it; its text
 * (toString) travels in Intent extras and preferences and comes back with createFromString.
 * A getter on a missing key gives the type's empty value (null, 0, false); use has() to tell.
 */
public class StructuredStorageJSON {
    private final JSONObject mObject;

    public StructuredStorageJSON() {
        this(new JSONObject());
    }

    StructuredStorageJSON(JSONObject object) {
        mObject = object;
    }

    /** @throws IllegalArgumentException when the text is null or not a JSON object */
    public static StructuredStorageJSON createFromString(String text) {
        try {
            return new StructuredStorageJSON(new JSONObject(text));
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a JSON object: " + text, e);
        }
    }

    public boolean has(String key) {
        // A key holding JSON null counts as absent, the same as a missing key.
        return mObject.has(key) && !mObject.isNull(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String getString(String key) {
        // has() is checked first because optString would give an empty string for a missing key,
        // not null.
        return has(key) ? mObject.optString(key) : null;
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public int getInt(String key) {
        return mObject.optInt(key);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public long getLong(String key) {
        return mObject.optLong(key);
    }

    public void putFloat(String key, float value) {
        // The value is stored as a double and read back with optDouble; e.g. 0.1f is written as
        // 0.10000000149011612, and the cast back gives 0.1f again.
        put(key, (double) value);
    }

    public float getFloat(String key) {
        // The explicit 0 default replaces optDouble's NaN, so a missing key reads as 0.
        return (float) mObject.optDouble(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return mObject.optBoolean(key);
    }

    public void putStructured(String key, StructuredStorageJSON value) {
        // Stores the same JSONObject, not a copy, so later puts on value also change this object.
        put(key, value == null ? null : value.mObject);
    }

    public StructuredStorageJSON getStructured(String key) {
        JSONObject object = mObject.optJSONObject(key);
        return object == null ? null : new StructuredStorageJSON(object);
    }

    public void putIndexed(String key, IndexedStorageJSON value) {
        put(key, value == null ? null : value.json());
    }

    public IndexedStorageJSON getIndexed(String key) {
        org.json.JSONArray array = mObject.optJSONArray(key);
        return array == null ? null : new IndexedStorageJSON(array);
    }

    JSONObject json() {
        return mObject;
    }

    private void put(String key, Object value) {
        try {
            // A null value removes the key, so putString(key, null) makes has(key) false; NaN or
            // infinite numbers throw JSONException here.
            mObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return mObject.toString();
    }
}

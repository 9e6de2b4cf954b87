/*
 * Wraps one org.json JSONArray. Values are appended with the add methods and read back by index,
 * and toString and createFromString turn the array into text and back. The package-private
 * constructor and json() let StructuredStorageJSON nest arrays without copying.
 */
package com.valsaro.callertunes.foundation.persistent.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index-addressed storage kept as a JSON array; the list form of {@link StructuredStorageJSON},
 * with the same text round trip. A getter on a missing or null entry gives the type's empty value.
 */
public class IndexedStorageJSON {
    private final JSONArray mArray;

    public IndexedStorageJSON() {
        this(new JSONArray());
    }

    IndexedStorageJSON(JSONArray array) {
        mArray = array;
    }

    /** @throws IllegalArgumentException when the text is null or not a JSON array */
    public static IndexedStorageJSON createFromString(String text) {
        try {
            return new IndexedStorageJSON(new JSONArray(text));
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a JSON array: " + text, e);
        }
    }

    public int size() {
        return mArray.length();
    }

    public void addString(String value) {
        mArray.put(value);
    }

    public String getString(int index) {
        // isNull is true both for an index past the end and for a JSON null, so both give null;
        // other values, numbers included, come back as their text.
        return mArray.isNull(index) ? null : mArray.optString(index);
    }

    public void addStructured(StructuredStorageJSON value) {
        mArray.put(value == null ? null : value.json());
    }

    public StructuredStorageJSON getStructured(int index) {
        JSONObject object = mArray.optJSONObject(index);
        // The wrapper shares the nested object, so writes through it change this array.
        return object == null ? null : new StructuredStorageJSON(object);
    }

    JSONArray json() {
        return mArray;
    }

    @Override
    public String toString() {
        return mArray.toString();
    }
}

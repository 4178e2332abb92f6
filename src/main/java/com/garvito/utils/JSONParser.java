/*
 * Thin wrappers over org.json that give a default instead of throwing when a key is missing; only
 * buildJSON throws.
 */
package com.garvito.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    public static JSONObject buildJSON(String json) throws JSONException {
        // Throws JSONException for malformed text or for text whose top level is an array.
        return new JSONObject(json);
    }

    /**
     * The string under key, or "" when it is missing.
     */
    public static String getValueFromJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optString(key);
    }

    public static int getIntValueFromJSONObject(JSONObject jsonObject, String key, int defaultValue) {
        // Returns defaultValue when the key is missing or its value cannot be read as a number;
        // org.json also accepts numeric strings here.
        return jsonObject.optInt(key, defaultValue);
    }

    /**
     * The object under key, or null when it is missing.
     */
    public static JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optJSONObject(key);
    }
}

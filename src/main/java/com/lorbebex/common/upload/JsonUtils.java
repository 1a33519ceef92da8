/*
 * Helpers for org.json objects that write floats as fixed-precision strings and read optional
 * numbers, giving null when a key is absent.
 */
package com.lorbebex.common.upload;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void addFloat(JSONObject jsonObject, String name, float f) throws JSONException {
        // Stored as a string, not a number; Locale.US keeps a period as the separator, e.g.
        // 1.23456f becomes "1.2346".
        jsonObject.put(name, String.format(Locale.US, "%.4f", f));
    }

    public static Integer getInteger(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.has(key) ? jsonObject.getInt(key) : null;
    }

    public static Double getDouble(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.has(key) ? jsonObject.getDouble(key) : null;
    }
}

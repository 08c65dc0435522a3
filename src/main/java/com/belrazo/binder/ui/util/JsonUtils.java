package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a JSON object text into a map of its top-level keys. Nested objects and arrays stay
 * JSONObject and JSONArray values.
 */
public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * Returns null when the text is not a JSON object.
     */
    public static Map<String, Object> toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            Log.e(TAG, "toMap(): not a JSON object: " + json);
            return null;
        }
    }

    public static Map<String, Object> parseMap(String json) {
        return toMap(json);
    }
}

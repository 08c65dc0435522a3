/*
 * Null-tolerant read-only view over an org.json object. Every getter returns a default instead of
 * throwing: false, 0, null or an empty list when the key is null, the wrapped object is null, or
 * the key is absent or not convertible. Nested objects come back wrapped in new JsonData
 * instances, so callers can walk a response tree without handling JSONException.
 */
package com.belrazo.isdk.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonData {
    private JSONObject json;

    public JsonData(JSONObject content) {
        this.json = content;
    }

    public boolean hasKey(String key){
        return (null != key && null != this.json) ? this.json.has(key) : false;
    }

    public boolean getBoolean(String key) {
        return (null != key && null != this.json) ? this.json.optBoolean(key, false) : false;
    }

    public String getString(String key) {
        // The null fallback lets callers tell a missing key from an empty string value.
        return (null != key && null != this.json) ? this.json.optString(key, null) : null;
    }

    public long getLong(String key) {
        return (null != key && null != this.json) ? this.json.optLong(key, 0) : 0L;
    }

    public int getInt(String key) {
        return (null != key && null != this.json) ? this.json.optInt(key, 0) : 0;
    }

    public double getDouble(String key) {
        return (null != key && null != this.json) ? this.json.optDouble(key, 0) : 0D;
    }

    /**
     * Elements that are not JSON objects are skipped, so the result can be shorter than the array.
     * For example, [{}, 5, {}] gives two entries.
     */
    public List<JsonData> getDataList(String key) {
        List<JsonData> datas = new ArrayList<>();
        if (null != key && null != this.json) {
            JSONArray jsonArray = this.json.optJSONArray(key);
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (null != jsonObject) {
                        datas.add(new JsonData(jsonObject));
                    }
                }
            }
        }
        return datas;
    }

    public List<String> getStringList(String key) {
        List<String> strings = new ArrayList<>();
        if (null != key && null != this.json) {
            JSONArray jsonArray = this.json.optJSONArray(key);
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns non-string elements into text, so [1, true] gives "1" and
                    // "true", and the list keeps the array's length.
                    strings.add(jsonArray.optString(i));
                }
            }
        }
        return strings;
    }

    /**
     * Return the json object with the key param.
     *
     * @param key key of value
     * @return null both means that the json object is null, doesn't have sub json object with the given key
     */
    public JsonData getData(String key) {
        JsonData data = null;
        if (null != key && null != this.json) {
            JSONObject jsonObject = this.json.optJSONObject(key);
            if (null != jsonObject) {
                data = new JsonData(jsonObject);
            }
        }
        return data;
    }

    /**
     * Unlike the list getters, this returns null rather than an empty list when no object is
     * wrapped.
     */
    public List<String> getKeys() {
        List<String> retKeys = null;
        if (null != this.json) {
            Iterator<String> keys = this.json.keys();
            retKeys = new ArrayList<>();
            while (keys.hasNext()) {
                retKeys.add(keys.next());
            }
        }
        return retKeys;
    }
}

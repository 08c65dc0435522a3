/*
 * Builds one outgoing JSON request step by step. Every setter writes straight into an internal
 * JSONObject whose top-level keys are type, request_id, object_id and item_id, plus an options
 * object, a data object and a filters array. Each of those three is created on first use and then
 * shared by all later calls that touch it. toString serializes the current state, so calls can
 * come in any order before it, and a repeated key keeps its last value. JSONExceptions are printed
 * and swallowed, so a failed write leaves the request without that key rather than aborting.
 */
package com.belrazo.isdk.json;

import android.os.Build;

import com.belrazo.isdk.common.StringUtil;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
    /**
     * A marker for null values. It equals both itself and null, and prints as null.
     */
    public static final Object NULL_VALUE = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * This object is what toString serializes, and the fields beside it only mirror what the
     * setters wrote.
     */
    private JSONObject json = new JSONObject();
    private String type;
    private String requestId;
    private String objectId;
    private String itemId;
    private boolean subscribed;
    private boolean silent;
    private boolean reportProgress;

    /**
     * A null type leaves no type key, because org.json's put removes a key when given null.
     * setType, by contrast, rejects null and empty.
     */
    public JsonRequest(String type) {
        this.type = type;
        try {
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setType(String type) {
        if (StringUtil.isNullOrEmpty(type)) {
            throw new InvalidParameterException("type must not be null");
        }
        this.type = type;
        try {
            json.put("type", this.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getType() {
        return type;
    }

    /**
     * Passing null sets the field to null and removes request_id from the JSON. The object and
     * item id setters behave the same way.
     */
    public void setRequestId(String id) {
        this.requestId = id;
        try {
            json.put("request_id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public void setObjectId(String id) {
        objectId = id;
        try {
            json.put("object_id", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemId(String id) {
        itemId = id;
        try {
            json.put("item_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three option flags and putOption share one options object. For example, setting
     * is_subscribe and then silent yields {"is_subscribe":true,"silent":true} inside options.
     */
    public void setSubscribed(boolean isSubscribed) {
        this.subscribed = isSubscribed;
        try {
            JSONObject jsonOption;
            if (!json.has("options")) {
                jsonOption = new JSONObject();
                json.put("options", jsonOption);
            } else {
                jsonOption = json.getJSONObject("options");
            }
            jsonOption.put("is_subscribe", subscribed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
        try {
            JSONObject jsonOption;
            if (!json.has("options")) {
                jsonOption = new JSONObject();
                json.put("options", jsonOption);
            } else {
                jsonOption = json.getJSONObject("options");
            }
            jsonOption.put("silent", silent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isReportProgress() {
        return reportProgress;
    }

    public void setReportProgress(boolean needReport) {
        this.reportProgress = needReport;
        try {
            JSONObject jsonOption;
            if (!json.has("options")) {
                jsonOption = new JSONObject();
                json.put("options", jsonOption);
            } else {
                jsonOption = json.getJSONObject("options");
            }
            jsonOption.put("report_progress", needReport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putData(String key, Object value) {
        try {
            JSONObject jsonData;
            if (!json.has("data")) {
                jsonData = new JSONObject();
                json.put("data", jsonData);
            } else {
                jsonData = json.getJSONObject("data");
            }
            // JSONObject.wrap is only available from API level 19, so older devices use the local
            // wrapValue copy of its conversion.
            if (Build.VERSION.SDK_INT < 19) {
                jsonData.put(key, wrapValue(value));
            } else {
                jsonData.put(key, JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same conversion as putData, but into options. A value that cannot be converted becomes null,
     * and put then removes the key.
     */
    public void putOption(String key, Object value) {
        try {
            JSONObject jsonOption;
            if (!json.has("options")) {
                jsonOption = new JSONObject();
                json.put("options", jsonOption);
            } else {
                jsonOption = json.getJSONObject("options");
            }
            if (Build.VERSION.SDK_INT < 19) {
                jsonOption.put(key, wrapValue(value));
            } else {
                jsonOption.put(key, JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the filters array with no duplicate check, so adding the same key twice sends it
     * twice.
     */
    public void addFilter(String key) {
        try {
            JSONArray jsonData;
            if (!json.has("filters")) {
                jsonData = new JSONArray();
                json.put("filters", jsonData);
            } else {
                jsonData = json.getJSONArray("filters");
            }
            jsonData.put(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Returns JSONObject.NULL if the input is null, the input itself if it is a
     * JSONObject, JSONArray, String or a wrapper type of a primitive, and a
     * JSON form for collections, arrays, maps and other java.* types.
     * Otherwise returns null.
     */
    private static Object wrapValue(Object o) {
        // JSONObject.NULL keeps the key with a JSON null, whereas a plain null would make put
        // remove it.
        if (o == null) {
            return JSONObject.NULL;
        }

        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }

        // NULL_VALUE passes through unchanged and prints as null when serialized.
        if (o.equals(NULL_VALUE) || o instanceof String) {
            return o;
        }

        try {
            if (o instanceof Collection) {
                // Collections and maps go to the org.json constructors. Arrays, including
                // primitive ones, are wrapped element by element through this method, so
                // int[]{1,2} becomes [1,2].
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                JSONArray arr = new JSONArray();
                int length = Array.getLength(o);
                for (int i = 0; i < length; ++i) {
                    arr.put(wrapValue(Array.get(o, i)));
                }
                return arr;
            } else if (o instanceof Map) {
                return new JSONObject((Map) o);
            } else if (o instanceof Boolean
                    || o instanceof Byte
                    || o instanceof Character
                    || o instanceof Double
                    || o instanceof Float
                    || o instanceof Integer
                    || o instanceof Long
                    || o instanceof Short
                    || o instanceof String) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}

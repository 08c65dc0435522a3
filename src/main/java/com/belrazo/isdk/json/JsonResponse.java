/*
 * Parses one response string into an org.json object and exposes its status and parts. The
 * constructors store the raw text and call parse, which reads the code and state keys.
 * mapResultType turns the code into a ResultType, which isSuccess, isPending and isCompleted test.
 * With empty input to the single-string constructor nothing is parsed, so json and resultType stay
 * null and every accessor returns its empty default.
 */
package com.belrazo.isdk.json;

import com.belrazo.isdk.common.LogFacade;
import com.belrazo.isdk.common.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    private JSONObject json;
    private ResultType resultType;
    public String rawResponse;
    public String responseCode;
    public String state;

    /**
     * Yields a SUCCESS response with no data.
     */
    public JsonResponse() {
        this("{\"code\": \"RESPONSE_SUCCESS\"}");
    }

    public JsonResponse(int code, String response) {
        if ("null\n".equals(response)) {
            LogFacade.error("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");
        }
        // An empty or "null\n" body is replaced by a bare code object chosen by the numeric
        // status: 10001 gives PENDING, 10000 gives SUCCESS and anything else gives ERROR. For
        // example, code 10000 with "" parses as RESPONSE_SUCCESS.
        if (StringUtil.isNullOrEmpty(response) || response.equals("null\n")) {
            if (code == 10001) {
                response = "{\"code\": \"RESPONSE_PENDING\"}";
            } else if (code == 10000) {
                response = "{\"code\": \"RESPONSE_SUCCESS\"}";
            } else {
                response = "{\"code\": \"RESPONSE_ERROR\"}";
            }
        }

        this.rawResponse = response;
        parse();
    }

    public JsonResponse(String response) {
        this.rawResponse = response;
        if (!StringUtil.isNullOrEmpty(this.rawResponse)) {
            parse();
        }
    }

    private void parse() {
        // Invalid JSON is only printed, and json stays null, so later accessors return their
        // defaults.
        try {
            json = new JSONObject(rawResponse);
            if (json.has("code")) {
                responseCode = json.optString("code", null);
                mapResultType();
            }
            if (json.has("state")) {
                state = json.optString("state", null);
                json.put("state", state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ResultType getResultType() {
        return resultType;
    }

    private void mapResultType() {
        // Only the listed codes are recognized, and any other code gives NONE. Without a
        // "code" key this is never called and resultType stays null.
        switch (responseCode) {
            case "RESPONSE_SUCCESS":
                resultType = ResultType.SUCCESS;
                break;
            case "RESPONSE_PENDING":
                resultType = ResultType.PENDING;
                break;
            case "RESPONSE_FAILED":
            case "RESPONSE_ERROR":
                resultType = ResultType.ERROR;
                break;
            default:
                resultType = ResultType.NONE;
        }
    }

    /**
     * PENDING, NONE and a null result type all count as not completed.
     */
    public boolean isCompleted() {
        return (resultType == ResultType.SUCCESS || resultType == ResultType.ERROR);
    }

    public boolean isSuccess() {
        return resultType == ResultType.SUCCESS;
    }

    public boolean isPending() {
        return resultType == ResultType.PENDING;
    }

    /**
     * True when the core gave up waiting for the server ("RESPONSE_TIMEOUT"); such a response
     * maps to ResultType NONE.
     */
    public boolean isTimeout() {
        return "RESPONSE_TIMEOUT".equals(responseCode);
    }

    @Override
    public String toString() {
        return rawResponse;
    }

    /**
     * Get the data from the JSON response object and wrap those data with JsonData.
     *
     * @return null both means that this is a response with no data or it's not a json object
     */
    public JsonData getData() {
        JsonData result = null;
        if (null != json) {
            JSONObject data = json.optJSONObject("data");
            if (null != data) {
                result = new JsonData(data);
            }
        }
        return result;
    }

    /**
     * Reads from the top-level object, not from data. A missing or empty array gives null rather
     * than an empty array.
     */
    public String[] getStringArray(String key) {
        String[] strings = null;
        JSONArray values = null != json ? json.optJSONArray(key) : null;
        if (values != null && values.length() > 0) {
            strings = new String[values.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = values.optString(i, null);
            }
        }
        return strings;
    }

    /**
     * Returns 0 when there is no error object or it lacks detail_code.
     */
    public int getErrorCode() {
        int errorCode = 0;
        if (null != json) {
            JSONObject jsonObject = json.optJSONObject("error");
            if (null != jsonObject) {
                errorCode = jsonObject.optInt("detail_code", 0);
            }
        }
        return errorCode;
    }

    /**
     * A missing error object gives null, but an error object without description gives an empty
     * string from optString.
     */
    public String getErrorDescription() {
        String description = null;
        if (null != json) {
            JSONObject jsonObject = json.optJSONObject("error");
            if (null != jsonObject) {
                description = jsonObject.optString("description");
            }
        }
        return description;
    }

    public enum ResultType{
        SUCCESS, ERROR, PENDING, NONE
    }
}

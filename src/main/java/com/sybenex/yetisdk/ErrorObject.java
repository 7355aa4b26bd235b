/*
 * A JSONObject whose put overloads log a JSONException and return null instead of throwing, used
 * for both the data and the error side of an ApiResult. create builds an error payload with
 * domain, error, message and extras keys. Parsing a string still throws, which
 * ApiResultFactory.fromJson catches.
 */
package com.sybenex.yetisdk;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorObject
        extends JSONObject {
    private static final String logTag = "g";
    public static final String arrayKey = "_KEY_ARRAY_" + logTag;

    public ErrorObject() {
    }

    public ErrorObject(String json)
            throws JSONException {
        super(json);
    }

    public static ErrorObject create(int domain, int error, String message) {
        // No extras is passed, so the result has no extras key.
        return ErrorObject.create(domain, error, message, null);
    }

    public static ErrorObject create(int domain, int error, String message, JSONObject extras) {
        ErrorObject errorObject = new ErrorObject();
        errorObject.put("domain", domain);
        errorObject.put("error", error);
        errorObject.put("message", message);
        // The cast selects the Object overload; a null extras leaves the key out, since
        // JSONObject.put with a null value removes the key.
        errorObject.put("extras", (Object) extras);
        return errorObject;
    }

    /**
     * Each overload returns this on success, as JSONObject does, but returns null after logging
     * when the key is null or a number is not finite.
     */
    @Override
    public JSONObject put(String key, double value) {
        try {
            return super.put(key, value);
        } catch (JSONException e) {
            YetiLog.errorWithError(logTag, "JSONException : ", e);
            return null;
        }
    }

    @Override
    public JSONObject put(String key, int value) {
        try {
            return super.put(key, value);
        } catch (JSONException e) {
            YetiLog.errorWithError(logTag, "JSONException : ", e);
            return null;
        }
    }

    @Override
    public JSONObject put(String key, long value) {
        try {
            return super.put(key, value);
        } catch (JSONException e) {
            YetiLog.errorWithError(logTag, "JSONException : ", e);
            return null;
        }
    }

    @Override
    public JSONObject put(String key, Object value) {
        try {
            return super.put(key, value);
        } catch (JSONException e) {
            YetiLog.errorWithError(logTag, "JSONException : ", e);
            return null;
        }
    }

    @Override
    public JSONObject put(String key, boolean value) {
        try {
            return super.put(key, value);
        } catch (JSONException e) {
            YetiLog.errorWithError(logTag, "JSONException : ", e);
            return null;
        }
    }
}

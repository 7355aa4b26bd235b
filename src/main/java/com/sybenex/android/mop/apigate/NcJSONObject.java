/*
 * Builds the JSON objects the SDK passes to its callbacks without any checked exceptions. Every
 * put overload goes through put(String, Object), which logs a JSONException and still returns
 * this, so calls can chain. The copy constructor and toNcJsonObject reparse the source object's
 * text, so the result is a separate object and a null source becomes an empty one. The buildError
 * overloads all end in the four-argument one. buildNpError instead starts from a copy of the
 * server's error and only adds the domain.
 */
package com.sybenex.android.mop.apigate;

import com.sybenex.android.mop.NcError;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose put overloads log a JSONException instead of throwing, and the builder of the
 * SDK's error objects {"domain", "error", "message"[, "extras"]}.
 */
public class NcJSONObject extends JSONObject {
    private static final String TAG = NcJSONObject.class.getSimpleName();

    /**
     * Key under which an array response is wrapped.
     */
    public static final String KEY_ARRAY = "_KEY_ARRAY_";

    public NcJSONObject() {
    }

    public NcJSONObject(String json) throws JSONException {
        super(json);
    }

    public NcJSONObject(JSONObject json) throws JSONException {
        // Copies by reparsing json.toString(), so later changes to json do not reach this object;
        // a null json parses as "{}".
        super(json == null ? "{}" : json.toString());
    }

    public NcJSONObject(Map<String, Object> map) {
        super(map);
    }

    /**
     * A null or unreadable object gives an empty one.
     */
    public static NcJSONObject toNcJsonObject(JSONObject json) {
        try {
            return new NcJSONObject(json);
        } catch (JSONException e) {
            LogUtils.e(TAG, "toNcJsonObject JSONException", e);
            return new NcJSONObject();
        }
    }

    public static NcJSONObject buildError(int domain, NcError.Error error) {
        return buildError(domain, error, null);
    }

    /**
     * An empty message is replaced by the error's name.
     */
    public static NcJSONObject buildError(int domain, NcError.Error error, String message) {
        // A null message also falls back to error.name(), and extras is always null on this path.
        return buildError(domain, error.getErrorCode(), message == null || message.isEmpty() ? error.name() : message, null);
    }

    public static NcJSONObject buildError(int domain, int error, String message, JSONObject extras) {
        NcJSONObject errorObject = new NcJSONObject();
        errorObject.put("domain", domain);
        errorObject.put("error", error);
        errorObject.put("message", message);
        // The cast selects put(String, Object). Under org.json, a null value removes the key, so a
        // null extras leaves "extras" out instead of storing null.
        errorObject.put("extras", (Object) extras);
        return errorObject;
    }

    public static NcJSONObject buildNpError(int domain, HttpResponse response) {
        // Whatever getError returns goes to the server-error overload, so a null error yields just
        // {"domain": domain}.
        return buildNpError(domain, response.getError());
    }

    /**
     * The server's error object (error, message and whatever else it carries) with the domain
     * added.
     */
    public static NcJSONObject buildNpError(int domain, NcJSONObject serverError) {
        // Works on a copy, so the caller's server object is never changed; a server "domain" key
        // is overwritten by the argument.
        NcJSONObject errorObject = toNcJsonObject(serverError);
        errorObject.put("domain", domain);
        return errorObject;
    }

    @Override
    public NcJSONObject put(String key, boolean value) {
        // Each primitive overload boxes its value and reuses put(String, Object), so all of them
        // share its logging instead of throwing.
        return put(key, (Object) value);
    }

    @Override
    public NcJSONObject put(String key, double value) {
        return put(key, (Object) value);
    }

    @Override
    public NcJSONObject put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public NcJSONObject put(String key, long value) {
        return put(key, (Object) value);
    }

    @Override
    public NcJSONObject put(String key, Object value) {
        try {
            // If the parent throws (for example on a non-finite number), the key keeps its earlier
            // value and the failure is only logged, so callers cannot tell that the put failed.
            super.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }
        return this;
    }
}

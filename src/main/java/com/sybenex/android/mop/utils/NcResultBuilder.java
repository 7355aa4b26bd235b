/*
 * Makes NcResults in two shapes. A success carries data and a null error, and an error carries
 * null data and an error object built by NcJSONObject. The error overloads differ only in where
 * the error comes from: an NcError.Error, a raw code with a message and optional extras, a failed
 * HttpResponse, or an earlier failed NcResult that is raised again under the caller's domain. The
 * buildSuccess variants never leave data null.
 */
package com.sybenex.android.mop.utils;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

/**
 * Builds the NcResult that a callback receives: data on success, an error object
 * {"domain", "error", "message"[, "extras"]} on failure.
 */
public class NcResultBuilder {

    public static NcResult build(NcJSONObject data, NcJSONObject error) {
        // Both sides pass through as given, so, unlike the other builders, this one can make a
        // result with both sides set or neither.
        return new NcResult(data, error);
    }

    public static NcResult buildSuccess() {
        // Data is an empty object rather than null, so a success made here always has data to
        // read.
        return new NcResult(new NcJSONObject(), null);
    }

    /**
     * A null data gives an empty object.
     */
    public static NcResult buildSuccess(JSONObject data) {
        return new NcResult(data == null ? new NcJSONObject() : NcJSONObject.toNcJsonObject(data), null);
    }

    /**
     * The response JSON as text (a gateway reply); text that is not a JSON object gives an empty
     * object.
     */
    public static NcResult buildSuccess(String data) {
        try {
            // A null string reaches the JSONObject overload as null and comes back as an empty
            // object, the same as text that fails to parse.
            return buildSuccess(data == null ? null : new JSONObject(data));
        } catch (org.json.JSONException e) {
            return buildSuccess();
        }
    }

    public static NcResult buildError(NcJSONObject error) {
        return new NcResult(null, error);
    }

    public static NcResult buildError(int domain, NcError.Error error) {
        return buildError(NcJSONObject.buildError(domain, error));
    }

    public static NcResult buildError(int domain, NcError.Error error, String message) {
        return buildError(NcJSONObject.buildError(domain, error, message));
    }

    /**
     * The error of a failed request, under the caller's domain.
     */
    public static NcResult buildError(int domain, HttpResponse response) {
        return buildError(NcJSONObject.buildNpError(domain, response));
    }

    public static NcResult buildError(int domain, NcResult result) {
        // Only the error object of the earlier result is used and its data is dropped; result must
        // not be null.
        return buildError(NcJSONObject.buildNpError(domain, result.getError()));
    }

    public static NcResult buildError(int domain, int error, String message) {
        return buildError(domain, error, message, null);
    }

    public static NcResult buildError(int domain, int error, String message, JSONObject extras) {
        return buildError(NcJSONObject.buildError(domain, error, message, extras));
    }
}

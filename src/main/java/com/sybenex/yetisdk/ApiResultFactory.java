/*
 * Builds ApiResult values: an error result from domain, code and message, or a success result
 * whose data is parsed from JSON text.
 */
package com.sybenex.yetisdk;

import org.json.JSONException;

class ApiResultFactory {
    private static final String logTag = "i";

    public static ApiResult error(int domain, int errorCode, String msg) {
        return new ApiResult(null, ErrorObject.create(domain, errorCode, msg));
    }

    public static ApiResult fromJson(String json) {
        try {
            return new ApiResult(new ErrorObject(json), null);
        } catch (JSONException e) {
            YetiLog.errorWithError(logTag, "JSONException : ", e);
            // Invalid JSON yields null, not an error result.
            return null;
        }
    }
}

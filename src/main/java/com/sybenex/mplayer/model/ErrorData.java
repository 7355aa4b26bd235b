/*
 * Holds an error code, message text and optional exception. An instance can be built directly,
 * converted from the SDK's ErrorData2, read from JSON using the "error" and "text" keys, or made
 * for a JSON parsing failure.
 */
package com.sybenex.mplayer.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sybenex.yetisdk.ErrorData2;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorData {

    @SerializedName("error")
    private int code;
    @SerializedName("text")
    private String message;
    @SerializedName("exception")
    private Exception exception;

    public ErrorData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorData(int code, String message, Exception e) {
        this.code = code;
        this.message = message;
        this.exception = e;
    }

    public static ErrorData get(ErrorData2 data) {
        return new ErrorData(data.getCode(), data.getText(), data.getException());
    }

    /**
     * Turns the object back into text and parses it with Gson. With no no-argument constructor,
     * any missing key leaves code at 0 or message null.
     */
    public static ErrorData get(JSONObject jsonError) {
        return new Gson().fromJson(jsonError.toString(), ErrorData.class);
    }

    /**
     * Uses the fixed code 1006 with the message "Json Exception" and keeps the original exception
     * as the cause.
     */
    public static ErrorData makeJsonError(JSONException e) {
        return new ErrorData(1006, "Json Exception", e);
    }

    public int getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorData{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", exception=" + exception +
                '}';
    }
}

/*
 * Carries an error code, an optional text and an optional exception. It is built either by its
 * constructors or from JSON, where the keys "error" and "text" fill the code and the text.
 */
package com.sybenex.yetisdk;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ErrorData2 {
    @SerializedName("error")
    private int code;

    @SerializedName("text")
    private String text;

    @SerializedName("exception")
    private Exception exception;

    public ErrorData2(int code) {
        this.code = code;
    }

    public ErrorData2(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public ErrorData2(int code, String text, Exception exception) {
        this.code = code;
        this.text = text;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "ErrorData{" +
                "code=" + code +
                ", message='" + text + '\'' +
                ", exception=" + exception +
                '}';
    }

    /**
     * Turns the JSONObject into text and lets Gson fill the fields by their SerializedName keys.
     * An absent "error" key leaves code at 0, and an absent "text" leaves text null.
     */
    public static ErrorData2 fromJson2(JSONObject json) {
        return new Gson().fromJson(json.toString(), ErrorData2.class);
    }
}

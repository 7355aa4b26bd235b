/*
 * Describes an error by code, message and optional exception, mapped by Gson to the keys "error",
 * "text" and "exception". get parses an org.json object by turning it into a string and handing it
 * to Gson. makeJsonError wraps a JSONException under the fixed code 1006.
 */
package com.sybenex.android.mop.cligate.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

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

	public ErrorData(int code, String message, Exception exception) {
		this.code = code;
		this.message = message;
		this.exception = exception;
	}

	public static ErrorData get(JSONObject jsonObject) {
		Gson gson = new Gson();
		// jsonObject must be non-null, because toString is called on it before Gson runs.
		return gson.fromJson(jsonObject.toString(), ErrorData.class);
	}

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

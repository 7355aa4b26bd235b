package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

/**
 * Holds a result as a data object and an error object. Success is defined only by the error being
 * null; data may be present or absent in either case.
 */
public class NcResult {
	private static final String TAG = "NcResult";

	private NcJSONObject mData;
	private NcJSONObject mError;

	public NcResult(NcJSONObject data, NcJSONObject error) {
		mData = data;
		mError = error;
	}

	private NcJSONObject getJson() {
		NcJSONObject json = new NcJSONObject();
		// The "data" key is left out entirely when there is no data, rather than written as null.
		if (mData != null) {
			json.put("data", mData);
		}

		boolean result = true;
		if (mError != null) {
			json.put("error", mError);
			// "result" is false whenever an error is set, even if data is also present, so both
			// keys can appear together.
			result = false;
		}
		json.put("result", result);

		return json;
	}

	/**
	 * @return data JSON object
	 */
	public NcJSONObject getData() {
		return mData;
	}

	/**
	 * @return error JSON object
	 */
	public NcJSONObject getError() {
		return mError;
	}

	/**
	 * @return Error 있을 경우 true
	 */
	public boolean hasError() {
		return (mError != null);
	}

	/**
	 * @return 성공일 경우 true
	 */
	public boolean isSucceed() {
		return (mError == null);
	}

	public void setData(NcJSONObject data) {
		mData = data;
	}

	public void setError(NcJSONObject error) {
		mError = error;
	}

	/**
	 * @return JSON string
	 */
	public String toJsonString() {
		return getJson().toString();
	}

	/**
	 * JSON 문자열에 key/value를 추가하여 리턴합니다.
	 *
	 * @param key 추가할 key
	 * @param value 추가할 value
	 * @return JSON string
	 */
	public String toJsonStringAdditional(String key, Object value) {
		NcJSONObject json = getJson();
		// The extra key is added after data, error and result are built. Passing one of those
		// names collides with the built field.
		json.put(key, value);
		return json.toString();
	}
}

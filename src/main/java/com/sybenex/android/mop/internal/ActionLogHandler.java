/*
 * Tracks one logged action. sendStartLog stamps the start time, and the NcResult and NcJSONObject
 * end overloads reduce their input to a result code and error text before delegating to the
 * two-argument overload. Each public method returns at once when action logging is disabled, and
 * exceptions inside the logging steps are caught and dropped.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class ActionLogHandler {

	public static final int LOG_TYPE_POINT = 1;
	public static final int LOG_TYPE_SECTION = LOG_TYPE_POINT + 1;

	public static final int LOG_RESULT_ERROR = 0;
	public static final int LOG_RESULT_SUCCESS = LOG_RESULT_ERROR + 1;

	private String mAction;
	private int mLogType;
	/**
	 * Boxed so that null marks that sendStartLog has not run yet.
	 */
	private Long mCreatedAt;

	public ActionLogHandler(int logType, String action) {
		mLogType = logType;
		mAction = action;
	}

	public void sendEndLog(int result, String error) {
		if (NcEnvironment.get().getEnableActionLog()) {
			if (mCreatedAt == null) {
			}
		}
	}

	public void sendEndLog(NcResult ncResult) {
		if (NcEnvironment.get().getEnableActionLog() == false) {
			return;
		}
		try {
			int result = LOG_RESULT_SUCCESS;
			String error = null;
			// An error on the result picks LOG_RESULT_ERROR (0) with its text; otherwise
			// LOG_RESULT_SUCCESS (1) with a null error.
			if (ncResult.hasError()) {
				result = LOG_RESULT_ERROR;
				error = ncResult.getError().toString();
			}
			sendEndLog(result, error);
		} catch (Exception e) {
		}
	}

	public void sendEndLog(NcJSONObject errorObject) {
		if (NcEnvironment.get().getEnableActionLog() == false) {
			return;
		}
		try {
			int result = LOG_RESULT_SUCCESS;
			String error = null;
			// A non-null object means the request failed
			if (errorObject != null) {
				result = LOG_RESULT_ERROR;
				error = errorObject.toString();
			}
			sendEndLog(result, error);
		} catch (Exception e) {
		}
	}

	public void sendStartLog() {
		if (NcEnvironment.get().getEnableActionLog() == false) {
			return;
		}
		try {
			mCreatedAt = System.currentTimeMillis();
		} catch (Exception e) {
		}
	}
}

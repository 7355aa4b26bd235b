/*
 * Writes SDK messages to the Android log at four levels and passes each one to a single static
 * LogListener when one is set. Every method first checks Environment2.accessor.getEnabled(); when
 * it is false, nothing is logged or passed on. The platform tag is the caller's tag prefixed with
 * "[YETI][SDK]:", so tag "Net" logs as "[YETI][SDK]:Net", while the listener gets the bare tag.
 */
package com.sybenex.yetisdk;

import android.util.Log;

public class YetiLog {
	public interface LogListener {
		void onWarn(String tag, String log);
		void onInfo(String tag, String log);
		void onDebug(String tag, String log);
		void onError(String tag, String log);
	}

	private static LogListener listener;
	private static final String TAG = "y";
	private YetiLog() {}

	public static void debug(String tag, String log) {
		if (Environment2.accessor.getEnabled()) {
			// A null message is sent on as "", so both the platform log and the listener always
			// receive a non-null text.
			if (log == null) {
				log = "";
			}
			Log.d("[YETI][SDK]:"+tag, log);
			if (listener != null) {
				listener.onDebug(tag, log);
			}
		}
	}

	/**
	 * When the format string does not fit its arguments, String.format throws. The catch reports
	 * that through errorWithError under the tag "y" and does not pass it to the caller. The
	 * listener gets the text formatted a second time from the same arguments.
	 */
	public static void errorFormat(String tag, String format, Object... args) {
		if (Environment2.accessor.getEnabled()) {
			try {
				Log.e("[YETI][SDK]:"+tag,String.format(format,args));
				if (listener != null) {
					listener.onError(tag, String.format(format,args));
				}
			} catch (Exception e) {
				errorWithError(TAG, "Exception : ", e);
			}
		}
	}

	public static void debugFormat(String tag, String format, Object... args) {
		if (Environment2.accessor.getEnabled()) {
			try {
				Log.d("[YETI][SDK]:"+tag,String.format(format, args));
				if (listener != null) {
					listener.onDebug(tag, String.format(format,args));
				}
			} catch (Exception e) {
				errorWithError(TAG, "Exception : ", e);
			}
		}
	}

	public static void error(String tag, String log) {
		if (Environment2.accessor.getEnabled()) {
			if (log == null) {
				log = "";
			}

			Log.e("[YETI][SDK]:"+tag, log);
			if (listener != null) {
				listener.onError(tag, log);
			}
		}
	}

	public static void errorWithError(String tag, String log, Throwable throwable) {
		if (Environment2.accessor.getEnabled()) {
			if (log == null) {
				log = "";
			}

			Log.e("[YETI][SDK]:"+tag, log ,throwable);
			if (listener != null) {
				// The listener gets the message and the throwable's message joined with no
				// separator: "Exception : " and "boom" give "Exception : boom".
				listener.onError(tag, log+throwable.getMessage());
			}
		}
	}

	public static void info(String tag, String log) {
		if (Environment2.accessor.getEnabled()) {
			if (log == null) {
				log = "";
			}

			Log.i("[YETI][SDK]:"+tag, log);
			if (listener != null) {
				listener.onInfo(tag, log);
			}
		}
	}

	public static void infoWithError(String tag, String log, Throwable throwable) {
		if (Environment2.accessor.getEnabled()) {
			if (log == null) {
				log = "";
			}

			Log.i("[YETI][SDK]:"+tag, log, throwable);
			if (listener != null) {
				listener.onInfo(tag, log+throwable.getMessage());
			}
		}
	}

	public static void warn(String tag, String log) {
		if (Environment2.accessor.getEnabled()) {
			if (log == null) {
				log = "";
			}

			Log.w("[YETI][SDK]:"+tag, log);
			if (listener != null) {
				listener.onWarn(tag, log);
			}
		}
	}
}

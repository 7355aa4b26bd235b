/*
 * Static logging facade over android.util.Log that prefixes each tag with "[YETI][APP]:" and also
 * passes most messages to one optional static listener, which receives the raw tag. The d, i, v,
 * w, e and n methods, along with println and getStackTraceString, first check
 * NcEnvironment.get().getCurrentEnableLog() and do nothing when it is false. The four force
 * overloads skip that check and always write at warning priority. Plain overloads turn a null
 * message into "", Throwable overloads hand the listener the message joined to tr.getMessage(),
 * and format overloads send a formatting failure to e().
 */
package com.sybenex.mplayer.common.utils;

import android.util.Log;

import com.sybenex.android.mop.NcEnvironment;

public class LogUtils {
    /**
     * Added only to the logcat tag, so a call with tag "Player" appears in logcat as
     * "[YETI][APP]:Player" while the listener receives plain "Player".
     */
    private static final String PREFIX = "[YETI][APP]:";
    /**
     * Tag this class uses to report its own formatting failures through e().
     */
    private static final String TAG = "LogUtils";

    private LogUtils() {

    }

    /**
     * Checks the enable flag, writes to logcat, then calls the listener, so a listener sees only
     * what logcat saw.
     */
    public static void d(String tag, String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.d(PREFIX + tag, msg);

            if (logListener != null) {
                logListener.onDebug(tag, msg);
            }
        }
    }

    /**
     * The listener text is msg immediately followed by tr.getMessage(), with no separator: "load
     * failed: " and "timeout" become "load failed: timeout". When a listener is set, tr must be
     * non-null.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.d(PREFIX + tag, msg, tr);

            if (logListener != null) {
                logListener.onDebug(tag, msg + tr.getMessage());
            }
        }
    }

    /**
     * String.format runs once for logcat and again for the listener. A mismatch such as "%d" with
     * "x" throws before the first Log call, so nothing is logged at debug level and the error path
     * runs instead.
     */
    public static void d(String tag, String format, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.d(PREFIX + tag, String.format(format, args));

                if (logListener != null) {
                    logListener.onDebug(tag, String.format(format, args));
                }
            } catch (Exception e) {
                // Because e is a Throwable, this call resolves to the three-argument Throwable
                // overload, not the varargs one, so it cannot recurse into formatting. It is
                // itself gated by the enable flag.
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * Same steps as d(tag, msg), but at error priority with onError.
     */
    public static void e(String tag, String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.e(PREFIX + tag, msg);

            if (logListener != null) {
                logListener.onError(tag, msg);
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.e(PREFIX + tag, msg, tr);

            if (logListener != null) {
                logListener.onError(tag, msg + tr.getMessage());
            }
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.e(PREFIX + tag, String.format(format, args));

                if (logListener != null) {
                    logListener.onError(tag, String.format(format, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * Writes even while logging is disabled, which suits messages that must appear in every build.
     */
    public static void force(String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        Log.w(PREFIX + tag, msg);

        if (logListener != null) {
            logListener.onForce(tag, msg);
        }
    }

    public static void force(String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "";
        }
        Log.w(PREFIX + tag, msg, tr);

        if (logListener != null) {
            logListener.onForce(tag, msg + tr.getMessage());
        }
    }

    public static void force(String tag, String format, Object... args) {
        // A format that does not match args is caught for the listener too. The fallback error
        // log is written only while logging is enabled.
        try {
            Log.w(PREFIX + tag, String.format(format, args));

            if (logListener != null) {
                logListener.onForce(tag, String.format(format, args));
            }
        } catch (Exception e) {
            e(TAG, "Exception : ", e);
        }
    }

    /**
     * Log.w receives the whole throwable, so logcat shows the stack trace, while the listener gets
     * only tr.getMessage(), which can be null.
     */
    public static void force(String tag, Throwable tr) {
        Log.w(PREFIX + tag, tr);

        if (logListener != null) {
            logListener.onForce(tag, tr.getMessage());
        }
    }

    /**
     * Returns "" while logging is disabled, so callers can concatenate the result without checking
     * the flag.
     */
    public static String getStackTraceString(Throwable tr) {
        String retVal = "";
        if (NcEnvironment.get().getCurrentEnableLog()) {
            retVal = Log.getStackTraceString(tr);
        }

        return retVal;
    }

    /**
     * Frame 0 is getTag itself, frame 1 is n(String), and frame 2 is whoever called n(String). The
     * condition therefore only requires more than two frames. The simple class name is cut after
     * the last dot, so "com.x.Foo" yields "Foo". A name without a dot gives lastIndexOf -1, so the
     * whole name is kept.
     */
    private static String getTag() {
        String tag = "";
        try {
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            if (1 < stackTraceElements.length && 2 < stackTraceElements.length) {
                StackTraceElement ste = stackTraceElements[2];
                tag = ste.getClassName().substring(ste.getClassName().lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            Log.w(TAG, "[NcLog][" + e + "]", e);
        }

        return tag;
    }

    /**
     * Info-level counterpart of d(tag, msg), reported through onInfo.
     */
    public static void i(String tag, String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.i(PREFIX + tag, msg);

            if (logListener != null) {
                logListener.onInfo(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.i(PREFIX + tag, msg, tr);

            if (logListener != null) {
                logListener.onInfo(tag, msg + tr.getMessage());
            }
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.i(PREFIX + tag, String.format(format, args));

                if (logListener != null) {
                    logListener.onInfo(tag, String.format(format, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    // Logs long messages in chunks of 3000 characters.
    public static void m(String tag, String msg) {
        // Unlike the other methods here, this one has no enable check, no prefix and no listener,
        // and a null msg throws. For 6500 characters the loop runs i = 0..2 and logs [0,3000),
        // [3000,6000) and [6000,6500). An empty msg logs one empty entry.
        int maxLogSize = 3000;
        for (int i = 0; i <= msg.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > msg.length() ? msg.length() : end;
            Log.d(tag, msg.substring(start, end));
        }
    }

    /**
     * Both getTag calls happen one frame below this method, so each resolves to the class that
     * called n(msg).
     */
    public static void n(String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            n(getTag(), msg);

            if (logListener != null) {
                logListener.onNotice(getTag(), msg);
            }
        }
    }

    /**
     * Writes at error priority so notices stand out in logcat, but reports through onNotice rather
     * than onError.
     */
    public static void n(String tag, String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.e(PREFIX + tag, msg);

            if (logListener != null) {
                logListener.onNotice(tag, msg);
            }
        }
    }

    public static void n(String tag, String msg, Throwable tr) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.e(PREFIX + tag, msg, tr);

            if (logListener != null) {
                logListener.onNotice(tag, msg + tr.getMessage());
            }
        }
    }

    public static void n(String tag, String format, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.e(PREFIX + tag, String.format(format, args));

                if (logListener != null) {
                    logListener.onNotice(tag, String.format(format, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * The caller picks the priority, for example Log.INFO. The listener is not called.
     */
    public static void println(int priority, String tag, String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.println(priority, PREFIX + tag, msg);
        }
    }

    /**
     * Holds one listener at a time: setLogListener replaces the previous one, and null stops
     * forwarding.
     */
    private static LogListener logListener;

    public static void setLogListener(LogListener logListener) {
        LogUtils.logListener = logListener;
    }

    /**
     * One callback per level. force methods report through onForce and n methods through onNotice,
     * whatever priority they write to logcat with.
     */
    public interface LogListener {
        void onVerbose(String tag, String msg);

        void onDebug(String tag, String msg);

        void onInfo(String tag, String msg);

        void onWarning(String tag, String msg);

        void onError(String tag, String msg);

        void onNotice(String tag, String msg);

        void onForce(String tag, String msg);

        void onException(String tag, String msg);
    }

    /**
     * Verbose-level counterpart of d(tag, msg), reported through onVerbose.
     */
    public static void v(String tag, String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.v(PREFIX + tag, msg);

            if (logListener != null) {
                logListener.onVerbose(tag, msg);
            }
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.v(PREFIX + tag, msg, tr);

            if (logListener != null) {
                logListener.onVerbose(tag, msg + tr.getMessage());
            }
        }
    }

    public static void v(String tag, String format, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.v(PREFIX + tag, String.format(format, args));

                if (logListener != null) {
                    logListener.onVerbose(tag, String.format(format, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * Warning-level counterpart of d(tag, msg), reported through onWarning.
     */
    public static void w(String tag, String msg) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.w(PREFIX + tag, msg);

            if (logListener != null) {
                logListener.onWarning(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            if (msg == null) {
                msg = "";
            }

            Log.w(PREFIX + tag, msg, tr);

            if (logListener != null) {
                logListener.onWarning(tag, msg + tr.getMessage());
            }
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            try {
                Log.w(PREFIX + tag, String.format(format, args));

                if (logListener != null) {
                    logListener.onWarning(tag, String.format(format, args));
                }
            } catch (Exception e) {
                e(TAG, "Exception : ", e);
            }
        }
    }

    /**
     * Unlike force(tag, tr), this overload is gated by the enable flag.
     */
    public static void w(String tag, Throwable tr) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            Log.w(PREFIX + tag, tr);

            if (logListener != null) {
                logListener.onWarning(tag, tr.getMessage());
            }
        }
    }
}

/*
 * Holds process-wide CliGate connection settings: the base URL, the connect and read timeouts, and
 * a ping interval. get() returns one lazily created instance. Setters check their input before
 * replacing the current value, so rejected input leaves the previous value in place. The timeouts
 * start at their defaults, and the ping interval has no setter.
 */
package com.sybenex.android.mop.cligate.common;

import android.text.TextUtils;

import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.mplayer.common.utils.LogUtils;

public class Environment {

    private static final String TAG = Environment.class.getSimpleName();

    /**
     * Created on first use by get() and null until then.
     */
    private static Environment mInstance = null;

    public static final int DEFAULT_TIME_INTERVAL_PING = 25000;
    public static final int DEFAULT_CLI_GATE_TIMEOUT = 30000;
    public static final int DEFAULT_CLI_GATE_READ_TIMEOUT = 60000;

    public static final int DEFAULT_MIN_TIME = 1000;

    private String mCliGateUrl;

    private int mTimeIntervalCliGatePing = DEFAULT_TIME_INTERVAL_PING;
    private int mCliGateTimeout = DEFAULT_CLI_GATE_TIMEOUT;
    private int mCliGateReadTimeout = DEFAULT_CLI_GATE_READ_TIMEOUT;

    static public Environment get() {

        // Checked once without the lock and again inside it, so concurrent first calls create only
        // one instance; the lock object is NcEnvironment.class, not this class.
        if (mInstance == null) {
            synchronized (NcEnvironment.class) {
                if (mInstance == null) {
                    mInstance = new Environment();
                }
            }
        }
        return mInstance;
    }

    private Environment() {

    }

    public String getCliGateUrl() {
        return mCliGateUrl;
    }

    public void setCliGateUrl(String cliGateUrl) {
        LogUtils.d(TAG, "setCliGateUrl[cliGateUrl=%s]", cliGateUrl);

        // Null or empty input is ignored, and the previous URL, initially null, is kept.
        if (TextUtils.isEmpty(cliGateUrl))
            return;

        try {
            mCliGateUrl = cliGateUrl;
            // Only one trailing slash is removed: "abc/" becomes "abc", but "abc//" becomes
            // "abc/".
            if (cliGateUrl.endsWith("/"))
                mCliGateUrl = cliGateUrl.substring(0, cliGateUrl.length() - 1);
        } catch (Exception e) {
            LogUtils.e(TAG, "setCliGateUrl Exception : ", e);
        }
    }

    /**
     * get cliGate Timeout value
     *
     * @return minimum timeout value is {@link Environment#DEFAULT_MIN_TIME}
     */
    public int getCliGateTimeout() {
        return mCliGateTimeout;
    }

    /**
     * if cliGateTimeout is less than {@link Environment#DEFAULT_MIN_TIME}, It is ignored.
     */
    public void setCliGateTimeout(int cliGateTimeout) {

        LogUtils.d(TAG, "setCliGateTimeout[cliGateTimeout=%d]", cliGateTimeout);

        // The limit is inclusive: 999 is dropped and the old value is kept, while 1000 is
        // accepted.
        if (cliGateTimeout < DEFAULT_MIN_TIME)
            return;

        mCliGateTimeout = cliGateTimeout;
    }

    /**
     * get cliGate Read Timeout value
     *
     * @return minimum timeout value is {@link Environment#DEFAULT_MIN_TIME}
     */
    public int getCliGateReadTimeout() {
        return mCliGateReadTimeout;
    }

    /**
     * if cliGateReadTimeout is less than {@link Environment#DEFAULT_MIN_TIME}, It is ignored.
     */
    public void setCliGateReadTimeout(int cliGateReadTimeout) {
        LogUtils.d(TAG, "setCliGateReadTimeout[setCliGateReadTimeout=%d]", cliGateReadTimeout);
        // Same inclusive limit as the connect timeout, applied to the read timeout, whose default
        // is 60000.
        if (cliGateReadTimeout < DEFAULT_MIN_TIME)
            return;

        mCliGateReadTimeout = cliGateReadTimeout;
    }

    public int getTimeIntervalCliGatePing() {
        LogUtils.d(TAG, "getTimeIntervalCliGatePing call %d", mTimeIntervalCliGatePing);
        // Always the 25000 default, since no code in this class assigns the field after it is
        // initialised.
        return mTimeIntervalCliGatePing;
    }

}

/*
 * Measures how long an HTTP request to a given URL takes, serving as a BasePing latency probe.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.mplayer.common.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Required Permission
 * <uses-permission android:name="android.permission.INTERNET" />
 */
class HttpPing extends BasePing {

    private final String TAG = getClass().getName();

    HttpPing(float defaultLatency, OnCompleteListener listener) {
        mDefaultLatency = defaultLatency;
        mListener = listener;
    }

    @Override
    protected float getLatency(String ip) {
        // -1 marks a failed probe and is returned on any exception or non-200 status.
        float millis = -1;
        HttpURLConnection conn = null;
        try {
            // Despite the parameter name, the string is parsed as a full URL, so it needs a
            // scheme.
            URL url = new URL(ip);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(getDefaultTimeout());
            conn.setReadTimeout(getDefaultTimeout());

            // openConnection does not connect, so the timed span covers connecting, sending and
            // receiving the response headers inside getResponseCode.
            long start = System.currentTimeMillis();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                long respMillis = System.currentTimeMillis() - start;
                millis = respMillis;
            } else {
                LogUtils.w(TAG, "Http BasePing not Http_OK : %s", responseCode);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "Http BasePing Exception : %s", e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return millis;
    }
}

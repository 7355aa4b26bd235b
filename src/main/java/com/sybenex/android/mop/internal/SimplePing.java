/*
 * Measures round-trip latency to a host by running the system ping command once and parsing the
 * time= value from its output. getLatency overrides the BasePing hook and always returns a float:
 * the parsed time when the command exits with status 0 and a time line is found, otherwise the
 * default latency given to the constructor. The constructor stores that default and the completion
 * listener in BasePing's fields.
 */
package com.sybenex.android.mop.internal;

import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SimplePing extends BasePing {

    private final String TAG = getClass().getName();
    /**
     * Sends a single echo request; the first %s is the wait limit and the second is the host.
     */
    private final String CMD_PING = "ping -c 1 -W %s %s";
    SimplePing(float defaultLatency, OnCompleteListener listener) {
        mDefaultLatency = defaultLatency;
        mListener = listener;
    }

    @Override
    protected float getLatency(String url) {
        float result = mDefaultLatency;

        BufferedReader br = null;

        try {
            // The base class's default timeout divided by 1000 fills ping's -W value.
            final String cmd = String.format(CMD_PING, getDefaultTimeout() / 1000, url);
            Process proc = Runtime.getRuntime().exec(cmd);
            proc.waitFor();
            int status = proc.exitValue();

            LogUtils.d(TAG, "process exit : %s", status);

            if(status == 0) {
                br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = null;
                do {
                    line = br.readLine();
                    if(line == null) {
                        break;
                    } else if (line.contains("time=")) {
                        break;
                    }
                } while(true);

                if(!TextUtils.isEmpty(line)) {
                    LogUtils.d(TAG, "time line : %s", line);
                    // For a line like 'icmp_seq=1 ttl=57 time=12.3 ms' this leaves '12.3 ms', the
                    // pattern below captures '12.3', and the result is 12.3f. An empty capture
                    // makes parseFloat throw, and the catch then leaves the default in place.
                    line = line.substring(line.indexOf("time=") + "time=".length());

                    Matcher m = Pattern.compile("^(\\d*\\.?\\d*)").matcher(line);
                    if(m.find()){
                        result = Float.parseFloat(m.group(1));
                        LogUtils.d(TAG, "latency : %s", result);
                    }
                }
            } else {
                LogUtils.w(TAG, "Simple BasePing not OK");
            }

        } catch (Exception e) {
            LogUtils.w(TAG, "Simple BasePing Exception : %s", e.getMessage());
        } finally {
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtils.d(TAG, "IOExcepiton : %s", e.getMessage());
                }
            }
        }

        return result;
    }
}

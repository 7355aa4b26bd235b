/*
 * Measures latency to a URL off the main thread. doInBackground passes the first argument to the
 * subclass's getLatency, and onPostExecute gives the result to mListener on the main thread. An
 * empty or null URL skips measuring and returns mDefaultLatency, -1.
 */
package com.sybenex.android.mop.internal;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;

abstract class BasePing extends AsyncTask<String, Void, Float> {
    private final String TAG = getClass().getName();

    private final int PING_DEFAULT_TIMEOUT = 25 * 1000;

    protected float mDefaultLatency = -1f;

    protected OnCompleteListener mListener;

    @Override
    protected Float doInBackground(String... parameters) {
        // Only the first argument is used; execute must pass at least one, or this throws
        // ArrayIndexOutOfBoundsException.
        String url = parameters[0];
        float result = mDefaultLatency;
        if (!TextUtils.isEmpty(url)) {
            result = getLatency(url);
            LogUtils.d(TAG, "BasePing url : %s, latency : %s", url, result);
        }
        return result;
    }

    protected int getDefaultTimeout() {
        return PING_DEFAULT_TIMEOUT;
    }

    protected abstract float getLatency(String url);

    @Override
    protected void onPostExecute(Float result) {
        if (mListener != null) {
            mListener.onComplete(result);
        }
    }

    interface OnCompleteListener {
        void onComplete(float latency);
    }
}

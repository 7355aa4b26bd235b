/*
 * Sends multipart POST requests with headers, form fields and file Uris on its own Volley queue,
 * apart from BaseHttpRequest. Results go straight to the caller's handler, with no NcError mapping
 * and no API logging.
 */
package com.sybenex.android.mop.apigate;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Map;

public class MultiPartClient {
    private static final String TAG = MultiPartClient.class.getSimpleName();

    /**
     * Created on the first getRequestQueue call with the application context and a
     * MultiPartClientStack, then shared by all calls.
     */
    private static RequestQueue mRequestQueue = null;

    public interface IResponseHandler extends Response.ErrorListener, Response.Listener<String> {
    }

    public static void executeMultiPartRequest(final String url, final Map<String, String> headers,
                                               final Map<String, String> params, final Map<String,
            Uri> files, IResponseHandler handler) {
        // A null handler is replaced by one that only logs a warning, so the request is still
        // sent.
        if (handler == null) {
            handler = new IResponseHandler() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.w(TAG, "Default Response Handler onErrorResponse[error=%s]",
                            error.toString());
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.w(TAG, "Default Response Handler onResponse[error=%s]", response);
                }
            };
        }
        // method 1 is POST
        MultiPartRequest multipartRequest = new MultiPartRequest(1,
                url, headers, params, files, handler, handler);
        // Responses are kept out of Volley's cache.
        multipartRequest.setShouldCache(false);
        getRequestQueue().add(multipartRequest);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(NcPlatformSdk
                    .getApplicationContext(), new MultiPartClientStack());
        }

        return mRequestQueue;
    }
}

/*
 * Posts a JSON body to a log server as a UTF-8 POST through a shared Volley request queue, which
 * is created only once ConsoleManager holds a context. On success the response string goes to a
 * ResponseHandler. The request carries the API key and a custom User-Agent, and the response's
 * Date header is only logged.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybenex.android.net.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConsoleHttp {

    /**
     * This is Volley's numeric code for POST.
     */
    private static final int POST_METHOD_TYPE = 1;

    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final String DEFAULT_SERVER_HOST = "https://api-scv.example";
    private static final String HTTP_DATE_HEADER = "Date";

    private static RequestQueue mRequestQueue = null;
    private static final String TAG = ConsoleHttp.class.getSimpleName();

    public interface ResponseHandler {
        void onResponse(String response);
    }

    /**
     * The queue is created on first use, and only if ConsoleManager already has a context. Before
     * initialization this returns null, and send then drops the request.
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            if (ConsoleManager.get().getContext() != null) {
                mRequestQueue = Volley.newRequestQueue(ConsoleManager.get().getContext());
            }
        }
        return mRequestQueue;
    }

    public static void log(String key, String value) {
        LogUtils.d(TAG, String.format("%s : %s", key, value));
    }

    /**
     * A null or empty url returns at once, and other build or queue failures are only logged. With
     * no error listener, resultHandler is called only for successful responses.
     */
    public static void send(String url, final JSONObject body, final ResponseHandler resultHandler) {

        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "serverHost is not set");
            return;
        }

        try {
            // normalize server host
            String serverHost = url.replaceAll("(?<!(http:|https:))[//]+", "/");

            final StringRequest request = new StringRequest(POST_METHOD_TYPE, serverHost,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            resultHandler.onResponse(response);
                        }
                    }, null) {
                @Override
                public byte[] getBody() {
                    try {
                        return body.toString().getBytes(DEFAULT_ENCODING);
                    } catch (UnsupportedEncodingException uee) {
                        LogUtils.e(TAG, "UnsupportedEncodingException : ", uee);
                    }

                    return null;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + DEFAULT_ENCODING;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("charset", DEFAULT_ENCODING);
                    headers.put("User-Agent", Utils.getCustomUserAgent());
                    headers.put("Accept-Encoding", "identity");
                    headers.put("X-API-KEY", ConsoleManager.get().getApiKey());
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    try {
                        log("parseNetworkResponse headers getDate : ", response.headers.get(HTTP_DATE_HEADER));
                    } catch(Exception e) {
                        LogUtils.e(TAG, "parseNetworkResponse Exception: ", e);
                    }
                    return super.parseNetworkResponse(response);
                }
            };

            mRequestQueue = getRequestQueue();
            if (mRequestQueue != null) {
                mRequestQueue.add(request);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "Exception", ex);
        }
    }

}

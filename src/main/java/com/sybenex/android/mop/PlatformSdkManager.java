/*
 * Forwards app requests to a small set of allowed server paths, using the stored session as the
 * access token. callApi checks for a session, checks the path against the allowed prefixes and
 * maps the method name to a numeric request method. It then runs an NcHttpRequest, and either the
 * response data or a session-checked error goes to the callback.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class PlatformSdkManager extends BaseManager {
    private static PlatformSdkManager mInstance;

    private static final int INVALID_HTTP_METHOD = -9999;

    /**
     * A path is allowed when it starts with one of these prefixes, so "/mobile_trade/orders"
     * passes while "/yeti/v1.0/push" does not.
     */
    private List<String> mWhiteListPath = new ArrayList<String>() {
        {
            add("/mobile_trade");
            add("/yeti/v1.0/push/request_push");
        }
    };

    static PlatformSdkManager get() {
                if (mInstance == null) {
            synchronized (PlatformSdkManager.class) {
                                if (mInstance == null) {
                    mInstance = new PlatformSdkManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each failure (no session, path not allowed, unknown method) ends the call before any request
     * is made. Only the missing-session case goes through logout.
     */
    void callApi(String method, final String path, JSONObject body, final NcCallback callback, final MetaData metaData) {
        final String session = NcPreference.getSession();
        // The session is checked before the path, so a caller without a session is logged out
        // whatever path it asked for.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        final NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        boolean isValidPath = false;
                for (String allowedPath : mWhiteListPath) {
            if (path.startsWith(allowedPath)) {
                isValidPath = true;
                break;
            }
        }

        if (!isValidPath) {
            if(callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.CALL_API_INVALID_PATH));
            }
            return;
        }

                int requestMethod = INVALID_HTTP_METHOD;

        // Method names are case-insensitive. "GET" maps to 0 and drops any body, post maps to 1,
        // put to 2 and delete to 3.
        switch (method.toLowerCase()) {
            case "get":
                requestMethod = 0;
                body = null;
                break;
            case "post":
                requestMethod = 1;
                break;
            case "put":
                requestMethod = 2;
                break;
            case "delete":
                requestMethod = 3;
                break;
            default:
                break;
        }

                if (requestMethod == INVALID_HTTP_METHOD) {
                        if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        int flag = 33;

        NcHttpRequest httpRequest = new NcHttpRequest(requestMethod, path, body, accessToken, flag, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                NcJSONObject ncJSONObject = httpResponse.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(ncJSONObject));
                }
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                // Errors pass through checkSessionError first, and the callback receives the
                // response that checkSessionError hands back.
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }
        });

        httpRequest.execute(metaData);
    }
}

/*
 * Fluent wrapper around NcHttpRequest: callers set a path, params and a listener, then call get,
 * post or put, which records the method code and calls send. With no connection, send reports a
 * network error straight to the listener. Otherwise it builds the request with the stored token,
 * flags, response type and timeout, and passes the outcome back. Responses whose error code
 * NetworkUtil counts as a session error reach neither listener callback.
 */
package com.sybenex.mplayer.network;

import android.text.TextUtils;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.mplayer.common.utils.NetworkUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class NpHttp {

    /**
     * Applied to the request only when non-empty; otherwise setHost is not called.
     */
    private String host;
    private String path;
    private JSONObject params;
    private BaseHttpRequest.Listener listener;
    private int method;
    private NcAccessToken accessToken;
    /**
     * Starts as FLAG_BASE | FLAG_HEADERS = 1 | 16 = 17, and a POST ORs in FLAG_SECURE (32), giving
     * 49. The OR stays on this instance, so a later get or put on the same object keeps the secure
     * bit.
     */
    private int flags;
    private BaseHttpRequest.ResponseType responseType;
    private int timeout;

    public static final Companion Companion = new NpHttp.Companion();

    private static final String TAG = NpHttp.class.getSimpleName();


    /**
     * Groups the bit values behind a singleton that callers read through HttpFlags.INSTANCE; that
     * interface field is implicitly public, static and final.
     */
    public interface HttpFlags {
        final class FlagValues {
            private FlagValues() {}

            private static final int FLAG_VERSION = 2;
            private static int FLAG_BASE = 1;
            private static int FLAG_HEADERS = 1 << 4;
            private static int FLAG_SECURE = 1 << 5;

            public final int getFlagBase() {
                return FLAG_BASE;
            }

            public final int getFlagHeaders() {
                return FLAG_HEADERS;
            }

            public final int getFlagSecure() {
                return FLAG_SECURE;
            }

            static final FlagValues INSTANCE = new FlagValues();
        }

        FlagValues INSTANCE = FlagValues.INSTANCE;
    }

    /**
     * Each setter stores its value and returns this for chaining. Set path and params before
     * calling get, post or put, because send reads them at that moment.
     */
    @NotNull
    public final NpHttp setListener(@NotNull BaseHttpRequest.Listener listener) {
        this.listener = listener;
        return this;
    }

    @NotNull
    public final NpHttp setPath(@NotNull String path) {
        this.path = path;
        return this;
    }

    @NotNull
    public final NpHttp setParams(@NotNull JSONObject params) {
        this.params = params;
        return this;
    }

    /**
     * 0, 1 and 3 are the method codes handed to NcHttpRequest; only 1 adds the secure flag in
     * send.
     */
    public final void get() {
        this.method = 0;
        this.send();
    }

    public final void post() {
        this.method = 1;
        this.send();
    }

    public final void put() {
        this.method = 3;
        this.send();
    }

    private final void send() {
        // With no connection the request is never built: the listener gets onError with a
        // NETWORK_ERROR JSON, and nothing happens if no listener was set.
        if (!NetworkUtil.INSTANCE.isNetworkAvailable(NcPlatformSdk.getApplicationContext())) {
            HttpResponse httpResponse = new HttpResponse(null, null, NcError.buildErrorJsonObject(NcError.Error.NETWORK_ERROR, "인터넷이 연결되어 있지 않습니다"));
            if (this.listener != null) {
                this.listener.onError(httpResponse);
            }

        } else {
            // POST requests also carry the secure flag
            if (this.method == 1) {
                this.flags |= HttpFlags.INSTANCE.getFlagSecure();
            }

            // The inner listener reads NpHttp.this.listener when the callback fires, so it uses
            // whatever listener is set at that time.
            NcHttpRequest request = new NcHttpRequest(this.method, this.path, this.params, this.accessToken, this.flags, this.responseType, this.timeout, new BaseHttpRequest.Listener() {
                @Override
                public void onError(@NotNull HttpResponse httpResponse) {
                    // A session error is dropped silently here, so the caller's listener gets
                    // neither onError nor onResponse.
                    if (!NetworkUtil.INSTANCE.isSessionError(httpResponse.getError().optInt("error"))) {
                        BaseHttpRequest.Listener listener = NpHttp.this.listener;
                        if (listener != null) {
                            listener.onError(httpResponse);
                        }
                    }

                }

                @Override
                public void onResponse(@NotNull HttpResponse httpResponse) {
                    // A response can carry an error even when it arrives through onResponse. It is
                    // routed to onError under the same session-error filter, so the caller's
                    // onResponse sees only error-free responses.
                    if (httpResponse.hasError()) {
                        if (!NetworkUtil.INSTANCE.isSessionError(httpResponse.getError().optInt("error"))) {
                            BaseHttpRequest.Listener listener = NpHttp.this.listener;
                            if (listener != null) {
                                listener.onError(httpResponse);
                            }
                        }
                    } else {
                        BaseHttpRequest.Listener listener = NpHttp.this.listener;
                        if (listener != null) {
                            listener.onResponse(httpResponse);
                        }
                    }

                }
            });

            if (!TextUtils.isEmpty(this.host)) {
                request.setHost(this.host);
            }

            request.execute(null);
        }
    }

    public static final class Companion {
        private Companion() {}
    }


    /**
     * Starts with an APP-type token holding null, and a non-null token replaces it with a
     * SESSION-type token. The response type defaults to object and the timeout to 30000, and no
     * method here changes them.
     */
    public NpHttp(@Nullable String token) {
        this.accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
        this.flags = HttpFlags.INSTANCE.getFlagBase() | HttpFlags.INSTANCE.getFlagHeaders();
        this.responseType = BaseHttpRequest.ResponseType.object;
        this.timeout = 30000;
        if (token != null) {
            this.accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, token);
        }

    }

}

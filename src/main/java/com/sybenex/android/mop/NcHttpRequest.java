/*
 * Builds API gate requests with the SDK's default timeout and keeps enough state to move a request
 * onto a new session. A request built from a UrlFormatWithSession remembers that format.
 * setSession then replaces the token and, for such requests, rebuilds the URL. Requests built from
 * a fixed URL keep their URL and change only their token.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;

import org.json.JSONObject;

/**
 * An API gate request with the SDK's defaults (flags jwt|header, the environment's timeout) that
 * knows the session it was sent with, so that BaseManager can renew the session and send it
 * again.
 */
public class NcHttpRequest extends BaseHttpRequest {

    /**
     * A path whose %s is the session, filled when the request is built and again when the
     * session is renewed.
     */
    public static class UrlFormatWithSession {
        private final String mFormat;

        public UrlFormatWithSession(String format) {
            mFormat = format;
        }

        String format(String session) {
            return String.format(mFormat, session);
        }
    }

    /**
     * Stays null for requests built from a fixed URL. setSession uses this to decide whether to
     * rebuild the URL.
     */
    private UrlFormatWithSession mUrlFormat;

    public NcHttpRequest(int method, UrlFormatWithSession urlFormat, JSONObject params, NcAccessToken accessToken,
                         Listener listener) {
        // accessToken must not be null here, because its value fills the %s before the format is
        // stored. mUrlFormat is assigned only after the chained constructors return.
        this(method, urlFormat.format(accessToken.getValue()), params, accessToken, listener);
        mUrlFormat = urlFormat;
    }

    public NcHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, Listener listener) {
        this(method, url, params, accessToken, null, listener);
    }

    public NcHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, Integer flags,
                         Listener listener) {
        this(method, url, params, accessToken, flags, null, listener);
    }

    public NcHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, Integer flags,
                         ResponseType responseType, Listener listener) {
        // The timeout is read once, at construction. A later setApiGateTimeout affects only
        // requests built after it.
        this(method, url, params, accessToken, flags, responseType, NcEnvironment.get().getApiGateTimeout(), listener);
    }

    public NcHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, Integer flags,
                         ResponseType responseType, int timeout, Listener listener) {
        super(method, url, params, accessToken, flags, responseType, timeout, listener);
    }

    /**
     * The session the request carries; null for an app-signed one.
     */
    public String getSession() {
        // Only a SESSION-type token counts. A token of any other type also gives null.
        return mAccessToken != null && mAccessToken.getType() == NcAccessToken.Type.SESSION ? mAccessToken.getValue() : null;
    }

    public void setSession(String session) {
        // The new token is always of SESSION type, whatever type the request had before.
        mAccessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        if (mUrlFormat != null) {
            setUrl(mUrlFormat.format(session));
        }
    }

    /**
     * Marks the request as renewed and moves it onto the new session.
     */
    public void setRefreshed(String session) {
        // Marks the request first, then moves it onto the new token and URL.
        setRefreshed();
        setSession(session);
    }
}

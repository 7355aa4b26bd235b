/*
 * Builds NcHttpRequest objects for the session lifecycle: getting an authentication token, logging
 * in, finishing a login, refreshing a session and ending it. Every builder wraps the caller's
 * token in a SESSION-type NcAccessToken. It returns the request unsent, leaving dispatch and the
 * listener callback to NcHttpRequest. The private login helper does the work behind
 * loginSessionToken.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcAuthProvider;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class AuthRequest {
  public static NcHttpRequest getAuthnToken(String appIdToAuthenticate, String prevAuthenticateToken, BaseHttpRequest.Listener listener) {
    // The earlier token authenticates the call, while the app id being authenticated travels in
    // the body.
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, prevAuthenticateToken);
    NcJSONObject jsonRequest = new NcJSONObject();
    jsonRequest.put("app_id", appIdToAuthenticate);
    return new NcHttpRequest(1, Apis.AUTHN_TOKEN, jsonRequest, accessToken, listener);
  }

  public static NcHttpRequest loginFinish(String authToken, String loginSessionId, BaseHttpRequest.Listener listener) {
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, authToken);
    NcJSONObject jsonRequest = new NcJSONObject();
    jsonRequest.put("login_session_id", loginSessionId);
    return new NcHttpRequest(1, Apis.LOGIN_SESSIONS, jsonRequest, accessToken, listener);
  }

  private static NcHttpRequest login(String apiToRequest,
                                     String authenticateToken,
                                     NcAuthProvider providerCode,
                                     boolean persistentSession,
                                     BaseHttpRequest.Listener listener) {
    // A null provider falls back to Np, which is not among the cases below, so in that case no
    // provider code is sent.
    if (providerCode == null) providerCode = NcAuthProvider.Np;
    NcJSONObject jsonRequest = new NcJSONObject();
    // Only the listed providers add auth_provider_code; any other value sends just the token and
    // the persistence flag.
    switch (providerCode) {
      case Facebook:
      case Google:
      case Beanfun:
      case Guest:
      case Twitter:
      case Line:
      case Appleid:
      case NpAccount:
        jsonRequest.put("auth_provider_code", providerCode.getCode());
        break;
      default:
        break;
    }
    jsonRequest.put("authn_token", authenticateToken);
    // The boolean is sent as a number, so true becomes persistent=1.
    jsonRequest.put("persistent", persistentSession ? 1 : 0);

    // The same token is used both in the body and as the access token.
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, authenticateToken);
    return new NcHttpRequest(1, apiToRequest, jsonRequest, accessToken, listener);
  }

  public static NcHttpRequest loginSessionToken(String authenticateToken,
                                                NcAuthProvider providerCode,
                                                boolean persistentSession,
                                                BaseHttpRequest.Listener listener) {
    return login(Apis.LOGIN_SESSION_TOKEN, authenticateToken, providerCode, persistentSession, listener);
  }

  public static NcHttpRequest logout(String authToken, BaseHttpRequest.Listener listener) {
    // The template is not formatted here; the token goes only into the access token, unlike
    // refreshSession, which also writes it into the path.
    NcHttpRequest.UrlFormatWithSession URL_FORMAT = new NcHttpRequest.UrlFormatWithSession(Apis.SESSIONS);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, authToken);
    return new NcHttpRequest(3, URL_FORMAT, null, accessToken, listener);
  }

  public static NcHttpRequest refreshSession(String authToken, String sessionSecret, BaseHttpRequest.Listener listener) {
    // The token fills the %s, so token abc gives /sessions/v1.0/abc.
    String url = String.format(Apis.SESSIONS, authToken);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, authToken);
    NcJSONObject jsonRequest = new NcJSONObject();
    jsonRequest.put("session_secret", sessionSecret);
    return new NcHttpRequest(1, url, jsonRequest, accessToken, listener);
  }
}

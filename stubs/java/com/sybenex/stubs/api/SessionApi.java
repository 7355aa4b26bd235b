// Stand-in for the platform's session endpoints (see ApiServer): sign-in with a provider's
// token, sessions, their renewal and end, and authn tokens.
package com.sybenex.stubs.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

class SessionApi {

    static void register(final ApiServer server) {
        server.route("POST", "/sessions/v1\\.0/login_sessions;token", call -> {
            String token = call.param("authn_token");
            if (!token.equals(call.accessToken)) {
                throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "token mismatch");
            }
            ApiServer.User user = userForToken(server, call.params.optString("auth_provider_code"), token);
            server.checkSignedUp(user);
            String loginSessionId = UUID.randomUUID().toString();
            return new JSONObject()
                    .put("session", server.newLoginSession(user, loginSessionId))
                    .put("login_session_id", loginSessionId);
        });
        server.route("POST", "/sessions/v1\\.0/sessions", call -> {
            ApiServer.User user = server.takeLoginSession(call.accessToken, call.param("login_session_id"));
            if (user == null) throw new ApiServer.ApiError(ApiServer.INVALID_SESSION, "unknown login session");
            return sessionJson(server, server.newSession(user));
        });
        server.route("POST", "/sessions/v1\\.0/authn_token", call -> {
            call.param("app_id");
            return new JSONObject().put("authn_token", server.newAuthnToken(server.sessionUser(call)));
        });
        server.route("POST", "/sessions/v1\\.0/guest_token", call -> {
            call.param("app_id");
            ApiServer.User guest = server.userFor("guest", UUID.randomUUID().toString(), "guest");
            return new JSONObject().put("authn_token", server.newAuthnToken(guest));
        });
        server.route("GET", "/sessions/v1\\.0/([^/]+)", call -> {
            checkOwnSession(call);
            return ApiServer.userJson(server.sessionUser(call));
        });
        // Renewal: allowed for an expired session, with its secret; the old session ends.
        server.route("POST", "/sessions/v1\\.0/([^/]+)", call -> {
            checkOwnSession(call);
            ApiServer.Session old = server.findSession(call.accessToken);
            if (old == null) throw new ApiServer.ApiError(ApiServer.INVALID_SESSION, "invalid session");
            if (!old.secret.equals(call.param("session_secret"))) {
                throw new ApiServer.ApiError(ApiServer.INVALID_SECRET, "wrong session secret");
            }
            server.removeSession(call.accessToken);
            return sessionJson(server, server.newSession(old.user));
        });
        server.route("DELETE", "/sessions/v1\\.0/([^/]+)", call -> {
            checkOwnSession(call);
            server.sessionUser(call);
            server.removeSession(call.accessToken);
            return null;
        });
    }

    private static void checkOwnSession(ApiServer.Call call) {
        if (!call.path.group(1).equals(call.accessToken)) {
            throw new ApiServer.ApiError(ApiServer.INVALID_SESSION, "session mismatch");
        }
    }

    static JSONObject sessionJson(ApiServer server, ApiServer.Session session) throws JSONException {
        return ApiServer.userJson(session.user)
                .put("session", server.sessionId(session))
                .put("session_secret", session.secret);
    }

    /**
     * The user a provider's token stands for: google sends Base64("id_token=" + the stand-in's ID
     * token, whose payload carries sub and the name, or the email when it has no name), or for Play
     * Games Base64("code=" + the stand-in's server auth code, Base64url of its player_id and
     * display_name), facebook the stand-in's "fb-stand-in:" + user
     * id, and the service's own (and guest) tokens were issued here. A provider's account that has
     * not signed up is answered 24900 with a sign-up session.
     */
    private static ApiServer.User userForToken(ApiServer server, String provider, String token) throws JSONException {
        switch (provider) {
            case "google": {
                String decoded = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
                if (decoded.startsWith("code=")) {
                    JSONObject player = new JSONObject(new String(Base64.getUrlDecoder().decode(decoded.substring(5)), StandardCharsets.UTF_8));
                    return server.accountOf("google", player.getString("player_id"), player.getString("display_name"));
                }
                String[] parts = decoded.startsWith("id_token=") ? decoded.substring(9).split("\\.") : new String[0];
                if (parts.length < 2) throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "bad google token");
                JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
                return server.accountOf("google", claims.getString("sub"), claims.optString("name", claims.optString("email")));
            }
            case "facebook":
                if (!token.startsWith("fb-stand-in:")) throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "bad facebook token");
                return server.accountOf("facebook", token.substring(12), "facebook user");
            default: {
                ApiServer.User user = server.takeAuthnToken(token);
                if (user == null) throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "invalid authn token");
                return user;
            }
        }
    }
}

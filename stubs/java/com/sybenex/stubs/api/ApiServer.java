// Stand-in for the platform's account and API service (a sign-in service that can't be had
// here): a small HTTP server on loopback that answers the endpoints the app's jobs call. Its
// state (users, sessions, authn tokens, devices, push tokens, logs) lives in memory and comes
// from the requests; it checks each request's JWT as the service would (RS256 with the app's
// public key when one is set) and answers errors as HTTP 500 {"error", "message"}.
package com.sybenex.stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    /** Error codes of the service. */
    public static final int INVALID_REQUEST = 1000;
    public static final int INVALID_SIGNATURE = 1001;
    public static final int INVALID_SESSION = 3100;
    public static final int INVALID_SECRET = 3101;
    public static final int EXPIRED_SESSION = 3325;
    public static final int INVALID_TOKEN = 3746;
    public static final int SIGN_UP_REQUIRED = 24900;

    /** An error answered as HTTP 500 with its code and message. */
    public static class ApiError extends RuntimeException {
        final int code;
        /** More fields of the answer, or null. */
        JSONObject extras;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as the service reads it. */
    public static class Call {
        public final String method;
        public final Matcher path;
        /** Parameters: the JWT's "request" claim, the JSON body and the query, merged. */
        public final JSONObject params;
        /** The JWT's access_token, or null. */
        public final String accessToken;

        Call(String method, Matcher path, JSONObject params, String accessToken) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.accessToken = accessToken;
        }

        public String param(String name) {
            String value = params.optString(name);
            if (value.isEmpty()) {
                throw new ApiError(INVALID_REQUEST, name + " is required");
            }
            return value;
        }
    }

    public interface Handler {
        /** The answer: a JSONObject, a JSONArray, or null for {}. */
        Object handle(Call call) throws JSONException;
    }

    /** A user of the service. */
    public static class User {
        public final String userId = UUID.randomUUID().toString();
        public final String gameAccountId = UUID.randomUUID().toString();
        public final String providerCode;
        /** The account at its provider (a plaync login, or the provider's subject). */
        public final String loginName;
        /** The name that the provider gave last; the accounts endpoint answers it as account_name. */
        public String userName;
        public final Map<String, Object> extra = new HashMap<>();
        /** False for a provider's account that the service has seen but that has not signed up. */
        boolean signedUp;

        User(String providerCode, String loginName, String userName) {
            this.providerCode = providerCode;
            this.loginName = loginName;
            this.userName = userName;
        }
    }

    static class Session {
        final User user;
        final String secret = UUID.randomUUID().toString();
        boolean expired;

        Session(User user) {
            this.user = user;
        }
    }

    private static ApiServer instance;

    private final HttpServer server;
    private final Map<String, Map<Pattern, Handler>> routes = new HashMap<>();
    private final Map<String, User> usersByAccount = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> loginSessions = new HashMap<>();
    private final Map<String, User> authnTokens = new HashMap<>();
    private final Map<String, User> signupSessions = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    /** The account endpoints and their state. */
    public final AccountApi accounts;
    /** The campaigns of each placement. */
    public final CampaignApi campaigns;
    /** The users' game accounts, linked accounts and profile images. */
    public final UserApi users;
    /** The users' friends on the service and on Facebook. */
    public final FriendApi friends;
    /** The item trade store's listed sales and favorites. */
    public final TradeApi trades;
    /** Sign-up forms and guardian consents in progress, and the guardians' mailbox. */
    public final SignUpApi signUps;
    private PublicKey appPublicKey;
    private String appId;

    /**
     * The one server of this process, started on first use on a free loopback port (or the one
     * the system property ncmop.stub.port names), with ncmop.host pointed at it.
     */
    public static synchronized ApiServer get() {
        if (instance == null) {
            instance = new ApiServer(Integer.getInteger("ncmop.stub.port", 0));
            System.setProperty("ncmop.host", instance.url());
        }
        return instance;
    }

    public ApiServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::serve);
        SessionApi.register(this);
        accounts = new AccountApi(this);
        accounts.register();
        campaigns = new CampaignApi(this);
        new StorageApi(this);
        users = new UserApi(this);
        friends = new FriendApi(this);
        new YetiPushApi(this);
        trades = new TradeApi(this);
        signUps = new SignUpApi(this);
        route("GET", "/MobileAppConfigSdk/app/key", call -> new JSONObject().put("value", sealPolicyKey()));
        route("GET", "/MobileAppConfigSdk/scv/[^/]+/key", call -> new JSONObject().put("value", sealPolicyKey()));
        WebPages.register(this, server);
        server.start();
    }

    /**
     * The config server's policy key (and the SCV console's key): a new AES key sealed with the
     * config key pair, whose private half only the app's native library would hold.
     */
    private static String sealPolicyKey() {
        try {
            // In this stub a new RSA pair is made on every call and its private half is dropped,
            // so no one can unseal the answered value, and each request gets a different AES key;
            // the service seals its key with the config key pair, whose private half the app's
            // native library holds, so that library can open it.
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, generator.generateKeyPair().getPublic());
            byte[] key = new byte[16];
            new java.security.SecureRandom().nextBytes(key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(key));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests must then carry this app id as "iss" and be signed with the key's pair. */
    public synchronized void setApp(String appId, PublicKey publicKey) {
        this.appId = appId;
        this.appPublicKey = publicKey;
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.computeIfAbsent(method, m -> new LinkedHashMap<>()).put(Pattern.compile(pathRegex), handler);
    }

    // ---- state shared by the endpoint groups ----

    /** The user of the account (provider and its subject), who has signed up to the service. */
    public synchronized User userFor(String providerCode, String subject, String userName) {
        User user = accountOf(providerCode, subject, userName);
        user.signedUp = true;
        return user;
    }

    /**
     * The user that a provider's account stands for, made when the service first sees it and not
     * signed up until it signs up; a name given replaces the one kept.
     */
    synchronized User accountOf(String providerCode, String subject, String userName) {
        User user = usersByAccount.computeIfAbsent(providerCode + ":" + subject, k -> new User(providerCode, subject, userName));
        if (userName != null) {
            user.userName = userName;
        }
        return user;
    }

    /** A user not signed up yet is refused with 24900 and a session for signing up. */
    synchronized void checkSignedUp(User user) throws JSONException {
        if (!user.signedUp) {
            String session = UUID.randomUUID().toString();
            signupSessions.put(session, user);
            ApiError error = new ApiError(SIGN_UP_REQUIRED, "sign-up required");
            error.extras = new JSONObject().put("signup_session", session);
            throw error;
        }
    }

    /** Signs up the user of the sign-up session, which can be used once; null for an unknown session. */
    synchronized User signUp(String signupSession) {
        User user = signupSessions.remove(signupSession);
        if (user != null) {
            user.signedUp = true;
        }
        return user;
    }

    /** A short-lived token for the second step of a sign-in, bound to its login session id. */
    synchronized String newLoginSession(User user, String loginSessionId) {
        String token = UUID.randomUUID().toString();
        loginSessions.put(token + " " + loginSessionId, user);
        return token;
    }

    synchronized User takeLoginSession(String token, String loginSessionId) {
        return loginSessions.remove(token + " " + loginSessionId);
    }

    synchronized Session newSession(User user) {
        Session session = new Session(user);
        sessions.put(UUID.randomUUID().toString(), session);
        return session;
    }

    synchronized String sessionId(Session session) {
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (entry.getValue() == session) return entry.getKey();
        }
        return null;
    }

    synchronized Session findSession(String id) {
        return id == null ? null : sessions.get(id);
    }

    synchronized void removeSession(String id) {
        sessions.remove(id);
    }

    /** The live session the call is signed with. */
    public synchronized User sessionUser(Call call) {
        Session session = findSession(call.accessToken);
        if (session == null) throw new ApiError(INVALID_SESSION, "invalid session");
        if (session.expired) throw new ApiError(EXPIRED_SESSION, "session expired");
        return session.user;
    }

    /** Ends the session, as the service does when it signs a user out elsewhere. */
    public synchronized void endSession(String id) {
        sessions.remove(id);
    }

    /** Marks the session expired: calls then fail with 3325 until it is renewed. */
    public synchronized void expireSession(String id) {
        sessions.get(id).expired = true;
    }

    public synchronized String newAuthnToken(User user) {
        String token = UUID.randomUUID().toString();
        authnTokens.put(token, user);
        return token;
    }

    /** The user an authn token was issued to; the token can be used once. */
    public synchronized User takeAuthnToken(String token) {
        return authnTokens.remove(token);
    }

    public synchronized void addLog(JSONObject log) {
        logs.add(log);
    }

    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<>(logs);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (ApiError e) {
            status = 500;
            answer = error(e.code, e.getMessage(), e.extras);
        } catch (Exception e) {
            status = 500;
            answer = error(INVALID_REQUEST, String.valueOf(e.getMessage()), null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(int code, String message, JSONObject extras) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", code).put("message", message);
            for (java.util.Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                error.put(key, extras.get(key));
            }
        } catch (JSONException ignored) {
        }
        return error;
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        // The SCV config server's requests name the console's API key in the path and carry no JWT.
        JSONObject claims = path.startsWith("/MobileAppConfigSdk/scv/") ? new JSONObject()
                : checkJwt(exchange.getRequestHeaders().getFirst("Authorization"));
        JSONObject params = claims.optJSONObject("request") == null ? new JSONObject() : claims.optJSONObject("request");
        String body = read(exchange.getRequestBody());
        if (!body.isEmpty()) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String accessToken = claims.has("access_token") ? claims.getString("access_token") : null;
        Map<Pattern, Handler> byPath = routes.get(method);
        if (byPath != null) {
            for (Map.Entry<Pattern, Handler> route : byPath.entrySet()) {
                Matcher matcher = route.getKey().matcher(URLDecoder.decode(path, "UTF-8"));
                if (matcher.matches()) {
                    Object answer = route.getValue().handle(new Call(method, matcher, params, accessToken));
                    return answer == null ? new JSONObject() : answer;
                }
            }
        }
        throw new ApiError(INVALID_REQUEST, "no such endpoint: " + method + " " + path);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * "JWT header.payload.signature": RS256, "iss" the app, "iat" seconds, "typ" 1 (app) or 2
     * (session, with "access_token"). The signature is checked when the app's key is set.
     */
    private synchronized JSONObject checkJwt(String authorization) throws Exception {
        if (authorization == null || !authorization.startsWith("JWT ")) {
            throw new ApiError(INVALID_REQUEST, "JWT authorization required");
        }
        String[] parts = authorization.substring(4).split("\\.");
        if (parts.length < 2) throw new ApiError(INVALID_REQUEST, "malformed JWT");
        Base64.Decoder decoder = Base64.getUrlDecoder();
        JSONObject header = new JSONObject(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
        JSONObject claims = new JSONObject(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
        if (!"RS256".equals(header.optString("alg")) || claims.optString("iss").isEmpty()
                || claims.optLong("iat", -1) < 0) {
            throw new ApiError(INVALID_REQUEST, "malformed JWT claims");
        }
        if (appId != null && !appId.equals(claims.optString("iss"))) {
            throw new ApiError(INVALID_SIGNATURE, "unknown app");
        }
        if (appPublicKey != null) {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(appPublicKey);
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (parts.length < 3 || !signature.verify(decoder.decode(parts[2]))) {
                throw new ApiError(INVALID_SIGNATURE, "bad signature");
            }
        }
        if (claims.optInt("typ") == 2 && claims.optString("access_token").isEmpty()) {
            throw new ApiError(INVALID_REQUEST, "access_token required");
        }
        return claims;
    }

    /** The user as the session endpoints answer it. */
    public static JSONObject userJson(User user) throws JSONException {
        return new JSONObject()
                .put("user_id", user.userId)
                .put("game_account_id", user.gameAccountId)
                .put("login_name", user.loginName)
                .put("user_name", user.userName)
                .put("external_account", new JSONObject().put("auth_provider_code", user.providerCode));
    }

    static JSONArray array(List<?> values) {
        return new JSONArray(values);
    }
}

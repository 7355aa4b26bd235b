// Stand-in for the platform's account endpoints (see ApiServer): the user's linked accounts and
// profile, backup authentication by SMS code, secondary authentication with registered devices
// (device keys checked by their HMAC chain), push device tokens and MAP logs.
package com.sybenex.stubs.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountApi {
    public static final int DEVICE_LIMIT_EXCEEDED = 1005;
    public static final int NO_REGISTERED_DEVICE = 9000;
    public static final int DEVICE_SIGNATURE_MISMATCH = 9002;
    public static final int DEVICE_NOT_FOUND = 9004;
    public static final int PUSH_DEVICE_NOT_FOUND = 4412;
    public static final int BACKUP_NOT_REGISTERED = 11904;
    public static final int BACKUP_INVALID_SESSION = 12003;
    public static final int BACKUP_WRONG_CODE = 12005;
    public static final int BACKUP_SEND_LIMIT = 12011;
    public static final int BACKUP_CODE_EXPIRED = 12012;
    public static final int SEND_LIMIT = 5;
    static final long CODE_LIFETIME_MS = 3 * 60 * 1000;

    /** A device registered for secondary authentication. */
    static class Device {
        final String id = UUID.randomUUID().toString();
        final String iv = hex(16);
        final long registered = System.currentTimeMillis();
        String description;
        final Map<Integer, String> signatures = new HashMap<>();
        String nonce;
        String nonceKey;
    }

    static class SmsSession {
        final ApiServer.User user;
        final String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        final long sentAt = System.currentTimeMillis();

        SmsSession(ApiServer.User user) {
            this.user = user;
        }
    }

    private final ApiServer server;
    public int deviceLimit = 3;
    /** The level a phone on file is registered for: "mobile" (this app only) or "all". */
    public String backupAuthLevel = "mobile";
    private final Map<ApiServer.User, List<Device>> devices = new HashMap<>();
    private final Map<ApiServer.User, String> phones = new HashMap<>();
    private final Map<ApiServer.User, Integer> smsSent = new HashMap<>();
    private final Map<String, SmsSession> smsSessions = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final Map<String, ApiServer.User> backupTokens = new HashMap<>();
    private final Map<String, ApiServer.User> deviceTokens = new HashMap<>();
    private final Map<String, Boolean> secondarySessions = new HashMap<>();
    private final Map<String, JSONObject> pushDevices = new HashMap<>();

    AccountApi(ApiServer server) {
        this.server = server;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** HMAC-SHA256 of data under key, as lowercase hex (the client's Utils.toHmacSHA256). */
    static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte x : mac.doFinal(data.getBytes("UTF-8"))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's phone on file, as E.164. */
    public synchronized void setPhone(ApiServer.User user, String e164) {
        phones.put(user, e164);
    }

    /** The text of the last SMS the service sent. */
    public synchronized String lastSms() {
        return outbox.isEmpty() ? null : outbox.get(outbox.size() - 1);
    }

    /** A device the user registered before, on another phone. */
    public synchronized void addDevice(ApiServer.User user, String description) {
        Device device = new Device();
        device.description = description;
        device.nonce = device.iv;
        devicesOf(user).add(device);
    }

    public synchronized int deviceCount(ApiServer.User user) {
        return devicesOf(user).size();
    }

    private List<Device> devicesOf(ApiServer.User user) {
        return devices.computeIfAbsent(user, u -> new ArrayList<>());
    }

    private Device device(ApiServer.User user, String id) {
        for (Device device : devicesOf(user)) {
            if (device.id.equals(id)) return device;
        }
        throw new ApiServer.ApiError(DEVICE_NOT_FOUND, "device not found");
    }

    private static JSONObject deviceJson(Device device) throws JSONException {
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String registered = utc.format(new java.util.Date(device.registered));
        return new JSONObject().put("device_id", device.id).put("description", device.description)
                .put("registered", registered).put("last_changed", registered)
                .put("device_status", 1).put("device_type", "2")
                .put("app_device_id", device.id).put("app_device_alias", device.description);
    }

    private static JSONArray signatureIds() {
        return new JSONArray().put(200000).put(200001);
    }

    /** A challenge: a new nonce key and the signatures the device registered, to answer with. */
    private static JSONObject challenge(Device device) throws JSONException {
        device.nonceKey = hex(16);
        return new JSONObject().put("nonce_key", device.nonceKey).put("signature_ids", new JSONArray(device.signatures.keySet()));
    }

    /**
     * The answer to the challenge: each signature is HMAC(HMAC(identifier, iv), nonce') where
     * nonce' = HMAC(nonce, nonce key); the registered HMAC(identifier, iv) stands for the
     * identifier. On success nonce' becomes the device's nonce.
     */
    private static void checkAnswer(Device device, JSONArray signatures) throws JSONException {
        if (device.nonceKey == null || signatures == null || signatures.length() == 0) {
            throw new ApiServer.ApiError(DEVICE_SIGNATURE_MISMATCH, "no challenge answered");
        }
        String nonce = hmac(device.nonce, device.nonceKey);
        for (int i = 0; i < signatures.length(); i++) {
            JSONObject signature = signatures.getJSONObject(i);
            String registered = device.signatures.get(signature.getInt("signature_id"));
            if (registered == null || !hmac(registered, nonce).equals(signature.getString("signature_value"))) {
                throw new ApiServer.ApiError(DEVICE_SIGNATURE_MISMATCH, "device signature mismatch");
            }
        }
        device.nonce = nonce;
        device.nonceKey = null;
    }

    private SmsSession sendCode(ApiServer.User user, String phone) {
        int sent = smsSent.getOrDefault(user, 0);
        if (sent >= SEND_LIMIT) throw new ApiServer.ApiError(BACKUP_SEND_LIMIT, "too many codes sent");
        smsSent.put(user, sent + 1);
        SmsSession sms = new SmsSession(user);
        outbox.add(phone + ": " + sms.code);
        smsSessions.put(UUID.randomUUID().toString(), sms);
        return sms;
    }

    private String smsSessionId(SmsSession sms) {
        for (Map.Entry<String, SmsSession> entry : smsSessions.entrySet()) {
            if (entry.getValue() == sms) return entry.getKey();
        }
        return null;
    }

    private SmsSession checkCode(ApiServer.User user, ApiServer.Call call) {
        SmsSession sms = smsSessions.get(call.params.optString("session"));
        if (sms == null || sms.user != user) throw new ApiServer.ApiError(BACKUP_INVALID_SESSION, "invalid backup auth session");
        if (System.currentTimeMillis() - sms.sentAt > CODE_LIFETIME_MS) throw new ApiServer.ApiError(BACKUP_CODE_EXPIRED, "code expired");
        if (!sms.code.equals(call.params.optString("verification_code"))) throw new ApiServer.ApiError(BACKUP_WRONG_CODE, "wrong code");
        smsSessions.remove(call.params.optString("session"));
        smsSent.remove(user);
        return sms;
    }

    private ApiServer.User takeToken(Map<String, ApiServer.User> tokens, ApiServer.User user, ApiServer.Call call) {
        if (tokens.remove(call.params.optString("token")) != user) {
            throw new ApiServer.ApiError(ApiServer.INVALID_TOKEN, "invalid token");
        }
        return user;
    }

    void register() {
        server.route("GET", "/users/v1\\.0/me/accounts", call -> {
            ApiServer.User user = server.sessionUser(call);
            return new JSONObject().put("accounts", new JSONArray().put(new JSONObject()
                    .put("auth_provider_code", user.providerCode).put("account_name", user.userName)));
        });
        server.route("GET", "/users/v1\\.0/me/user_profile", call -> ApiServer.userJson(server.sessionUser(call)));
        server.route("POST", "/map/v1\\.0/logs", call -> {
            server.addLog(call.params);
            return null;
        });
        registerBackupAuth();
        registerDeviceAuth();
        registerPush();
    }

    private void registerBackupAuth() {
        String base = "/backup_auth/v1\\.0/my/auth_types";
        server.route("GET", base, call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                return new JSONObject().put("auth_types", phones.containsKey(user) ? new JSONArray().put("sms") : new JSONArray());
            }
        });
        server.route("GET", base + "/sms", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                if (!phones.containsKey(user)) throw new ApiServer.ApiError(BACKUP_NOT_REGISTERED, "no phone registered");
                return new JSONObject().put("backup_auth_level", backupAuthLevel)
                        .put("phone_number", new JSONObject().put("e164", phones.get(user)));
            }
        });
        server.route("POST", base + "/sms/(authentication|registration|unregistration);start", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                boolean registering = call.path.group(1).equals("registration");
                String phone = registering ? call.param("phone_number") : phones.get(user);
                if (phone == null) throw new ApiServer.ApiError(BACKUP_NOT_REGISTERED, "no phone registered");
                SmsSession sms = sendCode(user, phone);
                if (registering) sms.user.extra.put("pending_phone", phone);
                return new JSONObject().put("session", smsSessionId(sms));
            }
        });
        server.route("POST", base + "/sms/(authentication|registration|unregistration);finish", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                checkCode(user, call);
                switch (call.path.group(1)) {
                    case "registration":
                        phones.put(user, (String) user.extra.remove("pending_phone"));
                        return null;
                    case "unregistration":
                        phones.remove(user);
                        return null;
                    default:
                        String token = UUID.randomUUID().toString();
                        backupTokens.put(token, user);
                        return new JSONObject().put("token_id", token);
                }
            }
        });
    }

    private void registerDeviceAuth() {
        String secondary = "/secondary_auth/v1\\.0/my";
        server.route("POST", secondary + "/auth;start", call -> {
            server.sessionUser(call);
            call.param("audience_app_id");
            synchronized (this) {
                String sessionId = UUID.randomUUID().toString();
                secondarySessions.put(sessionId, false);
                return new JSONObject().put("session_id", sessionId);
            }
        });
        server.route("POST", secondary + "/auth;finish", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                Boolean verified = secondarySessions.get(call.param("session_id"));
                if (verified == null) throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "unknown secondary auth session");
                if (verified) {
                    secondarySessions.remove(call.params.optString("session_id"));
                    return new JSONObject().put("token", UUID.randomUUID().toString());
                }
                if (devicesOf(user).isEmpty()) throw new ApiServer.ApiError(NO_REGISTERED_DEVICE, "no registered device");
                return new JSONObject().put("auth_type", "9");
            }
        });
        server.route("POST", secondary + "/devices/register;start", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                takeToken(backupTokens, user, call);
                if (devicesOf(user).size() >= deviceLimit) throw new ApiServer.ApiError(DEVICE_LIMIT_EXCEEDED, "device limit reached");
                Device device = new Device();
                user.extra.put("pending_device", device);
                return new JSONObject().put("device_id", device.id).put("initialization_vector", device.iv)
                        .put("signature_ids", signatureIds());
            }
        });
        server.route("POST", secondary + "/devices/([^/]+)/register;finish", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                Device device = (Device) user.extra.get("pending_device");
                if (device == null || !device.id.equals(call.path.group(1))) throw new ApiServer.ApiError(DEVICE_NOT_FOUND, "device not found");
                JSONArray signatures = call.params.optJSONArray("signatures");
                for (int i = 0; signatures != null && i < signatures.length(); i++) {
                    JSONObject signature = signatures.getJSONObject(i);
                    device.signatures.put(signature.getInt("signature_id"), signature.getString("signature_value"));
                }
                if (device.signatures.isEmpty()) throw new ApiServer.ApiError(DEVICE_SIGNATURE_MISMATCH, "no device signature");
                if (devicesOf(user).size() >= deviceLimit) throw new ApiServer.ApiError(DEVICE_LIMIT_EXCEEDED, "device limit reached");
                device.description = call.params.optString("description");
                device.nonce = device.iv;
                user.extra.remove("pending_device");
                devicesOf(user).add(device);
                return null;
            }
        });
        server.route("POST", secondary + "/devices/([^/]+)/verify;start", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                return challenge(device(user, call.path.group(1)));
            }
        });
        server.route("POST", secondary + "/devices/([^/]+)/verify;finish", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                String sessionId = call.param("session_id");
                if (!secondarySessions.containsKey(sessionId)) throw new ApiServer.ApiError(ApiServer.INVALID_REQUEST, "unknown secondary auth session");
                checkAnswer(device(user, call.path.group(1)), call.params.optJSONArray("signatures"));
                secondarySessions.put(sessionId, true);
                return null;
            }
        });
        // Frees slots with a backup auth token (the app's) or a device auth token (the SDK's).
        ApiServer.Handler unregister = call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                if (backupTokens.get(call.params.optString("token")) == user) {
                    takeToken(backupTokens, user, call);
                } else {
                    takeToken(deviceTokens, user, call);
                }
                JSONArray ids = call.params.getJSONArray("device_ids");
                for (int i = 0; i < ids.length(); i++) {
                    devicesOf(user).remove(device(user, ids.getString(i)));
                }
                return null;
            }
        };
        server.route("DELETE", secondary + "/devices(?:/([^/]+)/unregister)?", unregister);
        // The app's own call for it (AuthApis.registerDevice), for its app group.
        server.route("PUT", secondary + "/devices", call -> {
            call.param("target_app_group_code");
            return unregister.handle(call);
        });
        String deviceAuth = "/device_auth/v1\\.0/my/devices";
        server.route("GET", deviceAuth, call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                JSONArray list = new JSONArray();
                for (Device device : devicesOf(user)) list.put(deviceJson(device));
                return new JSONObject().put("limit", deviceLimit).put("devices", list);
            }
        });
        server.route("POST", deviceAuth + "/([^/]+)/auth;start", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                return challenge(device(user, call.path.group(1)));
            }
        });
        server.route("POST", deviceAuth + "/([^/]+)/auth;finish", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                checkAnswer(device(user, call.path.group(1)), call.params.optJSONArray("signatures"));
                String token = UUID.randomUUID().toString();
                deviceTokens.put(token, user);
                return new JSONObject().put("token", token);
            }
        });
        server.route("PUT", deviceAuth + "/([^/]+)/description", call -> {
            ApiServer.User user = server.sessionUser(call);
            synchronized (this) {
                device(user, call.path.group(1)).description = call.param("description");
                return null;
            }
        });
    }

    private static String pushKey(JSONObject params) {
        return params.optString("app_id") + "/" + params.optString("device_token");
    }

    private void registerPush() {
        server.route("GET", "/mobile_push/v1\\.0/devices", call -> {
            server.sessionUser(call);
            synchronized (this) {
                JSONObject device = pushDevices.get(pushKey(call.params));
                if (device == null) throw new ApiServer.ApiError(PUSH_DEVICE_NOT_FOUND, "device token not registered");
                return new JSONObject().put("devices", new JSONArray().put(device));
            }
        });
        server.route("POST", "/mobile_push/v1\\.0/devices", call -> {
            server.sessionUser(call);
            call.param("device_token");
            synchronized (this) {
                pushDevices.put(pushKey(call.params), new JSONObject(call.params.toString()));
                return null;
            }
        });
        server.route("PUT", "/mobile_push/v1\\.0/device", call -> {
            server.sessionUser(call);
            synchronized (this) {
                JSONObject device = pushDevices.get(pushKey(call.params));
                if (device == null) throw new ApiServer.ApiError(PUSH_DEVICE_NOT_FOUND, "device token not registered");
                for (Iterator<String> keys = call.params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    device.put(key, call.params.get(key));
                }
                return null;
            }
        });
        server.route("DELETE", "/mobile_push/v1\\.0/device", call -> {
            server.sessionUser(call);
            synchronized (this) {
                if (pushDevices.remove(pushKey(call.params)) == null) {
                    throw new ApiServer.ApiError(PUSH_DEVICE_NOT_FOUND, "device token not registered");
                }
                return null;
            }
        });
    }

    /** The device tokens registered for the user that idKey (user_key or game_account_id) names id. */
    public synchronized List<String> pushTokens(String idKey, String id) {
        List<String> tokens = new ArrayList<>();
        for (JSONObject device : pushDevices.values()) {
            if (id.equals(device.optString(idKey))) tokens.add(device.optString("device_token"));
        }
        return tokens;
    }

    /** The push registration of the device token, or null. */
    public synchronized JSONObject pushDevice(String appId, String deviceToken) {
        return pushDevices.get(appId + "/" + deviceToken);
    }
}

/*
 * Reads and writes the SDK's stored state as strings in one private preferences file. Lists such
 * as users and FCM messages are kept as JSON array text, and each change reads, edits and writes
 * the whole list back. Per-user and per-campaign values use a fixed prefix plus the id as the key.
 * Every call needs NcPlatformSdk's application context to be set first.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's stored state, in the app's "ncmop" shared preferences: session, ids, saved users,
 * guest token, FCM token and messages, device-auth values per user, language, country, version.
 */
class NcPreference {
    private static final String PREFERENCE_NAME = "ncmop";

    private static SharedPreferences prefs() {
        // The preferences are fetched again on every call, so nothing is cached in this class.
        return NcPlatformSdk.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        // apply() changes memory at once and writes to disk in the background, so a get straight
        // after a put sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    private static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    static String getSession() { return get("session"); }
    static void putSession(String session) { put("session", session); }
    static void removeSession() { remove("session"); }

    static String getSessionSecret() { return get("session_secret"); }
    static void putSessionSecret(String sessionSecret) { put("session_secret", sessionSecret); }
    static void removeSessionSecret() { remove("session_secret"); }

    static String getUserId() { return get("user_id"); }
    static void putUserId(String userId) { put("user_id", userId); }
    static void removeUserId() { remove("user_id"); }

    static String getGameAccountId() { return get("game_account_id"); }
    static void putGameAccountId(String gameAccountId) { put("game_account_id", gameAccountId); }
    static void removeGameAccountId() { remove("game_account_id"); }

    static void putAuthProviderCode(String authProviderCode) { put("auth_provider_code", authProviderCode); }

    static String getGuestToken() { return get("guest_token"); }
    static void putGuestToken(String guestToken) { put("guest_token", guestToken); }
    /**
     * Unlike the other removes, this uses commit(), which writes synchronously and returns whether
     * the write succeeded.
     */
    static boolean removeGuestToken() { return prefs().edit().remove("guest_token").commit(); }

    static String getFcmDeviceToken() { return get("fcm_device_token"); }
    static void putFcmDeviceToken(String deviceToken) { put("fcm_device_token", deviceToken); }
    static void removeFcmDeviceToken() { remove("fcm_device_token"); }

    static ArrayList<String> getFcmMessages() {
        ArrayList<String> messages = new ArrayList<>();
        JSONArray array = readArray("fcm_messages");
        for (int i = 0; i < array.length(); i++) {
            messages.add(array.optString(i));
        }
        return messages;
    }

    static void putFcmMessage(String message) {
        // Reads the stored array, appends, and writes it all back. Messages therefore stay in
        // arrival order until removeFcmMessages.
        put("fcm_messages", readArray("fcm_messages").put(message).toString());
    }

    static void removeFcmMessages() { remove("fcm_messages"); }

    static String getLanguageCode() { return get("language_code"); }
    static void putLanguageCode(String languageCode) { put("language_code", languageCode); }

    static String getCountryCode() { return get("country_code"); }
    static void putCountryCode(String countryCode) { put("country_code", countryCode); }

    static String getAppVersion() { return get("app_version"); }
    static void putAppVersion(String appVersion) { put("app_version", appVersion); }

    static void putAndroidEmulatorName(String name) { put("android_emulator_name", name); }
    static String getDeviceTag() { return get("device_tag"); }
    static void putDeviceTag(String deviceTag) { put("device_tag", deviceTag); }
    /**
     * Stored as text, for example 50 becomes "50".
     */
    static void putMapLogMaxCount(int count) { put("map_log_max_count", String.valueOf(count)); }
    static void putSmsAgreementSentToServer(boolean sent) { put("sms_agreement_sent", String.valueOf(sent)); }
    static void removeAllIncompletedPaymentIds() { remove("incompleted_payment_ids"); }

    static String getExceptCampaignData(String campaignId) { return get("except_campaign_" + campaignId); }
    static void putExceptCampaignData(String campaignId, int days, long exceptedAt) {
        // For example, 7 days and exceptedAt 1000 for campaign "a" store "7:1000" under
        // "except_campaign_a".
        put("except_campaign_" + campaignId, days + ":" + exceptedAt);
    }

    static void putGoodReviewsPostponedReviewers(String reviewer) { put("good_reviews_postponed_" + reviewer, "1"); }
    static void removeGoodReviewsPostponedReviewers(String reviewer) { remove("good_reviews_postponed_" + reviewer); }
    static List<String> getGoodReviewsPostponedReviewerList() {
        List<String> reviewers = new ArrayList<>();
        // Scans every stored key. Each reviewer name is the rest of the key after the prefix.
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith("good_reviews_postponed_")) {
                reviewers.add(key.substring("good_reviews_postponed_".length()));
            }
        }
        return reviewers;
    }

    /**
     * The user id or the game account id, as the environment's id_type says.
     */
    static String getIdByIdType() {
        return NcEnvironment.get().isBasedOnUserId() ? getUserId() : getGameAccountId();
    }

    /**
     * Keyed by id, so each user keeps separate device-auth values.
     */
    static String getDeviceAuthDeviceId(String id) { return get("device_auth_device_id_" + id); }
    static void putDeviceAuthDeviceId(String id, String deviceId) { put("device_auth_device_id_" + id, deviceId); }
    static void removeDeviceAuthDeviceId(String id) { remove("device_auth_device_id_" + id); }

    static String getDeviceAuthInitializationVector(String id) { return get("device_auth_iv_" + id); }
    static void putDeviceAuthInitializationVector(String id, String iv) { put("device_auth_iv_" + id, iv); }

    static String getDeviceAuthNonce(String id) { return get("device_auth_nonce_" + id); }
    static void putDeviceAuthNonce(String id, String nonce) { put("device_auth_nonce_" + id, nonce); }

    private static JSONArray readArray(String key) {
        try {
            // A missing or empty value gives an empty array. Text that will not parse also reads
            // as empty, and the next write replaces it.
            return new JSONArray(TextUtils.isEmpty(get(key)) ? "[]" : get(key));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * The saved users, in stored order; never null.
     */
    static ArrayList<JSONObject> getUserList() {
        ArrayList<JSONObject> users = new ArrayList<>();
        JSONArray array = readArray("user_list");
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped, so the next putUserList drops them.
            if (array.optJSONObject(i) != null) {
                users.add(array.optJSONObject(i));
            }
        }
        return users;
    }

    static void putUserList(ArrayList<JSONObject> users) {
        put("user_list", new JSONArray(users).toString());
    }

    static JSONObject getUser(String userId) {
        for (JSONObject user : getUserList()) {
            // optString gives "" when user_id is missing. The first match wins.
            if (TextUtils.equals(user.optString("user_id"), userId)) {
                return user;
            }
        }
        return null;
    }

    static void removeUser(String userId) {
        ArrayList<JSONObject> users = getUserList();
        // Walks backwards so a removal does not shift entries not yet checked. Every entry with
        // that id is removed.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(users.get(i).optString("user_id"), userId)) {
                users.remove(i);
            }
        }
        putUserList(users);
    }

    static void removeGuestUser() {
        ArrayList<JSONObject> users = getUserList();
        for (int i = users.size() - 1; i >= 0; i--) {
            // Drops every saved user whose provider is the Guest provider.
            if (TextUtils.equals(users.get(i).optString("auth_provider_code"), NcAuthProvider.Guest.getCode())) {
                users.remove(i);
            }
        }
        putUserList(users);
    }

    static void updateUserMemo(String userId, String memo) {
        ArrayList<JSONObject> users = getUserList();
        for (JSONObject user : users) {
            if (TextUtils.equals(user.optString("user_id"), userId)) {
                try {
                    // Every entry with this id is updated. A null memo removes the key, as
                    // JSONObject.put does with null.
                    user.put("memo", memo);
                } catch (JSONException ignored) {
                }
            }
        }
        // The list is written back even when no user matched.
        putUserList(users);
    }
}

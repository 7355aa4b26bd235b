/*
 * Static accessors over one private SharedPreferences file named "mplayer.preferences" that hold
 * account data, dialog and coach-mark flags, push settings, device keys and player options.
 * init(Context) must run first, because get() dereferences the stored context on every call. Each
 * public getter or putter maps to one key and one private typed helper. Keys ending in "_" are
 * extended with a caller-supplied string, which gives a separate value per controller, game or
 * type. Writes go through commit(), string lists are stored as JSON array text, and account data
 * is stored as Gson JSON.
 */
package com.sybenex.mplayer.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sybenex.mplayer.model.AccountData;
import com.sybenex.mplayer.model.CoordinateData;
import com.sybenex.mplayer.model.Region;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceUtil {
    private static final String TAG = "PreferenceUtil";

    /**
     * Holds AccountData as Gson JSON text, written by putAccountData and read by getAccountData.
     */
    private static final String KEY_ACCOUNT_DATA = "mplayer.account_data";
    private static final String KEY_BADGE_COUNT = "mplayer.badge";
    private static final String KEY_FCM_MESSAGES = "mplayer.fcm_messages";
    /**
     * Keys ending in "_" are prefixes. For example, getCoachMarkGestureShown("pad") reads
     * "mplayer.coachmark_pad".
     */
    private static final String KEY_COACHMARK = "mplayer.coachmark_";
    private static final String KEY_COACHMARK2 = "mplayer.coachmark2_";
    /**
     * The controller and game strings are appended directly, with no separator between them.
     */
    private static final String KEY_JOYPAD = "mplayer.joypad_enable_";
    private static final String KEY_PLAY_APP_ID = "mplayer.play_app_id";
    private static final String KEY_LAST_PLAY_APP_ID = "mplayer.last_play_app_id";
    /**
     * Despite its name, this key is read and written by getDayPushEnable and putDayPushEnable.
     */
    private static final String KEY_AD_PUSH_ENABLE = "mplayer.ad_push_enable";
    private static final String KEY_NIGHT_PUSH_ENABLE = "mplayer.night_push_enable";
    private static final String KEY_LAST_GAME_INDEX = "mplayer.last_game_index";
    private static final String KEY_USER_REGION = "mplayer.user_region";

    /**
     * Suffixed with a type and holds epoch milliseconds, written by putLastTimestamp.
     */
    private static final String KEY_LAST_TIMESTAMP = "mplayer.last_timestamp_";
    private static final String KEY_CONFIGURATION = "mplayer.configuration";

    private static final String KEY_GEOLOCATION = "mplayer.geolocation";

    private static final String KEY_CONTROLLER_GAME_INIT = "mplayer.controller_game_init";

    private static final String KEY_RESOLUTION = "mplayer.resolution";

    private static final String KEY_AGREE_DIALOG_SHOWN = "mplayer.agree_dialog_shown";
    private static final String KEY_PERMISSION_DIALOG_SHOWN = "mplayer.permission_dialog_shown";
    private static final String KEY_SHOWN_SHARE_RECOMMEND = "mplayer.share_recommend_shown";
    private static final String KEY_APIGATE_WEBSOCKET_SESSION = "mplayer.apigate_websocket_session";

    private static final String KEY_DEVICE_ALIAS = "mplayer.device_alias";
    private static final String KEY_DEVICE_KEY = "mplayer.device_key_";

    private static final String KEY_USER_ID = "mplayer.user_id";

    private static final String KEY_AUDIO = "mplayer.audio";

    private static final String KEY_SEND_LOGIN_LOG = "mplayer.send_login_log";

    private static final String KEY_SEND_INSTALL_LOG = "mplayer.send_install_log";

    private static final String KEY_ACTION_BUTTON_COORDINATE = "mplayer.action_button_coordinate_";

    private static final String PREFERENCE_NAME = "mplayer.preferences";

    /**
     * Stays null until init runs, and any accessor called before then throws a
     * NullPointerException in get(). Only the application context is kept, so no Activity is
     * retained here.
     */
    private static Context mAppContext = null;

    /**
     * Read-modify-write of a JSON list. getStringArrayList never returns null, so the null check
     * always passes. A duplicate is not added, but the list is still written back: with ["a"],
     * adding "b" stores ["a","b"], and adding "a" stores ["a"] again.
     */
    private static boolean addStringToArrayList(String key, String value) {
        ArrayList<String> list = getStringArrayList(key);

        if (list != null && !list.contains(value)) {
            list.add(value);
        }

        return putStringArrayList(key, list);
    }

    /**
     * Inserts at index, which must be between 0 and the list size or add throws. With ["x"]
     * stored, inserting "y" at 0 gives ["y","x"].
     */
    private static boolean addStringToArrayList(String key, String value, int index) {
        ArrayList<String> list = getStringArrayList(key);

        if (list != null && !list.contains(value)) {
            list.add(index, value);
        }

        return putStringArrayList(key, list);
    }

    private static SharedPreferences get() {
        return mAppContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * When the key is missing, getString returns null and Gson's fromJson returns null. After
     * logout the stored text is "null", which also parses to null.
     */
    public static AccountData getAccountData() {
        return new Gson().fromJson(getString(KEY_ACCOUNT_DATA, null), AccountData.class);
    }

    /**
     * Falls back to CoordinateData's default JSON when this type has never been saved.
     */
    public static String getActionButtonCoordinate(String type) {
        return PreferenceUtil.getString(KEY_ACTION_BUTTON_COORDINATE + type, CoordinateData.getDefaultJsonString());
    }

    public static boolean getAgreeDialogShown(boolean defaultValue) {
        LogUtils.d(TAG, "getAgreeDialogShown defaultValue : " + defaultValue);

        return PreferenceUtil.getBoolean(KEY_AGREE_DIALOG_SHOWN, defaultValue);
    }

    public static String getApiGateWebSocketSession(String defaultValue) {
        return PreferenceUtil.getString(KEY_APIGATE_WEBSOCKET_SESSION, defaultValue);
    }

    public static int getBadgeCount() {
        return getInt(KEY_BADGE_COUNT, 0);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return get().getBoolean(key, defaultValue);
    }

    public static boolean getCoachMarkControllerShown(String controller) {
        return PreferenceUtil.getBoolean(KEY_COACHMARK2 + controller, false);
    }

    public static boolean getCoachMarkGestureShown(String controller) {
        return PreferenceUtil.getBoolean(KEY_COACHMARK + controller, false);
    }

    public static String getConfiguration() {
        return PreferenceUtil.getString(KEY_CONFIGURATION, "");
    }

    public static boolean getControllerInit(String game) {
        return PreferenceUtil.getBoolean(KEY_CONTROLLER_GAME_INIT + game, false);
    }

    public static boolean getDayPushEnable() {
        return PreferenceUtil.getBoolean(KEY_AD_PUSH_ENABLE, false);
    }

    public static String getDeviceAlias() {
        return PreferenceUtil.getString(KEY_DEVICE_ALIAS, null);
    }

    public static String getDeviceKey(String key) {
        return PreferenceUtil.getString(KEY_DEVICE_KEY + key, null);
    }

    /**
     * Audio defaults to on, unlike the other fixed-default flags here, which default to false.
     */
    public static boolean getEnableAudio() {
        return PreferenceUtil.getBoolean(KEY_AUDIO, true);
    }

    public static ArrayList<String> getFcmMessages() {
        return getStringArrayList(KEY_FCM_MESSAGES);
    }

    public static String getGeolocation() {
        return PreferenceUtil.getString(KEY_GEOLOCATION, "");
    }

    private static int getInt(String key, int defaultValue) {
        LogUtils.d(TAG, "getInt key : " + key + "defaultValue : " + defaultValue);

        return get().getInt(key, defaultValue);
    }

    public static int getLastGameIndex() {
        return PreferenceUtil.getInt(KEY_LAST_GAME_INDEX, 0);
    }

    public static String getLastPlayAppId() {
        return PreferenceUtil.getString(KEY_LAST_PLAY_APP_ID, "");
    }

    /**
     * Returns 0 for a type never stamped, so now minus this value is the whole epoch-millisecond
     * clock.
     */
    public static long getLastTimestamp(String type) {
        return PreferenceUtil.getLong(KEY_LAST_TIMESTAMP + type, 0L);
    }

    private static long getLong(String key, long defaultValue) {
        LogUtils.d(TAG, "getLong key : " + key + "defaultValue : " + defaultValue);

        return get().getLong(key, defaultValue);
    }

    public static boolean getNightPushEnable() {
        return PreferenceUtil.getBoolean(KEY_NIGHT_PUSH_ENABLE, false);
    }

    public static boolean getPermissionDialogShown(boolean defaultValue) {
        LogUtils.d(TAG, "putPermissionDialogShown defaultValue : " + defaultValue);

        return PreferenceUtil.getBoolean(KEY_PERMISSION_DIALOG_SHOWN, defaultValue);
    }

    public static String getPlayAppId(String defaultValue) {
        return PreferenceUtil.getString(KEY_PLAY_APP_ID, defaultValue);
    }

    /**
     * Returns 1 until setResolution stores another value.
     */
    public static int getResolution() {
        return PreferenceUtil.getInt(KEY_RESOLUTION, 1);
    }

    public static boolean getSendInstallLog() {
        return PreferenceUtil.getBoolean(KEY_SEND_INSTALL_LOG, false);
    }

    public static boolean getSendLoginLog() {
        return PreferenceUtil.getBoolean(KEY_SEND_LOGIN_LOG, false);
    }

    public static boolean getShownShareRecommend() {
        return PreferenceUtil.getBoolean(KEY_SHOWN_SHARE_RECOMMEND, false);
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a non-string value.
     */
    private static String getString(String key, String defaultValue) {
        return get().getString(key, defaultValue);
    }

    /**
     * Always returns a new, non-null list. A missing or empty value parses as an empty array, and
     * malformed JSON is logged and yields an empty list because the JSONArray constructor throws
     * before any element is added. optString turns each element into a string, so a stored number
     * 5 comes back as "5".
     */
    private static ArrayList<String> getStringArrayList(String key) {
        ArrayList<String> values = new ArrayList<>();
        try {
            String array = getString(key, "");
            JSONArray jsonArray = TextUtils.isEmpty(array) ? new JSONArray() : new JSONArray(array);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                values.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
        }

        return values;
    }

    public static String getUserId(String key) {
        return PreferenceUtil.getString(KEY_USER_ID + key, null);
    }

    public static Region getUserRegion() {
        return Region.get(PreferenceUtil.getString(KEY_USER_REGION, ""));
    }

    public static boolean getYetiControllerEnable(String controller, String game) {
        return PreferenceUtil.getBoolean(KEY_JOYPAD + controller + game, false);
    }

    /**
     * Must be called before any other method. Calling it again replaces the stored context.
     */
    public static void init(Context context) {
        LogUtils.d(TAG, "PreferenceUtil init");
        mAppContext = context.getApplicationContext();
    }

    /**
     * Clears the account, the badge count and the FCM message list, but leaves device keys, user
     * ids and UI flags in place. putAccountData(null) stores the text "null" rather than removing
     * the key.
     */
    public static void logout() {
        putAccountData(null);

        putBadgeCount(0);

        removeFcmMessages();
    }

    /**
     * Gson serializes null as the text "null", which getAccountData reads back as null.
     */
    public static void putAccountData(AccountData data) {
        putString(KEY_ACCOUNT_DATA, new Gson().toJson(data));
    }

    public static void putActionButtonCoordinate(String type, String xml) {
        putString(KEY_ACTION_BUTTON_COORDINATE + type, xml);
    }

    public static void putAgreeDialogShown(boolean yes) {
        PreferenceUtil.putBoolean(KEY_AGREE_DIALOG_SHOWN, yes);
    }

    public static void putApiGateWebSocketSession(String session) {
        PreferenceUtil.putString(KEY_APIGATE_WEBSOCKET_SESSION, session);
    }

    public static void putBadgeCount(int count) {
        putInt(KEY_BADGE_COUNT, count);
    }

    private static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = get().edit();

        editor.putBoolean(key, value);

        return editor.commit();
    }

    public static void putCoachMarkControllerShown(String controller, boolean yes) {
        PreferenceUtil.putBoolean(KEY_COACHMARK2 + controller, yes);
    }

    public static void putCoachMarkGestureShown(String controller, boolean yes) {
        PreferenceUtil.putBoolean(KEY_COACHMARK + controller, yes);
    }

    public static void putConfiguration(String configuration) {
        PreferenceUtil.putString(KEY_CONFIGURATION, configuration);
    }

    public static void putControllerInit(String game, boolean yes) {
        PreferenceUtil.putBoolean(KEY_CONTROLLER_GAME_INIT + game, yes);
    }

    public static void putDayPushEnable(boolean yes) {
        PreferenceUtil.putBoolean(KEY_AD_PUSH_ENABLE, yes);
    }

    public static void putDeviceAlias(String alias) {
        PreferenceUtil.putString(KEY_DEVICE_ALIAS, alias);
    }

    public static void putDeviceKey(String key, String value) {
        PreferenceUtil.putString(KEY_DEVICE_KEY + key, value);
    }

    /**
     * Inserts at index 0 so the newest message comes first. A key already in the list is not added
     * again and keeps its position.
     */
    public static void putFcmMessage(String key) {
        addStringToArrayList(KEY_FCM_MESSAGES, key, 0);
    }

    public static void putGeolocation(String geolocation) {
        PreferenceUtil.putString(KEY_GEOLOCATION, geolocation);
    }

    private static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = get().edit();

        editor.putInt(key, value);

        return editor.commit();
    }

    public static void putJoypadEnable(String controller, String game, boolean yes) {
        PreferenceUtil.putBoolean(KEY_JOYPAD + controller + game, yes);
    }

    public static void putLastGameIndex(int index) {
        PreferenceUtil.putInt(KEY_LAST_GAME_INDEX, index);
    }

    public static void putLastPlayAppId(String appId) {
        PreferenceUtil.putString(KEY_LAST_PLAY_APP_ID, appId);
    }

    /**
     * Stores System.currentTimeMillis() under the type-specific key. Paired with
     * getLastTimestamp(type), it lets callers measure the time since the last stamp.
     */
    public static void putLastTimestamp(String type) {
        PreferenceUtil.putLong(KEY_LAST_TIMESTAMP + type, System.currentTimeMillis());
    }

    private static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = get().edit();

        editor.putLong(key, value);

        return editor.commit();
    }

    public static void putNightPushEnable(boolean yes) {
        PreferenceUtil.putBoolean(KEY_NIGHT_PUSH_ENABLE, yes);
    }

    public static void putPermissionDialogShown(boolean yes) {
        PreferenceUtil.putBoolean(KEY_PERMISSION_DIALOG_SHOWN, yes);
    }

    public static void putPlayAppId(String appId) {
        PreferenceUtil.putString(KEY_PLAY_APP_ID, appId);
    }

    public static void putSendInstallLog(boolean yes) {
        PreferenceUtil.putBoolean(KEY_SEND_INSTALL_LOG, yes);
    }

    public static void putSendLoginLog(boolean yes) {
        PreferenceUtil.putBoolean(KEY_SEND_LOGIN_LOG, yes);
    }

    public static void putShownShareRecommend(boolean yes) {
        PreferenceUtil.putBoolean(KEY_SHOWN_SHARE_RECOMMEND, yes);
    }

    /**
     * commit() writes synchronously on the calling thread and returns false if the write fails.
     * The public putters discard that result.
     */
    private static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = get().edit();

        editor.putString(key, value);

        return editor.commit();
    }

    /**
     * JSONArray(Collection) then toString, so ["a","b"] is stored as the text ["a","b"] and read
     * back by getStringArrayList.
     */
    private static boolean putStringArrayList(String key, ArrayList<String> values) {
        return putString(key, new JSONArray(values).toString());
    }

    public static void putUserId(String key, String value) {
        PreferenceUtil.putString(KEY_USER_ID + key, value);
    }

    /**
     * Stores region.toString(), and getUserRegion hands that text to Region.get. region must be
     * non-null.
     */
    public static void putUserRegion(Region region) {
        PreferenceUtil.putString(KEY_USER_REGION, region.toString());
    }

    private static boolean remove(String key) {
        SharedPreferences.Editor editor = get().edit();

        editor.remove(key);

        return editor.commit();
    }

    public static void removeFcmMessages() {
        remove(KEY_FCM_MESSAGES);
    }

    /**
     * ArrayList.remove(Object) removes only the first match. The list is rewritten even when value
     * was absent, and an unparseable stored value is replaced by the remaining, possibly empty,
     * list.
     */
    public static boolean removeStringFromArrayList(String key, String value) {
        ArrayList<String> list = getStringArrayList(key);

        if (list != null && list.contains(value)) {
            list.remove(value);
        }

        return putStringArrayList(key, list);
    }

    public static void setEnableAudio(boolean value) {
        PreferenceUtil.putBoolean(KEY_AUDIO, value);
    }

    public static void setResolution(int value) {
        PreferenceUtil.putInt(KEY_RESOLUTION, value);
    }
}

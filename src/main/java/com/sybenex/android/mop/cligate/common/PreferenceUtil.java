/*
 * Keeps the app's settings and session state in one private SharedPreferences file, with one fixed
 * key per value and, for coordinates, coach marks and timestamps, a fixed prefix plus a
 * caller-supplied suffix. init must run before any accessor, because every read and write goes
 * through get(), which uses the context that init stores. The public getters and setters are thin
 * wrappers over private typed helpers, and every write is committed synchronously. Account data is
 * stored as Gson JSON, and string lists are stored as JSON array text that getStringArrayList
 * parses back.
 */
package com.sybenex.android.mop.cligate.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sybenex.android.mop.cligate.model.AccountData;
import com.sybenex.android.mop.cligate.model.AppConfigData;
import com.sybenex.android.mop.cligate.model.CoordinateData;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtil {
	private static final String TAG = PreferenceUtil.class.getSimpleName();
	
	/**
	 * Name of the single preferences file; every key below lives in it.
	 */
	private static final String PREFERENCE_NAME = "mplayer.preferences";
	private static final String KEY_DEVICE_ALIAS = "mplayer.device_alias";
	private static final String KEY_ACCOUNT_DATA = "mplayer.account_data";
	/**
	 * Prefix only: the caller's coordinate key is appended, so each key gets its own entry.
	 */
	private static final String KEY_ACTION_BUTTON_COORDINATE = "mplayer.action_button_coordinate_";
	private static final String KEY_FCM_MESSAGES = "ncmop.fcm_messages";
	private static final String KEY_PLAY_APP_ID = "mplayer.play_app_id";
	private static final String KEY_LAST_PLAY_APP_ID = "mplayer.last_play_app_id";
	private static final String KEY_BADGE_COUNT = "mplayer.badge";
	private static final String KEY_PERMISSION_DIALOG_SHOWN = "mplayer.permission_dialog_shown";
	private static final String KEY_AGREE_DIALOG_SHOWN = "mplayer.agree_dialog_shown";
	/**
	 * Prefix only: each coach mark key passed in becomes its own boolean entry.
	 */
	private static final String KEY_COACHMARK = "mplayer.coachmark_";
	private static final String KEY_DAY_PUSH_ENABLE = "mplayer.ad_push_enable";
	private static final String KEY_NIGHT_PUSH_ENABLE = "mplayer.night_push_enable";
	/**
	 * Prefix only: the session id is appended, so each session keeps its own timestamp.
	 */
	private static final String KEY_APPGATE_RETRANSMISSION_TIME = "mplayer.last_timestamp_";
	private static final String KEY_APP_CONFIG = "mplayer.app_config";
	private static final String KEY_SEND_LOGIN_LOG = "mplayer.send_login_log";
	private static final String KEY_SEND_INSTALL_LOG = "mplayer.send_install_log";

	private static final String KEY_LAST_GAME_INDEX = "mplayer.last_game_index";
	private static final String KEY_APIGATE_WEBSOCKET_SESSION = "mplayer.apigate_websocket_session";
	
	/**
	 * Set by init to the application context, so the stored reference is not tied to the Context
	 * object passed in; stays null until init runs.
	 */
	private static Context mAppContext;
	
	/**
	 * application context 초기화
	 * @param context
	 */
	public static void init(Context context) {
		LogUtils.d(TAG, "PreferenceUtil init");
		mAppContext = context.getApplicationContext();
	}

	/**
	 * Looks the preferences file up again on every call instead of caching it, so it depends on
	 * mAppContext having been set by init.
	 */
	private static SharedPreferences get() {
		return mAppContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static int getInt(String key, int defaultValue) {
		LogUtils.d(TAG, "getInt key : " + key + "defaultValue : " + defaultValue);
		SharedPreferences prefs = get();
		return prefs.getInt(key, defaultValue);
	}
	
	/**
	 * commit() writes synchronously and returns whether the write succeeded; the public setters
	 * ignore that result.
	 */
	private static boolean putInt(String key, int value) {
		final SharedPreferences.Editor editor = get().edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	private static long getLong(String key, long defaultValue) {
		LogUtils.d(TAG, "getLong key : " + key + "defaultValue : " + defaultValue);
		SharedPreferences prefs = get();
		return prefs.getLong(key, defaultValue);
	}
	
	private static boolean putLong(String key, long value) {
		final SharedPreferences.Editor editor = get().edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	
	private static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences prefs = get();
		return prefs.getBoolean(key, defaultValue);
	}

	private static boolean putBoolean(String key, boolean value) {
		final SharedPreferences.Editor editor = get().edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	private static String getString(String key, String defaultValue) {
		SharedPreferences prefs = get();
		return prefs.getString(key, defaultValue);
	}
	
	private static boolean putString(String key, String value) {
		final SharedPreferences.Editor editor = get().edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	private static boolean remove(String key) {
		final SharedPreferences.Editor editor = get().edit();
		editor.remove(key);
		return editor.commit();
	}
	
	public static String getDeviceAlias() {
		return getString(KEY_DEVICE_ALIAS, null);
	}

	public static void putDeviceAlias(String deviceAlias) {
		putString(KEY_DEVICE_ALIAS, deviceAlias);
	}
	
	/**
	 * Gson turns a null accountData into the text "null", which is how logout clears the account;
	 * getAccountData then reads it back as null.
	 */
	public static void putAccountData(AccountData accountData) {
		Gson gson = new Gson();
		String jsonString = gson.toJson(accountData);
		putString(KEY_ACCOUNT_DATA, jsonString);
	}

	public static AccountData getAccountData() {
		String jsonString = getString(KEY_ACCOUNT_DATA, null);
		Gson gson = new Gson();
		// Gson returns null both for a missing entry (null string) and for the stored text "null".
		return gson.fromJson(jsonString, AccountData.class);
	}
	
	public static void putActionButtonCoordinate(String coordinate_key, String jsonString) {
		putString(KEY_ACTION_BUTTON_COORDINATE + coordinate_key, jsonString);
	}
	
	/**
	 * When no value is stored for this key, the default JSON comes from CoordinateData.
	 */
	public static String getActionButtonCoordinate(String coordinate_key) {
		String defaultText = CoordinateData.getDefaultJsonString();
		return getString(KEY_ACTION_BUTTON_COORDINATE + coordinate_key, defaultText);
	}
	
	/**
	 * Inserts at index 0, so the newest message comes first; a message already in the list is not
	 * added again.
	 */
	public static void putFcmMessage(String message) {
		addStringToArrayList(KEY_FCM_MESSAGES, message, 0);
	}
	
	public static ArrayList<String> getFcmMessages() {
		return getStringArrayList(KEY_FCM_MESSAGES);
	}
	
	public static void removeFcmMessages() {
		remove(KEY_FCM_MESSAGES);
	}

	public static void putPlayAppId(String packageName) {
		putString(KEY_PLAY_APP_ID, packageName);
	}
	
	public static String getPlayAppId(String defaultValue) {
		String playAppId = getString(KEY_PLAY_APP_ID, defaultValue);
		return playAppId;
	}

	public static void putLastPlayAppId(String packageName) {
		putString(KEY_LAST_PLAY_APP_ID, packageName);
	}
	
	/**
	 * Returns an empty string rather than null when nothing has been stored.
	 */
	public static String getLastPlayAppId() {
		return getString(KEY_LAST_PLAY_APP_ID, "");
	}

	public static void putBadgeCount(int badgeCount) {
		putInt(KEY_BADGE_COUNT, badgeCount);
	}
	
	public static int getBadgeCount() {
		return getInt(KEY_BADGE_COUNT, 0);
	}
	
	/**
	 * Clears only the account, the badge count and the FCM messages; dialog flags, push settings
	 * and app ids are kept.
	 */
	public static void logout() {
		putAccountData(null);
		putBadgeCount(0);
		removeFcmMessages();
	}
	
	public static void putPermissionDialogShown(boolean enable){
		putBoolean(KEY_PERMISSION_DIALOG_SHOWN, enable);
	}

	public static boolean getPermissionDialogShown(boolean defaultValue){
		LogUtils.d(TAG, "putPermissionDialogShown defaultValue : " + defaultValue);
		return getBoolean(KEY_PERMISSION_DIALOG_SHOWN, defaultValue);
	}

	public static boolean getAgreeDialogShown(boolean defaultValue) {
		LogUtils.d(TAG, "getAgreeDialogShown defaultValue : " + defaultValue);
		return getBoolean(KEY_AGREE_DIALOG_SHOWN, defaultValue);
	}

	public static void putAgreeDialogShown(boolean value){
		putBoolean(KEY_AGREE_DIALOG_SHOWN, value);
	}
	
	public static void putCoachMarkShown(String key, boolean enable) {
		putBoolean(KEY_COACHMARK + key, enable);
	}
	
	public static boolean getCoachMarkShown(String key) {
		return getBoolean(KEY_COACHMARK + key, false);
	}
	
	public static void putDayPushEnable(boolean enable) {
		putBoolean(KEY_DAY_PUSH_ENABLE, enable);
	}
	
	public static boolean getDayPushEnable() {
		return getBoolean(KEY_DAY_PUSH_ENABLE, false);
	}

	public static void putNightPushEnable(boolean enable) {
		putBoolean(KEY_NIGHT_PUSH_ENABLE, enable);
	}
	
	public static boolean getNightPushEnable() {
		return getBoolean(KEY_NIGHT_PUSH_ENABLE, false);
	}
	/**
	 * Stores the current wall-clock time, not a value from the caller; getLastTimestamp returns 0
	 * for a session that has never been stamped.
	 */
	public static void putLastTimestamp(String sessionId) {
		putLong(KEY_APPGATE_RETRANSMISSION_TIME + sessionId, System.currentTimeMillis());
	}
	
	public static long getLastTimestamp(String sessionId) {
		return getLong(KEY_APPGATE_RETRANSMISSION_TIME + sessionId, 0);
	}

	public static void putAppConfigAll(String config) {
		putString(KEY_APP_CONFIG, config);
	}
	
	/**
	 * The stored text is an envelope whose "data" field holds the config; if nothing is stored, or
	 * the text is not a JSON object, a default config with resolution 2 and audio 1 is returned
	 * instead.
	 */
	public static AppConfigData getAppConfig() {
		String config = getString(KEY_APP_CONFIG, null);
		if(TextUtils.isEmpty(config)) {
			AppConfigData json = new AppConfigData();
			json.setResolution(2);
			json.setEnableAudio(1);
			return json;
		}
		JSONObject resultJson;
		try {
			resultJson = new JSONObject(config);
		} catch(JSONException e) {
			AppConfigData json = new AppConfigData();
			json.setResolution(2);
			json.setEnableAudio(1);
			return json;
		}

		// optString turns a nested object into its JSON text for Gson; if "data" is missing it
		// yields an empty string, and Gson returns null for that.
		return new Gson().fromJson(resultJson.optString("data"), AppConfigData.class);
		}
	
	/**
	 * Returns the raw stored text, including the envelope that getAppConfig unwraps.
	 */
	public static String getAppConfigAll() {
		return getString(KEY_APP_CONFIG, null);
	}
	
	public static void putSendLoginLog(boolean enable) {
		putBoolean(KEY_SEND_LOGIN_LOG, enable);
	}
	
	public static boolean getSendLoginLog() {
		return getBoolean(KEY_SEND_LOGIN_LOG, false);
	}

	public static void putSendInstallLog(boolean enable) {
		putBoolean(KEY_SEND_INSTALL_LOG, enable);
	}

	public static boolean getSendInstallLog() {
		return getBoolean(KEY_SEND_INSTALL_LOG, false);
	}

	public static void putLastGameIndex(int index) {
		putInt(KEY_LAST_GAME_INDEX, index);
	}

	public static int getLastGameIndex() {
		return getInt(KEY_LAST_GAME_INDEX, 0);
	}

	public static void putApiGateWebSocketSession(String sessionId) {
		putString(KEY_APIGATE_WEBSOCKET_SESSION, sessionId);
	}

	public static String getApiGateWebSocketSession(String defaultValue) {
		return getString(KEY_APIGATE_WEBSOCKET_SESSION, defaultValue);
	}

	/**
	 * Reads the whole list, inserts at the given position and rewrites it; a duplicate leaves the
	 * list unchanged, but it is still written back.
	 */
	private static boolean addStringToArrayList(String key, String value, int index) {
		ArrayList<String> original = getStringArrayList(key);
		if(original != null && !original.contains(value)) {
			original.add(index, value);
		}
		return putStringArrayList(key, original);
	}
	
	private static boolean putStringArrayList(String key, ArrayList<String> array) {
		// Replaces the previous list text completely.
		String jsonString = new JSONArray(array).toString(); 
		return putString(key, jsonString);
	}

	/**
	 * Same as the indexed version, except that the new value is appended at the end.
	 */
	private static boolean addStringToArrayList(String key, String value) {
		ArrayList<String> original = getStringArrayList(key);
		if(original != null && !original.contains(value)) {
			original.add(value);
		}
		return putStringArrayList(key, original);
	}
	
	/**
	 * Removes only the first matching element; the list is written back even when the value was
	 * not present.
	 */
	public static boolean removeStringFromArrayList(String key, String value) {
		ArrayList<String> original = getStringArrayList(key);
		if(original != null && original.contains(value)) {
			original.remove(value);
		}
		return putStringArrayList(key, original);
	}
	
	/**
	 * Always returns a list that is never null: a missing or empty entry gives an empty list, and
	 * malformed JSON is logged and also gives an empty list.
	 */
	private static ArrayList<String> getStringArrayList(String key) {
		ArrayList<String> result = new ArrayList<String>();
		try {
			String jsonString = getString(key, "");
			JSONArray jsonArray = TextUtils.isEmpty(jsonString) ? new JSONArray() : new JSONArray(jsonString);
		    int len = jsonArray.length();
		    for (int i = 0; i < len; i++) {
		    	// optString turns a non-string element into its text form.
		    	result.add(jsonArray.optString(i));
		    }
		} catch (JSONException e) {
		    LogUtils.e(TAG, "JSONException : ", e);
		}
		return result;
	}
}

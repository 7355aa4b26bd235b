/*
 * Persists device keys per client id in a private SharedPreferences file. init must run first,
 * because every read and write goes through the application context it stores.
 */
package com.sybenex.yetisdk;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceUtil2 {
	private static Context context;
	private static final String TAG = "z";
	private static final String FILENAME = "yetisdk.preferences";
	private static final String DEVICE_KEY_PREFIX = "yetisdk.device_key_";

	private static SharedPreferences getPreferences() {
		return context.getSharedPreferences(FILENAME, 0);
	}

	public static String getDeviceKey(String clientId) {
		// The key is the prefix plus clientId, so client "abc" uses "yetisdk.device_key_abc".
		// Returns null when no key was saved.
		return getString(DEVICE_KEY_PREFIX + clientId, null);
	}

	public static void init(Context context) {
		YetiLog.debug(TAG, "PreferenceUtil init");
		PreferenceUtil2.context = context.getApplicationContext();
	}

	public static void setDeviceKey(String clientId, String deviceKey) {
		putString(DEVICE_KEY_PREFIX + clientId, deviceKey);
	}

	private static boolean putString(String key, String value) {
		SharedPreferences.Editor prefsEditor = getPreferences().edit();
		prefsEditor.putString(key, value);
		// commit writes synchronously and returns whether it succeeded; setDeviceKey ignores that
		// result.
		return prefsEditor.commit();
	}

	private static String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}
}

/*
 * Static helpers with no shared state, used across the SDK. They start the fragment host activity,
 * build query strings and user agents, hash and hex-encode text, escape values for JSON and
 * JavaScript, handle WebView cookies, read device facts, mask personal text and open the store
 * page. The URL helpers feed one another: the JSONObject overload turns the object into a map for
 * the Map overload, which encodes each pair through UrlEncode.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.sybenex.android.mop.utils.RealPathUtils;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the SDK: screens, URLs, user agents, hashes, cookies and device facts.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Opens NcActivity hosting the fragment class with the given arguments.
     */
    public static void startNcActivity(Activity activity, Class<?> fragmentClass, Bundle args) {
        // The fragment goes by class name and its arguments as a Bundle extra, under the keys that
        // NcActivity defines.
        Intent intent = new Intent(activity, NcActivity.class);
        intent.putExtra(NcActivity.EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        intent.putExtra(NcActivity.EXTRA_FRAGMENT_DATA, args);
        activity.startActivity(intent);
    }

    /**
     * Appends the parameters, encoded, after "?" or "&" as the URL needs.
     */
    public static String addParameterToUrl(String url, Map<String, String> parameters) {
        // A null URL, a null map or an empty map returns the URL untouched, with no separator
        // added.
        if (url == null || parameters == null || parameters.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // The first pair joins with "?" unless the URL already has one: "/a?x=1" with {b: "c d"}
        // gives "/a?x=1&b=c+d", since URLEncoder writes spaces as +.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append(separator).append(UrlEncode(entry.getKey())).append('=').append(UrlEncode(entry.getValue()));
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * The object's fields as parameters.
     */
    public static String addParameterToUrl(String url, JSONObject parameters) {
        // A LinkedHashMap keeps the object's key order; non-string values become their optString
        // text, so 3 becomes "3", and a null object gives an empty map and so the URL back.
        Map<String, String> map = new java.util.LinkedHashMap<>();
        java.util.Iterator<String> keys = parameters == null ? null : parameters.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            map.put(key, parameters.optString(key));
        }
        return addParameterToUrl(url, map);
    }

    public static String UrlEncode(String value) {
        try {
            // A null value encodes as an empty string, so a null parameter value still yields
            // "key=".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * "ncmop/<sdk version> (<app id>/<app version>; Android <release>; <model>)".
     */
    public static String getCustomUserAgent() {
        // Every part is read anew on each call, and a null part prints as "null".
        return String.format(Locale.US, "ncmop/%s (%s/%s; Android %s; %s)", NcPlatformSdk.getSdkVersionInternal(),
                NcPlatformSdk.getAppIdInternal(), NcPlatformSdk.getAppVersionInternal(), Build.VERSION.RELEASE, getDeviceModel());
    }

    public static String getCustomUserAgentForWebView(WebView webView) {
        // The SDK agent is appended after the WebView's own agent, joined by one space.
        return webView.getSettings().getUserAgentString() + " " + getCustomUserAgent();
    }

    public static String getRandomHexString(int byteCount) {
        // byteCount bytes give twice as many hex characters, so 16 bytes give 32.
        byte[] bytes = new byte[byteCount];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a Byte prints it unsigned in two digits, so -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Lowercase hex of HMAC-SHA256(data) under key; null on failure.
     */
    public static String toHmacSHA256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Key and data are both taken as UTF-8; a null key or null data throws inside the try,
            // so it also gives null.
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return toHex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtils.e(TAG, "toHmacSHA256", e);
            return null;
        }
    }

    public static String toMD5(String data) {
        try {
            // Returns 32 lowercase hex characters, or null when data is null or the digest cannot
            // be made.
            return toHex(MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtils.e(TAG, "toMD5", e);
            return null;
        }
    }

    public static JSONArray listToJson(List<?> list) {
        // A null list gives an empty array, never null.
        return list == null ? new JSONArray() : new JSONArray(list);
    }

    /**
     * The value as JSON text: strings quoted and escaped, null as "null".
     */
    public static String getJsonEscapedString(Object value) {
        if (value == null) {
            return "null";
        }
        // These types are written bare because their toString is already JSON: 5 stays 5 and true
        // stays true, while any other object is quoted as its text.
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }

    /**
     * The text escaped for a single-quoted JavaScript string: backslashes, quotes and line breaks.
     */
    public static String getJsSingleQuotedEscapedString(String value) {
        // Backslashes must be replaced first; escaping the quotes first would let this step double
        // the backslashes those escapes add.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void removeAllCookies() {
        try {
            // With a null callback the call is not waited on, and any exception is only logged.
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            LogUtils.w(TAG, "removeAllCookies", e);
        }
    }

    /**
     * Expires every cookie that the domain holds.
     */
    public static void clearCookiesForDomain(String domain) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(domain);
            if (cookies == null) {
                return;
            }
            // The header reads like "a=1; b=2": each piece is split at "=", its name is trimmed,
            // and a same-named cookie with an empty value and a past expiry is set over it.
            for (String cookie : cookies.split(";")) {
                String name = cookie.split("=")[0].trim();
                cookieManager.setCookie(domain, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "clearCookiesForDomain", e);
        }
    }

    /**
     * The SIM's country, else the network's, else the locale's, in upper case.
     */
    public static String getCountryCode(Context context) {
        String country = null;
        // Each source is tried only when the one before gave null or an empty string, and the
        // result is upper-cased, so "us" becomes "US".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? null : country.toUpperCase(Locale.US);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceGuid(Context context) {
        // ANDROID_ID from the secure settings, read on every call and not stored.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Android no longer gives apps the MAC address; this is its fixed placeholder.
     */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    /**
     * null without the permission or a SIM.
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number needs a phone permission, and its SecurityException is turned into
            // null here.
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getFullDateTimeForDateFormat(long time, String format, Locale locale) {
        // A new formatter on each call, so no formatter is shared between threads; time is
        // milliseconds since the epoch, shown in the default time zone.
        return new SimpleDateFormat(format, locale).format(new Date(time));
    }

    public static String getMimeType(String fileName) {
        // Returns null when MimeTypeMap does not know the extension; "a.png" gives "image/png".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        return RealPathUtils.getRealPath(context, uri);
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list counts as background, as does any case where
        // no foreground process bears this app's package name.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && TextUtils.equals(process.processName, context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        // Null and empty input fail before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Keeps the first and last characters and hides the rest: "abcdef" gives "a****f".
     */
    public static String masking(String value) {
        // Null and text of two characters or fewer are returned as they are; "abc" gives "a*c".
        if (value == null || value.length() <= 2) {
            return value;
        }
        StringBuilder sb = new StringBuilder().append(value.charAt(0));
        for (int i = 1; i < value.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(value.charAt(value.length() - 1)).toString();
    }

    /**
     * Masks the part before "@": "abcdef@mail.com" gives "a****f@mail.com".
     */
    public static String maskingEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        return at < 0 ? masking(email) : masking(email.substring(0, at)) + email.substring(at);
    }

    public static int dpToPx(Context context, float dp) {
        // The float result is truncated, not rounded: 10 dp at density 2.75 gives 27.5, which
        // returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Opens the store app's page for the package, or its web page when no store app answers.
     */
    public static void showAppStore(Activity activity, String packageName) {
        showAppStore(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void showAppStore(Activity activity, String appUrl, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (ActivityNotFoundException | NullPointerException e) {
            if (!TextUtils.isEmpty(webUrl)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            }
        }
    }
}

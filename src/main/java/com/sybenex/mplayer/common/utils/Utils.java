/*
 * Collects stateless helpers that the app's screens share: layout and screen checks, unit
 * conversion, starting or ending this app and other apps, push option maps, and date text. The
 * date helpers read gateway text with FULL_DATE in UTC and write it in the device's zone. They go
 * through the private parse, which throws IllegalArgumentException on text that does not match.
 */
package com.sybenex.mplayer.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app's shared helpers. The gateway's dates (RegDate, AcceptDate) are UTC in FULL_DATE; the
 * app shows dates in the device's time zone.
 */
public final class Utils {
    /**
     * Parsing and formatting share this pattern, so getLocalDateString gives back text in the same
     * shape it reads.
     */
    private static final String FULL_DATE = "yyyy-MM-dd HH:mm:ss";

    private Utils() {
    }

    public static boolean isPortrait(Context context) {
        // A square or undefined orientation counts as not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isOnline(Context context) {
        return com.sybenex.android.mop.cligate.common.Utils.isOnline(context);
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // Reads the system auto-rotate switch; a missing setting reads as 0, which means off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static View getViewInstance(Context context, int layoutResId) {
        // The view is inflated with no parent, so the root's layout_ attributes are dropped until
        // it is added to a parent.
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public static int dp2px(Context context, int dp) {
        // The float result is truncated: 10 dp at density 2.625 is 26.25 px, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        // Straight-line distance; hypot avoids overflow in the squares, so (0,0) to (3,4) gives 5.
        return Math.hypot(x1 - x2, y1 - y2);
    }

    public static float getLength(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token works whichever view currently holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // Closes the app's activities and ends its process.
    public static void appKill(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        // A context that is not an Activity skips the finishing step and only ends the process.
        Process.killProcess(Process.myPid());
    }

    // Starts the app again from its launcher, in a new task that replaces the current one.
    public static void appReStart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they make the launcher
        // activity the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // Opens another app, or its store page when it is not installed.
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            showAppStore(context, packageName);
            return;
        }
        // NEW_TASK lets a context that is not an Activity start it.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showAppStore(Context context) {
        showAppStore(context, context.getPackageName());
    }

    public static void showAppStore(Context context, String packageName) {
        // If no app can open the market link, the exception is logged and nothing opens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LogUtils.e("Utils", "Exception : ", e);
        }
    }

    // The push switches sent with the device token, under the names the token info returns.
    public static Map<String, Object> getPushOptions(boolean dayPushEnable, boolean nightPushEnable) {
        Map<String, Object> options = new HashMap<>();
        // push_enable is always 1. For example, (true, false) gives ad_push_enable 1 and
        // night_push_enable 0.
        options.put("push_enable", 1);
        options.put("ad_push_enable", dayPushEnable ? 1 : 0);
        options.put("night_push_enable", nightPushEnable ? 1 : 0);
        return options;
    }

    public static Map<String, String> getCustomHeaderForWebView() {
        // Sends the device locale's BCP 47 tag, such as "en-US", in an immutable map.
        return Collections.singletonMap("Accept-Language", Locale.getDefault().toLanguageTag());
    }

    // Whole seconds as minutes and seconds: 125 gives "02:05".
    public static String toCountdownFormat(long seconds) {
        // Minutes are not wrapped into hours, so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static Bitmap getBitmapFromBase64(String base64) {
        // Text that is not valid Base64 throws IllegalArgumentException, and bytes that are not an
        // image make decodeByteArray return null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String getPushDateString(long timeMillis) {
        // Formatted in the device's time zone, on a 24-hour clock.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date(timeMillis));
    }

    public static Date getDateFromLongFormat(String utcDate) {
        return parse(FULL_DATE, TimeZone.getTimeZone("UTC"), utcDate);
    }

    // A UTC FULL_DATE in the device's time zone, same format.
    public static String getLocalDateString(String utcDate) {
        // The output formatter keeps the device's default zone, so a UTC 00:30:00 on a device at
        // +09:00 comes out as 09:30:00.
        return new SimpleDateFormat(FULL_DATE, Locale.US).format(getDateFromLongFormat(utcDate));
    }

    // The day of a date that starts with yyyy-MM-dd, as yyyy.MM.dd.
    public static String getSimpleFromFullDate(String fullDate) {
        // parse reads only the leading yyyy-MM-dd and ignores the rest; reading and writing in the
        // same zone keeps the day unchanged.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(parse("yyyy-MM-dd", TimeZone.getDefault(), fullDate));
    }

    private static Date parse(String pattern, TimeZone zone, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            // Wraps the checked exception with the text as its message, so the date helpers need
            // no throws clause, but bad text ends in an unchecked exception.
            throw new IllegalArgumentException(text, e);
        }
    }

    // The app icon's badge: the count of unread pushes, kept in the preferences.
    public static void setIconBadgeCount(Context context, int count) {
        PreferenceUtil.putBadgeCount(count);
    }

    public static void addIconBadgeCount(Context context) {
        // Reads the stored count and writes it back one higher, so 4 becomes 5.
        PreferenceUtil.putBadgeCount(PreferenceUtil.getBadgeCount() + 1);
    }
}

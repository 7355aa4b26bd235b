/*
 * Reads each fingerprint factor afresh from the application context, system settings, the file
 * system and the package manager. Nothing is cached, and the only state is the shared instance.
 * Missing sources become neutral values rather than errors: 0 for settings, empty lists for
 * unreadable folders, 0 bytes for an absent directory, and "" for an unset sound.
 */
package com.sybenex.android.mop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device factors that ExtraManager puts into the device fingerprint, each read from the
 * device when asked: its build, display, storage, settings, input methods, packages and sounds.
 */
class FactorHelper {
    private static final FactorHelper instance = new FactorHelper();

    static FactorHelper get() {
        return instance;
    }

    private static Context context() {
        return NcPlatformSdk.getApplicationContext();
    }

    private static ContentResolver resolver() {
        return context().getContentResolver();
    }

    /**
     * When the setting is absent, the default 0 is returned, so the boolean getters built on it
     * read false.
     */
    private static int system(String name) {
        return Settings.System.getInt(resolver(), name, 0);
    }

    private static int global(String name) {
        return Settings.Global.getInt(resolver(), name, 0);
    }

    /**
     * File.list gives null when the path is not a readable directory; that becomes an empty list
     * rather than null.
     */
    private static List<String> files(String directory) {
        String[] names = new File(directory).list();
        return names == null ? Collections.<String>emptyList() : Arrays.asList(names);
    }

    private static long totalBytes(File directory) {
        // An absent directory, such as unmounted external storage, counts as 0 bytes, so StatFs is
        // never built on a missing path.
        return directory.exists() ? new StatFs(directory.getPath()).getTotalBytes() : 0;
    }

    private static List<String> packages(boolean system) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context().getPackageManager().getInstalledPackages(0)) {
            // A package counts as a system package only when its applicationInfo has FLAG_SYSTEM.
            // One without applicationInfo counts as a user package.
            boolean isSystem = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystem == system) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    private static String sound(int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context(), type);
        // When no default sound is set for the type, the result is "".
        return uri == null ? "" : uri.toString();
    }

    String getDeviceTag() {
        return NcPreference.getDeviceTag();
    }

    String getPlatform() {
        return "android";
    }

    String getDeviceModel() {
        return Build.MODEL;
    }

    String getManufacturer() {
        return Build.MANUFACTURER;
    }

    String getScreenInfo() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        // Width, height and density, for example "1080x1920@420".
        return metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi;
    }

    long getTotalInternalStorageSize() {
        return totalBytes(Environment.getDataDirectory());
    }

    long getTotalExternalStorageSize() {
        return totalBytes(Environment.getExternalStorageDirectory());
    }

    String getKernelInfo() {
        return System.getProperty("os.version");
    }

    String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    String getUserAgentStringInHttp() {
        return System.getProperty("http.agent");
    }

    /** The folders at the root of the file system. */
    List<String> getStructureOfSystemStorage() {
        return files("/");
    }

    String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    String getFormatOfHour() {
        return DateFormat.is24HourFormat(context()) ? "24" : "12";
    }

    String getFormatOfDate() {
        // This is null when the user never chose a date format.
        return Settings.System.getString(resolver(), Settings.System.DATE_FORMAT);
    }

    boolean isAutoTimeSync() {
        return global(Settings.Global.AUTO_TIME) == 1;
    }

    boolean isAutoTimezone() {
        return global(Settings.Global.AUTO_TIME_ZONE) == 1;
    }

    int getScreenOffTimeout() {
        return system(Settings.System.SCREEN_OFF_TIMEOUT);
    }

    int getWifiSleepPolicy() {
        return global(Settings.Global.WIFI_SLEEP_POLICY);
    }

    boolean isGpsProviderEnabled() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // When there is no location service, this is false.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    List<String> getEnabledInputMethodList() {
        List<String> ids = new ArrayList<>();
        InputMethodManager manager = (InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
            ids.add(info.getId());
        }
        return ids;
    }

    String getSystemLanguage() {
        return Locale.getDefault().toString();
    }

    /** A su binary in one of the usual places. */
    boolean isRootedDevice() {
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    float getFontSize() {
        return context().getResources().getConfiguration().fontScale;
    }

    List<String> getFontList() {
        return files("/system/fonts");
    }

    List<String> getUserPackageList() {
        return packages(false);
    }

    List<String> getSystemPackageList() {
        return packages(true);
    }

    String getRingtone() {
        return sound(RingtoneManager.TYPE_RINGTONE);
    }

    String getAlarm() {
        return sound(RingtoneManager.TYPE_ALARM);
    }

    String getNotification() {
        return sound(RingtoneManager.TYPE_NOTIFICATION);
    }

    boolean isSoundEffectsEnabled() {
        return system(Settings.System.SOUND_EFFECTS_ENABLED) == 1;
    }

    int getScreenBrightnessMode() {
        return system(Settings.System.SCREEN_BRIGHTNESS_MODE);
    }

    boolean isAutomaticRotationScreen() {
        return system(Settings.System.ACCELEROMETER_ROTATION) == 1;
    }

    String getInstanceId() {
        return FirebaseInstanceId.getInstance().getId();
    }

    String getAndroidId() {
        return Settings.Secure.getString(resolver(), Settings.Secure.ANDROID_ID);
    }

    String getDeviceId() {
        // This is the same id that MapManager puts into every MAP log.
        return MapManager.get().getMapDeviceId();
    }

    String getAppId() {
        return NcPlatformSdk.getAppIdInternal();
    }

    /** The largest bitmap a canvas draws. */
    String getCanvasInfo() {
        Canvas canvas = new Canvas();
        return canvas.getMaximumBitmapWidth() + "x" + canvas.getMaximumBitmapHeight();
    }
}

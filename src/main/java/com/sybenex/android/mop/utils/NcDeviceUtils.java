/*
 * Reads facts about the running app's own package from a Context: its target SDK level, whether it
 * was built debuggable, and its version name from the package manager. Nothing is cached, so each
 * call reads them again.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the app package.
 */
public class NcDeviceUtils {

    public static int getTargetSdkVersion(Context context) {
        // This is the level the manifest targets, not the API level of the device the app runs on.
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * False for a null context.
     */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * null when the package can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

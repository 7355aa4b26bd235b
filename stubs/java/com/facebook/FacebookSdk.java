// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls. Initialising does nothing; the app id is the stand-in's own.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static String getApplicationId() {
        return "stand-in";
    }

    /**
     * Fixed here; the SDK returns its version string.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
    }
}

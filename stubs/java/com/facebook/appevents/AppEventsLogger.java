// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls. Events are dropped.
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    /**
     * Nothing is tracked; the SDK logs app activation as an app event.
     */
    public static void activateApp(Activity activity, String applicationId) {
    }

    public static void deactivateApp(Activity activity, String applicationId) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
    }
}

/*
 * Forwards Facebook app-event calls, namely app activation, app deactivation, custom events and
 * purchases, to FacebookBridge. Every entry point first calls sdkValidated, which runs
 * FacebookSdk.sdkInitialize with the application context. If that throws, the activation calls
 * quietly do nothing. The two event-logging calls instead report NOT_INITIALIZED to the callback
 * when one is given. On success, reporting to the callback is left to the bridge.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

public class FacebookAppEventLoggerManager extends BaseManager {

    private static final String TAG = FacebookAppEventLoggerManager.class.getSimpleName();

    private static final String NOT_FOUND_FACEBOOK_SDK = "Can not find facebook sdk";

    /**
     * Lazily created by get(), using the same double-checked lock as the other managers.
     */
    private static FacebookAppEventLoggerManager mInstance = null;

    // singleton
    public static FacebookAppEventLoggerManager get() {
        if (mInstance == null) {
            synchronized (FacebookAppEventLoggerManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookAppEventLoggerManager();
                }
            }
        }
        return mInstance;
    }

    private FacebookAppEventLoggerManager() {
        super();
    }

    /**
     * Initialization is attempted on every call rather than once. The result is false only when
     * sdkInitialize throws an Exception, which is logged as a warning.
     */
    private boolean sdkValidated() {
        try {
            // Initialize the SDK before executing any other operations,
            FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
            return false;
        }

        return true;
    }

    /**
     * No callback exists here, so an SDK failure leaves only the logged warning.
     */
    void activateApp(Activity activity) {
        if (!sdkValidated()) {
            return;
        }

        FacebookBridge.get().activateApp(activity);
    }

    void deactivateApp(Activity activity) {
        if (!sdkValidated()) {
            return;
        }

        FacebookBridge.get().deactivateApp(activity);
    }

    void logEvent(Activity activity, String eventName, Double valueToSum, Bundle parameters, NcCallback callback, MetaData metaData) {
        // metaData must be non-null on this failure path when a callback is given, since the error
        // is built from its API domain. With a null callback the failure is not reported at all.
        if (!sdkValidated()) {
            if (callback != null) {
                LogUtils.w(TAG, NOT_FOUND_FACEBOOK_SDK);
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_INITIALIZED, NOT_FOUND_FACEBOOK_SDK));
            }
            return;
        }

        FacebookBridge.get().logEvent(activity, eventName, valueToSum, parameters, callback, metaData);
    }

    /**
     * @param amount the amount of money spent for purchase
     * @param currency the currency of the purchase
     */
    void logPurchase(Activity activity, Double amount, String currency, Bundle parameters, NcCallback callback, MetaData metaData) {
        // Same guard as logEvent. The amount and currency pass to the bridge unchanged, so any
        // validation of them happens there.
        if (!sdkValidated()) {
            if (callback != null) {
                LogUtils.w(TAG, NOT_FOUND_FACEBOOK_SDK);
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_INITIALIZED, NOT_FOUND_FACEBOOK_SDK));
            }
            return;
        }

        FacebookBridge.get().logPurchase(activity, amount, currency, parameters, callback, metaData);
    }
}

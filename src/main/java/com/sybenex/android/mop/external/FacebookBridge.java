/*
 * Exposes Facebook features to the rest of the SDK through a lazily created singleton. Login, game
 * requests and share links are not run here: each packs an action code and its arguments into a
 * Bundle whose keys FacebookFragment defines, and passes it to Utils.startNcActivity together with
 * that fragment class, so results arrive through the fragment's callbacks rather than as return
 * values. Token and user queries, event and purchase logging, logout and permission revocation
 * call the Facebook SDK directly. The read and publish permission lists live on the singleton and
 * are read by FacebookFragment when a login starts, so setReadPermissions must run before a
 * read-permission login to affect it.
 */
package com.sybenex.android.mop.external;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

@SuppressWarnings("unused")
public class FacebookBridge extends BaseProviderBridge {
    private static final String TAG = FacebookBridge.class.getCanonicalName();

    private static final String FACEBOOK_PACKAGE = "com.facebook";
    private static final String FACEBOOK_DOMAIN = "facebook.com";
    private static final String FACEBOOK_PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String FACEBOOK_PERMISSION_EMAIL = "email";

    /**
     * Single shared instance created by get(), so every caller works with the same permission
     * lists.
     */
    private static FacebookBridge instance;

    /**
     * Permissions requested by read-permission logins; it starts as email and public_profile and
     * is rebuilt by setReadPermissions. The publish list below starts empty and changes only
     * through the list that getPublishPermissions hands out.
     */
    private ArrayList<String> mReadPermissions = new ArrayList<>();
    private ArrayList<String> mPublishPermissions = new ArrayList<>();

    private FacebookBridge() {
        if (mReadPermissions == null) {
            mReadPermissions = new ArrayList<>();
        }
        mReadPermissions.add(FACEBOOK_PERMISSION_EMAIL);
        mReadPermissions.add(FACEBOOK_PERMISSION_PUBLIC_PROFILE);
    }

    /**
     * Creates the instance at most once under the class lock; the second null check stops a thread
     * that waited on the lock from creating another. SDK debug output is switched on only at that
     * creation, and only when the environment has logging enabled, so changing the logging setting
     * later has no effect on it.
     */
    public static FacebookBridge get() {
        if (null == instance) {
            synchronized (FacebookBridge.class) {
                if (null == instance) {
                    instance = new FacebookBridge();
                    if (NcEnvironment.get().getCurrentEnableLog()) {
                        FacebookSdk.setIsDebugEnabled(true);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Initializes the Facebook SDK with the application context on every call and reports whether
     * that worked; any exception is logged as a warning and becomes false, which the callers below
     * treat as a reason to return early without acting or calling back.
     */
    private boolean sdkValidated() {
        try {
            FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());
            return true;
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
            return false;
        }
    }

    /**
     * Reports app activation to Facebook app events under the SDK's configured application id; a
     * failure is only logged and never reaches the caller.
     */
    public void activateApp(Activity activity) {
        try {
            AppEventsLogger.activateApp(activity, FacebookSdk.getApplicationId());
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * Counterpart of activateApp, with the same log-only handling of exceptions.
     */
    public void deactivateApp(Activity activity) {
        try {
            AppEventsLogger.deactivateApp(activity, FacebookSdk.getApplicationId());
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * Call facebook game requests dialog, the result is returned through callback
     * @param activity The activity that wants to call game requests dialog
     * @param requestFilter for filtering app user or not : 'app_users' or 'app_non_users' : can be null
     */
    public void gameRequests(Activity activity, String requestFilter) {
        // If SDK initialization fails, the dialog is never opened and no result is delivered.
        if (!sdkValidated()) { return; }

        Bundle options = new Bundle();
        // A null filter is stored as is; FacebookFragment maps only 'app_users' and
        // 'app_non_users' to a filter and applies none for anything else.
        options.putInt(FacebookFragment.EXTRA_ACTION, FacebookFragment.ACTION_GAME_REQUESTS);
        options.putString(FacebookFragment.EXTRA_USER_FILTER, requestFilter);
        Utils.startNcActivity(activity, FacebookFragment.class, options);
    }


    /**
     * Get current logged in access token
     * @return the value if logged in
     */
    public String getAccessToken() {
        if (!sdkValidated()) { return null; }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null == accessToken) {
            return null;
        } else {
            // An expired token is reported as null just like a missing one, so callers cannot tell
            // the two cases apart.
            if (accessToken.isExpired()) {
                return null;
            } else {
                return accessToken.getToken();
            }
        }
    }

    /**
     * Both getters return the backing list itself, not a copy, so a caller's changes affect the
     * next login.
     */
    public ArrayList<String> getPublishPermissions( ) {
        return mPublishPermissions;
    }

    public ArrayList<String> getReadPermissions( ) {
        return mReadPermissions;
    }

    public String getSdkVersion() {
        return FacebookSdk.getSdkVersion();
    }

    /**
     * Unlike getAccessToken, this returns the user id even when the token has expired.
     */
    public String getUserId() {
        if (!sdkValidated()) { return null; }
        FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null == accessToken) {
            return null;
        } else {
            return accessToken.getUserId();
        }
    }

    /**
     * Logs a custom app event, then reports success or an UNKNOWN error to the optional callback;
     * the error result takes its domain from metaData.
     */
    public void logEvent(Activity activity, String eventName, Double valueToSum, Bundle parameters, NcCallback callback, MetaData metaData) {
        // The APP_EVENTS logging behaviour is added only for the length of this call and removed
        // in the finally block, so it does not stay on after the event or after an exception.
        if (NcEnvironment.get().getCurrentEnableLog()) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            // A null valueToSum selects the overload without a value, so the event carries no
            // summed amount.
            if (null == valueToSum) {
                logger.logEvent(eventName, parameters);
            } else {
                logger.logEvent(eventName, valueToSum, parameters);
            }
            if (null != callback) {
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }
        } catch(Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            if (null != callback) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN, e.toString()));
            }
        } finally {
            if (NcEnvironment.get().getCurrentEnableLog()) {
                FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
        }
    }

    /**
     * The two login entry points differ only in the action code; FacebookFragment chooses the
     * permission list from it.
     */
    public void logInWithPublishPermissions(Activity activity) {
        Bundle options = new Bundle();
        options.putInt(FacebookFragment.EXTRA_ACTION, FacebookFragment.ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS);
        login(activity, options);
    }

    public void logInWithReadPermissions(Activity activity) {
        Bundle options = new Bundle();
        options.putInt(FacebookFragment.EXTRA_ACTION, FacebookFragment.ACTION_LOGIN_WITH_READ_PERMISSIONS);
        login(activity, options);
    }

    public void logPurchase(Activity activity, Double amount, String currencyStr, Bundle parameters, NcCallback callback, MetaData metaData) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            // An exception from the logger, from unboxing a null amount, or from
            // Currency.getInstance rejecting a null or unknown currency code is caught below and
            // reported to the callback as an UNKNOWN error.
            logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyStr), parameters);

            if (null != callback) {
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }
        } catch(Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            if (null != callback) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN, e.toString()));
            }
        } finally {
            if (NcEnvironment.get().getCurrentEnableLog()) {
                FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
        }
    }

    @Override
    protected void login(Activity activity, Bundle options) {
        // Returns silently when the SDK cannot be initialized, so no login result is delivered in
        // that case.
        if (!sdkValidated()) {
            return;
        }
        Utils.startNcActivity(activity, FacebookFragment.class, options );
    }

    @Override
    public void logout() {
        // Cookies are cleared before the SDK check, so they are removed even when initialization
        // fails; clearCookies covers the bare, dot-prefixed and https forms of the domain.
        clearCookies(FACEBOOK_DOMAIN);
        if (!sdkValidated()) { return; }
        // With no current token, getAccessToken and getUserId both return null afterwards.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Removes every permission granted to the app for the current user through an asynchronous
     * Graph DELETE on /me/permissions. The callback, if given, receives success or a
     * FACEBOOK_GRAPH_REQUEST_FAIL error carrying the Graph error message, in the domain taken from
     * meta.
     */
    public void revokeFacebookAllPermissions(final NcCallback callback, final MetaData meta) {
        FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());
        GraphRequest graphRequest = GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (null != callback) {
                            if (null != response.getError()) {
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.FACEBOOK_GRAPH_REQUEST_FAIL, response.getError().getErrorMessage()));
                            } else {
                                callback.onCompleted(NcResultBuilder.buildSuccess());
                            }
                        }
                    }
        });
        // executeAsync returns at once; the outcome arrives only through the callback above.
        graphRequest.executeAsync();
    }

    /**
     * Set the request read permissions, call it at initialization time if needed
     * use login function or logInWithReadPermission function for login
     * @param permissions which will be added basic read permissions, all read permissions follows 'permissions' parameter
     */
    public void setReadPermissions(String... permissions) {
        // The list is rebuilt from public_profile plus the given permissions, so the email
        // permission set in the constructor stays only if it is passed in. For example
        // setReadPermissions("user_friends") leaves [public_profile, user_friends], and a null
        // array leaves only public_profile.
        mReadPermissions.clear();
        mReadPermissions.add(FACEBOOK_PERMISSION_PUBLIC_PROFILE);

        if (null != permissions) {
            mReadPermissions.addAll(Arrays.asList(permissions));
        }
    }

    /**
     * Show Facebook share link dialog, the result is returned through callback
     * @param activity     The activity that wants to call share link dialog
     * @param shareUrl     The url string to be shared
     * @param shareMode    The share mode @see ShareDialog.Mode
     */
    public void showShareLink(Activity activity, String shareUrl, ShareDialog.Mode shareMode) {
        // Unlike login and game requests, no SDK check runs here; FacebookFragment initializes the
        // SDK itself before it shows the dialog.
        Bundle options = new Bundle();
        options.putInt(FacebookFragment.EXTRA_ACTION, FacebookFragment.ACTION_SHOW_SHARE_LINK);
        options.putString(FacebookFragment.EXTRA_SHARE_CONTENT_URL, shareUrl);
        options.putSerializable(FacebookFragment.EXTRA_SHARE_DIALOG_MODE, shareMode);
        Utils.startNcActivity(activity, FacebookFragment.class, options);
    }
}

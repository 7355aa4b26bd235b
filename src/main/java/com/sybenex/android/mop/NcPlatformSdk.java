package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sybenex.android.mop.internal.EmulatorDetector;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.RequestPermissionFragment;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry point of the SDK. Each public API overload without MetaData passes null, and the
 * full overload tags MetaData with its NcDomain, validates, delegates, then closes the API log.
 * The *Internal methods skip validation and API logging.
 */
public class NcPlatformSdk {

    private static final String TAG = NcPlatformSdk.class.getSimpleName();

    @Nullable
    private static Context mContext;
    private static String mAppVersion;
    private static Boolean mInitialized = false;
    private static String mStore = "google";
    private static Map<String, Object> mStoreExtraData;
    private static String mAppId;
    private static String mAppSignature;

    /**
     * Language codes accepted by setLanguageCode, in "language_COUNTRY" form. Anything else is
     * replaced by "en_US" before it is stored.
     */
    private static List<String> supportedLanguageList = Arrays.asList(
            "en_US",
            "ja_JP",
            "ko_KR",
            "zh_CN",
            "zh_TW",
            "ru_RU",

            "id_ID",
            "th_TH",
            "tr_TR",
            "it_IT",

            "de_DE",
            "es_ES",
            "pt_PT"
    );

    private static boolean FORCE_ERROR_PAY_COMPLETE = false;

    /**
     * Utility API
     * <p>
     * callApi with default MetaData
     *
     * @param httpMethod : HTTP method
     * @param apiPath    : API path
     * @param jsonObject : request body
     * @param callback   : result callback
     */
    public static void callApi(@NonNull String httpMethod, @NonNull String apiPath, @NonNull JSONObject jsonObject,
                               @Nullable NcCallback callback) {
        callApi(httpMethod, apiPath, jsonObject, callback, null);
    }

    /**
     * Utility API
     * <p>
     * callApi with custom MetaData
     *
     * @param httpMethod       : HTTP method
     * @param apiPath          : API path
     * @param jsonObject       : request body
     * @param callback         : result callback
     * @param metaDataOriginal : custom metaData
     */
    public static void callApi(@NonNull String httpMethod, @NonNull String apiPath, @NonNull JSONObject jsonObject,
                               @Nullable NcCallback callback, @Nullable MetaData metaDataOriginal) {
        // Nothing is sent unless httpMethod and path are non-empty. The JSON body is only logged,
        // not checked.
        NcDomain apiDomain = NcDomain.NcPlatformSdk_CallApi;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "callApi", apiDomain);
        NcCallback internalCallback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(internalCallback, metaData);
        validate.setLog("httpMethod=%s, path=%s, body=%s", httpMethod, apiPath, jsonObject);
        validate.addValidator(new NotEmptyValidator("httpMethod", httpMethod));
        validate.addValidator(new NotEmptyValidator("path", apiPath));

        if (!validate.isValid()) return;

        PlatformSdkManager.get().callApi(httpMethod, apiPath, jsonObject, internalCallback, metaData);
    }

    /**
     * Both values are stored as given, without validation. getStore returns "google" until this is
     * called.
     */
    public static void setStoreInfo(String store, Map<String, Object> storeExtraData) {
        mStore = store;
        mStoreExtraData = storeExtraData;
        TextUtils.equals(mStore, "one");
    }

    public static String getStore() {
        return mStore;
    }

    /**
     * Check if need runtime permission in the platform.  (over 23(Marshmallow))
     * If need it, Start RequestPermissionFragment.
     *
     * @param activity   : activity
     * @param permission : permission ex) Manifest.permission.ACCESS_FINE_LOCATION
     * @param callback   : result callback
     */
    public static void checkRuntimePermission(Activity activity, @NonNull String permission,
                                              @Nullable NcCallback callback) {
        checkRuntimePermission(activity, permission, callback, null);
    }

    /**
     * Check if need runtime permission in the platform.  (over 23(Marshmallow))
     * If need it, Start RequestPermissionFragment.
     *
     * @param activity         : activity
     * @param permission       : permission ex) Manifest.permission.ACCESS_FINE_LOCATION
     * @param callback         : result callback
     * @param metaDataOriginal : custom metaData
     */
    public static void checkRuntimePermission(Activity activity, @NonNull String permission,
                                              @Nullable NcCallback callback, @Nullable MetaData metaDataOriginal) {
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "checkRuntimePermissions", NcDomain.NcPlatformSdk_CheckRuntimePermission);

        checkRuntimePermissions(activity, new String[]{permission}, callback, metaData);
    }

    /**
     * Check if need runtime permission in the platform.  (over 23(Marshmallow))
     * If need it, Start RequestPermissionFragment.
     *
     * @param activity    : activity
     * @param permissions : permissions ex) Manifest.permission.ACCESS_FINE_LOCATION
     * @param callback    : result callback
     */
    public static void checkRuntimePermissions(Activity activity, @NonNull String[] permissions,
                                               @Nullable NcCallback callback) {
        checkRuntimePermissions(activity, permissions, callback, null);
    }

    /**
     * Check if need runtime permission in the platform.  (over 23(Marshmallow))
     * If need it, Start RequestPermissionFragment.
     *
     * @param activity         : activity
     * @param permissions      : permissions ex) Manifest.permission.ACCESS_FINE_LOCATION
     * @param callback         : result callback
     * @param metaDataOriginal : custom metaData
     */
    public static void checkRuntimePermissions(Activity activity, @NonNull String[] permissions,
                                               @Nullable NcCallback callback, @Nullable MetaData metaDataOriginal) {
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "checkRuntimePermissions", NcDomain.NcPlatformSdk_CheckRuntimePermissions);

        NcCallback internalCallback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(internalCallback, metaData, false);
        if (permissions != null) {
            validate.setLog("permissions=%s", permissions.toString());
        } else {
            validate.setLog("permissions=null");
        }
        validate.addValidator(new NotNullValidator("activity", activity));

        if (!validate.isValid()) return;

        // Runtime permissions are requested only when both the device and the app's target SDK are
        // at API 23 or higher. If either is lower, the install-time model applies and success is
        // reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                NcDeviceUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) {
            try {
                boolean isAllGranted = true;
                // One permission that is not PERMISSION_GRANTED is enough to go on to the request
                // screen. An empty array leaves isAllGranted true and reports success without
                // prompting.
                for (String permission : permissions) {
                    int checkResult = ContextCompat.checkSelfPermission(activity, permission);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }

                if (isAllGranted) {
                    if (internalCallback != null)
                        internalCallback.onCompleted(RequestPermissionFragment.buildSuccessAllGrantedPermission(permissions));

                    return;
                }

            } catch (NoSuchMethodError error) {
                if (internalCallback != null)
                    internalCallback.onCompleted(RequestPermissionFragment.buildSuccessLowerApi23());

                return;
            }

            // This point is reached only when at least one permission is still missing.
            // IllegalArgumentException maps to INVALID_PERMISSION and any other exception maps to
            // UNKNOWN, so the caller always gets exactly one result.
            try {
                requestPermission(activity, permissions, internalCallback);

            } catch (IllegalArgumentException illegalArgumentException) {
                if (internalCallback != null)
                    internalCallback.onCompleted(NcResultBuilder.buildError(
                            metaData.getApiDomain(), NcError.Error.INVALID_PERMISSION));

            } catch (Exception exception) {
                if (internalCallback != null)
                    internalCallback.onCompleted(NcResultBuilder.buildError(
                            metaData.getApiDomain(), NcError.Error.UNKNOWN));
            }

        } else {
            if (internalCallback != null)
                internalCallback.onCompleted(RequestPermissionFragment.buildSuccessLowerApi23());
        }
    }

    /**
     * initialize NcPlatformSdk
     * param metaData NULL
     *
     * @param context      : app context
     * @param appId        : 게임 아이디
     * @param appSignature : 게임 Signature
     * @param appVersion   : 게임 버전
     */
    synchronized public static void initialize(@NonNull Context context, @NonNull String appId,
                                               @NonNull String appSignature, @NonNull String appVersion) {
        initialize(context, appId, appSignature, appVersion, null);
    }

    /**
     * initialize NcPlatformSdk
     *
     * @param context          : app context
     * @param appId            : 게임 아이디
     * @param appSignature     : 게임 Signature
     * @param appVersion       : 게임 버전
     * @param metaDataOriginal : custom metaData
     */
    synchronized public static void initialize(@NonNull Context context, @NonNull String appId,
                                               @NonNull String appSignature, @NonNull String appVersion, @Nullable MetaData metaDataOriginal) {
        // The context is stored before validation and before the argument checks.
        // getAppVersionInternal in the log line below needs it, and so do the preference writes
        // later on. If a check below throws, the context stays set but mInitialized stays false.
        mContext = context.getApplicationContext();

        NcDomain apiDomain = NcDomain.NcPlatformSdk_Initialize;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "initialize", apiDomain);

        Validate validate = new Validate(metaData, false);
        validate.setLog("appId=%s, appVersion=%s, sdkVersion=%s", appId, getAppVersionInternal(), getSdkVersionInternal());

        if (!validate.isValid()) return;

        // These checks throw instead of reporting through a callback, so bad initialize arguments
        // fail at the call site.
        notNull(context, "context");
        notNullOrEmpty(appId, "appId");
        notNullOrEmpty(appSignature, "appSignature");
        notNullOrEmpty(appVersion, "appVersion");

        // appId, appVersion
        NcPlatformSdk.mAppId = appId;
        // Strips PEM armor and line breaks so only the key body is kept: "-----BEGIN PRIVATE
        // KEY-----\nABC\nDEF\n-----END PRIVATE KEY-----\n" becomes "ABCDEF". Dash runs of any
        // length are matched, and both \n and \r\n endings are handled.
        mAppSignature = appSignature.replaceAll("(-+BEGIN PRIVATE KEY-+\\r?\\n|-+END PRIVATE KEY-+\\r?\\n?|\\r?\\n)", "");
        // Only the stored preference is updated here, not mAppVersion. An in-memory value set
        // earlier by updateAppVersion still takes precedence in getAppVersionInternal.
        updateAppVersionInternal(appVersion);

        updateAndroidCheckEmulator();

        LogUtils.force(TAG, "initialize[appId=%s, appVersion=%s, sdkVersion=%s]",
                appId, getAppVersionInternal(), getSdkVersionInternal());

        // This is set only after the ids, the signature, the version and the emulator check are in
        // place, so isInitialized() true means those steps ran.
        mInitialized = true;

        // if language code is null, use default language code - English
        setLanguageCodeInternal(getLanguageCodeInternal());

        ApiLogManager.get().end(metaData);
    }

    /**
     * All four conditions must hold. Setting FORCE_ERROR_PAY_COMPLETE has no effect before
     * initialize, without a context, or when NcDeviceUtils.isDebugMode reports false.
     */
    static boolean isForceErrorPayComplete() {
        return mInitialized && mContext != null
                && NcDeviceUtils.isDebugMode(mContext)
                && FORCE_ERROR_PAY_COMPLETE;
    }

    synchronized public static boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Throws IllegalArgumentException for both null and "".
     */
    public static void notNullOrEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Parameter '" + name + "' cannot be null or empty.");
        }
    }

    /**
     * Throws NullPointerException so a missing object can be told apart from an empty string.
     */
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter '" + name + "' cannot be null.");
        }
    }

    /**
     * 웹뷰로 URL을 열어준다.
     *
     * @param activity 활성화된 Activity
     * @param url      열 URL
     */
    @Deprecated
    public static void openWebView(Activity activity, @NonNull String url) {
        openWebView(activity, url, false);
    }

    @Deprecated
    public static void openWebView(Activity activity, @NonNull String url, boolean isAddAuthParam) {
        openWebView(activity, url, isAddAuthParam, null);
    }

    /**
     * 웹뷰로 URL을 열어준다.
     *
     * @param activity      활성화된 Activity
     * @param url           열 URL
     * @param isAddAuthCode 인증 코드 추가 여부
     * @param callback      결과 콜백
     */
    public static void openWebView(Activity activity, @NonNull String url, boolean isAddAuthCode,
                                   @Nullable NcCallback callback) {
        openWebView(activity, url, isAddAuthCode, callback, null);
    }

    /**
     * 웹뷰로 URL을 열어준다.
     *
     * @param activity         활성화된 Activity
     * @param url              열 URL
     * @param isAddAuthCode    인증 코드 추가 여부
     * @param callback         결과 콜백
     * @param metaDataOriginal custom metaData
     */
    public static void openWebView(Activity activity, @NonNull String url, boolean isAddAuthCode,
                                   @Nullable NcCallback callback, @Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_OpenWebView;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "openWebView", apiDomain);

        NcCallback internalCallback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(internalCallback, metaData);
        validate.setLog("url=%s, authRequired=%b", url, isAddAuthCode);
        validate.addValidator(new NotNullValidator("activity", activity));

        if (!validate.isValid()) return;

        // Registered before the web view starts so the fragment can report back. The caller always
        // receives a plain success, and any arguments passed to this callback are ignored.
        InternalCallbackHelper.get().registerCallback(
                InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... objects) {
                        if (internalCallback != null)
                            internalCallback.onCompleted(NcResultBuilder.buildSuccess());

                        return null;
                    }
                });

        Bundle args = new Bundle();
        args.putInt("extra_action", 50);
        args.putString("extra_key_custom_url", url);
        args.putBoolean("extra_key_custom_auth_required", isAddAuthCode);
        args.putSerializable("extra_key_custom_metadata", metaData);
        Utils.startNcActivity(activity, NcWebViewFragment.class, args);
    }

    /**
     * 국가 코드를 다시 불러온다.
     *
     * @return country code
     */
    public static String refreshCountryCode() {
        return refreshCountryCode(null);
    }

    /**
     * 국가 코드를 다시 불러온다.
     *
     * @param metaDataOriginal custom metaData
     * @return country code
     */
    public static String refreshCountryCode(@Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_RefreshCountryCode;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "refreshCountryCode", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) return null;

        // Checked here as well as inside refreshCountryCodeInternal so that the API log is not
        // closed for a call that did nothing.
        if (!hasContext()) {
            LogUtils.w(TAG, "refreshCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = refreshCountryCodeInternal();
        LogUtils.d(TAG, "refreshCountryCode[refreshCountryCode=%s]", countryCode);

        ApiLogManager.get().end(countryCode, metaData);

        return countryCode;
    }

    /**
     * Unlike getCountryCodeInternal, this always performs a fresh lookup. Exceptions are logged
     * and turn into a null return.
     */
    public static String refreshCountryCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "refreshCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = null;
        try {
            countryCode = Utils.getCountryCode(getApplicationContext());
            // Only a non-empty code is persisted, so a failed or empty lookup keeps the previously
            // stored country. It still returns null or empty to this caller.
            if (!TextUtils.isEmpty(countryCode)) {
                NcPreference.putCountryCode(countryCode);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "refreshCountryCode Exception : ", e);
        }

        LogUtils.d(TAG, "refreshCountryCode{countryCode=%s}", countryCode);

        return countryCode;
    }

    private static void requestPermission(Activity activity, String[] permissions, NcCallback callback) {
        // The callback is registered before the fragment starts, so it is already in place when
        // the permission result arrives.
        InternalCallbackHelper.get().registerCallback(
                InternalCallbackHelper.CallbackId.REQUEST_PERMISSIONS,
                new InternalCallback() {
                    @Override
                    public Object callback(Object... objects) {
                        if (callback != null) {
                            try {
                                // The result is expected as the first argument. A missing or
                                // wrongly typed argument, or an exception thrown by the caller's
                                // callback, is logged and swallowed, so the caller then gets no
                                // result.
                                NcResult ncResult = (NcResult) objects[0];
                                callback.onCompleted(ncResult);

                            } catch (Exception e) {
                                LogUtils.e(TAG, "Exception : ", e);
                            }
                        }

                        return null;
                    }
                });

        Bundle args = new Bundle();
        args.putStringArray("extra_key_permissions", permissions);
        Utils.startNcActivity(activity, RequestPermissionFragment.class, args);
    }

    /**
     * Set Application Context.
     *
     * @param context : context
     */
    public static void setApplicationContext(Context context) {
        setApplicationContext(context, null);
    }

    /**
     * Set Application Context.
     *
     * @param context          : context
     * @param metaDataOriginal : custom metaData
     */
    public static void setApplicationContext(Context context, @Nullable MetaData metaDataOriginal) {
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "setApplicationContext", NcDomain.NcPlatformSdk_SetApplicationContext);

        Validate validate = new Validate(metaData, false);
        validate.addValidator(new NotNullValidator("context", context));

        if (!validate.isValid()) return;

        setApplicationContextInternal(context);

        ApiLogManager.get().end(metaData);
    }

    /**
     * The application context is kept instead of the given one, so an Activity passed in is not
     * held in this static field.
     */
    public static void setApplicationContextInternal(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 로그 출력 여부 설정
     * param metaData NULL
     *
     * @param isEnable : 로그 출력 여부
     */
    public static void setEnableLog(boolean isEnable) {
        setEnableLog(isEnable, null);
    }

    /**
     * 로그 출력 여부 설정
     *
     * @param isEnable : 로그 출력 여부
     */
    public static void setEnableLog(boolean isEnable, @Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_SetEnableLog;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "setEnableLog", apiDomain);

        Validate validate = new Validate(metaData, false);
        validate.setLog("isShow=%b", isEnable);

        if (!validate.isValid()) return;

        NcEnvironment.get().setEnableLog(isEnable);

        ApiLogManager.get().end(metaData);
    }

    /**
     * MapLog 출력 여부 설정
     *
     * @param isEnable : MapLog 출력 여부
     */
    public static void setEnableMapLog(boolean isEnable) {
        setEnableMapLog(isEnable, null);
    }

    /**
     * MapLog 출력 여부 설정
     *
     * @param isEnable : MapLog 출력 여부
     */
    public static void setEnableMapLog(boolean isEnable, @Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_SetEnableMapLog;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "setEnableMapLog", apiDomain);

        Validate validate = new Validate(metaData, false);
        validate.setLog("setEnableMapLog=%b", isEnable);

        if (!validate.isValid()) return;

        NcEnvironment.get().setEnableMapLog(isEnable);

        ApiLogManager.get().end(metaData);
    }

    /**
     * Set environment (domains, keys)
     *
     * @param map : env data map
     * @return isSuccess
     */
    public static boolean setEnvironment(@Nullable Map<String, String> map) {
        return setEnvironment(map, null);
    }

    /**
     * Set environment (domains, keys)
     *
     * @param map : env data map
     * @param metaDataOriginal : custom metaData
     * @return isSuccess
     */
    public static boolean setEnvironment(@Nullable Map<String, String> map, @Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_SetEnvironment;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "setEnvironment", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (map != null) {
            validate.setLog("environment=%s", map.toString());
        } else {
            validate.setLog("environment=null");
        }

        if (!validate.isValid()) return false;

        // The map, null included, is handed to NcEnvironment unchanged. Its result is both logged
        // and returned.
        boolean isSuccess = NcEnvironment.get().setEnvironment(map);
        LogUtils.d(TAG, "setEnvironment[isSuccess=%b]", isSuccess);

        ApiLogManager.get().end(isSuccess, metaData);

        return isSuccess;
    }

    /**
     * 결제 완료 시 강제 에러 여부 설정 <br>
     * 디버그 모드에서만 적용
     *
     * @param ignore 강제 에러 여부
     */
    public static void setForceErrorPayComplete(boolean ignore) {
        // The flag is stored before the log call, so a failure while logging cannot lose it.
        // mContext may still be null at this point if initialize has not run.
        FORCE_ERROR_PAY_COMPLETE = ignore;
        try {
            LogUtils.force(TAG, "setForceErrorPayComplete[forceErrorPayComplete=%s, isDebugMode=%s]",
                    ignore, NcDeviceUtils.isDebugMode(mContext));
        } catch (Exception exception) {
            LogUtils.w(TAG, "Exception : ", exception);
        }
    }

    /**
     * Set language code.
     *
     * @param languageCode : language code such as "en_US"
     */
    public static void setLanguageCode(String languageCode) {
        setLanguageCode(languageCode, null);
    }

    /**
     * Set language code.
     *
     * @param languageCode     : language code such as "en_US"
     * @param metaDataOriginal : custom metaData
     */
    public static void setLanguageCode(String languageCode, @Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_SetLanguageCode;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "setLanguageCode", apiDomain);

        Validate validate = new Validate(metaData, false);
        validate.setLog("languageCode=%s", languageCode);

        if (!validate.isValid()) return;

        setLanguageCodeInternal(languageCode);

        ApiLogManager.get().end(metaData);
    }

    /**
     * Without a context nothing is stored or applied. Calling this before initialize or
     * setApplicationContext is silently ignored apart from a warning.
     */
    private static void setLanguageCodeInternal(String languageCode) {
        Context context = NcPlatformSdk.getApplicationContext();
        if (context == null) {
            LogUtils.w(TAG, "setLanguageCodeInternal Error : Context is not initialized");
            return;
        }

        try {
            // Matching is exact and case-sensitive against supportedLanguageList, so "en", "en_us"
            // or null all become "en_US". The fallback value, not the rejected input, is what gets
            // persisted.
            if (!supportedLanguageList.contains(languageCode)) {
                languageCode = "en_US";
            }

            NcPreference.putLanguageCode(languageCode);

            // Updating the configuration of the application resources makes later string lookups
            // through this context use the chosen locale.
            final Resources resources = NcPlatformSdk.getApplicationContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            final Configuration config = resources.getConfiguration();
            config.locale = getLocaleFromSupportedLanguage(languageCode);
            resources.updateConfiguration(config, displayMetrics);

            LogUtils.d(TAG, "setLanguageCodeInternal locale : " + config.locale);

        } catch (Exception exception) {
            LogUtils.e(TAG, "setLanguageCodeInternal Exception : " + exception.toString());
        }
    }

    /**
     * Only the language part is kept for most codes: "ja_JP" becomes new Locale("ja", ""). The two
     * Chinese codes map to SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE so the script distinction is
     * kept. Any code not in the list gives Locale.ENGLISH.
     */
    private static Locale getLocaleFromSupportedLanguage(String languageCode) {
        Locale locale = Locale.ENGLISH;
        if (supportedLanguageList.contains(languageCode)) {
            if (TextUtils.equals(languageCode, "zh_CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;

            } else if (TextUtils.equals(languageCode, "zh_TW")) {
                locale = Locale.TRADITIONAL_CHINESE;

            } else {
                locale = new Locale(languageCode.substring(0, 2), "");
            }
        }
        return locale;
    }

    /**
     * Get language code such as "en_US", "ja_JP", "ko_KR", "zh_CN", ...
     *
     * @return language code
     */
    public static String getLanguageCode() {
        return getLanguageCode(null);
    }

    /**
     * Get language code such as "en_US", "ja_JP", "ko_KR", "zh_CN", ...
     *
     * @param metaDataOriginal custom metaData
     * @return language code
     */
    public static String getLanguageCode(@Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_GetLanguageCode;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "getLanguageCode", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) return null;

        if (!hasContext()) {
            LogUtils.w(TAG, "getLanguageCode Error : Context is not initialized");
            return null;
        }

        String languageCode = getLanguageCodeInternal();
        LogUtils.d(TAG, "getLanguageCode[languageCode=%s]", languageCode);

        ApiLogManager.get().end(languageCode, metaData);

        return languageCode;
    }

    /**
     * Returns "en_US" when nothing is stored yet, so with a context this never returns null or
     * empty. Without a context it returns null.
     */
    public static String getLanguageCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getLanguageCode Error : Context is not initialized");
            return null;
        }

        String languageCode = NcPreference.getLanguageCode();

        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en_US";
        }

        LogUtils.d(TAG, "getLanguageCode{languageCode=%s}", languageCode);

        return languageCode;
    }

    /**
     * Get SDK version
     *
     * @return String : SDK version (It will be null if error occurred)
     */
    public static String getSdkVersion() {
        return getSdkVersion(null);
    }

    /**
     * Get SDK version
     *
     * @param metaData : Custom MetaData
     * @return String : SDK version (It will be null if error occurred)
     */
    public static String getSdkVersion(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getSdkVersion", NcDomain.NcPlatformSdk_GetSdkVersion);

        Validate validate = new Validate(metaData, false);

        if (!validate.isValid()) return null;

        String sdkVersion = getSdkVersionInternal();
        LogUtils.d(TAG, "getSdkVersion[sdkVersion=%s]", sdkVersion);

        ApiLogManager.get().end(sdkVersion, metaData);

        return sdkVersion;
    }

    /**
     * The same constant appears in the initialize log line.
     */
    public static String getSdkVersionInternal() {
        return "2.4.1";
    }

    /**
     * Get SDK environment information which has configuration data for SDK
     *
     * @return Map : Map contains configuration data
     */
    public static Map<String, String> getEnvironment() {
        return getEnvironment(null);
    }

    /**
     * Get SDK environment information which has configuration data for SDK
     *
     * @param metaDataOriginal : Custom MetaData
     * @return Map : Map contains configuration data
     */
    public static Map<String, String> getEnvironment(@Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_GetEnvironment;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "getEnvironment", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) return null;

        Map<String, String> environmentMap = NcEnvironment.get().getEnvironment();
        LogUtils.d(TAG, "getEnvironment[environment=%s]", environmentMap);

        ApiLogManager.get().end(environmentMap, metaData);

        return environmentMap;
    }

    /**
     * Get app id
     *
     * @return String : App ID (It will be null if error occurred)
     */
    public static String getAppId() {
        return getAppId(null);
    }

    /**
     * Get app id
     *
     * @param metaDataOriginal : Custom MetaData
     * @return String : App ID (It will be null if error occurred)
     */
    public static String getAppId(@Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_GetAppId;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "getAppId", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) return null;

        String appVersion = getAppIdInternal();
        LogUtils.d(TAG, "getAppId[appVersion=%s]", appVersion);

        ApiLogManager.get().end(appVersion, metaData);

        return appVersion;
    }

    public static String getAppIdInternal() {
        return mAppId;
    }

    /**
     * Get app signature
     *
     * @return String : App signature (It will be null if error occurred)
     */
    public static String getAppSignature() {
        return getAppSignature(null);
    }

    /**
     * Get app signature
     *
     * @param metaDataOriginal : Custom MetaData
     * @return String : App signature (It will be null if error occurred)
     */
    public static String getAppSignature(@Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_GetAppSignature;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "getAppSignature", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) return null;

        String appSignature = getAppSignatureInternal();
        // the signature is secret key material, so only its presence is logged
        LogUtils.d(TAG, "getAppSignature[appSignature=%s]", TextUtils.isEmpty(appSignature) ? appSignature : "****");

        ApiLogManager.get().end(appSignature, metaData);

        return appSignature;
    }

    public static String getAppSignatureInternal() {
        return mAppSignature;
    }

    /**
     * Get app version
     *
     * @return String : App version (It will be null if error occurred)
     */
    public static String getAppVersion() {
        return getAppVersion(null);
    }

    /**
     * Get app version
     *
     * @param metaDataOriginal : Custom MetaData
     * @return String : App version (It will be null if error occurred)
     */
    public static String getAppVersion(@Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_GetAppVersion;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "getAppVersion", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) return null;

        String appVersion = getAppVersionInternal();
        LogUtils.d(TAG, "getAppVersion[appVersion=%s]", appVersion);

        ApiLogManager.get().end(appVersion, metaData);

        return appVersion;
    }

    /**
     * Lookup order is the in-memory value set by updateAppVersion, then the value stored in
     * preferences, then the package's version name. An empty string at one level falls through to
     * the next.
     */
    public static String getAppVersionInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getAppVersion Error : Context is not initialized");
            return null;
        }

        if (!TextUtils.isEmpty(mAppVersion)) {
            return mAppVersion;
        }

        String storedAppVersion = NcPreference.getAppVersion();
        if (!TextUtils.isEmpty(storedAppVersion)) {
            return storedAppVersion;
        }

        return NcDeviceUtils.getAppVersionName(mContext);
    }

    public static void updateAppVersionInternal(String appVersion) {
        NcPreference.putAppVersion(appVersion);
    }

    public static void updateAppVersion(String appVersion) {
        updateAppVersion(appVersion, null);
    }

    public static void updateAppVersion(String appVersion, @Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_UpdateAppVersion;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "updateAppVersion", apiDomain);

        Validate validate = new Validate(metaData, false);
        validate.setLog("appVersion=%s", appVersion);

        if (!validate.isValid()) return;

        // Without a context neither the memory value nor the preference is updated.
        if (!hasContext()) {
            LogUtils.w(TAG, "updateAppVersion Error : Context is not initialized");
            return;
        }

        // Kept in memory as well as persisted. The in-memory value overrides the stored one for
        // the rest of this process.
        NcPlatformSdk.mAppVersion = appVersion;

        updateAppVersionInternal(appVersion);

        ApiLogManager.get().end(metaData);
    }

    /**
     * Get country code
     *
     * @return String : Country Code (It will be null if error occurred)
     */
    public static String getCountryCode() {
        return getCountryCode(null);
    }

    /**
     * Get country code
     *
     * @param metaDataOriginal : Custom MetaData
     * @return String : Country Code (It will be null if error occurred)
     */
    public static String getCountryCode(@Nullable MetaData metaDataOriginal) {
        NcDomain apiDomain = NcDomain.NcPlatformSdk_GetCountryCode;
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "getCountryCode", apiDomain);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) return null;

        if (!hasContext()) {
            LogUtils.w(TAG, "getCountryCode Error : Context is not initialized");
            return null;
        }

        String countryCode = getCountryCodeInternal();
        LogUtils.d(TAG, "getCountryCode[countryCode=%s]", countryCode);

        ApiLogManager.get().end(countryCode, metaData);

        return countryCode;
    }

    public static String getCountryCodeInternal() {
        if (!hasContext()) {
            LogUtils.w(TAG, "getCountryCode Error : Context is not initialized");
            return null;
        }

        // The country is looked up only when nothing is stored. After the first non-empty result
        // it stays cached until refreshCountryCode is called.
        String country = NcPreference.getCountryCode();
        if (TextUtils.isEmpty(country)) {
            country = refreshCountryCodeInternal();
        }

        LogUtils.d(TAG, "getCountryCode{countryCode=%s}", country);

        return country;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * Context presence is the only readiness check used by the getters, not mInitialized.
     * setApplicationContext alone is enough for them to work.
     */
    private static boolean hasContext() {
        return mContext != null;
    }

    /**
     * show agreement
     *
     * @param activity    activity
     * @param displayType Display type (full screen or popup)
     * @param uiMessages  string for text
     * @param callback    callback for result
     */
    public static void showAgreement(Activity activity, int displayType, Map<String, String> uiMessages,
                                     NcCallback callback) {
        showAgreement(activity, displayType, uiMessages, callback, null);
    }

    /**
     * show agreement
     *
     * @param activity    activity
     * @param displayType Display type (full screen or popup)
     * @param uiMessages  string for text
     * @param callback    callback for result
     */
    public static void showAgreement(Activity activity, int displayType, Map<String, String> uiMessages,
                                     NcCallback callback, @Nullable MetaData metaDataOriginal) {
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "showAgreement", NcDomain.NcPlatformSdk_ShowAgreement);
        NcCallback internalCallback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(internalCallback, metaData, false);
        validate.setLog("displayType=%d, urls=%s", displayType, uiMessages);
        validate.addValidator(new NotNullValidator("activity", activity));

        if (!validate.isValid()) return;

        // Display and message handling is left to AgreementManager. Only a non-null activity is
        // checked here.
        AgreementManager.get().showAgreement(activity, displayType, uiMessages,
                internalCallback, metaData);
    }

    /**
     * Runs during initialize after mContext is set. A name is stored only when an emulator is
     * detected, so on other devices a previously stored name is left as it is.
     */
    private static void updateAndroidCheckEmulator() {
        LogUtils.d(TAG, "updateAndroidCheckEmulator");

        EmulatorDetector.EmulatorType emulatorType = EmulatorDetector.get(mContext).detect();

        if (emulatorType != null) {
            LogUtils.d(TAG, "device emulator name : %s", emulatorType.getEmulatorName());
            NcPreference.putAndroidEmulatorName(emulatorType.getEmulatorName());
        }
    }

    public static void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener) {
        setOnWebViewEventListener(onWebViewEventListener, null);
    }

    public static void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener, MetaData metaDataOriginal) {
        MetaData metaData = MetaData.get(metaDataOriginal)
                .setApiInfo(TAG, "setOnWebViewEventListener", NcDomain.NcPlatformSdk_SetOnWebViewEventListener);

        Validate validate = new Validate(metaData, false);
        validate.addValidator(new NotNullValidator("onWebViewEventListener", onWebViewEventListener));

        if (!validate.isValid()) return;

        // The listener is stored in WebViewReceiverHandler, not in this class.
        WebViewReceiverHandler.setWebViewEventListener(onWebViewEventListener);
    }
}

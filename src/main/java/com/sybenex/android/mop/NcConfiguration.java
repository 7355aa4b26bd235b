package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * <pre>
 * 게임 설정
 * 
 * 개별 게임 설정 정보를 관리합니다.
 */
public class NcConfiguration {
    private static final String TAG = "NcConfiguration";

    /**
     * 게임 설정 정보를 반환합니다.
     * 
     * @param appVersion
     *            앱의 버전 정보
     * @param customFieldKeys
     *            반환 받을 설정 정보의 커스텀 필드 키 리스트
     * @param listener
     *            결과 콜백
     */
    public static void getConfiguration(String appVersion, List<String> customFieldKeys,
            NcCallback listener) {
        getConfiguration(appVersion, customFieldKeys, listener, null);
    }

    /**
     * 게임 설정 정보를 반환합니다.
     * 
     * @param appVersion
     *            앱의 버전 정보
     * @param customFieldKeys
     *            반환 받을 설정 정보의 커스텀 필드 키 리스트
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void getConfiguration(String appVersion, List<String> customFieldKeys,
            NcCallback listener, MetaData metaData) {
        MetaData md = MetaData //
                .get(metaData)
                .setApiInfo(TAG, "getConfiguration", NcDomain.NcConfiguration_GetConfiguration);
        listener = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(listener, md);
        // appVersion and customFieldKeys are only logged, not checked; nulls reach ConfigManager
        // as given.
        validate.setLog("appVersion=%s, customFieldKeys=%s", appVersion, customFieldKeys);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().getConfiguration(appVersion, customFieldKeys, listener, md);
    }

    /**
     * Applies a configuration that the app holds as getConfiguration applies the config server's
     * once decrypted: its hosts and ids go to NcEnvironment, and the listener gets its custom data.
     */
    public static void applyConfiguration(JSONObject configuration, NcCallback listener) {
        MetaData md = MetaData.get().setApiInfo(TAG, "applyConfiguration", NcDomain.NcConfiguration_ApplyConfiguration);
        ConfigManager.get().processConfigurationData(configuration, null, listener, md);
    }

    /**
     * 게임 설정 서버 URL을 반환합니다.
     */
    public static String getConfigurationServerUrl() {
        return getConfigurationServerUrl(null);
    }

    /**
     * 게임 설정 서버 URL을 반환합니다.
     * 
     * @param metaData
     *            메타데이터
     */
    public static String getConfigurationServerUrl(MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "getConfigurationServerUrl", NcDomain.NcConfiguration_GetConfigurationServerUrl);

        // This API is synchronous and has no callback; a failed check returns null instead of a
        // URL.
        Validate validate = new Validate(md);
        if (!validate.isValid()) {
            return null;
        }

        String result = NcEnvironment.get().getConfigurationServerUrl();
        LogUtils.d(TAG, "getConfigurationServerUrl{configurationServerUrl=%s}", result);
        // The returned URL is recorded when the API log is ended, then returned to the caller.
        ApiLogManager.get().end(result, md);
        return result;
    }

    /**
     * 점검 정보를 반환합니다.
     * 
     * @param appVersion
     *            애플리케이션 버전 정보
     * @param languageCode
     *            요청 언어
     * @param listener
     *            결과 콜백
     */
    public static void getMaintenanceInfo(String appVersion, String languageCode,
            NcCallback listener) {
        getMaintenanceInfo(appVersion, languageCode, listener, null);
    }

    /**
     * 점검 정보를 반환합니다.
     * 
     * @param appVersion
     *            애플리케이션 버전 정보
     * @param languageCode
     *            요청 언어
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void getMaintenanceInfo(String appVersion, String languageCode,
            NcCallback listener, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "getMaintenanceInfo", NcDomain.NcConfiguration_GetMaintenanceInfo);
        listener = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(listener, md);
        // appVersion and languageCode are only logged; nulls reach ConfigManager as given.
        validate.setLog("appVersion=%s, languageCode=%s", appVersion, languageCode);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().getMaintenanceInfo(appVersion, languageCode, listener, md);
    }

    /**
     * 게임 설정 서버 URL을 설정합니다.
     *
     * @param configUrl
     *            게임 설정 서버 URL
     */
    public static void setConfigurationServerUrl(String configUrl) {
        setConfigurationServerUrl(configUrl, null);
    }

    /**
     * 게임 설정 서버 URL을 설정합니다.
     *
     * @param configUrl
     *            게임 설정 서버 URL
     * @param metaData
     *            메타데이터
     */
    public static void setConfigurationServerUrl(String configUrl, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "setConfigurationServerUrl", NcDomain.NcConfiguration_SetConfigurationServerUrl);

        Validate validate = new Validate(md);
        // The reported name is configurationServerUrl, not the parameter name; a null or empty URL
        // is refused.
        validate.addValidator(new NotEmptyValidator("configurationServerUrl", configUrl));
        if (!validate.isValid()) {
            return;
        }

        // The URL is stored as given, with no format check.
        NcEnvironment.get().setConfigurationServerUrl(configUrl);
        // The API log is ended only when the URL was actually stored.
        ApiLogManager.get().end(md);
    }

    /**
     * 점검 정보를 화면에 표시합니다.
     *
     * @param activity
     *            주 activity
     * @param appVersion
     *            애플리케이션 버전 정보
     * @param languageCode
     *            사용자 선택 언어
     * @param listener
     *            결과 콜백
     */
    public static void showMaintenanceInfo(Activity activity, String appVersion, String languageCode,
            NcCallback listener) {
        showMaintenanceInfo(activity, appVersion, languageCode, listener, null);
    }

    /**
     * 점검 정보를 화면에 표시합니다.
     * 
     * @param activity
     *            주 activity
     * @param appVersion
     *            애플리케이션 버전 정보
     * @param languageCode
     *            사용자 선택 언어
     * @param listener
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void showMaintenanceInfo(Activity activity, String appVersion, String languageCode,
            NcCallback listener, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "showMaintenanceInfo", NcDomain.NcConfiguration_ShowMaintenanceInfo);
        listener = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(listener, md);
        validate.setLog("appVersion=%s, languageCode=%s", appVersion, languageCode);
        // Only activity is required here; version and language are logged but may be null.
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The manager takes activity after languageCode, unlike this method's parameter order.
        ConfigManager.get().showMaintenanceInfo(appVersion, languageCode, activity, listener, md);
    }
}

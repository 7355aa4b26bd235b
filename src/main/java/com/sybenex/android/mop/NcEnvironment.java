/*
 * Holds one process-wide set of server hosts, timeouts and log and payment switches for the SDK.
 * It is read through get(). Host getters pass their stored value through host(), so an unset host
 * falls back to the system property each time it is read. setEnvironment copies the whole map it
 * is given into mEnvironment and moves the keys it knows into fields; unknown keys are kept only
 * in the map. Plain setters write the same fields, so whichever call comes last for a field wins.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's hosts and switches. Every host not set through a setter or setEnvironment is the one
 * the system property "ncmop.host" names, by default this machine (http://127.0.0.1:18080).
 */
public class NcEnvironment {
    public static final String HOST_PROPERTY = "ncmop.host";
    private static final String DEFAULT_HOST = "http://127.0.0.1:18080";

    /**
     * Created eagerly when the class loads. get() always returns this same instance.
     */
    private static final NcEnvironment mInstance = new NcEnvironment();

    /**
     * Keeps every key ever passed to setEnvironment, including keys the switch ignores. Later
     * calls overwrite equal keys, and nothing here ever removes one.
     */
    private final Map<String, String> mEnvironment = new HashMap<>();

    private String mApiUrl;
    private String mLoginWebUrl;
    private String mThirdpartyAuthWebUrl;
    private String mSignUpPolicyUrl;
    private String mConfigurationServerUrl;
    private String mStoreAppUrl;
    private String mStoreWebUrl;
    private String mLatencyServerUrl;
    private String mRefundContactUrl;
    private boolean mRefundContactUrlSsoEnabled;
    private String mPlayncAppId;
    private int mPgId;
    private boolean mEnableLog;
    private boolean mInternalEnableLog;
    private boolean mEnableActionLog;
    /**
     * On by default. It stays on until setEnvironment sends enable_map_log or
     * setEnableMapLog(false) is called.
     */
    private boolean mEnableMapLog = true;
    private boolean mEnableSdkMapCustomLog = true;
    private boolean mEnableHashingMapLogAdid;
    private boolean mBasedOnUserId;
    /**
     * Defaults to true; only the "persistent" key of setEnvironment changes it.
     */
    private boolean mPersistent = true;
    private boolean mNotchScreen;
    private boolean mImmersiveModeEnabled = true;
    /**
     * 30 * 1000 = 30000. NcHttpRequest passes this as its default timeout when a request is built.
     */
    private int mApiGateTimeout = 30 * 1000;
    /**
     * 5 * 1000 = 5000, returned by getApiGateMapLogTimeout.
     */
    private int mApiGateMapLogTimeout = 5 * 1000;
    private int mMapLogMaxCount;
    private String mOneStoreAID;
    private String mOneStoreLicenseKey;
    private boolean mOneStoreTestPayment;
    private boolean mSamsungTestPayment;

    public static NcEnvironment get() {
        return mInstance;
    }

    private static String host(String value) {
        // A null or empty value falls back to the property, so setting a host to "" cannot clear
        // it. The property is read on every call, so changing it later changes every host that was
        // never set.
        return TextUtils.isEmpty(value) ? System.getProperty(HOST_PROPERTY, DEFAULT_HOST) : value;
    }

    /**
     * Reads id_type (user_id or game_account_id), enable_map_log, immersive_mode_enabled,
     * persistent and the hosts api_gate, login_web, thirdparty_auth_web_url, sign_up_policy_url
     * and configuration_server_url. A null map changes nothing and gives false.
     */
    public synchronized boolean setEnvironment(Map<String, String> map) {
        if (map == null) {
            return false;
        }
        // Copied before the switch, so keys with no case below still appear in getEnvironment.
        mEnvironment.putAll(map);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            switch (entry.getKey()) {
            case "id_type":
                // Any other value, including null or "game_account_id", selects game account ids.
                // NcPreference.getIdByIdType reads this flag.
                mBasedOnUserId = "user_id".equals(value);
                break;
            case "enable_map_log":
                // Boolean.parseBoolean is true only for "true" in any case. A null or misspelled
                // value therefore turns map logging off rather than leaving it as it was.
                mEnableMapLog = Boolean.parseBoolean(value);
                break;
            case "immersive_mode_enabled":
                mImmersiveModeEnabled = Boolean.parseBoolean(value);
                break;
            case "persistent":
                mPersistent = Boolean.parseBoolean(value);
                break;
            case "api_gate":
                // Host values are stored as given. A null or empty one is resolved by host() when
                // it is read.
                mApiUrl = value;
                break;
            case "login_web":
                mLoginWebUrl = value;
                break;
            case "thirdparty_auth_web_url":
                mThirdpartyAuthWebUrl = value;
                break;
            case "sign_up_policy_url":
                mSignUpPolicyUrl = value;
                break;
            case "configuration_server_url":
                mConfigurationServerUrl = value;
                break;
            }
        }
        return true;
    }

    public synchronized Map<String, String> getEnvironment() {
        // Returns a copy under the same lock, so callers cannot change the stored map or see a
        // putAll half done.
        return new HashMap<>(mEnvironment);
    }

    public String getApiUrl() {
        return host(mApiUrl);
    }

    public void setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
    }

    public String getLoginWebUrl() {
        return host(mLoginWebUrl);
    }

    public void setLoginWebUrl(String loginWebUrl) {
        mLoginWebUrl = loginWebUrl;
    }

    public String getThirdpartyAuthWebUrl() {
        return host(mThirdpartyAuthWebUrl);
    }

    public void setThirdpartyAuthWebUrl(String thirdpartyAuthWebUrl) {
        mThirdpartyAuthWebUrl = thirdpartyAuthWebUrl;
    }

    public String getSignUpPolicyUrl() {
        return host(mSignUpPolicyUrl);
    }

    public void setSignUpPolicyUrl(String signUpPolicyUrl) {
        mSignUpPolicyUrl = signUpPolicyUrl;
    }

    public String getConfigurationServerUrl() {
        return host(mConfigurationServerUrl);
    }

    public void setConfigurationServerUrl(String configurationServerUrl) {
        mConfigurationServerUrl = configurationServerUrl;
    }

    public String getStoreAppUrl() {
        // The store URLs do not go through host(), so an unset one returns null.
        return mStoreAppUrl;
    }

    public void setStoreAppUrl(String storeAppUrl) {
        mStoreAppUrl = storeAppUrl;
    }

    public String getStoreWebUrl() {
        return mStoreWebUrl;
    }

    public void setStoreWebUrl(String storeWebUrl) {
        mStoreWebUrl = storeWebUrl;
    }

    public void setLatencyServerUrl(String latencyServerUrl) {
        mLatencyServerUrl = latencyServerUrl;
    }

    public void setRefundContactUrl(String refundContactUrl) {
        mRefundContactUrl = refundContactUrl;
    }

    public void setRefundContactUrlSsoEnabled(boolean refundContactUrlSsoEnabled) {
        mRefundContactUrlSsoEnabled = refundContactUrlSsoEnabled;
    }

    public String getPlayncAppId() {
        return mPlayncAppId;
    }

    public void setPlayncAppId(String playncAppId) {
        mPlayncAppId = playncAppId;
    }

    public int getPgId() {
        return mPgId;
    }

    public void setPgId(int pgId) {
        mPgId = pgId;
    }

    /**
     * True when the app or the config's hidden switch turned logging on.
     */
    public boolean getCurrentEnableLog() {
        // For example, setEnableLog(false) with setInternalEnableLog(true) still gives true.
        return mEnableLog || mInternalEnableLog;
    }

    public void setEnableLog(boolean enableLog) {
        mEnableLog = enableLog;
    }

    public void setInternalEnableLog(boolean internalEnableLog) {
        mInternalEnableLog = internalEnableLog;
    }

    public boolean getEnableActionLog() {
        return mEnableActionLog;
    }

    public boolean getEnableMapLog() {
        return mEnableMapLog;
    }

    public void setEnableMapLog(boolean enableMapLog) {
        mEnableMapLog = enableMapLog;
    }

    public void setEnableSdkMapCustomLog(boolean enableSdkMapCustomLog) {
        mEnableSdkMapCustomLog = enableSdkMapCustomLog;
    }

    public void setEnableHashingMapLogAdid(boolean enableHashingMapLogAdid) {
        mEnableHashingMapLogAdid = enableHashingMapLogAdid;
    }

    public boolean isBasedOnUserId() {
        return mBasedOnUserId;
    }

    public boolean isPersistent() {
        return mPersistent;
    }

    public boolean isNotchScreen() {
        return mNotchScreen;
    }

    public void setNotchScreen(boolean notchScreen) {
        mNotchScreen = notchScreen;
    }

    public boolean isImmersiveModeEnabled() {
        return mImmersiveModeEnabled;
    }

    public void setImmersiveModeEnabled(boolean immersiveModeEnabled) {
        mImmersiveModeEnabled = immersiveModeEnabled;
    }

    public int getApiGateTimeout() {
        return mApiGateTimeout;
    }

    public void setApiGateTimeout(int apiGateTimeout) {
        mApiGateTimeout = apiGateTimeout;
    }

    public int getApiGateMapLogTimeout() {
        return mApiGateMapLogTimeout;
    }

    public void setApiGateMapLogTimeout(int apiGateMapLogTimeout) {
        mApiGateMapLogTimeout = apiGateMapLogTimeout;
    }

    public void setMapLogMaxCount(int mapLogMaxCount) {
        mMapLogMaxCount = mapLogMaxCount;
    }

    public void setOneStoreAID(String oneStoreAID) {
        mOneStoreAID = oneStoreAID;
    }

    public void setOneStoreLicenseKey(String oneStoreLicenseKey) {
        mOneStoreLicenseKey = oneStoreLicenseKey;
    }

    public void setOneStoreTestPayment(boolean oneStoreTestPayment) {
        mOneStoreTestPayment = oneStoreTestPayment;
    }

    public void setSamsungTestPayment(boolean samsungTestPayment) {
        mSamsungTestPayment = samsungTestPayment;
    }

    public boolean isUsingStoreTypeOnestore() {
        // TextUtils.equals accepts null, so an unset store makes both of these checks false.
        return TextUtils.equals(NcPlatformSdk.getStore(), "one");
    }

    public boolean isUsingStoreTypeSamsung() {
        return TextUtils.equals(NcPlatformSdk.getStore(), "samsung");
    }
}

/*
 * Loads the app's remote configuration and maintenance status, and shows a maintenance dialog.
 * Every public flow first runs getPolicyKey, which downloads an RSA-encrypted symmetric key,
 * decrypts it with the bundled private key and caches it. The cache records the app id, store
 * config type and configuration server URL the key was fetched for. Configuration and maintenance
 * responses carry a Base64 "value" that getDecryptData turns into JSON through AES with the cached
 * key, so the key must be in place before either response is decoded. processConfigurationData
 * copies fields into the NcEnvironment singleton, and results always reach the caller through
 * NcCallback.onCompleted rather than return values or exceptions.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.ConfigRequest;
import com.sybenex.android.mop.cligate.common.Environment;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose only shared state is the cached symmetric key and the three values it was
 * fetched for; a successful getPolicyKey response writes them and clearSymmetricKey drops the key.
 */
class ConfigManager extends BaseManager
{
    private static final String TAG = "ConfigManager";

    /**
     * Error code that showMaintenanceInfo looks for in a failed maintenance result, to show a
     * version-not-found dialog instead of passing the error straight back.
     */
    private static final int ERR_NOT_EXISTED_VERSION = 13001;

    /**
     * Compared, after trimming and lowercasing the incoming text, with the enable_log, use_map_log
     * and use_private_custom_log values in getMobileCustomData.
     */
    private static final String ENABLE_LOG_HIDDEN_KEY = "eoqkrskfk1!";

    static private ConfigManager mInstance;

    /**
     * This field and the next two hold the inputs the cached key belongs to; getPolicyKey reuses
     * mSymmetricKey only while all three still equal the current values.
     */
    private String mAppIdForSymmetricKey;

    private String mAppConfigTypeForSymmetricKey;

    private String mConfigurationServerUrlForSymmetricKey;

    /**
     * Decrypted key text; getDecryptData passes its default-charset bytes to decryptAES, where
     * they serve as both the AES key and the IV.
     */
    private String mSymmetricKey;

    static public ConfigManager get()
    {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (mInstance == null) {
            synchronized (ConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new ConfigManager();
                }
            }
        }
        return mInstance;
    }

    private ConfigManager()
    {
    }

    /**
     * Numeric store type sent with every config request and kept as part of the key cache; the
     * checks run in order, so the first matching store flag wins and any other setup gives 2.
     */
    private int getAppConfigType()
    {
        if (NcEnvironment.get().isUsingStoreTypeSamsung()) {
            return 5;
        } else if (NcEnvironment.get().isUsingStoreTypeOnestore()) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Makes sure mSymmetricKey is usable and then completes the callback. A cached key is reused
     * only if it is non-empty and the app id, config type and server URL all still match, so
     * changing the configuration server URL forces a new request. A fresh key is then decrypted
     * from the response.
     */
    private void getPolicyKey(final NcCallback callback, final MetaData meta)
    {
        if (!TextUtils.isEmpty(mSymmetricKey)
                && TextUtils.equals(mAppIdForSymmetricKey, NcPlatformSdk.getAppIdInternal())
                && TextUtils.equals(mAppConfigTypeForSymmetricKey, String.valueOf(getAppConfigType()))
                && TextUtils.equals(mConfigurationServerUrlForSymmetricKey, NcConfiguration.getConfigurationServerUrl()))
        {
            LogUtils.d(TAG, "symmetricKey : cached");

            callback.onCompleted(NcResultBuilder.buildSuccess());
            return;
        }

        // Asks the server for the encrypted key for the current config type; the listener below
        // either stores the key or reports an error.
        ConfigRequest.getPolicyKey(getAppConfigType(), new BaseHttpRequest.Listener() {

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.hasError()) {
                    try {
                        String value = response.getData().optString("value");
                        // optString returns "" for a missing "value", so an absent field and an
                        // empty one both end here as INVALID_RESPONSE_DATA.
                        if (TextUtils.isEmpty(value)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                        NcError.Error.INVALID_RESPONSE_DATA));
                            }
                            return;
                        }

                        // Both the server value and the bundled private key are Base64 without
                        // line wraps; malformed input throws and ends in the catch below as
                        // DECRYPTION_FAIL.
                        byte[] encryptedByteValue = Base64.decode(value, Base64.NO_WRAP);
                        byte[] privateKey = Base64.decode(Constants.getConfigPrivateKey(), Base64.NO_WRAP);

                        // The key is written before its emptiness is checked. An empty result
                        // leaves the cache fields untouched, but the next call still refetches
                        // because the first cache test rejects an empty key.
                        mSymmetricKey = new String(decryptRSA(encryptedByteValue, privateKey));

                        if (TextUtils.isEmpty(mSymmetricKey)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                        NcError.Error.CRYPTO_KEY_NOT_FOUND));
                            }
                            return;
                        }

                        // The cache fields are recorded only once a non-empty key exists, so later
                        // comparisons always describe the inputs this key was fetched for.
                        mAppIdForSymmetricKey = NcPlatformSdk.getAppIdInternal();
                        mAppConfigTypeForSymmetricKey = String.valueOf(getAppConfigType());
                        mConfigurationServerUrlForSymmetricKey = NcConfiguration.getConfigurationServerUrl();

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess());
                        }

                    } catch (Exception e) {
                        LogUtils.e(TAG, "getPolicyKey decryption fail", e);

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                    NcError.Error.DECRYPTION_FAIL));
                        }
                        return;
                    }
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Transport or server errors are forwarded with the response's own error details
                // rather than a local error code.
                LogUtils.e(TAG, "getPolicyKey onError", response.getError().toString());

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                }
            }
        }).execute(meta);
    }

    /**
     * Parses privateKey as a PKCS#8 DER key and decrypts with PKCS#1 v1.5 padding. Because this is
     * a single doFinal with no block mode, the ciphertext must be one RSA block, no longer than
     * the key's modulus.
     */
    byte[] decryptRSA(byte[] encrypted, byte[] privateKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        PrivateKey privKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(privateKey));

        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privKey);

        return cipher.doFinal(encrypted);
    }

    /**
     * The same raw bytes serve as both key and IV. AES/CBC needs a 16-byte IV, so only a 16-byte
     * raw value gets through cipher.init. A 16-character ASCII key therefore gives AES-128, while
     * a 32-byte key is rejected with InvalidAlgorithmParameterException.
     */
    private byte[] decryptAES(byte[] inputBytes, byte[] raw) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(raw);

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

        return cipher.doFinal(inputBytes);
    }

    /**
     * Applies a decrypted configuration object. A null object reports INVALID_JSON_DATA. Top-level
     * values are applied only when non-empty, so a missing key leaves the earlier NcEnvironment
     * value in place. The callback then gets the filtered custom_data, or an empty NcJSONObject
     * when none exists.
     */
    void processConfigurationData(JSONObject configJson, List<String> customFieldKeys,
            NcCallback callback, MetaData meta)
    {
        try {
            if (configJson == null) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                            NcError.Error.INVALID_JSON_DATA));
                }
                return;
            }

            LogUtils.d(TAG, "config json : %s", configJson.toString());

            // optString yields "" for absent keys, which is why each value below is checked with
            // TextUtils.isEmpty before it is stored.
            String apiGateUrl = configJson.optString("api_gate");
            String loginWebUrl = configJson.optString("login_web");
            String playncAppId = configJson.optString("plaync_app_id");
            String signUpPolicyUrl = configJson.optString("sign_up_policy_url");
            String thirdpartyAuthWebUrl = configJson.optString("thirdparty_auth_web_url");

            if (!TextUtils.isEmpty(apiGateUrl)) {
                NcEnvironment.get().setApiUrl(apiGateUrl);
            }

            if (!TextUtils.isEmpty(loginWebUrl)) {
                NcEnvironment.get().setLoginWebUrl(loginWebUrl);
            }

            if (!TextUtils.isEmpty(playncAppId)) {
                NcEnvironment.get().setPlayncAppId(playncAppId);
            }

            if (!TextUtils.isEmpty(signUpPolicyUrl)) {
                NcEnvironment.get().setSignUpPolicyUrl(signUpPolicyUrl);
            }

            if (!TextUtils.isEmpty(thirdpartyAuthWebUrl)) {
                NcEnvironment.get().setThirdpartyAuthWebUrl(thirdpartyAuthWebUrl);
            }

            // Set custom data
            NcJSONObject customData = new NcJSONObject();

            JSONObject customDataOrig = configJson.optJSONObject("custom_data");

            // With no key filter the whole custom_data object is copied. Otherwise only the listed
            // keys are kept, and their values are turned into strings. For example,
            // {"a":1,"b":"x"} with keys ["a"] gives {"a":"1"}.
            if (customDataOrig != null) {
                if (customFieldKeys == null) {
                    customData = new NcJSONObject(customDataOrig);
                } else {
                    Iterator<String> keyIt = customDataOrig.keys();
                    while (keyIt.hasNext()) {
                        // Keys that are listed but absent from custom_data are simply left out; no
                        // placeholder is added.
                        String key = keyIt.next().toString();

                        if (customFieldKeys.contains(key)) {
                            customData.put(key, customDataOrig.optString(key));
                        }
                    }
                }
            }

            // Set mobile custom data.
            getMobileCustomData(configJson);

            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess(customData));
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "processConfigurationData JSONException : ", e);

            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                        NcError.Error.INVALID_JSON_DATA));
            }
        }
    }

    /**
     * Applies the ncmobile_custom_data object to the environment. When that object is absent
     * nothing changes. When it is present, the log flags, timeouts and screen options are reset to
     * their defaults whenever their own key is missing.
     */
    private void getMobileCustomData(JSONObject configJson)
    {
        JSONObject customDataOrig = configJson.optJSONObject("ncmobile_custom_data");
        if (customDataOrig != null) {
            String internalEnableLog = customDataOrig.optString("enable_log");
            if (!TextUtils.isEmpty(internalEnableLog)) {
                // Internal logging is enabled only when the trimmed, lowercased value equals
                // ENABLE_LOG_HIDDEN_KEY; any other value, or a missing one, turns it off.
                NcEnvironment.get().setInternalEnableLog(
                        internalEnableLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY));
            } else {
                NcEnvironment.get().setInternalEnableLog(false);
            }

            String useMapLog = customDataOrig.optString("use_map_log");
            if (!TextUtils.isEmpty(useMapLog)) {
                // The sense is inverted here: a matching value disables map logging, while any
                // other value or a missing key leaves it enabled.
                NcEnvironment.get().setEnableMapLog(!useMapLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY));
            } else {
                NcEnvironment.get().setEnableMapLog(true); // default true
            }

            String usePrivateCustomLog = customDataOrig.optString("use_private_custom_log");
            if (!TextUtils.isEmpty(usePrivateCustomLog)) {
                // Same inverted rule as use_map_log, for the SDK custom map log.
                NcEnvironment.get().setEnableSdkMapCustomLog(!usePrivateCustomLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY));
            } else {
                NcEnvironment.get().setEnableSdkMapCustomLog(true);
            }

            // Values under 1000 ms, including a missing key (optInt gives 0) and negatives, fall
            // back to 30000 ms. For example, 500 becomes 30000 while 1500 is kept as is.
            if (customDataOrig.optInt("api_gate_timeout") >= 1000) {
                NcEnvironment.get().setApiGateTimeout(customDataOrig.optInt("api_gate_timeout"));
            } else {
                NcEnvironment.get().setApiGateTimeout(30 * 1000);
            }

            // Same rule as api_gate_timeout, with a fallback of 5000 ms.
            if (customDataOrig.optInt("api_gate_map_log_timeout") >= 1000) {
                NcEnvironment.get().setApiGateMapLogTimeout(customDataOrig.optInt("api_gate_map_log_timeout"));
            } else {
                NcEnvironment.get().setApiGateMapLogTimeout(5 * 1000);
            }

            String refundContactUrl = customDataOrig.optString("refund_contact_url");
            if (!TextUtils.isEmpty(refundContactUrl)) {
                NcEnvironment.get().setRefundContactUrl(refundContactUrl);
            }

            String refundContactUrlSsoEnabled = customDataOrig.optString("refund_contact_url_sso_enabled");
            if (!TextUtils.isEmpty(refundContactUrlSsoEnabled)) {
                // Only a literal "true" or "false", in any case, changes the setting; any other
                // string leaves the previous value in place.
                if (refundContactUrlSsoEnabled.equalsIgnoreCase("false")) {
                    NcEnvironment.get().setRefundContactUrlSsoEnabled(false);
                } else if (refundContactUrlSsoEnabled.equalsIgnoreCase("true")) {
                    NcEnvironment.get().setRefundContactUrlSsoEnabled(true);
                }
            }

            int customPgId = customDataOrig.optInt("pg_id");
            // optInt returns 0 for a missing or non-numeric value, so 0 means "not set" and can
            // never be stored as a pg id.
            if (customPgId != 0) {
                NcEnvironment.get().setPgId(customPgId);
            }

            String storeAppUrl = customDataOrig.optString("store_app_url");
            if (!TextUtils.isEmpty(storeAppUrl)) {
                NcEnvironment.get().setStoreAppUrl(storeAppUrl);
            }

            String storeWebUrl = customDataOrig.optString("store_web_url");
            if (!TextUtils.isEmpty(storeWebUrl)) {
                NcEnvironment.get().setStoreWebUrl(storeWebUrl);
            }

            String thirdpartyAuthWebUrl = customDataOrig.optString("thirdparty_auth_web_url");
            // The mobile value only fills the URL when nothing is set yet, so the top-level
            // thirdparty_auth_web_url applied earlier wins.
            if (!TextUtils.isEmpty(thirdpartyAuthWebUrl) && TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl())) {
                NcEnvironment.get().setThirdpartyAuthWebUrl(thirdpartyAuthWebUrl);
            }

            String oneStoreAid = customDataOrig.optString("one_store_aid");
            if (!TextUtils.isEmpty(oneStoreAid)) {
                // The id is stored upper-cased, so later comparisons see one form whatever case
                // the server sends.
                NcEnvironment.get().setOneStoreAID(oneStoreAid.toUpperCase());
            }

            String oneStoreTestPayment = customDataOrig.optString("one_store_test_payment");
            if (!TextUtils.isEmpty(oneStoreTestPayment)) {
                // Once the key is present, any value other than "true" (trimmed, any case)
                // explicitly turns test payment off.
                NcEnvironment.get().setOneStoreTestPayment(oneStoreTestPayment.trim().toLowerCase().equals("true"));
            }

            String oneStoreLicenseKey = customDataOrig.optString("one_store_license_key");
            if (!TextUtils.isEmpty(oneStoreLicenseKey)) {
                NcEnvironment.get().setOneStoreLicenseKey(oneStoreLicenseKey);
            }

            String samsungTestPayment = customDataOrig.optString("samsung_test_payment");
            if (!TextUtils.isEmpty(samsungTestPayment)) {
                NcEnvironment.get().setSamsungTestPayment(samsungTestPayment.trim().toLowerCase().equals("true"));
            }

            int mapLogMaxCount = customDataOrig.optInt("map_log_max_count");
            // A positive count goes both to the environment and to NcPreference, so it is stored
            // beyond this session; zero or negative values are ignored.
            if (mapLogMaxCount > 0) {
                NcEnvironment.get().setMapLogMaxCount(mapLogMaxCount);
                NcPreference.putMapLogMaxCount(mapLogMaxCount);
            }

            String latencyServerUrl = customDataOrig.optString("latency_server_url");
            if (!TextUtils.isEmpty(latencyServerUrl)) {
                NcEnvironment.get().setLatencyServerUrl(latencyServerUrl);
            }

            String enableHashingMapLogAdid = customDataOrig.optString("enable_hashing_map_log_adid");
            if (!TextUtils.isEmpty(enableHashingMapLogAdid)) {
                NcEnvironment.get().setEnableHashingMapLogAdid(enableHashingMapLogAdid.trim().toLowerCase().equals("true"));
            }

            String cliGateUrl = customDataOrig.optString("cli_gate_url");
            if (!TextUtils.isEmpty(cliGateUrl)) {
                // Stored in the cligate Environment rather than NcEnvironment, so this URL lives
                // in a separate singleton.
                Environment.get().setCliGateUrl(cliGateUrl);
            }

            // optBoolean accepts a JSON boolean or the strings "true"/"false" in any case; a
            // missing or unparsable value gives true. It is written on every call, so each
            // configuration resets it.
            boolean enableImmersiveMode = customDataOrig.optBoolean("immersive_mode_enabled", true);
            NcEnvironment.get().setImmersiveModeEnabled(enableImmersiveMode);

            // Defaults to false and, like immersive mode, is overwritten on every call.
            boolean isNotchScreen = customDataOrig.optBoolean("notch_screen", false);
            NcEnvironment.get().setNotchScreen(isNotchScreen);

            String signUpPolicyUrl = customDataOrig.optString("sign_up_policy_url");
            // Fills the sign-up policy URL only if the top-level field left it empty.
            if (!TextUtils.isEmpty(signUpPolicyUrl) && TextUtils.isEmpty(NcEnvironment.get().getSignUpPolicyUrl())) {
                NcEnvironment.get().setSignUpPolicyUrl(signUpPolicyUrl);
            }
        }
    }

    /**
     * Chains three steps: make sure a policy key exists, request the encrypted configuration, then
     * decrypt it and hand it to processConfigurationData, which completes the callback. A failed
     * policy-key result is passed through unchanged.
     */
    void getConfiguration(final String appVersion, final List<String> customFieldKeys,  final NcCallback callback, final MetaData meta)
    {
        getPolicyKey(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    ConfigRequest.getConfiguration(getAppConfigType(), appVersion, new BaseHttpRequest.Listener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            try {
                                String value = response.getData().optString("value");
                                if (TextUtils.isEmpty(value)) {
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                NcError.Error.INVALID_RESPONSE_DATA));
                                    }
                                    return;
                                }

                                // mSymmetricKey is read when the response arrives, not when the
                                // request was made, so a key cleared in between makes the
                                // decryption throw, and that throw is reported as DECRYPTION_FAIL.
                                JSONObject configJson = new NcJSONObject(getDecryptData(value, mSymmetricKey));

                                // Parsing configuration data
                                processConfigurationData(configJson, customFieldKeys, callback, meta);

                            }catch (JSONException e) {
                                LogUtils.e(TAG, "getConfiguration JSONException : ", e);

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                            NcError.Error.INVALID_JSON_DATA));
                                }
                                return;
                            } catch (Exception e) {
                                LogUtils.e(TAG, "getConfiguration decryption fail", e);

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                            NcError.Error.DECRYPTION_FAIL));
                                }
                            }
                        }

                        @Override
                        public void onError(HttpResponse response) {

                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                            }
                        }
                    }).execute(meta);
                } else {
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        }, meta);
    }

    /**
     * Decodes the Base64 value, decrypts it with the key's default-charset bytes and rebuilds text
     * with the default charset. A null symmetricKey throws before any decryption.
     */
    String getDecryptData(String value, String symmetricKey) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] encryptedByteValue = Base64.decode(value, Base64.NO_WRAP);

        byte[] decryptedByteData = decryptAES(encryptedByteValue, symmetricKey.getBytes());

        if (decryptedByteData == null) {
            return null;
        } else {
            return new String(decryptedByteData);
        }
    }

    /**
     * Runs three asynchronous steps: the policy key, then the advertising id, then the maintenance
     * request. An empty appVersion is replaced by the app's own version. On success the callback
     * gets the decrypted JSON unchanged, and failures at the first two steps are passed through as
     * they came.
     */
    public void getMaintenanceInfo(final String appVersion, final String languageCode, final NcCallback callback, final MetaData meta)
    {
        getPolicyKey(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    NcUtil.getAdvertisingId(NcPlatformSdk.getApplicationContext(), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            if (result.isSucceed()) {
                                // optString gives "" when the advertising-id result has no "adid",
                                // and that empty string is then sent with the request.
                                String adid = result.getData().optString("adid");

                                ConfigRequest.getMaintenanceInfo(getAppConfigType(),
                                        TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion,
                                        languageCode, adid, new BaseHttpRequest.Listener() {
                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        try {
                                            String value = response.getData().optString("value");
                                            if (TextUtils.isEmpty(value)) {
                                                if (callback != null) {
                                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                            NcError.Error.INVALID_RESPONSE_DATA));
                                                }
                                                return;
                                            }

                                            // Decrypts with the current cached key, in the same
                                            // way as getConfiguration, and parses the result
                                            // straight into the object handed to the callback.
                                            JSONObject maintenanceJson = new NcJSONObject(
                                                    getDecryptData(value, ConfigManager.this.mSymmetricKey));

                                            LogUtils.d(TAG, "maintenanceJson : %s", maintenanceJson.toString());

                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildSuccess(maintenanceJson));
                                            }

                                        }catch (JSONException e) {
                                            LogUtils.e(TAG, "getMaintenanceInfo JSONException : ", e);

                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                        NcError.Error.INVALID_JSON_DATA));
                                            }
                                            return;
                                        } catch (Exception e) {
                                            LogUtils.e(TAG, "getMaintenanceInfo decryption fail", e);

                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                        NcError.Error.DECRYPTION_FAIL));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(HttpResponse response) {

                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                        }
                                    }
                                }).execute(meta);
                            } else {
                                if (callback != null) {
                                    callback.onCompleted(result);
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        }, meta);
    }

    /**
     * Turns the maintenance result into a dialog. Status 1 completes at once with no dialog. Other
     * statuses show a dialog and complete only when a button is pressed, still with the success
     * result, so the caller must inspect service_status itself. Error 13001 shows a not-found
     * dialog, and other errors come back without any dialog.
     */
    void showMaintenanceInfo(String appVersion, final String languageCode, final Activity activity, final NcCallback callback, final MetaData meta)
    {
        // Check service status.
        getMaintenanceInfo((TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion),
                languageCode, new NcCallback() {
            @Override
            public void onCompleted(final NcResult result) {

                // A dialog that cannot be cancelled can only be left through its buttons, which
                // are where the callback runs, so the callback is never skipped by a back press.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setCancelable(false);

                String title = null;
                String msg = null;

                if (result.isSucceed()) {
                    int serviceStatus = result.getData().optInt("service_status");
                    String serviceStatusMessage = result.getData().optString("message");
                    final String serviceStatusLandingLink = result.getData().optString("landing_url");

                    // A missing service_status reads as 0 and falls to the default branch, which
                    // shows the server message with no title.
                    switch (serviceStatus) {
                        case 1: // available
                            if (callback != null) {
                                callback.onCompleted(result);
                            }
                            return;
                        case 2: // maintenance
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
                            msg = serviceStatusMessage;
                            break;
                        case 3: // update
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
                            msg = serviceStatusMessage;
                            break;
                        case 4: // notice
                            title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
                            msg = serviceStatusMessage;

                            // The notice status adds a cancel button next to confirm; both
                            // complete the callback with the same result, and only confirm also
                            // opens the landing link.
                            alertBuilder.setNegativeButton(
                                    ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_cancel"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (callback != null) {
                                                callback.onCompleted(result);
                                            }

                                            dialog.dismiss();
                                        }
                                    }
                            );
                            break;
                        default:
                            msg = serviceStatusMessage;
                            break;
                    }

                    // Confirm runs the callback before trying the landing link. A link that cannot
                    // be opened is only logged, and the callback has already been called by then.
                    alertBuilder.setPositiveButton(
                            ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (callback != null) {
                                        callback.onCompleted(result);
                                    }

                                    if (!TextUtils.isEmpty(serviceStatusLandingLink)) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceStatusLandingLink));
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            LogUtils.e(TAG, "showMaintenanceInfo landingUrl Exception", e);
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );
                } else {
                    // On failure the code and message are read from the result's error object; a
                    // missing code reads as 0 and takes the pass-through branch below.
                    int errCode = result.getError().optInt("error");
                    String errMsg = result.getError().optString("message");

                    // After confirmation the caller gets a new error carrying 13001 and a fixed
                    // message, not the server's own message.
                    if (errCode == ERR_NOT_EXISTED_VERSION) {
                        title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
                        msg = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_maintenance_not_found");
                        alertBuilder.setPositiveButton(
                                ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), ERR_NOT_EXISTED_VERSION, "ERR_NOT_EXISTED_VERSION"));
                                        }
                                    }
                                }
                        );
                    } else {
                        // Other errors skip the dialog and are rebuilt from the same code and
                        // message under this call's API domain.
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errCode, errMsg));
                        }

                        return;
                    }
                }

                // The title stays null in the default branch, so that dialog shows no title.
                if (title != null) {
                    alertBuilder.setTitle(title);
                }

                if (msg != null) {
                    alertBuilder.setMessage(msg);
                }

                alertBuilder.show();
            }
        }, meta);
    }

    /**
     * Only the key is cleared; the three cache fields stay, but the non-empty test in getPolicyKey
     * then fails, so the next request fetches a new key.
     */
    public void clearSymmetricKey()
    {
        mSymmetricKey = null;
    }
}

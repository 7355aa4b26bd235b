/*
 * Keeps one shared SCV logging policy for the client and decides, call by call, whether logging is
 * active. Both policy requests first pass through getSymmetricKey, which resolves the advertising
 * ID and reuses the decrypted symmetric key while the console API key is unchanged. That key
 * decrypts the server's last-updated stamp (getLastUpdatedTime) and the full policy (getPolicy).
 * Callers poll needToRefreshPolicy, which raises the refresh flag. A check that finds the stamp
 * unchanged, or a successful getPolicy, resets the check time and clears the flag.
 * isActivatedByPolicy reads the stored policy together with the cached ADID and the user IDs.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.sybenex.android.mop.NcError.Error;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.model.ScvMonitoring;
import com.sybenex.android.mop.apigate.model.ScvPolicy;
import com.sybenex.android.mop.apigate.model.ScvTarget;
import com.sybenex.android.mop.apigate.model.ScvTargetCondition;
import com.sybenex.android.mop.apigate.requests.ConfigRequest;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScvConfigManager extends BaseManager {
    private final static String TAG = "ScvConfigManager";

    /**
     * Milliseconds in a minute. The server sends the refresh period in minutes, so a period of 5
     * is stored as 300000 ms.
     */
    private static final int UNIT_OF_MINUTES = 60 * 1000;

    private static ScvConfigManager mInstance;

    /**
     * Set by needToRefreshPolicy when a refresh is due. It is cleared only when a check finds the
     * policy unchanged or a new policy has been stored, so failed requests and rejected responses
     * leave it set.
     */
    private boolean flagDuringRefreshPolicy = false;
    /**
     * Decrypted key used for both policy responses. It is reused only while
     * mScvApiKeyForSymmetricKey equals the current console API key.
     */
    private String mSymmetricKey;
    /**
     * Wall-clock time of the last policy check. A refresh is due once the current time passes this
     * value plus the policy's refresh period.
     */
    private long mLastLocalUpdateCheckTimestamp;
    /**
     * Created in the constructor, so the policy object is never null. Its fields change only when
     * getPolicy finishes parsing a whole response.
     */
    private ScvPolicy mScvPolicy;
    /**
     * Console API key that mSymmetricKey was fetched with. If it differs from the current API key,
     * getSymmetricKey fetches the key again.
     */
    private String mScvApiKeyForSymmetricKey;
    /**
     * ADID from the last successful lookup. While it is set, getAdId answers from it without
     * asking the platform again.
     */
    private String mCachedAdid;

    private ScvConfigManager() {
        mScvPolicy = new ScvPolicy();
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two threads
     * arriving together build only one.
     */
    public static ScvConfigManager get() {
        if (mInstance == null) {
            synchronized (ScvConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new ScvConfigManager();
                }
            }
        }
        return mInstance;
    }

    String getCachedAdid() {
        return mCachedAdid;
    }

    /**
     * A cached ADID is wrapped as {"adid": value} and reported as success right away. Otherwise
     * the platform lookup reports to the same callback.
     */
    private void getAdId(final NcCallback callback) {
        if (mCachedAdid != null) {
            NcJSONObject jsonObj = new NcJSONObject();
            jsonObj.put("adid", mCachedAdid);
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess(jsonObj));
            }
        } else {
            NcUtil.getAdvertisingIdInternal(ConsoleManager.get().getContext(), callback);
        }
    }

    /**
     * Reports through the callback whether the server's policy stamp differs from the stored one,
     * under KEY_POLICY_CHANGED. It needs the symmetric key, so the request is sent only after
     * getSymmetricKey succeeds.
     */
    void getLastUpdatedTime(final NcCallback callback, final MetaData meta) {
        getSymmetricKey(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    ConfigRequest.getScvPolicyLastUpdated(ConsoleManager.get().getScvConfigServerHost(),
                            ConsoleManager.get().getApiKey(), new BaseHttpRequest.Listener() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    try {
                                        String encPolicyLastUpdated =
                                                response.getData().optString("value");
                                        if (TextUtils.isEmpty(encPolicyLastUpdated) &&
                                                callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                    Error.INVALID_RESPONSE_DATA));
                                            return;
                                        }
                                        // mSymmetricKey was set, or confirmed, by the
                                        // getSymmetricKey call that led here.
                                        String decData = ConfigManager.get().getDecryptData(encPolicyLastUpdated, mSymmetricKey);
                                        LogUtils.d(TAG, "last updated decData: " + decData);

                                        String policyLastUpdated = String.valueOf(new NcJSONObject(decData).get(KEY_LAST_UPDATED));
                                        NcJSONObject parsedReponse = new NcJSONObject();
                                        // The stamps are compared as exact strings. An unchanged
                                        // stamp counts as a completed check, so the next check
                                        // waits a full refresh period.
                                        if (TextUtils.equals(mScvPolicy.getLastUpdatedIso8601Type(), policyLastUpdated)) {
                                            parsedReponse.put(KEY_POLICY_CHANGED, false);
                                            mLastLocalUpdateCheckTimestamp = System.currentTimeMillis();
                                            flagDuringRefreshPolicy = false;
                                        } else {
                                            // Changed policy: the new value, the check timestamp
                                            // and the refresh flag are left for a successful
                                            // getPolicy to settle.
                                            parsedReponse.put(KEY_POLICY_CHANGED, true);
                                        }

                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildSuccess(parsedReponse));
                                        }
                                    } catch (JSONException e) {
                                        // JSON parse errors are reported as INVALID_JSON_DATA, and
                                        // every other exception, including decryption errors, as
                                        // DECRYPTION_FAIL. Neither path updates the check time or
                                        // the refresh flag.
                                        LogUtils.e(TAG, "checkPolicyLastUpdated JSONException: ", e);
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                    Error.INVALID_JSON_DATA));
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "checkPolicyLastUpdated decryption was failed: ", e);
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                    Error.DECRYPTION_FAIL));
                                        }
                                    }

                                }

                                @Override
                                public void onError(HttpResponse response) {
                                    // A failed request still counts as a check, so polling waits a
                                    // full period before trying again.
                                    mLastLocalUpdateCheckTimestamp = System.currentTimeMillis();
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                    }
                                }
                            }).execute(meta);
                } else {
                    // A key failure also stamps the check time, which spaces out retries by the
                    // refresh period.
                    mLastLocalUpdateCheckTimestamp = System.currentTimeMillis();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        }, meta);
    }

    /**
     * Downloads, decrypts and parses the full policy, and stores it only if every part validates.
     * Any early return or exception leaves the previous policy, the check time and the refresh
     * flag untouched.
     */
    void getPolicy(final NcCallback callback, final MetaData meta) {
        getSymmetricKey(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    ConfigRequest.getScvPolicy(ConsoleManager.get().getScvConfigServerHost(),
                            ConsoleManager.get().getApiKey(), new BaseHttpRequest.Listener() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    LogUtils.d(TAG, "check getScvPolicy completed: " + response);

                                    try {
                                        String encPolicy = response.getData().optString("value");
                                        if (TextUtils.isEmpty(encPolicy) &&
                                                callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                    Error.INVALID_RESPONSE_DATA));
                                            return;
                                        }
                                        String decData = ConfigManager.get().getDecryptData(encPolicy, mSymmetricKey);
                                        LogUtils.d(TAG, "decData: " + decData);

                                        // The decrypted envelope must hold all six fields. Each
                                        // getX call throws JSONException when its field is
                                        // missing, which ends in the INVALID_JSON_DATA branch.
                                        NcJSONObject jsonObject = new NcJSONObject(decData);
                                        String policyJson = jsonObject.getString("value");
                                        String _apiKey = jsonObject.getString("scv_console_api_key");
                                        boolean _enableScvLog = jsonObject.getBoolean("enable_scv_log");
                                        long _policyRefreshPeriod = jsonObject.getLong("policy_refresh_period");
                                        String _lastUpdated = jsonObject.getString("last_updated");
                                        String _scvLogUrl = jsonObject.getString("scv_log_url");

                                        LogUtils.d(TAG, "SCV Console API Key: " + _apiKey);
                                        LogUtils.d(TAG, "SCV enableScvLog: " + _enableScvLog);

                                        // The policy itself travels as a JSON string inside
                                        // "value", so it is parsed a second time.
                                        JSONObject policy = new JSONObject(policyJson);
                                        LogUtils.d(TAG, "policyJson: " + policy.toString());

                                        JSONObject scvLoggingMonitoring = policy.getJSONObject(KEY_SCV_LOGGING_MONITORING);
                                        // The default sampling rate, used for any API without its
                                        // own entry in special_apis.
                                        float _rate = (float) scvLoggingMonitoring.getDouble("rate");
                                        SparseArray<Float> _specialApis = new SparseArray<Float>();
                                        // special_apis is optional, but when present it must be an
                                        // object with at least one entry.
                                        if (!scvLoggingMonitoring.isNull("special_apis")) {
                                            JSONObject specialApis = scvLoggingMonitoring.getJSONObject("special_apis");
                                            Iterator<String> keys = specialApis.keys();
                                            if (!keys.hasNext()) {
                                                LogUtils.e(TAG, "special apis must have at least one child.");
                                                if (callback != null) {
                                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                            Error.INVALID_RESPONSE_DATA, "Special apis must have at least one child."));
                                                }
                                                return;
                                            }
                                            while (keys.hasNext()) {
                                                // Keys must be integer strings because the rates are
                                                // kept in a SparseArray looked up by API domain. A
                                                // non-numeric key throws NumberFormatException,
                                                // which the generic catch reports as
                                                // DECRYPTION_FAIL.
                                                int key = Integer.parseInt(keys.next());
                                                float value = (float) specialApis.getDouble(String.valueOf(key));
                                                _specialApis.append(key, value);
                                            }
                                        }

                                        ScvMonitoring _scvMonitoring = new ScvMonitoring(_rate, _specialApis);

                                        ArrayList<ScvTarget> _scvTargetList = new ArrayList<>();
                                        // The target list is optional. When present it must be
                                        // non-empty, and each element must have at least one
                                        // condition.
                                        if (!policy.isNull("scv_logging_target")) {
                                            JSONArray scvLoggingTarget = policy.getJSONArray("scv_logging_target");
                                            if (scvLoggingTarget.length() < 1) {
                                                LogUtils.e(TAG, "Target list must have at least one child.");
                                                if (callback != null) {
                                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                            Error.INVALID_RESPONSE_DATA, "Target list must have at least one child."));
                                                }
                                                return;
                                            }
                                            for (int i = 0; i < scvLoggingTarget.length(); i++) {
                                                // Each element is an object whose keys are condition
                                                // types and whose values are the expected strings.
                                                // For example, {"USER_ID":"a","ADID":"b"} becomes
                                                // two conditions that must both hold. An element
                                                // that is not an object throws ClassCastException
                                                // and reaches the generic catch.
                                                JSONObject jsonObj = (JSONObject) scvLoggingTarget.get(i);
                                                ArrayList<ScvTargetCondition> scvTargetConditionList = new ArrayList<>();
                                                Iterator<String> keys = jsonObj.keys();
                                                if (!keys.hasNext()) {
                                                    LogUtils.e(TAG, "Condition keys must have at least one child.");
                                                    if (callback != null) {
                                                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                                Error.INVALID_RESPONSE_DATA, "Condition keys must have at least one child."));
                                                    }
                                                    return;
                                                }
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    String value = jsonObj.getString(key);
                                                    ScvTargetCondition scvTargetCondition = new ScvTargetCondition(key, value);
                                                    scvTargetConditionList.add(scvTargetCondition);
                                                }
                                                ScvTarget scvTarget = new ScvTarget(scvTargetConditionList);
                                                _scvTargetList.add(scvTarget);
                                            }
                                        }

                                        // Every field is applied only here, after all validation
                                        // has passed, so callers never see a half-parsed policy.
                                        mScvPolicy.setLastUpdatedIso8601Type(_lastUpdated);
                                        mScvPolicy.setEnableScvLog(_enableScvLog);
                                        // Converts minutes to milliseconds. The int constant is
                                        // promoted to long, so large periods do not overflow int.
                                        mScvPolicy.setPolicyRefreshPeriod(UNIT_OF_MINUTES * _policyRefreshPeriod);
                                        mScvPolicy.setScvLogUrl(_scvLogUrl);
                                        mScvPolicy.setScvMonitoring(_scvMonitoring);
                                        mScvPolicy.setScvTargetList(_scvTargetList);

                                        // Marks the check as done, which restarts the refresh
                                        // interval and ends the refresh in progress.
                                        mLastLocalUpdateCheckTimestamp = System.currentTimeMillis();
                                        flagDuringRefreshPolicy = false;

                                        LogUtils.d(TAG, "mScvPolicy: " + mScvPolicy);

                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildSuccess());
                                        }

                                    } catch (JSONException e) {
                                        LogUtils.e(TAG, "checkPolicyLastUpdated JSONException: ", e);
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                    Error.INVALID_JSON_DATA));
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "checkPolicyLastUpdated decryption was failed: ", e);
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                    Error.DECRYPTION_FAIL));
                                        }
                                    }
                                }

                                @Override
                                public void onError(HttpResponse response) {
                                    // A transport failure here is reported as DECRYPTION_FAIL and
                                    // leaves the check time unchanged.
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), Error.DECRYPTION_FAIL));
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
     * Ensures mSymmetricKey is ready for the current console API key, then calls back. The ADID
     * lookup always runs first so that mCachedAdid is filled for later target matching.
     */
    private void getSymmetricKey(final NcCallback callback, final MetaData meta) {
        getAdId(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    // A failed ADID lookup does not stop key retrieval. It only leaves mCachedAdid
                    // as it was.
                    mCachedAdid = result.getData().optString("adid");
                }
                // A non-empty key fetched with the same API key is reused without a network call.
                if (!TextUtils.isEmpty(mSymmetricKey) && TextUtils.equals(mScvApiKeyForSymmetricKey,
                        ConsoleManager.get().getApiKey())) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                } else {
                    ConfigRequest.getSymmetricKeyWithScvApiKey(ConsoleManager.get().getScvConfigServerHost(),
                            ConsoleManager.get().getApiKey(), new BaseHttpRequest.Listener() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    if (!response.hasError()) {
                                        try {
                                            String encSymmetricKey = response.getData().getString("value");
                                            if (TextUtils.isEmpty(encSymmetricKey)) {
                                                if (callback != null) {
                                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                            Error.INVALID_RESPONSE_DATA));
                                                }
                                                return;
                                            }
                                            // The server's key is Base64 text. It is decoded,
                                            // RSA-decrypted with the bundled private key (also
                                            // Base64-decoded), and the bytes are read as a string.
                                            mSymmetricKey = new String(ConfigManager.get().decryptRSA(Base64.decode(encSymmetricKey,
                                                    Base64.NO_WRAP), Base64.decode(Constants.getConfigPrivateKey(),
                                                    Base64.NO_WRAP)));
                                            if (TextUtils.isEmpty(mSymmetricKey)) {
                                                if (callback != null) {
                                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                            Error.CRYPTO_KEY_NOT_FOUND));
                                                }
                                                return;
                                            }

                                            // The API key is recorded only after a non-empty key
                                            // is obtained, so a failed fetch forces a new fetch
                                            // next time.
                                            mScvPolicy.setScvConsoleApiKey(ConsoleManager.get().getApiKey());
                                            mScvApiKeyForSymmetricKey = ConsoleManager.get().getApiKey();

                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildSuccess());
                                            }
                                        } catch (JSONException e) {
                                            LogUtils.e(TAG, "getSymmetricKey JSONException", e);
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                        Error.INVALID_JSON_DATA));
                                            }
                                        } catch (Exception e) {
                                            LogUtils.e(TAG, "getSymmetricKey decryption fail", e);
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                        Error.DECRYPTION_FAIL));
                                            }
                                        }

                                    } else {
                                        LogUtils.e(TAG, "getSymmetricKey response has error");
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                                    Error.INVALID_RESPONSE_DATA));
                                        }
                                    }
                                }

                                @Override
                                public void onError(HttpResponse response) {
                                    LogUtils.e(TAG, "getSymmetricKey onError", response.getError().toString());
                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                    }
                                }
                            }).execute(meta);
                }
            }
        });

    }

    /**
     * Turns a percentage into a modulus N so that one value in N passes the check. The rate is
     * first scaled to a fraction. For example, 25 gives 0.25 and the loop grows it to 250 while
     * the result becomes 1000, so N = 1000 / 250 = 4. A rate of 10 gives 100 / 10 = 10.
     */
    private int getOperandForModular(float rate) {
        BigDecimal percentage = new BigDecimal(rate).multiply(new BigDecimal("0.01"));
        BigDecimal temp = percentage;
        BigDecimal operand = new BigDecimal(10);
        BigDecimal zero = new BigDecimal(0);
        BigDecimal result = new BigDecimal(1);

        // Multiplies the scaled rate by ten until it is a multiple of ten, and tracks the same
        // power of ten in result. For example, 0.10 becomes 1.00 and then 10.00, while result
        // becomes 100.
        while (temp.remainder(operand).compareTo(zero) != 0) {
            temp = temp.multiply(operand);
            result = result.multiply(operand);
        }

        // Rounds half-even to a whole modulus. A rate of 1 gives 1000 / 10 = 100.
        return result.divide(temp, 0, RoundingMode.HALF_EVEN).intValue();
    }

    /**
     * Logging is active only when the policy enables it. A match on any target turns it on
     * outright. Otherwise a sampling rate decides, taken from special_apis for this API domain,
     * from the default rate, or 1.0 when no monitoring block exists.
     */
    boolean isActivatedByPolicy(MetaData meta) {
        boolean flagIsActivatedByPolicy = false;
        if (mScvPolicy != null && mScvPolicy.isEnableScvLog()) {
            if (mScvPolicy.getScvTargetList() != null) {
                boolean validation = false;
                // Targets are ORed: the first target whose conditions all hold ends the search.
                for (ScvTarget scvTarget : mScvPolicy.getScvTargetList()) {
                    boolean flagIsValidCondition = false;

                    for (ScvTargetCondition scvTargetCondition : scvTarget.getConditionList()) {
                        switch (scvTargetCondition.getType()) {
                            case TYPE_USER_ID:
                                // The local IDs are lowercased before comparison, so a policy
                                // value holding uppercase letters never matches.
                                String userId = UserManager.get().getUserId() != null ? UserManager.get().getUserId().toLowerCase() : null;
                                flagIsValidCondition = TextUtils.equals(scvTargetCondition.getValue(), userId);
                                break;
                            case TYPE_GAME_ACCOUNT_ID:
                                String gameAccountId = UserManager.get().getGameAccountId() != null ? UserManager.get().getGameAccountId().toLowerCase() : null;
                                flagIsValidCondition = TextUtils.equals(scvTargetCondition.getValue(), gameAccountId);
                                break;
                            case TYPE_ADID:
                                String adId = mCachedAdid != null ? mCachedAdid.toLowerCase() : null;
                                flagIsValidCondition = TextUtils.equals(scvTargetCondition.getValue(), adId);
                                break;
                            // MAC, UDID and unknown types never match
                            default:
                                flagIsValidCondition = false;
                                break;
                        }
                        // Conditions within a target are ANDed: one mismatch abandons that target.
                        // A target with no conditions leaves the flag false and never matches.
                        if (!flagIsValidCondition) {
                            break;
                        }
                    }

                    if (flagIsValidCondition) {
                        validation = true;
                        break;
                    }
                }

                if (validation) {
                    return true;
                }
            }

            float rate;
            MetaData metaData = meta;
            if (metaData == null) {
                // A null meta is replaced by a default MetaData, so the lookup and the modulus
                // check below still run.
                metaData = new MetaData();
            }

            if (mScvPolicy.getScvMonitoring() != null) {
                if (mScvPolicy.getScvMonitoring().getSpecialApiRates() != null &&
                        mScvPolicy.getScvMonitoring().getSpecialApiRates().get(metaData.getApiDomain()) != null) {
                    rate = mScvPolicy.getScvMonitoring().getSpecialApiRates().get(metaData.getApiDomain());
                } else {
                    rate = mScvPolicy.getScvMonitoring().getRate();
                }
            } else {
                // Without a monitoring block the rate is 1, which the modular path turns into one
                // transaction ID in 100.
                rate = 1.0f;
            }

            // Rates above 0x32 use random sampling. A value from 1 to 100 is drawn and compared
            // with the truncated rate, so a rate of 80 passes 80 of the 100 values.
            if (rate > 0x32) {
                int totalScope = new Random().nextInt(100) + 1;
                flagIsActivatedByPolicy = totalScope > 0 && totalScope <= (int)rate;
            } else if (rate != 0) {
                int final_step = getOperandForModular(rate);
                flagIsActivatedByPolicy = (metaData.getCalculableTid() % final_step == 0);
                LogUtils.d(TAG, "final_step: " + final_step + "(" + flagIsActivatedByPolicy + ")");
            }

        }

        return flagIsActivatedByPolicy;
    }

    /**
     * Tells callers whether a refresh started by needToRefreshPolicy has not yet been settled.
     */
    boolean checkDuringRefreshPolicy() {
        return flagDuringRefreshPolicy;
    }

    /**
     * Synchronized so that concurrent callers test the timer and raise the flag as one step. For
     * example, with a check at time T and a 5-minute period, this returns true once the current
     * time passes T + 300000.
     */
    synchronized boolean needToRefreshPolicy() {
        boolean isRefreshNeeded = mLastLocalUpdateCheckTimestamp +
                mScvPolicy.getPolicyRefreshPeriod() < System.currentTimeMillis();
        LogUtils.d(TAG, "timecheck: " + String.valueOf(mLastLocalUpdateCheckTimestamp +
            mScvPolicy.getPolicyRefreshPeriod() - System.currentTimeMillis()) + " || " + isRefreshNeeded);
        if (isRefreshNeeded) {
            flagDuringRefreshPolicy = true;
        }
        return isRefreshNeeded;
    }

    String getScvLogServerUrl() {
        return mScvPolicy.getScvLogUrl();
    }

    /**
     * Condition types as they appear in target keys. The switch in isActivatedByPolicy matches
     * them exactly, case included.
     */
    private static final String TYPE_MAC = "MAC";
    private static final String TYPE_UDID = "UDID";
    private static final String TYPE_GAME_ACCOUNT_ID = "GAME_ACCOUNT_ID";
    private static final String TYPE_USER_ID = "USER_ID";
    private static final String TYPE_ADID = "ADID";

    private static final String KEY_LAST_UPDATED = "last_updated";
    private static final String KEY_POLICY_REFRESH_PERIOD = "policy_refresh_period";
    private static final String KEY_SCV_LOGGING_MONITORING = "scv_logging_monitoring";
    private static final String KEY_SCV_LOGGING_TARGET = "scv_logging_target";
    private static final String KEY_SCV_LOG_URL = "scv_log_url";
    private static final String KEY_RATE = "rate";
    private static final String KEY_SPECIAL_APIS = "special_apis";
    private static final String KEY_ENABLE_SCV_LOG = "enable_scv_log";
    private static final String KEY_SCV_CONSOLE_API_KEY = "scv_console_api_key";
    private static final String KEY_VALUE = "value";
    private static final String KEY_ADID = "adid";

    /**
     * Boolean key in the success result of getLastUpdatedTime. Callers read it to decide whether
     * to call getPolicy.
     */
    static final String KEY_POLICY_CHANGED = "policy_changed";

}

/*
 * Builds app-configuration requests, each using an APP-type NcAccessToken with no token string and
 * an overridden host. The configuration, maintenance and policy-key requests go to NcEnvironment's
 * configuration server and read the app id from NcPlatformSdk, so the SDK must be set up before
 * they are called. The three policy lookups instead put the caller's API key in the path and send
 * to a host the caller gives. Every method only builds the request; sending it is up to the
 * caller.
 */
package com.sybenex.android.mop.apigate.requests;

import android.text.TextUtils;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcUtil;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest {
  private static final String TAG = ConfigRequest.class.getSimpleName();
  /**
   * Sent as platform_type in the maintenance body and used nowhere else.
   */
  private static final int PLATFORM_TYPE = 1;

  public static NcHttpRequest getConfiguration(int appConfigType, String appVersion, BaseHttpRequest.Listener listener) {
    // Values are kept as strings because Utils.addParameterToUrl appends them to the URL rather
    // than sending a body.
    Map<String, String> params = new HashMap<>();
    params.put("app_id", NcPlatformSdk.getAppIdInternal());
    params.put("app_config_type", String.valueOf(appConfigType));
    // A null or empty appVersion falls back to the SDK's own version, so callers may pass null.
    params.put("app_version", TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion);
    String url = Utils.addParameterToUrl(Apis.POLICY_CONFIGURATION, params);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
    NcHttpRequest request = new NcHttpRequest(0, url, null, accessToken, listener);
    // The host is set after construction, so the relative path resolves against the configuration
    // server.
    request.setHost(NcEnvironment.get().getConfigurationServerUrl());
    return request;
  }

  public static NcHttpRequest getMaintenanceInfo(int appConfigType,
                                                 String appVersion,
                                                 String languageCode,
                                                 String checkValue,
                                                 BaseHttpRequest.Listener listener) {
    String macAddress = Utils.getMacAddress(NcPlatformSdk.getApplicationContext());
    JSONObject jsonRequest = new NcJSONObject();
    // JSONObject.put throws the checked JSONException, so a failure is only logged and the request
    // is still built with the keys added before it.
    try {
      jsonRequest.put("app_id", NcPlatformSdk.getAppIdInternal());
      // Unlike getConfiguration, an empty appVersion is sent as given, with no fallback.
      jsonRequest.put("app_version", appVersion);
      jsonRequest.put("app_config_type", appConfigType);
      jsonRequest.put("platform_type", PLATFORM_TYPE);
      jsonRequest.put("language_code", languageCode);
      // The check value and the MAC address are joined with a pipe: v1 and aa:bb give v1|aa:bb,
      // and a null address prints as null.
      jsonRequest.put("check_value", String.format("%s|%s", checkValue, macAddress));
      jsonRequest.put("time_zone", NcUtil.getTimeZoneOffset());
      // Sent as the string 1 rather than a number, unlike app_config_type and platform_type.
      jsonRequest.put("is_maintenance_time_required", "1");
    } catch (JSONException e) {
      LogUtils.e(TAG, "JSONException", e);
    }
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
    NcHttpRequest request = new NcHttpRequest(1, Apis.POLICY_MAINTENANCE, jsonRequest, accessToken, Integer.valueOf(33), null, listener);
    request.setHost(NcEnvironment.get().getConfigurationServerUrl());
    return request;
  }

  public static NcHttpRequest getPolicyKey(int appConfigType, BaseHttpRequest.Listener listener) {
    Map<String, String> params = new HashMap<>();
    params.put("app_id", NcPlatformSdk.getAppIdInternal());
    params.put("app_config_type", String.valueOf(appConfigType));
    String url = Utils.addParameterToUrl(Apis.POLICY_KEY, params);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
    NcHttpRequest request = new NcHttpRequest(0, url, null, accessToken, listener);
    request.setHost(NcEnvironment.get().getConfigurationServerUrl());
    return request;
  }

  public static NcHttpRequest getSymmetricKeyWithScvApiKey(String scvLogUrl, String scvApiKey, BaseHttpRequest.Listener listener) {
    // The API key fills the single %s, so it travels in the path rather than in a header.
    String url = String.format(Apis.GET_SCV_SYMMETRIC_KEY, scvApiKey);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);

    NcHttpRequest request = new NcHttpRequest(0, url, null, accessToken, Integer.valueOf(16), listener);
    // The caller's URL becomes the host, so this request reaches the configuration server only if
    // that URL names it.
    request.setHost(scvLogUrl);
    return request;
  }

  public static NcHttpRequest getScvPolicy(String scvLogUrl, String scvApiKey, BaseHttpRequest.Listener listener) {
    String url = String.format(Apis.GET_SCV_POLICY, scvApiKey);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);

    NcHttpRequest request = new NcHttpRequest(0, url, null, accessToken, Integer.valueOf(16), listener);
    request.setHost(scvLogUrl);
    return request;
  }

  public static NcHttpRequest getScvPolicyLastUpdated(String scvLogUrl, String scvApiKey, BaseHttpRequest.Listener listener) {
    String url = String.format(Apis.GET_SCV_LAST_UPDATED, scvApiKey);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);

    NcHttpRequest request = new NcHttpRequest(0, url, null, accessToken, Integer.valueOf(16), listener);
    request.setHost(scvLogUrl);
    return request;
  }
}

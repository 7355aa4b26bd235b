/*
 * Builds miscellaneous requests for reports, device factors, geolocation lookup and
 * restricted-report queries. Most use a SESSION token. getGeolocations chooses the token type and
 * extra constructor arguments by whether the user has logged in.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

public class ExtraRequest {
  public static NcHttpRequest report(NcJSONObject reportData, String authSession, BaseHttpRequest.Listener listener) {
    NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, authSession);
    return new NcHttpRequest(1, Apis.REPORT, reportData, token, listener);
  }

  /**
   * Takes a plain JSONObject rather than an NcJSONObject, unlike the other builders here.
   */
  public static NcHttpRequest sendDeviceFactor(JSONObject jsonRequest, String token, BaseHttpRequest.Listener listener) {
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, token);
    return new NcHttpRequest(1, Apis.DEVICE_ID_SEND_FACTOR, jsonRequest, accessToken, Integer.valueOf(33), listener);
  }

  public static NcHttpRequest getGeolocations(boolean postLogin, String countryToken, BaseHttpRequest.Listener listener) {
    String urlWithQuery = new StringBuffer(Apis.GEOLOCATIONS)
      .append("?country=&city=")
      .toString();

    NcHttpRequest request;

    // After login the token is wrapped as a SESSION token. Before login it is wrapped as an APP
    // token, and the request also gets a timeout read from NcEnvironment at call time.
    if (postLogin) {
      NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, countryToken);
      request = new NcHttpRequest(0, urlWithQuery, null, accessToken, listener);
    } else {
      NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, countryToken);
      int timeout = NcEnvironment.get().getApiGateMapLogTimeout();
      request = new NcHttpRequest(0, urlWithQuery, null, accessToken, Integer.valueOf(34), null, timeout, listener);
    }
    return request;
  }

  public static NcHttpRequest getReportRestricted(NcJSONObject postParams, String token, BaseHttpRequest.Listener listener) {
    // The parameters are appended to the URL instead of being sent as a body, which stays null.
    String urlWithQuery = Utils.addParameterToUrl(Apis.GET_REPORT_RESTRICTED, postParams);
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, token);
    return new NcHttpRequest(0, urlWithQuery, null, accessToken, listener);
  }
}

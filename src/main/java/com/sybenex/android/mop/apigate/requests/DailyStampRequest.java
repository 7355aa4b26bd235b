/*
 * Builds requests for the daily dashboard endpoints, and the methods differ only in path. Each
 * sends the caller's prebuilt NcJSONObject unchanged as the body, with a SESSION-type access token
 * made from the given token string. The caller owns the body's fields; nothing here adds or checks
 * them.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class DailyStampRequest {
  /**
   * The body is passed through untouched, so a null body is forwarded as null.
   */
  public static NcHttpRequest getMyDashboards(NcJSONObject jsonRequest, String token, BaseHttpRequest.Listener listener) {
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, token);
    return new NcHttpRequest(1, Apis.DAILY_DASH_BOARDS, jsonRequest, accessToken, listener);
  }

  public static NcHttpRequest getPolicyInfo(NcJSONObject jsonRequest, String token, BaseHttpRequest.Listener listener) {
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, token);
    return new NcHttpRequest(1, Apis.DAILY_DASH_POLICIES, jsonRequest, accessToken, listener);
  }

  public static NcHttpRequest takeRewards(NcJSONObject jsonRequest, String token, BaseHttpRequest.Listener listener) {
    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, token);
    return new NcHttpRequest(1, Apis.DAILY_DASH_REWARDS, jsonRequest, accessToken, listener);
  }
}

/*
 * Builds requests for the guardian consent flow: checking the age limit, sending a guardian email,
 * verifying it and agreeing. The session token always goes into the URL path, and every request
 * shares one APP-type NcAccessToken with no token string, created once when the class loads. In
 * agree and verifyEmail the body is optional, and it is left null when their inputs are missing.
 */
package com.sybenex.android.mop.apigate.requests;

import android.text.TextUtils;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

public class GuardianRequest {

  /**
   * A single instance shared by every request built here.
   */
  private static final NcAccessToken ACCESS_TOKEN = new NcAccessToken(NcAccessToken.Type.APP, null);

  public static NcHttpRequest agree(String sessionToken, String verifiedGuardianEmailToken, BaseHttpRequest.Listener listener) {
    String url = String.format(Apis.GUARDIAN_AGREE, sessionToken);
    NcJSONObject jsonRequest = null;
    // A null or empty email token leaves the body null, so agreeing without a verified email sends
    // no body.
    if (!TextUtils.isEmpty(verifiedGuardianEmailToken)) {
      jsonRequest = new NcJSONObject();
      jsonRequest.put("verified_guardian_email_token", verifiedGuardianEmailToken);
    }
    return new NcHttpRequest(1, url, jsonRequest, ACCESS_TOKEN, listener);
  }

  public static NcHttpRequest getPolicies(BaseHttpRequest.Listener listener) {
    return new NcHttpRequest(0, Apis.GUARDIAN_POLICIES, null, ACCESS_TOKEN, listener);
  }

  public static NcHttpRequest meetAgeLimit(String sessionToken, BaseHttpRequest.Listener listener) {
    String url = String.format(Apis.GUARDIAN_MEET_AGE_LIMIT, sessionToken);
    return new NcHttpRequest(1, url, null, ACCESS_TOKEN, listener);
  }

  public static NcHttpRequest sendEmail(String sessionToken, String locale, String guardianEmail, BaseHttpRequest.Listener listener) {
    String url = String.format(Apis.GUARDIAN_SEND_EMAIL, sessionToken);
    NcJSONObject jsonRequest = new NcJSONObject();
    jsonRequest.put("locale", locale);
    jsonRequest.put("guardian_email", guardianEmail);
    return new NcHttpRequest(1, url, jsonRequest, ACCESS_TOKEN, listener);
  }

  public static NcHttpRequest verifyEmail(String sessionToken, String emailTokenId, String emailTokenSecret, BaseHttpRequest.Listener listener) {
    String url = String.format(Apis.GUARDIAN_VERIFY_EMAIL, sessionToken);
    NcJSONObject jsonRequest = null;
    // Both id and secret must be non-empty; if either is missing, neither is sent, so an id with
    // an empty secret gives a null body.
    if (!TextUtils.isEmpty(emailTokenId) && !TextUtils.isEmpty(emailTokenSecret)) {
      jsonRequest = new NcJSONObject();
      jsonRequest.put("email_token_id", emailTokenId);
      jsonRequest.put("email_token_secret", emailTokenSecret);
    }
    return new NcHttpRequest(1, url, jsonRequest, ACCESS_TOKEN, listener);
  }
}

/*
 * Builds the header values for API requests: base64url text, Bearer and signed JWT Authorization
 * strings, and the User-Agent. It also joins hosts with paths into full URLs. BaseHttpRequest
 * calls buildJwtHeader anew each time it builds headers.
 */
package com.sybenex.android.mop.apigate;

import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.Utils;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONObject;

class HttpHelper {
	private static final String TAG = HttpHelper.class.getSimpleName();

	static String base64UrlEncode(String plain) {
		return base64UrlEncode(plain.getBytes());
	}

	static String base64UrlEncode(byte[] bytes) {
		// URL-safe alphabet with line breaks and '=' padding removed, the form JWT segments use.
		return Base64.encodeToString(bytes, Base64.URL_SAFE).replaceAll("(\\r?\\n|=)", "");
	}

	static String buildBearerHeader(String accessToken) {
		return "Bearer " + accessToken;
	}

	/**
	 * The result is "JWT " + base64url(header) + "." + base64url(payload) + "." +
	 * base64url(SHA256withRSA signature over the first two segments). appSignature is decoded from
	 * standard base64 into PKCS#8 RSA private key bytes.
	 */
	static String buildJwtHeader(NcAccessToken accessToken, JSONObject headerParams, String appId,
	                             String appSignature) {
		StringBuilder builder = new StringBuilder();
		try {
			// header
			JSONObject header = new JSONObject();
			header.put("alg", "RS256");
			header.put("typ", "JWT");
			String strEncodedHeader = base64UrlEncode(header.toString());
			// payload
			JSONObject payload = new JSONObject();
			payload.put("iss", appId);
			// iat is whole seconds as a string, for example 12345678 ms gives "12345".
			payload.put("iat", String.valueOf(System.currentTimeMillis() / 1000));
			payload.put("typ", accessToken.getType().getCode());
			// The access_token claim is left out when the token value is null or empty.
			if (!TextUtils.isEmpty(accessToken.getValue())) {
				payload.put("access_token", accessToken.getValue());
			}
			payload.put("request", headerParams == null ? new JSONObject() : headerParams);
			String strEncodedPayload = base64UrlEncode(payload.toString());

			// signature
			builder.append(strEncodedHeader)
					.append(".")
					.append(strEncodedPayload);

			byte[] priBytes = Base64.decode(appSignature, Base64.NO_WRAP);

			// initiate
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(priBytes);
			PrivateKey privateKey = kf.generatePrivate(keySpec);

			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			signature.update(builder.toString().getBytes());

			String strEncodedSignature = base64UrlEncode(signature.sign());
			builder.append(".")
					.append(strEncodedSignature);
		} catch (Exception e) {
			LogUtils.e(TAG, "buildJwtHeader", e);
		}

		return "JWT " + builder.toString();
	}

	/**
	 * A null host falls back to the environment's API url; the path is appended unchanged.
	 */
	static String buildUrl(String apiHost, String previousUrl) {
		String url;

		if (apiHost != null) {
			url = apiHost + previousUrl;
		} else {
			url = NcEnvironment.get().getApiUrl() + previousUrl;
		}

		return url;
	}

	static String buildUserAgent() {
		return Utils.getCustomUserAgent();
	}

}

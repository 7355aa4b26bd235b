/*
 * Builds NcHttpRequest objects for sign-up, market-policy agreement, game accounts, the user
 * profile and profile images. Sign-up and agreement calls use an APP access token with a null key,
 * while the rest use a SESSION token from the caller's sessionKey. Both market-policy builders
 * turn the caller's string map into a nested market_policy_token object through
 * makeSubMarketPolicyToken, and omit that object when the map is null or empty. No state is kept
 * between calls.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class UserRequest {

	public static NcHttpRequest signup(final String signupSession, HashMap<String, String> marketPolicy, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;

		String url = "/users/v1.0/signup";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
		int method = 1;

		NcJSONObject param = new NcJSONObject();
		// The body always carries signup_session, even when signupSession is null.
		param.put("signup_session", signupSession);

		if (null != marketPolicy && marketPolicy.size() > 0) {
			param.put("market_policy_token", makeSubMarketPolicyToken(marketPolicy));
		}

		request = new NcHttpRequest(method, url, param, accessToken, listener);

		return request;
	}

	public static NcHttpRequest agreementsMarketPolicies(final String gameCode, HashMap<String, String> marketPolicy, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;

		String url = String.format("/users/v1.0/agreements/%s/market_policies", gameCode);
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
		// Method code 2. With a null or empty map, param stays null and the request has no body at
		// all.
		int method = 2;

		NcJSONObject param = null;

		if (null != marketPolicy && marketPolicy.size() > 0) {
			param = new NcJSONObject();
			param.put("market_policy_token", makeSubMarketPolicyToken(marketPolicy));
		}

		request = new NcHttpRequest(method, url, param, accessToken, listener);

		return request;
	}

	public static NcHttpRequest getAccountsByGameCode(final String gameCode, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;

		String url = String.format("/users/v1.0/me/games/%s/accounts", gameCode);
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 0;

		// The seven-argument constructor takes null for the extra value and ResponseType.array,
		// marking the expected response as a JSON array; getMyProfile passes ResponseType.object
		// instead.
		request = new NcHttpRequest(method, url, null, accessToken, null, BaseHttpRequest.ResponseType.array, listener);

		return request;
	}

	public static NcHttpRequest getMyProfile(final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;

		// String.format with no arguments returns the path unchanged, because it holds no format
		// specifiers.
		String url = String.format("/users/v1.0/me/user_profile");
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 0;

		request = new NcHttpRequest(method, url, null, accessToken, null, BaseHttpRequest.ResponseType.object, listener);

		return request;
	}

	public static NcHttpRequest getProfileImageToken(final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;

		String url = "/profileimage/v1.0/token";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 1;

		// Method code 1 with a null param, so this request carries no body.
		request = new NcHttpRequest(method, url, null, accessToken, listener);

		return request;
	}
	
	public static NcHttpRequest registerGameProfileImage(final JSONObject param, final String userProfileImgUuid, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;

		String url = String.format("/profileimage/v1.0/my/game_profile_images/%s", userProfileImgUuid);
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 1;

		// Unlike the other profile-image calls, this one uses the constructor with the Integer 33,
		// as the storage builders do.
		request = new NcHttpRequest(method, url, param, accessToken, Integer.valueOf(33), listener);

		return request;
	}
	
	public static NcHttpRequest removeGameProfileImage(final JSONObject param, final String userProfileImgUuid, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;

		String url = String.format("/profileimage/v1.0/my/game_profile_images/%s", userProfileImgUuid);
		// param is moved into the query string here, and the request below is built with a null
		// body.
		url = Utils.addParameterToUrl(url, param);
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 3;

		request = new NcHttpRequest(method, url, null, accessToken, listener);

		return request;
	}

	/**
	 * Copies every key and value from the map into a fresh object. HashMap iteration order is
	 * unspecified, so the key order in the resulting JSON need not match insertion order. Both
	 * callers check the map for null and emptiness before calling.
	 */
	private static NcJSONObject makeSubMarketPolicyToken(final HashMap<String, String> marketPolicy) {
		NcJSONObject marketPolicyTokenParam = new NcJSONObject();

		Set<String> keys = marketPolicy.keySet();
		Iterator<String> iterator = keys.iterator();

		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = marketPolicy.get(key);

			marketPolicyTokenParam.put(key, value);
		}

		return marketPolicyTokenParam;
	}

}

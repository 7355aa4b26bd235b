/*
 * Builds, without sending, NcHttpRequest objects for payment-quota, purchase-limit and
 * warehouse-item calls, each with a SESSION access token made from the caller's sessionKey. Every
 * builder fixes a path and a method code and hands the caller's param and listener to
 * NcHttpRequest. Only the warehouse builder reshapes the body, copying param into an NcJSONObject
 * and adding paging fields. The methods share no state, so they can be called in any order.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest {
	
	private static final String TAG = PaymentRequest.class.getSimpleName();
	
	public static NcHttpRequest getItemQuota(final JSONObject param, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;
		
		String url = "/mpay/v1.0/payments/quota";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 1;
		
		request = new NcHttpRequest(method, url, param, accessToken, listener);
		
		return request;
	}
	
	/**
	 * Uses method code 0 but still passes param to NcHttpRequest as the request param, unlike
	 * TradeRequest.requestTrade, which moves code-0 parameters into the URL.
	 */
	public static NcHttpRequest getLimits(final JSONObject param, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;
		
		String url = "/mobile_limit/v1.0/limits";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 0;
		
		request = new NcHttpRequest(method, url, param, accessToken, listener);
		
		return request;
	}
	
	public static NcHttpRequest getMyLimit(final JSONObject param, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;
		
		String url = "/mobile_limit/v1.0/me/limits";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 0;
		
		request = new NcHttpRequest(method, url, param, accessToken, listener);
		
		return request;
	}
	
	/**
	 * Same path as getMyLimit; only the method code differs, 1 here against 0 there.
	 */
	public static NcHttpRequest registerMyLimit(final JSONObject param, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;
		
		String url = "/mobile_limit/v1.0/me/limits";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 1;
		
		request = new NcHttpRequest(method, url, param, accessToken, listener);
		
		return request;
	}
	
	public static NcHttpRequest getMyWareHouseItems(final JSONObject param, final int pageIdx, final int count, final String sessionKey, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;
		
		String url = "/mobile_warehouse/v1.0/my/items";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		int method = 1;
		
		NcJSONObject ncParam = null;
		// A null or empty param skips the copy and starts from an empty object, so the paging
		// fields added below are present on every path.
		if (null != param && param.length() > 0) {
			try {
				ncParam = new NcJSONObject(param);
			} catch (JSONException e) {
				LogUtils.e(TAG, "JSONException", e);
				ncParam = new NcJSONObject();
			}
		} else {
			ncParam = new NcJSONObject();
		}
		// Example: pageIdx 2 and count 20 add page_index 2 and page_size 20 to the body; neither
		// value is range-checked here.
		ncParam.put("page_index", pageIdx);
		ncParam.put("page_size", count);
		
		request = new NcHttpRequest(method, url, ncParam, accessToken, listener);
		
		return request;
	}
	
}

/*
 * Builds SESSION-authenticated trade requests from a Type constant that fixes both the path and
 * the method code. requestTrade routes the caller's param by that code. Code 0 appends param to
 * the URL through Utils.addParameterToUrl and sends no body, while any other code copies it into
 * an NcJSONObject body.
 */
package com.sybenex.android.mop.apigate.requests;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeRequest {
	
	private static final String TAG = TradeRequest.class.getSimpleName();
	
	/**
	 * Each constant pairs a method code with a path. The favorites path is shared by read (0),
	 * register (1) and remove (3), so the code alone tells those three apart.
	 */
	public static enum Type {
		GET_SELLING_ITEMS(1, "/mobile_trade/v2.0/sales/valid"),
		GET_AVERAGE_SALE_PRICE_INFO(1, "/mobile_trade/v2.0/sales/average_sale_price"),
		GET_POLICY_INFO(0, "/mobile_trade/v2.0/policies"),
		
		CHECK_SALE_LIMIT(0, "/mobile_trade/v2.0/me/sales/limit"),
		GET_MY_SELLING_ITEMS(0, "/mobile_trade/v2.0/me/sales"),
		GET_UNDELIVERED_EARNINGS(0, "/mobile_trade/v2.0/me/earnings"),
		GET_DELIVERED_EARNINGS(0, "/mobile_trade/v2.0/me/earnings/changes"),
		GET_SELLING_ITEM_STATES(1, "/mobile_trade/v2.0/sales/valid/current_state"),
		GET_SALES_CHART(1, "/mobile_trade/v2.0/sales/chart"),
		GET_MY_FAVORITES(0, "/mobile_trade/v2.0/me/favorites"),
		REGISTER_MY_FAVORITES(1, "/mobile_trade/v2.0/me/favorites"),
		REMOVE_MY_FAVORITES(3, "/mobile_trade/v2.0/me/favorites"),
		;
		
		private final int method;
		private final String uri;
		Type(int method, String uri) {
			this.method = method;
			this.uri = uri;
		}
	}

	public static NcHttpRequest requestTrade(final String sessionKey, final Type type, final JSONObject param, BaseHttpRequest.Listener listener) {
		NcHttpRequest request = null;
		
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);
		
		String uri = type.uri;
		NcJSONObject ncParam = null;
		
		// GET requests carry the parameters in the query string instead of the body
		if (0 != type.method) {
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
		} else {
			// ncParam stays null on this path, so the request built below has no body.
			uri = Utils.addParameterToUrl(uri, param);
		}
		
		request = new NcHttpRequest(type.method, uri, ncParam, accessToken, listener);
		
		return request;
	}
}

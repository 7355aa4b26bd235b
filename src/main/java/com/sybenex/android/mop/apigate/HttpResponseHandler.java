/*
 * Receives Volley's callbacks for one BaseHttpRequest and turns them into data or error JSON.
 * onErrorResponse maps each Volley error type, and for server errors the HTTP status, to an
 * NcError code. onResponse parses the body according to the request's response type. Both paths
 * end in BaseHttpRequest.onResponse, which logs the result and notifies the listener.
 */
package com.sybenex.android.mop.apigate;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sybenex.android.mop.NcError;
import com.sybenex.mplayer.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpResponseHandler implements Response.ErrorListener, Response.Listener<String> {
	private static final String TAG = HttpResponseHandler.class.getSimpleName();

	private BaseHttpRequest mRequest;

	public HttpResponseHandler(BaseHttpRequest request) {
		mRequest = request;
	}

	private void onError(NcError.Error error, String message) {
		NcJSONObject errorJsonObject = NcError.buildErrorJsonObject(error, message);

		mRequest.log("API Error", errorJsonObject.toString());
		mRequest.onResponse(null, errorJsonObject);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A null error returns without calling the request, so the listener never hears of it.
		if (error == null) return;

		NcError.Error ncError = NcError.Error.UNKNOWN;

		// NoConnectionError is a subclass of Volley's NetworkError, so it must be tested first or
		// it would map to NETWORK_ERROR.
		if (error instanceof NoConnectionError) {
			ncError = NcError.Error.NETWORK_NO_CONNECTION;
		} else if (error instanceof TimeoutError) {
			ncError = NcError.Error.NETWORK_TIMEOUT;
		} else if (error instanceof NetworkError) {
			ncError = NcError.Error.NETWORK_ERROR;
		} else if (error instanceof ServerError) {
			/* errorCode = HTTP Status Code */
			boolean networkResponseFlag = true;
			String message = null;
			if (error.networkResponse != null) {
				switch (error.networkResponse.statusCode) {
				// A 500 body is passed on unchanged as the error object; a body that is not JSON
				// becomes INVALID_JSON_DATA with the raw text as the message.
				case 500:
					/* if the server data is 500 */
					try {
						message = new String(error.networkResponse.data);
						mRequest.log("API Error", message);

						/* Parse the error body and report it */
						NcJSONObject errorJsonObject = new NcJSONObject(message);
						mRequest.onResponse(null, errorJsonObject);
					} catch (JSONException ee) {
						ncError = NcError.Error.INVALID_JSON_DATA;
						onError(ncError, message);
					} catch (Exception ee) {
						ncError = NcError.Error.UNKNOWN;
						message = ee.getMessage();
						onError(ncError, message);
					}
					break;
				case 503:
					/* if the server data is 503 */
					networkResponseFlag = true;
					// The proxy header x-envoy-overloaded set to "true" maps to CIRCUIT_BREAKING;
					// any other 503 maps to SERVICE_UNAVAILABLE.
					boolean circuitBreaking
							= TextUtils.equals(
									error.networkResponse.headers.get("x-envoy-overloaded"), "true");
					ncError = circuitBreaking ?
							NcError.Error.CIRCUIT_BREAKING :
							NcError.Error.SERVICE_UNAVAILABLE;
					message = error.getMessage();
					onError(ncError, message);
					break;
				case 504:
					/* if the server data is 504 */
					networkResponseFlag = true;
					ncError = NcError.Error.GATEWAY_TIMEOUT;
					message = error.getMessage();
					onError(ncError, message);
					break;
				default:
					// Other statuses, such as 404, fall through to UNAVAILABLE_SERVER below, with
					// the response body as the message.
					networkResponseFlag = false;
				}
			} else {
				networkResponseFlag = false;
			}

			if (!networkResponseFlag) {
				/* server data is unavailable */
				ncError = NcError.Error.UNAVAILABLE_SERVER;
				if (error.networkResponse != null && error.networkResponse.data != null) {
					message = new String(error.networkResponse.data);
				}

				onError(ncError, message);
			}
			return;
		}

		// Timeouts and network errors get their codes here; any other error type keeps UNKNOWN,
		// all with the error's message.
		String message = error.getMessage();
		onError(ncError, message);
	}

	@Override
	public void onResponse(String response) {
		String message = response;

		NcJSONObject responseJsonObject;
		try {
			mRequest.log("API Success", message);

			// An empty body still counts as success and arrives as an empty object.
			if (TextUtils.isEmpty(message)) {
				responseJsonObject = new NcJSONObject();
			} else if (mRequest.getResponseType() == BaseHttpRequest.ResponseType.object) {
				responseJsonObject = new NcJSONObject(message);
			} else {
				responseJsonObject = new NcJSONObject();

				JSONArray responseJsonArray = new JSONArray(message);
				responseJsonObject.put(NcJSONObject.KEY_ARRAY, responseJsonArray);
			}

			mRequest.onResponse(responseJsonObject, null);
		} catch (JSONException e) {
			LogUtils.e(TAG, "JSONException : ", e);
			onError(NcError.Error.INVALID_JSON_DATA, message);
		}
	}
}

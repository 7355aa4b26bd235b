/*
 * Builds one signed API gate call and sends it through a Volley queue that all instances share.
 * The constructor captures the method, path, params, token and request-type flags, and reads the
 * host and app credentials from the SDK. execute or executeMapRequest then stores the metadata and
 * hands the chosen queue to executeRequestInternal, which either reports a missing host or calls
 * onStart and doApiRequest. Results come back through the HttpResponseHandler made in the
 * constructor, which calls onResponse here. onResponse closes the API log entry that doApiRequest
 * opened and notifies the listener.
 */
package com.sybenex.android.mop.apigate;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybenex.android.net.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sybenex.android.mop.ApiLogManager;
import com.sybenex.android.mop.ConsoleManager;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpRequest {
	public static final int FLAG_NULL = 0;

	/**
	 * Bit flags OR-ed into mRequestType. jwt or bearer picks the Authorization scheme, header
	 * makes params the JWT request claim, and body sends params as the JSON body. For example,
	 * jwt|body = 33.
	 */
	public class RequestType {
		public static final int jwt = 1; /* JWT */
		public static final int bearer = 2; /* Bearer accessToken */
		/* plain text contains headerList */
		public static final int header = 16; /* plain text */
		/* plain text contains bodyList */
		public static final int body = 32; /* plain text */
	}

	public static final String HTTP_DATE_HEADER = "Date";

	/**
	 * Each queue is created on its first use and then shared by every instance in the process; map
	 * calls use the second queue.
	 */
	private static RequestQueue mRequestQueue = null;
	private static RequestQueue mMapRequestQueue = null;

	/**
	 * Shared counter that gives each instance a distinct, increasing id, which log() prints in
	 * brackets to tell apart the lines of concurrent calls.
	 */
	private static AtomicLong mMaxTransactionId = new AtomicLong(0);

	public interface Listener {
		void onResponse(HttpResponse response);

		void onError(HttpResponse response);
	}

	public enum ResponseType {
		object, array
	}

	private static final String TAG = BaseHttpRequest.class.getSimpleName();

	private static final String DEFAULT_ENCODING = "UTF-8";
	public static final int MAX_RETRY_COUNT = 2;

	/**
	 * Sent as the X-B3-Sampled header value whenever the B3 trace headers are added.
	 */
	private final String BIT_TRACE_SAMPLED = "1";

	protected String mUrl;

	private MetaData mMetaData;

	private int mMethod;

	private JSONObject mParams;

	private int mRequestType;

	private int mTimeout;

	private int mRetryCount = 0;
	private String mHost;
	private String mAppId;
	private String mAppSignature;
	private Listener mListener;
	protected NcAccessToken mAccessToken;
	private ResponseType mResponseType;
	private HttpResponseHandler mResponseHandler;
	private String mResponseServerDate;
	private int mLogSequenceId;
	private String mMethodString;

	private long mTxId;

	/**
	 * Atomic so that a flag set by setRefreshed on one thread is seen by isRefreshed on another.
	 */
	private AtomicBoolean refreshed = new AtomicBoolean(false);

	/**
	 * True only when every bit of flag is set: with the default 17 (jwt|header), hasFlagBit(body)
	 * gives 17 & 32 = 0, so it returns false.
	 */
	private boolean hasFlagBit(int flag) {
		return (mRequestType & flag) == flag;
	}

	public BaseHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, Integer requestType,
	                       ResponseType responseType, int timeout, Listener listener) {
		mTxId = mMaxTransactionId.getAndIncrement();

		mMethod = method;
		mUrl = url;
		mParams = params;
		// A null requestType means JWT auth with params carried as claims and no request body.
		mRequestType = requestType == null ? RequestType.jwt | RequestType.header : requestType;
		mAccessToken = accessToken;
		mListener = listener;
		if (responseType == null) {
			mResponseType = ResponseType.object;
		} else {
			mResponseType = responseType;

		}
		mTimeout = timeout;
		// The handler keeps this request and calls its onResponse for both success and failure.
		mResponseHandler = new HttpResponseHandler(this);
		// Host and app credentials are read now; setHost and setAppInfo replace them and take
		// effect only if called before execute.
		mHost = NcEnvironment.get().getApiUrl();
		mAppId = NcPlatformSdk.getAppIdInternal();
		mAppSignature = NcPlatformSdk.getAppSignatureInternal();
		mResponseServerDate = null;

		// The codes follow Volley's Request.Method (GET=0 through DELETE=3); any other code gets a
		// label used only in API log entries.
		switch (mMethod) {
		case 0:
			mMethodString = "GET";
			break;
		case 1:
			mMethodString = "POST";
			break;
		case 2:
			mMethodString = "PUT";
			break;
		case 3:
			mMethodString = "DELETE";
			break;
		default:
			mMethodString = "DEPRECATED_GET_OR_POST";
		}
	}

	/**
	 * Volley's policy with a log line after each retry. With a backoff multiplier of 0, each retry
	 * waits the same timeout, because Volley adds timeout times multiplier per retry.
	 */
	private DefaultRetryPolicy buildRetryPolicy(int timeoutMs, int retry, float backoffMultiples) {
		return new DefaultRetryPolicy(timeoutMs, retry, backoffMultiples) {
			@Override
			public void retry(VolleyError error) throws VolleyError {
				super.retry(error);
				LogUtils.n(TAG, "DefaultRetryPolicy Retry = " + getCurrentRetryCount());
			}
		};
	}

	private StringRequest doApiRequest(final RequestQueue requestQueue, int method, final String url,
	                                   final JSONObject params, final NcAccessToken accessToken) {
		// The path is appended to the host as is, with no separator added.
		String fullUrl = mHost + url;

		StringRequest request = new StringRequest(method, fullUrl, mResponseHandler, mResponseHandler) {
			@Override
			public byte[] getBody() {
				// The params go out as UTF-8 JSON only when the body flag is set; otherwise, or if
				// encoding fails, null is returned and no body is sent.
				if (params != null) {
					if (hasFlagBit(RequestType.body)) {
						try {
							return params.toString().getBytes(DEFAULT_ENCODING);
						} catch (UnsupportedEncodingException e) {
							LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
						}
					}
				}
				return null;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=" + DEFAULT_ENCODING;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();

				// With the header flag, params become the JWT request claim; without it, the claim
				// is an empty object.
				JSONObject headerParams = hasFlagBit(RequestType.header) ? params : null;

				// headers
				String authorization = null;
				// jwt is checked before bearer, so it wins if both are set; if neither is set,
				// Authorization is put with a null value.
				if (hasFlagBit(RequestType.jwt)) {
					JSONObject payload = headerParams == null ? new JSONObject() : headerParams;
					authorization = HttpHelper.buildJwtHeader(accessToken, payload, mAppId, mAppSignature);
				} else if (hasFlagBit(RequestType.bearer)) {
					authorization = HttpHelper.buildBearerHeader(accessToken.getValue());
				}

				headers.put("Authorization", authorization);
				headers.put("charset", DEFAULT_ENCODING);
				headers.put("User-Agent", HttpHelper.buildUserAgent());
				headers.put("Accept-Encoding", "identity");
				String languageCode = NcPlatformSdk.getLanguageCodeInternal();
				headers.put("Accept-Language", languageCode);

				// the credential itself is kept out of the log
				log("API Authorization", authorization == null ? null : "[REDACTED]");
				log("API User-Agent", HttpHelper.buildUserAgent());
				log("API Accept-Language", languageCode);

				//Add B3 Headers
				if(ConsoleManager.get().getActivationStatus()) {
                    headers.put("X-B3-TraceId", Utils.getRandomHexString(16));
                    headers.put("X-B3-SpanId", Utils.getRandomHexString(8));
                    headers.put("X-B3-Sampled", BIT_TRACE_SAMPLED);
                    log("API X_B3_TRACEID", headers.get("X-B3-TraceId"));
                    log("API X_B3_SPANID", headers.get("X-B3-SpanId"));
                    log("API X_B3_SAMPLED", headers.get("X-B3-Sampled"));
                }

				return headers;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// This runs for successful responses before the handler. It stores the server
					// Date header for getResponseServerDate, and it logs any exception so that
					// parsing still continues.
					String getDate = response.headers.get(HTTP_DATE_HEADER);
					log("parseNetworkResponse headers getDate : ", getDate);
					mResponseServerDate = getDate;
				} catch (Exception e) {
					LogUtils.e(TAG, "parseNetworkResponse Exception: ", e);
				}

				return super.parseNetworkResponse(response);
			}
		};

		log("API URL", fullUrl);
		log("API Method", String.valueOf(method));
		log("API Params", params == null ? "" : params.toString());

		JSONObject requestInfo = new JSONObject();
		try {
			// This getHeaders call builds its own JWT and B3 ids for the log record; the queue
			// calls getHeaders again when sending, and builds these values anew.
			requestInfo.put("header", new JSONObject(request.getHeaders()));
			requestInfo.put("body", params);
		} catch (JSONException | AuthFailureError e) {
			// ignored
		}
		// A sequence id is taken only while API logging is active; onResponse reuses
		// mLogSequenceId to close the matching entry.
		if (ApiLogManager.get().isActive(mMetaData)) {
			mLogSequenceId = mMetaData.nextLogSequenceId();
			ApiLogManager.get()
					.npLogStart(mLogSequenceId, getApiGroupName(), mMethodString + "|" + mHost + mUrl, requestInfo,
							mMetaData);
		}

		request.setShouldCache(false);
		// Retries come from setRetry (default 0), each with the same timeout.
		request.setRetryPolicy(buildRetryPolicy(mTimeout, mRetryCount, 0f));
		requestQueue.add(request);
		return request;
	}

	private void executeRequestInternal(final RequestQueue requestQueue) {
		// With no host, the listener gets NOT_SET_SERVER_URL at once, and nothing is queued or
		// logged to the API log.
		if (TextUtils.isEmpty(mHost)) {
			String message = "Http host is not set.";
			LogUtils.e(TAG, message);
			if (mListener != null) {
				// api gate server url invalid.
				NcError.Error error = NcError.Error.NOT_SET_SERVER_URL;
				HttpResponse response = new HttpResponse(BaseHttpRequest.this,
						null,
						NcError.buildErrorJsonObject(error, message));
				mListener.onError(response);
			}
			return;
		}

		// Hook for subclasses that runs before the Volley request is built.
		onStart();
		doApiRequest(requestQueue, mMethod, mUrl, mParams, mAccessToken);
	}

	/**
	 * Returns the first non-empty path segment: "/v1/users" splits into "", "v1", "users" and
	 * gives "v1". An empty or slash-only path gives null.
	 */
	private String getApiGroupName() {
		String[] urlSeparation = mUrl.split("/");
		if (urlSeparation != null && urlSeparation.length > 0) {
			for (String separation : urlSeparation) {
				if (!TextUtils.isEmpty(separation)) {
					return separation;
				}
			}
		}
		return null;
	}

	/**
	 * Created on the first call with the application context, then reused.
	 */
	private RequestQueue getMapRequestQueue() {
		if (mMapRequestQueue == null) {
			mMapRequestQueue = Volley.newRequestQueue(NcPlatformSdk.getApplicationContext());
		}
		return mMapRequestQueue;
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(NcPlatformSdk.getApplicationContext());
		}
		return mRequestQueue;
	}

	private long getTxId() {
		return mTxId;
	}

	/**
	 * The metadata is stored first because doApiRequest and onResponse read it to decide on API
	 * logging.
	 */
	public void execute(MetaData metaData) {
		mMetaData = metaData;
		executeRequestInternal(getRequestQueue());
	}

	public void executeMapRequest(MetaData metaData) {
		mMetaData = metaData;
		executeRequestInternal(getMapRequestQueue());
	}

	public String getHost() {
		return mHost;
	}

	public Listener getListener() {
		return mListener;
	}

	public String getResponseServerDate() {
		return mResponseServerDate;
	}

	public ResponseType getResponseType() {
		return mResponseType;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isRefreshed() {
		return refreshed.get();
	}

	/**
	 * Writes only when environment logging is on, as "message[txId]: value".
	 */
	public void log(String message, String value) {
		if (NcEnvironment.get().getCurrentEnableLog()) {
			LogUtils.d(TAG, String.format("%s[%d]: %s", message, getTxId(), value));
		}
	}

	/**
	 * A non-null error takes precedence and data is then ignored. The API log entry is closed with
	 * its success flag before the listener is told, and the same response is returned.
	 */
	public HttpResponse onResponse(
			NcJSONObject data, NcJSONObject error
	) {
		HttpResponse response;

		if (error != null) {
			response = new HttpResponse(
					BaseHttpRequest.this,
					null,
					error
			);

			if (ApiLogManager.get().isActive(mMetaData)) {
				ApiLogManager.get()
						.npLogEnd(mLogSequenceId, getApiGroupName(), mMethodString + "|" + mHost + mUrl, false,
								response.getError(),
								mMetaData);
			}

			if (mListener != null) {
				mListener.onError(response);
			}
		} else {
			response = new HttpResponse(
					BaseHttpRequest.this,
					data,
					null
			);

			if (ApiLogManager.get().isActive(mMetaData)) {
				ApiLogManager.get()
						.npLogEnd(mLogSequenceId, getApiGroupName(), mMethodString + "|" + mHost + mUrl, true,
								response.getData(),
								mMetaData);
			}

			if (mListener != null) {
				mListener.onResponse(response);
			}
		}
		return response;
	}

	protected void onStart() {
	}

	public void setAppInfo(String appId, String appSignature) {
		mAppId = appId;
		mAppSignature = appSignature;
	}

	public void setHost(String apiHost) {
		mHost = apiHost;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void setRefreshed() {
		refreshed.set(true);
	}

	public void setResponseType(ResponseType responseType) {
		mResponseType = responseType;
	}

	public void setRetry(int retryCount) {
		mRetryCount = retryCount;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

}

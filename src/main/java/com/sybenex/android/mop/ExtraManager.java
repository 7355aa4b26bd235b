/*
 * Provides the SDK's extra platform calls: a geolocation lookup, restriction checks and reports
 * built from caller data sets, upload of a device fingerprint, and a review-prompt flow. Each
 * entry method reads the stored session from NcPreference. It stops early through
 * logoutInternalWithCallback or an error result when required state is missing, then builds an
 * ExtraRequest or NcHttpRequest and executes it with the caller's MetaData. Apart from the OAuth
 * token step, each HTTP error first goes to checkSessionError, and only its completion callback
 * turns the response into an error NcResult. GoodReviewsHandler carries one session and game
 * account through a server check, a chain of dialogs and a final write of the user's choice.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.ExtraRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.android.mop.utils.UriBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through get(). It declares no instance fields of its own, so request data
 * travels in method arguments and in the finals that the listeners capture.
 */
public class ExtraManager extends BaseManager {
	private static final String TAG = ExtraManager.class.getSimpleName();

	/**
	 * Created lazily by get() and null until the first call.
	 */
	private static ExtraManager instance = null;

	private ExtraManager() {
	}

	/**
	 * The outer null test skips the lock once the instance exists. The inner test stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static ExtraManager get() {
		if (instance == null) {
			synchronized (ExtraManager.class) {
				if (instance == null)
					instance = new ExtraManager();
			}
		}
		return instance;
	}

	/**
	 * Collects device attributes from FactorHelper into a SparseArray keyed by fixed integer
	 * codes, which sendDeviceFactor later turns into JSON with JsonUtils.sparseArrayToJson. Key 62
	 * is not set here; sendDeviceFactor adds it with the advertising id once the asynchronous
	 * lookup finishes.
	 */
	private SparseArray<Object> getDeviceInfoMap() {
		SparseArray<Object> deviceInfoSparseArray = new SparseArray<Object>();
		deviceInfoSparseArray.put(0, FactorHelper.get().getDeviceTag());
		deviceInfoSparseArray.put(8, FactorHelper.get().getPlatform());
		deviceInfoSparseArray.put(60, FactorHelper.get().getDeviceModel());
		deviceInfoSparseArray.put(102, FactorHelper.get().getManufacturer());
		deviceInfoSparseArray.put(4, FactorHelper.get().getScreenInfo());
		deviceInfoSparseArray.put(103,
				FactorHelper.get().getTotalInternalStorageSize());
		deviceInfoSparseArray.put(64,
				FactorHelper.get().getTotalExternalStorageSize());
		deviceInfoSparseArray.put(65, FactorHelper.get().getKernelInfo());
		deviceInfoSparseArray.put(41, FactorHelper.get().getOsName());
		deviceInfoSparseArray.put(1, FactorHelper.get().getUserAgentStringInHttp());
		deviceInfoSparseArray.put(66,
				FactorHelper.get().getStructureOfSystemStorage());
		deviceInfoSparseArray.put(5, FactorHelper.get().getTimezone());
		deviceInfoSparseArray.put(67, FactorHelper.get().getFormatOfHour());
		deviceInfoSparseArray.put(68, FactorHelper.get().getFormatOfDate());
		deviceInfoSparseArray.put(69, FactorHelper.get().isAutoTimeSync());
		deviceInfoSparseArray.put(70, FactorHelper.get().isAutoTimezone());
		deviceInfoSparseArray.put(71,
				FactorHelper.get().getScreenOffTimeout());
		deviceInfoSparseArray.put(72, FactorHelper.get().getWifiSleepPolicy());
		deviceInfoSparseArray.put(73,
				FactorHelper.get().isGpsProviderEnabled());
		deviceInfoSparseArray.put(74,
				FactorHelper.get().isGpsProviderEnabled());
		deviceInfoSparseArray.put(75, FactorHelper.get()
				.getEnabledInputMethodList());
		deviceInfoSparseArray.put(10, FactorHelper.get().getSystemLanguage());
		deviceInfoSparseArray.put(76, FactorHelper.get().isRootedDevice());
		deviceInfoSparseArray.put(77, FactorHelper.get().getFontSize());
		deviceInfoSparseArray.put(11, FactorHelper.get().getFontList());
		deviceInfoSparseArray
				.put(59, FactorHelper.get().getUserPackageList());
		deviceInfoSparseArray.put(78, FactorHelper.get()
				.getSystemPackageList());
		deviceInfoSparseArray.put(79, FactorHelper.get().getRingtone());
		deviceInfoSparseArray.put(80, FactorHelper.get().getAlarm());
		deviceInfoSparseArray.put(81, FactorHelper.get().getNotification());
		deviceInfoSparseArray.put(82, FactorHelper.get()
				.isSoundEffectsEnabled());
		deviceInfoSparseArray.put(83, FactorHelper.get()
				.getScreenBrightnessMode());
		deviceInfoSparseArray.put(84, FactorHelper.get()
				.isAutomaticRotationScreen());
		deviceInfoSparseArray.put(85, FactorHelper.get().getInstanceId());
		deviceInfoSparseArray.put(86, FactorHelper.get().getAndroidId());
		deviceInfoSparseArray.put(63, FactorHelper.get().getDeviceId());
		deviceInfoSparseArray.put(61, FactorHelper.get().getAppId());
		deviceInfoSparseArray.put(9, FactorHelper.get().getCanvasInfo());

		return deviceInfoSparseArray;
	}

	/**
	 * Returns the first key that appears in more than one of the given maps. Maps are scanned in
	 * argument order and keys in each map's iteration order. Null maps are skipped, and null is
	 * returned when nothing repeats or the varargs array itself is null. Example: with {a,b},
	 * null, {c,a} the scan records a, b and c, then returns a when it meets it again in the third
	 * map.
	 */
	private String getDuplicatedKey(Map<String, Object>... maps) {
		if (maps == null) {
			return null;
		}

		List<String> keys = new ArrayList<String>();

		for (Map<String, Object> map : maps) {
			if (map == null)
				continue;

			for (String key : map.keySet()) {
				if (keys.contains(key)) {
					return key;
				}
				keys.add(key);
			}
		}

		return null;
	}

	/**
	 * Copies every entry of the non-null maps into one NcJSONObject in argument order; a null
	 * varargs array gives an empty object. Callers reject duplicate keys first, so each key is
	 * written once.
	 */
	private NcJSONObject makeParamForReport(Map<String, Object>... maps) {
		NcJSONObject param = new NcJSONObject();

		if (maps == null) {
			return param;
		}

		for (Map<String, Object> map : maps) {
			if (map == null)
				continue;

			for (String key : map.keySet()) {
				param.put(key, map.get(key));
			}
		}

		return param;
	}

	/**
	 * Fetches the device's geolocation and passes the response data through as a success result.
	 * One listener is shared by both credential paths, so results and errors are handled the same
	 * whether the request uses the stored session or a freshly fetched OAuth token.
	 */
	void getGeoLocation(final NcCallback callback, final MetaData metaData) {
		String session = NcPreference.getSession();

		final BaseHttpRequest.Listener geoEventListener = new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse httpResponse) {
				NcJSONObject geoLocationJsonObject = httpResponse.getData();
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess(geoLocationJsonObject));
				}
			}

			@Override
			public void onError(HttpResponse httpResponse) {
				// checkSessionError sees the failure first and calls back afterwards. This error
				// result uses metaData's API domain, while a failed token fetch uses the code of
				// the domain passed to getGeoLocationWithoutSession.
				checkSessionError(httpResponse, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse httpResponse) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(
									metaData.getApiDomain(), httpResponse));
						}
					}
				}, metaData);
			}
		};
		// without a session, an OAuth token is fetched first
		if (TextUtils.isEmpty(session)) {
			getGeoLocationWithoutSession(NcDomain.NcExtra_GetGeoLocation, geoEventListener,
					callback, metaData);
		} else {
			getGeoLocationWithSession(session, geoEventListener, metaData);
		}
	}

	/**
	 * Requests geolocation with the stored session as the credential. The boolean tells
	 * ExtraRequest which kind of token it receives.
	 */
	void getGeoLocationWithSession(final String session, final BaseHttpRequest.Listener geoEventListener,
			final MetaData metaData) {
		boolean isSession = true; // the token is a session
		ExtraRequest.getGeolocations(isSession, session, geoEventListener).execute(
				metaData);
	}

	/**
	 * Obtains an OAuth token from AuthManager, then requests geolocation with its access_token
	 * under the shared listener. If the token request itself fails, the caller gets an error built
	 * from domain's code directly, without going through checkSessionError.
	 */
	void getGeoLocationWithoutSession(final NcDomain domain, final BaseHttpRequest.Listener geoEventListener,
			final NcCallback callback, final MetaData metaData) {
		AuthManager.get().oauthToken(new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse httpResponse) {
				final String accessToken = httpResponse.getData().optString("access_token");
				boolean isSession = false; // the token is an OAuth access token
				ExtraRequest
						.getGeolocations(isSession, accessToken, geoEventListener)
						.execute(metaData);
			}

			@Override
			public void onError(HttpResponse httpResponse) {
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(domain.getCode(),
							httpResponse));
				}
			}
		}, metaData);
	}

	/**
	 * Asks the server whether reporting is restricted for the given category, actor and channel,
	 * sending the merged data sets plus those three fields. The duplicate-key check runs before
	 * the session check, so colliding keys produce DUPLICATED_KEY even when no one is logged in.
	 * Only restriction_code reaches the caller, wrapped as {"result": code}.
	 */
	void getReportingState(int categoryType, int actorType, int channelId,
			Map<String, Object> dataSet1, Map<String, Object> dataSet2,
			Map<String, Object> dataSet3, final NcCallback callback,
			final MetaData metaData) {
		String duplicatedKey = getDuplicatedKey(dataSet1, dataSet2, dataSet3);

		if (duplicatedKey != null) {
			LogUtils.d(TAG, "duplicatedKey=%s", duplicatedKey);

			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
						NcError.Error.DUPLICATED_KEY, duplicatedKey.concat(" is duplicated")));
			}
			return;
		}

		String session = NcPreference.getSession();
		String gameAccountId = UserManager.get().getGameAccountId();

		// Both a session and a game account id are required. If either is null or empty, control
		// passes to logoutInternalWithCallback with the caller's callback and no request is sent.
		if (TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		final NcJSONObject param = this.makeParamForReport(dataSet1, dataSet2, dataSet3);

		// These fields are added after merging, so they replace any caller keys named
		// category_type, actor_type or channel_id.
		param.put("category_type", categoryType);
		param.put("actor_type", actorType);
		param.put("channel_id", channelId);

		LogUtils.d(TAG, "getRestrictedReport params=%s", param);

		ExtraRequest.getReportRestricted(
				param,
				session,
				new BaseHttpRequest.Listener() {
					@Override
					public void onResponse(HttpResponse httpResponse) {
						NcJSONObject data = httpResponse.getData();

						NcJSONObject result = new NcJSONObject();
						// optInt gives 0 when restriction_code is missing or not numeric, so such
						// a response reads as code 0.
						result.put("result", data.optInt("restriction_code"));

						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(result));
						}
					}

					@Override
					public void onError(HttpResponse httpResponse) {
						checkSessionError(httpResponse, new CheckSessionCallback() {
							@Override
							public void onCompleted(HttpResponse httpResponse) {
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildError(
											metaData.getApiDomain(), httpResponse));
								}
							}
						}, metaData);
					}
				}).execute(metaData);
	}

	/**
	 * Sends a report with the same validation order and parameter building as getReportingState.
	 * On success it returns the whole response data instead of one extracted field.
	 */
	void report(int categoryType, int actorType, int channelId,
			Map<String, Object> dataSet1, Map<String, Object> dataSet2,
			Map<String, Object> dataSet3, final NcCallback callback,
			final MetaData metaData) {
		String duplicatedKey = getDuplicatedKey(dataSet1, dataSet2, dataSet3);

		if (duplicatedKey != null) {
			LogUtils.d(TAG, "duplicatedKey=%s", duplicatedKey);

			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
						NcError.Error.DUPLICATED_KEY, duplicatedKey.concat(" is duplicated")));
			}
			return;
		}

		String session = NcPreference.getSession();
		String gameAccountId = UserManager.get().getGameAccountId();

		if (TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		final NcJSONObject param = this.makeParamForReport(dataSet1, dataSet2, dataSet3);

		// Set after merging for the same reason as in getReportingState: these fields override
		// caller keys of the same names.
		param.put("category_type", categoryType);
		param.put("actor_type", actorType);
		param.put("channel_id", channelId);

		LogUtils.d(TAG, "report params=%s", param);

		ExtraRequest.report(param, session, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse httpResponse) {
				NcJSONObject result = httpResponse.getData();
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess(result));
				}
			}

			@Override
			public void onError(HttpResponse httpResponse) {
				LogUtils.d(TAG, "error %s", httpResponse);
				checkSessionError(httpResponse, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse httpResponse) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(
									metaData.getApiDomain(), httpResponse));
						}
					}
				}, metaData);
			}
		}).execute(metaData);
	}

	/**
	 * Uploads a fingerprint of the device and needs only a session, not a game account id. The
	 * advertising id is fetched asynchronously first, so the collected map is completed, encoded
	 * and sent from inside that callback.
	 */
	void sendDeviceFactor(final NcCallback callback, final MetaData metaData) {
		final String session = NcPreference.getSession();
		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		// Collected before the asynchronous lookup, so the values reflect the moment of the call.
		// The final reference lets the callback add key 62 to the same array.
		final SparseArray<Object> deviceInfoSparseArray = getDeviceInfoMap();

		NcUtil.getAdvertisingId(NcPlatformSdk.getApplicationContext(), new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				String adid = null;

				// A failed advertising-id lookup is not treated as an error: the fingerprint is
				// still sent, with an empty string under key 62.
				if (result.isSucceed()) {
					adid = result.getData().optString("adid");
				}
				deviceInfoSparseArray.put(62, (adid == null) ? "" : adid);

				// The SparseArray becomes a JSON string, which is Base64-encoded with NO_WRAP so
				// the body value contains no line breaks. getBytes uses the platform default
				// charset.
				final String deviceFingerprint = JsonUtils
						.sparseArrayToJson(deviceInfoSparseArray).toString();
				final String base64Fingerprint = Base64.encodeToString(
						deviceFingerprint.getBytes(), Base64.NO_WRAP);

				NcJSONObject body = new NcJSONObject();
				body.put("device_fingerprint", base64Fingerprint);

				final BaseHttpRequest.Listener sendDeviceFactorEventListener = new BaseHttpRequest.Listener() {
					@Override
					public void onResponse(HttpResponse httpResponse) {
						// The device_tag from the response is saved in NcPreference before the
						// caller is told of success. The success result itself carries no data.
						String deviceTag = httpResponse.getData().optString("device_tag");
						if (deviceTag != null) {
							NcPreference.putDeviceTag(deviceTag);
						}

						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess());
						}
					}

					@Override
					public void onError(HttpResponse httpResponse) {
						checkSessionError(httpResponse, new CheckSessionCallback() {
							@Override
							public void onCompleted(HttpResponse httpResponse) {
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildError(
											metaData.getApiDomain(), httpResponse));
								}
							}
						}, metaData);
					}
				};
				ExtraRequest
						.sendDeviceFactor(body, session, sendDeviceFactorEventListener)
						.execute(metaData);
			}
		});
	}

	/**
	 * Starts the review-prompt flow for the logged-in account. Like the reports, it needs both a
	 * session and a game account id, and it hands every later step to a new GoodReviewsHandler.
	 */
	void showGoodReviews(final Activity activity, final NcCallback callback, final MetaData metaData) {
		String session = NcPreference.getSession();
		String gameAccountId = UserManager.get().getGameAccountId();

		if (TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		GoodReviewsHandler goodReviewsHandler = new GoodReviewsHandler(session, gameAccountId,
				activity, callback, metaData);

		goodReviewsHandler.execute();
	}

	/**
	 * Runs one review-prompt flow. checkAndReview asks the server whether this account may be
	 * prompted, and showGoodReviewsDialog offers three choices. These lead to a server write
	 * through putGoodReviews, a locally stored postponement, or a feedback dialog. The caller
	 * receives a {"status": n} object from successResponse or an error from errorResponse.
	 */
	class GoodReviewsHandler {
		/**
		 * Values sent as is_reviewed by putGoodReviews.
		 */
		private static final int STATE_COMPLETE = 1;
		private static final int STATE_REJECT = 0;

		/**
		 * TYPE_INTEREST and TYPE_SORRY are sent as review_type strings. TYPE_NONE is compared with
		 * the server's review_status in checkAndReview.
		 */
		private static final int TYPE_INTEREST = 1;
		private static final int TYPE_SORRY = 2;
		private static final int TYPE_REJECT = 3;
		private static final int TYPE_NONE = 4;

		/**
		 * Values of the status field that successResponse passes to the caller.
		 */
		private static final int SUCCESS_STATUS_UNKNOWN = 0;
		private static final int SUCCESS_STATUS_COMPLETED = 1;
		private static final int SUCCESS_STATUS_SERVICE_OFF = 2;
		private static final int SUCCESS_STATUS_ALREADY_REVIEWED = 3;
		private static final int SUCCESS_STATUS_POSTPONED = 4;

		/**
		 * SERVICE_ON is compared with review_service in checkAndReview.
		 */
		private static final int SERVICE_ON = 1;
		private static final int SERVICE_OFF = 0;

		/**
		 * REVIEW_POSSIBLE is compared with possible_review in checkAndReview.
		 */
		private static final int REVIEW_POSSIBLE = 1;
		private static final int REVIEW_IMPOSSIBLE = 0;

		/**
		 * Captured when the flow starts and used by checkAndReview. putGoodReviews reads the
		 * session from NcPreference again instead.
		 */
		private String mSession;
		private String mGameAccountId;
		private NcCallback mCallback = null;
		private Activity mActivity;
		private MetaData mMetaData;

		public GoodReviewsHandler(String session, String gameAccountId, Activity activity,
				NcCallback callback, MetaData metaData) {
			mSession = session;
			mGameAccountId = gameAccountId;
			mCallback = callback;
			mActivity = activity;
			mMetaData = metaData;
		}

		/**
		 * Queries this account's review record. If possible_review equals REVIEW_POSSIBLE, the
		 * dialog opens; otherwise the caller gets a status and no dialog is shown. Example:
		 * review_service 1 with review_status 2 gives SUCCESS_STATUS_ALREADY_REVIEWED,
		 * review_service 0 gives SUCCESS_STATUS_SERVICE_OFF, and a missing value in either field
		 * gives SUCCESS_STATUS_UNKNOWN.
		 */
		private void checkAndReview() {

			String url = UriBuilder.create().path("/goodreviews/v1.0/my/reviews")
					.param("app_id", NcPlatformSdk.getAppIdInternal())
					.param("game_account_id", mGameAccountId).toString();

			NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, mSession);

			NcHttpRequest request = new NcHttpRequest(0, url, null, accessToken,
					new BaseHttpRequest.Listener() {
						@Override
						public void onResponse(HttpResponse httpResponse) {
							JSONObject data = httpResponse.getData();

							if (data.optInt("possible_review") == REVIEW_POSSIBLE) {
								showGoodReviewsDialog(mMetaData);

							} else {
								// The -1 defaults mark a missing or non-numeric field, which is
								// checked before the service and status comparisons.
								int reviewService = data.optInt("review_service", -1);
								int reviewStatus = data.optInt("review_status", -1);

								if (reviewService == -1 || reviewStatus == -1) {
									successResponse(SUCCESS_STATUS_UNKNOWN);
									return;
								}

								if (reviewService != SERVICE_ON) {
									successResponse(SUCCESS_STATUS_SERVICE_OFF);

								} else if (reviewStatus != TYPE_NONE) {
									successResponse(SUCCESS_STATUS_ALREADY_REVIEWED);

								} else {
									// The service is on and the status is TYPE_NONE, yet a review
									// is not possible; this case is reported as unknown.
									successResponse(SUCCESS_STATUS_UNKNOWN);
								}
							}
						}

						@Override
						public void onError(HttpResponse httpResponse) {
							checkSessionError(httpResponse, new CheckSessionCallback() {
								@Override
								public void onCompleted(HttpResponse httpResponse) {
									errorResponse(httpResponse);
								}
							}, mMetaData);
						}
					});

			request.execute(mMetaData);
		}

		/**
		 * Turns an HTTP failure into an error result under the MetaData captured at construction.
		 * With no callback, the failure is dropped.
		 */
		private void errorResponse(HttpResponse httpResponse) {
			if (mCallback == null) {
				return;
			}
			mCallback.onCompleted(NcResultBuilder.buildError(mMetaData.getApiDomain(),
					httpResponse));
		}

		/**
		 * Opens the store page, then records the review as done with TYPE_INTEREST without waiting
		 * for the user to return. The caller then receives SUCCESS_STATUS_COMPLETED or an error.
		 */
		private void interestGoodReviews(MetaData metaData) {
			Utils.showAppStore(mActivity, NcEnvironment.get().getStoreAppUrl(),
					NcEnvironment.get().getStoreWebUrl());
			putGoodReviews(STATE_COMPLETE, String.valueOf(TYPE_INTEREST), metaData);
		}

		/**
		 * Overload with no feedback fields and no alternative callback, so the outcome reaches the
		 * caller through successResponse or errorResponse.
		 */
		private void putGoodReviews(int isReviewd, String reviewType, MetaData metaData) {
			putGoodReviews(isReviewd, reviewType, null, null, null, null, metaData);
		}

		/**
		 * Writes the user's choice for this app and account. Optional fields are added only when
		 * non-null, so a plain reject sends no review_type. When alternativeCallback is set,
		 * success and failure go to it as (true or false, response) instead of to the caller,
		 * which lets the feedback dialog show its own result first.
		 */
		private void putGoodReviews(int isReviewd, String reviewType,
				final InternalCallback alternativeCallback, String feedbackContent,
				Integer feedbackScore, Integer feedbackType, MetaData metaData) {
			String session = NcPreference.getSession();

			String url = UriBuilder.create().path("/goodreviews/v1.0/my/reviews").toString();

			NcJSONObject jsonObject = new NcJSONObject();
			jsonObject.put("app_id", NcPlatformSdk.getAppIdInternal());
			jsonObject.put("game_account_id", mGameAccountId);
			jsonObject.put("is_reviewed", isReviewd);
			jsonObject.put("mobile_os_type", "2");

			if (reviewType != null) {
				jsonObject.put("review_type", reviewType);
			}

			// feedback
			if (feedbackContent != null)
				jsonObject.put("feedback_content", feedbackContent);

			if (feedbackScore != null)
				jsonObject.put("feedback_score", feedbackScore);

			if (feedbackType != null)
				jsonObject.put("feedback_type", feedbackType);

			NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

			NcHttpRequest request = new NcHttpRequest(1, url, jsonObject, 
					accessToken, new BaseHttpRequest.Listener() {
						@Override
						public void onResponse(HttpResponse httpResponse) {
							if (alternativeCallback == null) {
								successResponse(SUCCESS_STATUS_COMPLETED);
							} else {
								alternativeCallback.callback(true, httpResponse);
							}
						}

						@Override
						public void onError(HttpResponse httpResponse) {
							checkSessionError(httpResponse, new CheckSessionCallback() {
								@Override
								public void onCompleted(HttpResponse httpResponse) {
									if (alternativeCallback == null) {
										errorResponse(httpResponse);
									} else {
										alternativeCallback.callback(false, httpResponse);
									}
								}
							}, mMetaData);
						}
					});

			request.execute(metaData);
		}

		/**
		 * Handles the neutral button and dialog cancellation; postpone receives isLater, meaning
		 * the account was already postponed. A first refusal stores the hashed id and reports
		 * SUCCESS_STATUS_POSTPONED without any request. A refusal after an earlier postponement
		 * removes the entry and records STATE_REJECT on the server.
		 */
		private void rejectGoodReviews(boolean postpone, String hashedGameAccountId,
				MetaData metaData) {
			if (!postpone) {
				NcPreference.putGoodReviewsPostponedReviewers(hashedGameAccountId);
				successResponse(SUCCESS_STATUS_POSTPONED);
			} else {
				NcPreference.removeGoodReviewsPostponedReviewers(hashedGameAccountId);
				putGoodReviews(STATE_REJECT, null, metaData);
			}
		}

		/**
		 * Show Good-Review Dialog
		 */

		private void showGoodReviewsDialog(final MetaData metaData) {
			// The postponed list holds MD5 hashes of game account ids, the same form
			// rejectGoodReviews stores, so the id is hashed before the lookup.
			final List<String> postponedList = NcPreference
					.getGoodReviewsPostponedReviewerList();
			final String hashedGameAccountId = Utils.toMD5(mGameAccountId);

			final boolean isLater = postponedList.contains(hashedGameAccountId);

			// An account already in the list sees the reject label on the neutral button, and
			// other accounts see postpone. The variable holds a resource name, which is resolved
			// later.
			String negativeButton = isLater ? "ncmop_good_reviews_dialog_reject"
					: "ncmop_good_reviews_dialog_postpone";

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
			alertDialogBuilder.setTitle(ResourceUtils.getString(
					NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_title"));
			alertDialogBuilder.setMessage(ResourceUtils.getString(
					NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_content"));

			// 1. sorry
			alertDialogBuilder.setNegativeButton(
					ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),
							"ncmop_good_reviews_dialog_sorry"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							sorryGoodReviews(metaData);
						}
					});

			// 2. reject or later(postpone)
			alertDialogBuilder.setNeutralButton(
					ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),
							negativeButton), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							rejectGoodReviews(isLater, hashedGameAccountId, metaData);
						}
					});

			// 3. interest
			alertDialogBuilder.setPositiveButton(
					ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),
							"ncmop_good_reviews_dialog_interest"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							interestGoodReviews(metaData);
						}
					});

			// back button and other outside touches
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling counts as the neutral button, so it postpones or rejects in the
					// same way.
					rejectGoodReviews(isLater, hashedGameAccountId, metaData);
				}
			});

			// show() returns at once. The flow continues only from the button or cancel listeners,
			// so the caller's callback fires after the user acts.
			alertDialogBuilder.show();
		}

		/**
		 * Show Sorry Dialog. Submit feedback
		 */

		private void sorryGoodReviews(final MetaData metaData) {
			// Opens the feedback dialog. Cancelling with no text records a TYPE_SORRY review at
			// once. Cancelling with text asks for confirmation first, and only choosing leave
			// records it. Submitting with text sends the content, score and type, while submitting
			// empty text shows a notice.
			final NcGoodReviewsDialog dialog = new NcGoodReviewsDialog(mActivity);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog_temp) {
					if (dialog == null)
						return;

					String feedbackContent = dialog.getFeedbackContent();

					// Empty Feedback Case
					if (feedbackContent == null || feedbackContent.trim().length() == 0) {
						// Sent through the plain overload, so the caller hears the outcome through
						// successResponse or errorResponse.
						putGoodReviews(STATE_COMPLETE, String.valueOf(TYPE_SORRY), metaData);
						// Any exception from dismiss is only logged, so the review write already
						// started is unaffected.
						try {
							dialog.dismiss();
						} catch (Exception e) {
							LogUtils.e(TAG, "Exception : ", e);
						}

						return;
					}

					// Written Feedback Case: confirm leaving
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(ResourceUtils.getString(
							NcPlatformSdk.getApplicationContext(),
							"ncmop_good_reviews_feedback_cancel_dialog_content"));
					// The cancel button has no listener, so it only closes the confirmation and
					// nothing is sent.
					builder.setNegativeButton(ResourceUtils.getString(
							NcPlatformSdk.getApplicationContext(), "ncmop_common_cancel"), null);
					builder.setPositiveButton(ResourceUtils.getString(
							NcPlatformSdk.getApplicationContext(), "ncmop_common_leave"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface leaveDialog, int which) {
									putGoodReviews(STATE_COMPLETE, String.valueOf(TYPE_SORRY),
											metaData);
									try {
										dialog.dismiss();
									} catch (Exception e) {
										LogUtils.e(TAG, "Exception : ", e);
									}
								}
							});
					builder.show();
				}
			});

			dialog.setOnSubmitListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog == null)
						return;

					String feedbackContent = dialog.getFeedbackContent();

					if (feedbackContent != null && feedbackContent.trim().length() != 0) {
						Integer feedbackScore = dialog.getFeedbackScore();
						Integer feedbackType = dialog.getFeedbackType();

						// Passing an alternative callback keeps the caller's result until the user
						// has seen the outcome dialog.
						putGoodReviews(STATE_COMPLETE, String.valueOf(TYPE_SORRY),
								new InternalCallback() {
									@Override
									public Object callback(Object... args) {
										if (dialog == null) {
											return null;
										}

										// args follow the contract of putGoodReviews: a Boolean
										// success flag, then the HttpResponse.
										Boolean isSuccess = (Boolean) args[0];
										HttpResponse httpResponse = (HttpResponse) args[1];

										if (isSuccess) {

											AlertDialog.Builder builder = new AlertDialog.Builder(
													mActivity);
											builder.setMessage(ResourceUtils
													.getString(
															NcPlatformSdk
																	.getApplicationContext(),
															"ncmop_good_reviews_feedback_submit_done_dialog_content"));
											builder.setPositiveButton(
													ResourceUtils
															.getString(
																	NcPlatformSdk
																			.getApplicationContext(),
																	"ncmop_common_confirm"), null);
											// The caller's SUCCESS_STATUS_COMPLETED waits for the
											// done dialog to be dismissed, so it arrives only
											// after the user closes the confirmation.
											AlertDialog doneDialog = builder.create();
											doneDialog
													.setOnDismissListener(new DialogInterface.OnDismissListener() {
														@Override
														public void onDismiss(
																DialogInterface dialog) {
															successResponse(SUCCESS_STATUS_COMPLETED);
														}
													});
											doneDialog.show();
										} else {
											errorResponse(httpResponse);
										}
										// The feedback dialog is closed after both success and
										// failure.
										try {
											dialog.dismiss();
										} catch (Exception e) {
											LogUtils.e(TAG, "Exception : ", e);
										}

										return null;
									}
								}, feedbackContent, feedbackScore, feedbackType, metaData);

					} else {
						// Empty Feedback
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						// No request is sent for blank or whitespace-only text; the notice's
						// button has no listener.
						builder.setMessage(ResourceUtils.getString(
								NcPlatformSdk.getApplicationContext(),
								"ncmop_good_reviews_feedback_submit_empty_dialog_content"));
						builder.setPositiveButton(ResourceUtils.getString(
								NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
								null);
						builder.show();
					}
				}
			});

			dialog.show();
		}

		/**
		 * Reports {"status": status} as a success result. A JSONException from put is ignored,
		 * which would leave the object empty. With no callback, nothing is reported.
		 */
		private void successResponse(int status) {
			if (mCallback == null) {
				return;
			}
			JSONObject statusObject = new JSONObject();

			try {
				statusObject.put("status", status);
			} catch (JSONException e) {
			}

			mCallback.onCompleted(NcResultBuilder.buildSuccess(statusObject));
		}

		/**
		 * Entry point of the handler; the flow always begins with the server check in
		 * checkAndReview.
		 */
		public void execute() {
			checkAndReview();
		}
	}
}

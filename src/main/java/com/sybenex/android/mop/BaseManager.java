/*
 * Shared base for managers that keeps login state in NcPreference, keeps a stored list of
 * signed-in users, and recovers from session errors returned by HTTP requests. A failed request
 * goes from resultListener into checkSessionError. That method then retries the request with a
 * newer stored session, starts refreshSession, or logs out and reports the error. Every subclass
 * instance shares the static state: one flag marks a refresh in flight and one queue holds
 * requests that failed meanwhile, and executePendingRequest drains that queue once the refresh
 * ends. Login and logout each notify every listener registered by name.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

abstract class BaseManager {
	private static final String TAG = BaseManager.class.getSimpleName();

	protected interface OnLoginStateChangeListener {
		void onLoggedIn();

		void onLoggedOut();
	}

	public interface CheckSessionCallback {
		void onCompleted(HttpResponse resp);
	}

	private final int USER_LIST_MAX_COUNT = 10;

	/**
	 * Static, so a listener registered through any manager hears logins and logouts from every
	 * manager; registering again under the same name replaces the earlier listener.
	 */
	protected static Map<String, OnLoginStateChangeListener> mLoginListeners = new ConcurrentHashMap<>();
	/**
	 * Only refreshSession sets this, under the class lock, and only executePendingRequest resets
	 * it, so it stays true from the refresh call until its response or error is handled.
	 */
	private static AtomicBoolean mIsSessionRefreshing = new AtomicBoolean(false);
	/**
	 * Holds requests that hit a session error while a refresh is in flight; each is later either
	 * replayed with the new session or failed with the refresh error.
	 */
	private static Queue<BaseHttpRequest> mPendingRequests = new ConcurrentLinkedQueue<>();

	/*
	 * private APIs
	 */
	private synchronized void executePendingRequest(HttpResponse resp, MetaData metaData) {
		final BaseHttpRequest[] requests;
		// The flag reset and the snapshot-and-clear happen under the same class lock
		// refreshSession uses to test the flag and enqueue, so a request refreshSession enqueues
		// is either in this snapshot or sees the flag already cleared.
		synchronized (BaseManager.class) {
			mIsSessionRefreshing.set(false);

			requests = mPendingRequests.toArray(new BaseHttpRequest[0]);
			mPendingRequests.clear();
		}

		// Read once, after a successful refresh has stored the new session, so every queued
		// request is replayed with the same value.
		String session = NcPreference.getSession();

		for (BaseHttpRequest req : requests) {
			NcHttpRequest request = (NcHttpRequest) req;

			// When the refresh failed, each queued request receives the refresh error through its
			// own onResponse with null data.
			if (resp.hasError()) {
				request.onResponse(null, resp.getError());
			} else {
				request.setRefreshed(session);
				request.execute(metaData);
			}
		}
	}

	/**
	 * Falls back to the Plaync code when the account is null or has no nonempty
	 * auth_provider_code, so saveUser still records a provider code for such accounts.
	 */
	private String getAuthProvider(JSONObject account) {
		String authProviderCode = null;

		if (account != null)
			authProviderCode = account.optString("auth_provider_code");

		if (TextUtils.isEmpty(authProviderCode))
			authProviderCode = NcAuthProvider.Plaync.getCode();

		return authProviderCode;
	}

	/**
	 * Sorts ascending by last_logon_date, where a missing date reads as 0, and returns the first
	 * entry's user_id, i.e. the user whose last logon is oldest; returns null for a null or empty
	 * list. Example: dates 500, 200, 900 sort to 200, 500, 900, so the user with 200 is returned.
	 */
	private String getLastUserId () {
		ArrayList<JSONObject> users = NcPreference.getUserList();

		if (users != null && users.size() > 0) {

			Collections.sort(users, new Comparator<JSONObject>() {
				public int compare(JSONObject one, JSONObject other) {
					long oneLogDt = one.optLong("last_logon_date");
					long otherLogDt = other.optLong("last_logon_date");

					if (oneLogDt < otherLogDt)
						return -1;
					if (oneLogDt > otherLogDt)
						return 1;
					else
						return 0;
				}
			});
			LogUtils.d(TAG, "getLastUserId : %s", users.get(0));
			return users.get(0).optString("user_id");
		}
		return null;
	}

	private void notifyLogin() {
		for (OnLoginStateChangeListener loginListener : mLoginListeners.values()) {
			if (loginListener != null)
				loginListener.onLoggedIn();
		}
	}

	private void notifyLogout() {
		for (OnLoginStateChangeListener loginListener : mLoginListeners.values()) {
			if (loginListener != null)
				loginListener.onLoggedOut();
		}
	}

	private void updateSession(String newSession, String newSessionSecret) {
		NcPreference.putSession(newSession);
		NcPreference.putSessionSecret(newSessionSecret);
	}

	/*
	 * internal APIs
	 */
	protected void addLoginListener(String name, OnLoginStateChangeListener listener) {
		mLoginListeners.put(name, listener);
	}

	/**
	 * Maps a provider name to its module auth callback slot and reports whether that module has
	 * registered a callback; names not listed give false.
	 */
	protected boolean checkSdkInitialize(String authProvider) {
		InternalCallbackHelper.CallbackId moduleAuthCallbackId = null;

		switch (authProvider) {
		case "facebook":
			moduleAuthCallbackId = InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH;
			break;
		case "google":
			moduleAuthCallbackId = InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH;
			break;
		case "google_play_game":
			// google_play_game uses the Google module slot, but only when the Games class is on
			// the classpath; otherwise it logs and the method returns false.
			try {
				Class.forName("com.google.android.gms.games.Games");
				moduleAuthCallbackId = InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH;
			} catch (ClassNotFoundException e) {
				LogUtils.e(TAG, "ClassNotFoundException : ", e);
			}
			break;
		case "gamania":
			moduleAuthCallbackId = InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH;
			break;
		}

		InternalCallback callback = null;
		if (moduleAuthCallbackId != null)
			callback = InternalCallbackHelper.get().getCallback(moduleAuthCallbackId);

		return callback != null;
	}

	/**
	 * Expects response.getError() to be non-null, since the error code is read from it first.
	 */
	protected void checkSessionError(final HttpResponse response, CheckSessionCallback callback, MetaData metaData) {
		int errorCode = response.getError().optInt("error");

		// For codes 3325 and 3102, this block avoids starting a new refresh: the request joins one
		// already in flight, or is retried at once if the stored session has already changed.
		if (errorCode == 3325 || errorCode == 3102) {
			NcHttpRequest request = (NcHttpRequest) response.getRequest();

			// A queued request gets no callback here; executePendingRequest later replays it or
			// fails it.
			if (mIsSessionRefreshing.get()) {
				mPendingRequests.add(request);
				return;
			}

			String session = NcPreference.getSession();

			// A nonempty stored session that differs from the one the request used means a refresh
			// or login has already replaced it, so the request is simply replayed.
			if (!TextUtils.isEmpty(session) && !TextUtils.equals(request.getSession(), session)) {
				request.setRefreshed(session);
				request.execute(metaData);

				return;
			}
		}

		// A request gets one refresh for 3325; if it still gets 3325 after running with a
		// refreshed session, the user is logged out. Example: first 3325 calls refreshSession, the
		// replay returns 3325 again, isRefreshed is now true, so logoutInternal runs and the
		// response goes to the callback.
		if (errorCode == 3325) {
			// check that was it refreshed once
			if (!response.getRequest().isRefreshed()) {
				refreshSession((NcHttpRequest)response.getRequest(), callback, metaData);
			} else {
				LogUtils.e(TAG, "Session error : " + errorCode);
				logoutInternal();
				if (callback == null)
					return;
				
				callback.onCompleted(response);
			}
		} else if (NcError.isInvalidSession(errorCode)) {
			LogUtils.e(TAG, "Session error : " + errorCode);
			logoutInternal();
			if (callback == null)
				return;
			
			callback.onCompleted(response);
		} else {
			if (callback == null)
				return;
			
			callback.onCompleted(response);
		}
	}

	protected int getUserListSize() {
		ArrayList<JSONObject> users = NcPreference.getUserList();
		return users != null ? users.size() : 0;
	}

	protected boolean isSessionError(int error) {
		switch (error) {
		case 3018:
		case 3325:
		case 3100:
		case 3101:
		case 3102:
			return true;
		}
		return false;
	}

	/**
	 * Stores identity and session from a login response, plus the provider code from
	 * external_account, with Plaync used when it is absent, and then notifies login listeners.
	 */
	protected void loginInternal(NcJSONObject resultData) {
		if (resultData == null)
			return;

		String userId = resultData.optString("user_id");
		String gameAccountId = resultData.optString("game_account_id");
		String session = resultData.optString("session");
		String sessionSecret = resultData.optString("session_secret");

		NcPreference.putUserId(userId);
		NcPreference.putGameAccountId(gameAccountId);

		updateSession(session, sessionSecret);
		updateAuthProviderCode(resultData.optJSONObject("external_account"));

		notifyLogin();
	}

	/**
	 * Clears the session, identity, pending payment ids, FCM token and messages, and all cookies
	 * before notifying listeners; the saved user list is kept.
	 */
	protected void logoutInternal() {
		NcPreference.removeSession();
		NcPreference.removeSessionSecret();
		NcPreference.removeUserId();
		NcPreference.removeGameAccountId();
		NcPreference.removeAllIncompletedPaymentIds();
		NcPreference.removeFcmDeviceToken();
		NcPreference.removeFcmMessages();

		Utils.removeAllCookies();

		notifyLogout();
	}

	/**
	 * Logs out, then reports INVALID_SESSION under the given domain.
	 */
	protected void logoutInternalWithCallback(int apiDomain, NcCallback callback) {
		LogUtils.d(TAG, "logoutInternalWithCallback[domain=%s]", apiDomain);
		logoutInternal();

		if (callback != null)
			callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_SESSION));
	}

	protected synchronized void refreshSession(final NcHttpRequest requestTrigger, final CheckSessionCallback callback,
			final MetaData metaData) {
		// Together with the flag, the class-wide lock keeps one refresh request in flight across all
		// managers; later triggers join the queue.
		final String session;
		final String sessionSecret;

		synchronized (BaseManager.class) {
			if (mIsSessionRefreshing.get()) {
				mPendingRequests.add(requestTrigger);
				return; 
			}

			session = NcPreference.getSession();
			sessionSecret = NcPreference.getSessionSecret();

			// If the stored session has moved on since the trigger was sent, a refresh has already
			// finished, so the trigger is replayed instead of refreshing again.
			if (requestTrigger != null && !TextUtils.equals(session, requestTrigger.getSession())) {
				requestTrigger.setRefreshed(session);
				requestTrigger.execute(metaData);

				return;
			}

			// Set inside the lock so any later trigger sees it and queues instead of starting a
			// second refresh.
			mIsSessionRefreshing.set(true);
		}

		AuthRequest.refreshSession(session, sessionSecret, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse resp) {
				// Saves the response the way loginInternal does and also updates the matching
				// user-list entry, but login listeners are not notified; the trigger is replayed
				// before the queued requests.
				NcJSONObject resultData = resp.getData();

				String userId = resultData.optString("user_id");
				String gameAccountId = resultData.optString("game_account_id");
				String session = resultData.optString("session");
				String sessionSecret = resultData.optString("session_secret");

				NcPreference.putUserId(userId);
				NcPreference.putGameAccountId(gameAccountId);

				updateSession(session, sessionSecret);
				updateAuthProviderCode(resultData.optJSONObject("external_account"));
				updateSessionForUserList(userId, session, sessionSecret);

				if (requestTrigger != null) {
					requestTrigger.setRefreshed(session);
					requestTrigger.execute(metaData);
				}

				executePendingRequest(resp, metaData);
			}

			@Override
			public void onError(HttpResponse resp) {
				// On failure the trigger is not re-run: the error goes to the callback, and each
				// queued request is failed with it.
				if (callback != null)
					callback.onCompleted(resp);
				
				executePendingRequest(resp, metaData);
			}
		}).execute(metaData);
	}

	/**
	 * Without a callback, a refresh failure reaches only the queued requests.
	 */
	protected void refreshSession(NcHttpRequest request, MetaData metaData) {
		refreshSession(request, null, metaData);
	}

	/**
	 * Builds the list entry from the login response, setting both dates to the current time.
	 */
	protected void saveUser(NcJSONObject resultData) {
		if (resultData == null)
			return;

		NcJSONObject newUser = null;

		try {
			newUser = new NcJSONObject();
			newUser.put("user_id", resultData.optString("user_id"));
			newUser.put("game_account_id", resultData.optString("game_account_id"));
			newUser.put("user_name", resultData.optString("user_name"));
			newUser.put("login_name", resultData.optString("login_name"));
			newUser.put("session", resultData.optString("session"));
			newUser.put("session_secret", resultData.optString("session_secret"));
			newUser.put("auth_provider_code",
					getAuthProvider(resultData.optJSONObject("external_account")));

		} catch (Exception ex) {
			LogUtils.e(TAG, "saveUser JSON Exception");
		}

		if (newUser == null)
			return;

		ArrayList<JSONObject> users = NcPreference.getUserList();
		long logonDt = System.currentTimeMillis();

		newUser.put("last_logon_date", logonDt);
		newUser.put("registered_date", logonDt);

		int guestCount = 0;
		int saveIdx = 0;

		// A returning user keeps their old registered_date, memo and list position; a new user
		// goes in at index 0.
		for (int i = 0 ; i < users.size(); i++) {
			JSONObject user = users.get(i);
			String userId = user.optString("user_id");

			if (userId == null || !TextUtils.equals(newUser.optString("user_id"), userId))
				continue;

			saveIdx = i;
			String registeredDt = user.optString("registered_date");
			String memo = user.optString("memo");

			users.remove(i);
			newUser.put("registered_date", registeredDt);
			newUser.put("memo", memo);
			break;
		}

		users.add(saveIdx, newUser);

		// Keeps a single guest entry: scanning from the front, the second guest found is removed.
		// Example: [newGuest, A, oldGuest] becomes [newGuest, A].
		for (int i=0; i < users.size(); i++) {
			if (!TextUtils.equals(users.get(i).optString("auth_provider_code"), "guest")) {
				continue;
			}
			if (++guestCount > 1) {
				users.remove(i);
				break;
			}
		}

		NcPreference.putUserList(users);

		// Error handling, if user list size is over USER_LIST_MAX_COUNT
		// 사용자 리스트에 대한 총 개수를 USER_LIST_MAX_COUNT으로 정하며, 
		// 이를 넘기게 되면 로그인이 가장 오래된 순서대로 삭제
		if (getUserListSize() > USER_LIST_MAX_COUNT)
			NcPreference.removeUser(getLastUserId());
	}

	protected void sendInitializeError(int apiDomain, NcError.Error error, NcCallback callback) {
		if (callback != null)
			callback.onCompleted(NcResultBuilder.buildError(apiDomain, error));
	}

	/**
	 * Copies the code, message and extras from the result's error into a new error under
	 * apiDomain.
	 */
	protected void setCallbackBuildError(int apiDomain, NcResult result, NcCallback callback) {
		callback.onCompleted(NcResultBuilder.buildError(apiDomain, result.getError().optInt("error"),
				result.getError().optString("message"), result.getError().optJSONObject("extras")));
	}

	/**
	 * params[1] must be an Integer error code, and params[2], if present, a String message; with
	 * no message or an empty one, the error is built from the code alone.
	 */
	protected void setErrorCallback(NcCallback callback, MetaData metaData, Object... params) {
		if (callback == null)
			return;

		String errorMessage = params.length >= 3 ? (String) params[2] : null;
		int errCode = (int) params[1];

		NcResult result;

		if (TextUtils.isEmpty(errorMessage))
			result = NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(errCode));
		else
			result = NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(errCode), errorMessage);

		callback.onCompleted(result);
	}

	/**
	 * A null or empty code is stored as the Plaync code.
	 */
	protected void updateAuthProviderCode(String authProviderCode) {
		if (authProviderCode == null || authProviderCode.equals(""))
			authProviderCode = NcAuthProvider.Plaync.getCode();

		NcPreference.putAuthProviderCode(authProviderCode);
	}

	/**
	 * optString returns an empty string for a missing key, so an account without
	 * auth_provider_code falls back to Plaync, just like a null account.
	 */
	protected void updateAuthProviderCode(JSONObject account) {
		String authProviderCode = null;

		if (account != null) {
			authProviderCode = account.optString("auth_provider_code");
		}

		updateAuthProviderCode(authProviderCode);
	}

	protected void updateGameAccountId(String gameAccountId) {
		NcPreference.putGameAccountId(gameAccountId);
	}

	/**
	 * Replaces the user's entry at the same index with a copy holding the new session and
	 * last_logon_date set to now; registered_date and memo are kept. Nothing happens if the user
	 * is not stored.
	 */
	protected void updateSessionForUserList(String userId, String session, String sessionSecret) {
		JSONObject currasUser = NcPreference.getUser(userId);

		if (currasUser == null)
			return;

		try {
			NcJSONObject updatedUser = new NcJSONObject(currasUser);

			updatedUser.put("session", session);
			updatedUser.put("session_secret", sessionSecret);
			updatedUser.put("last_logon_date", System.currentTimeMillis());

			ArrayList<JSONObject> users = NcPreference.getUserList();

			for (int i = 0; i < users.size(); i++) {
				JSONObject user = users.get(i);
				String targetId = user.optString("user_id");

				if (TextUtils.equals(userId, targetId)) {
					users.remove(i);
					users.add(i, updatedUser);
					break;
				}
			}

			NcPreference.putUserList(users);

		} catch (Exception ex) {
			LogUtils.e(TAG, "updateSession JSON Exception");
		}
	}

    /**
     * Answers the data as the server sends it, or the server's error under the call's domain.
     */
    BaseHttpRequest.Listener resultListener(final NcCallback callback, final MetaData metaData) {
        return new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // Errors pass through checkSessionError first, so the callback can wait for a
                // refresh, and it is not called from this response when the request is replayed or
                // queued.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse resp) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), resp));
                        }
                    }
                }, metaData);
            }
        };
    }
}

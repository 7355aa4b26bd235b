/*
 * Keeps one process-wide registry of callbacks keyed by CallbackId, so one component can register
 * a handler and another can later run it by id. A callback is one-shot unless its id is marked
 * permanent. Fetching a non-permanent id removes it, while permanent ids (the MODULE_ entries)
 * stay until they are unregistered. Static helpers invoke a callback with a fixed user-canceled
 * argument list.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.NcError;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Module, NcActivity, ... 등의 클래스 내부에서만 사용하기 위한 Internal Callback Helper
 */
public class InternalCallbackHelper {
	
	private static final String TAG = InternalCallbackHelper.class.getSimpleName();
	
	/**
	 * Internal Callback Command 를 정의한다.
	 */
	public enum CallbackId {
		PLAYNC_LOGIN,
		PLAYNC_LOGIN_FINISH,

		FACEBOOK_LOGIN,
		FACEBOOK_LOGIN_FINISH,
		FACEBOOK_GAME_REQUESTS,
		FACEBOOK_GAME_REQUESTS_FINISH,
		FACEBOOK_SHOW_SHARE_LINK,
		FACEBOOK_SHOW_SHARE_LINK_FINISH,

		GOOGLE_LOGIN,
		GOOGLE_LOGIN_FINISH,
		GOOGLE_GET_TOKEN,
		GOOGLE_GET_TOKEN_FINISH,
		GOOGLE_LOGOUT,

		GOOGLE_PLAY_GAME_LOGIN_CHECK,
		GOOGLE_PLAY_GAME_GET_TOKEN,
		GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS,
		GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT,
		GOOGLE_PLAY_GAME_INCREASE_STEP,
		GOOGLE_PLAY_GAME_SHOW_LEADERBOARD,
		GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS,
		GOOGLE_PLAY_GAME_SUBMIT_SCORE,

		BEANFUN_LOGIN,
		BEANFUN_LOGIN_FINISH,

		BEANFUN_LOGOUT,
		BEANFUN_CHECK_ACCESS_TOKEN,

		MODULE_FACEBOOK_AUTH(true),
		MODULE_FACEBOOK_FRIEND(true),
		MODULE_FACEBOOK_USER(true),
		MODULE_GOOGLE_AUTH(true),
		MODULE_GOOGLE_RANK(true),
		MODULE_TWITTER_AUTH(true),
		MODULE_BEANFUN_AUTH(true),
		MODULE_LINE_AUTH(true),
		MODULE_APPLE_AUTH(true),

		WEB_LOGIN,
		WEB_LOGIN_FINISH,

		SIGN_UP,

		REQUEST_PERMISSIONS,
		PUSH_REGISTER,

		PUSH_UPDATE,
		ONE_STORE_PURCHASE_V2,

		SAMSUNG_PURCHASE,
		GOOGLE_PURCHASE,

		OPEN_WEB_VIEW,
		SHOW_GUARDIAN,
		GET_DEVICE_RESOURCE,
		;

		/**
		 * Set only by the constructor taking true; getCallback reads it to decide whether a fetch
		 * removes the entry.
		 */
		private boolean isPermanent = false;

		CallbackId() {
			this(false);
		}

		CallbackId(boolean isPermanent) {
			this.isPermanent = isPermanent;
		}
	}
	
	/**
	 * Keyed by enum ordinal and wrapped as a synchronized map, so registers and fetches from
	 * different threads do not interleave inside the map. Registering again under the same id
	 * replaces the earlier callback.
	 */
	private Map<Integer, InternalCallback> mCallbacks;
	private static InternalCallbackHelper mInstance;
	
	private InternalCallbackHelper() {
		mCallbacks = Collections.synchronizedMap(new HashMap<Integer, InternalCallback>());
	}
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each building one.
	 */
	public static InternalCallbackHelper get() {
		if (mInstance == null) {
			synchronized (InternalCallbackHelper.class) {
				if (mInstance == null) {
					mInstance = new InternalCallbackHelper();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Passes four arguments: false, the module name, the USER_CANCELED error code and a message
	 * naming the module. The receiving callback must read them in that order.
	 */
	public static void executeSimpleAuthUserCanceled(String module, InternalCallback cb) {
		if (cb != null) {
			cb.callback(false, module, NcError.Error.USER_CANCELED.getErrorCode(), String.format("%s onDestroy Called(%s)", module, NcError.Error.USER_CANCELED.toString()));
		}
	}
	
	/**
	 * Passes three arguments: false, the USER_CANCELED error code and a message; unlike the module
	 * variant, it passes no module name.
	 */
	public static void executeUserCanceled(InternalCallback cb) {
		if (cb != null) {
			cb.callback(false, NcError.Error.USER_CANCELED.getErrorCode(), String.format("NcActivity onDestroy Called(%s)", NcError.Error.USER_CANCELED.toString()));
		}
	}
	
	public static void executeUserCanceled(CallbackId cbId) {
		// The fetch removes a non-permanent callback, so it runs at most once and a later call for
		// the same id finds nothing.
		InternalCallback cb = InternalCallbackHelper.get().getCallback(cbId);
		if (cb != null) {
			LogUtils.d(TAG, "User Canceled(%s)", cbId.toString());
			InternalCallbackHelper.executeUserCanceled(cb);
		}
	}

	/**
	 * Does nothing when no callback is held for the id; a non-permanent callback is consumed by
	 * this call.
	 */
	public void executeCallback(CallbackId cbId, Object...params) {
		InternalCallback cb = getCallback(cbId); 
		if (cb != null) {
			cb.callback(params);
		}
	}
	
	public void unregisterCallback(CallbackId cbId) {
		mCallbacks.remove(cbId.ordinal());
	}
	
	/**
	 * A null callback is ignored rather than stored, so it cannot clear an existing entry;
	 * unregisterCallback does that.
	 */
	public void registerCallback(CallbackId cbId, InternalCallback cb) {
		if (cb != null) {
			mCallbacks.put(cbId.ordinal(), cb);
		}
	}
	
	public InternalCallback getCallback(CallbackId cbId) {
		InternalCallback cb = null;
		// mCallbacks is set in the constructor, so this guard passes for any instance.
		if (mCallbacks != null) {
			// Non-permanent callbacks are removed once fetched
			cb = (cbId.isPermanent == false) ? mCallbacks.remove(cbId.ordinal()) : mCallbacks.get(cbId.ordinal());
		}
		return cb;
	}
	
}

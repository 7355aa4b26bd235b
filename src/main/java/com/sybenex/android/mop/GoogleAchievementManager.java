/*
 * Wraps three GoogleBridge achievement calls. The bridge reports back through
 * InternalCallbackHelper under a per-action CallbackId, and result turns that array into an
 * NcResult for the caller's callback under meta's API domain. The only state is the lazily created
 * instance.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.external.GoogleBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * Achievement calls passed through to the bridge, as GoogleLeaderboardManager does for
 * leaderboards: each one registers its result handler first, then calls the bridge.
 */
class GoogleAchievementManager extends BaseManager {
	private static GoogleAchievementManager mInstance = null;
	
	private GoogleAchievementManager() {
		
	}
	
	static GoogleAchievementManager get() {
		// The instance is created on the first get. The second null check, taken inside the class
		// lock, keeps two threads from each making one.
		if (mInstance == null) {
			synchronized (GoogleAchievementManager.class) {
				if (mInstance == null) {
					mInstance = new GoogleAchievementManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * The bridge's [true] as success, its [false, errorCode, message] as that error under meta's
	 * domain.
	 */
	private static InternalCallback result(final NcCallback callback, final MetaData meta) {
		return new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				// Element 0 decides success. On failure, element 1 is an error code mapped through
				// NcError.Error.getError, and element 2 is the message.
				if ((Boolean)objects[0]) {
					callback.onCompleted(NcResultBuilder.buildSuccess());
				}
				else {
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError((Integer)objects[1]), (String)objects[2]));
				}
				return null;
			}
		};
	}
	
	void showAchievements(Activity activity, NcCallback callback, MetaData meta) {
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS, result(callback, meta));
		GoogleBridge.get().showAchievements(activity);
	}
	
	void unlockAchievement(Activity activity, String achievementId, NcCallback callback, MetaData meta) {
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT, result(callback, meta));
		GoogleBridge.get().unlockAchievement(activity, achievementId);
	}
	
	void increaseStep(Activity activity, String achievementId, int stepsToIncrement, NcCallback callback, MetaData meta) {
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_INCREASE_STEP, result(callback, meta));
		GoogleBridge.get().increaseStep(activity, achievementId, stepsToIncrement);
	}
}

package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.external.GoogleBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * Leaderboard calls passed through to the bridge. Each one registers its result handler first,
 * then calls the bridge.
 */
class GoogleLeaderboardManager extends BaseManager {
	private static final String TAG = GoogleLeaderboardManager.class.getSimpleName();
	
	private static GoogleLeaderboardManager mInstance = null;
	
	private GoogleLeaderboardManager() {
		
	}
	
	/**
	 * {@link GoogleLeaderboardManager} 인스턴스를 반환한다.
	 * @return {@link GoogleLeaderboardManager} 인스턴스
	 */
	public static GoogleLeaderboardManager get() {
		// Lazy singleton; the lock is taken only while no instance exists yet.
		if (mInstance == null) {
			synchronized (GoogleLeaderboardManager.class) {
				if (mInstance == null) {
					mInstance = new GoogleLeaderboardManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 구글 플레이 게임의 지정한 리더보드를 표시한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param leaderboardId 리더보드 ID
	 * @param callback 완료여부를 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void showLeaderboard(Activity activity, String leaderboardId, final NcCallback callback, final MetaData meta) {
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARD, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				// Without a caller callback, the bridge result is dropped.
				if (callback == null) {
					return null;
				}
				
				boolean isSuccess = (Boolean)objects[0];
				if (isSuccess) {
					callback.onCompleted(NcResultBuilder.buildSuccess());
				}
				else {
					// Failure payload is [false, errorCode, message], and meta must be non-null
					// because its API domain is read.
					int errorCode = (Integer)objects[1];
					String message = (String)objects[2];
					
					NcResult result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), message);
					callback.onCompleted(result);
				}
				return null;
			}
		});
		GoogleBridge.get().showLeaderboard(activity, leaderboardId);
	}
	
	/**
	 * 구글 플레이 게임의 전체 리더보드 선택창을 표시한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 완료여부를 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void showLeaderboards(Activity activity, final NcCallback callback, final MetaData meta) {
		// Same result handling as showLeaderboard, under its own callback ID.
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				if (callback == null) {
					return null;
				}
				
				boolean isSuccess = (Boolean)objects[0];
				if (isSuccess) {
					callback.onCompleted(NcResultBuilder.buildSuccess());
				}
				else {
					int errorCode = (Integer)objects[1];
					String message = (String)objects[2];
					
					NcResult result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), message);
					callback.onCompleted(result);
				}
				return null;
			}
		});
		GoogleBridge.get().showLeaderboards(activity);
	}
	
	/**
	 * 리더보드 {@code leaderboardId}에 점수를 등록한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param leaderboardId 리더보드 ID
	 * @param score 등록할 점수 값
	 * @param callback 완료여부를 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void submitScore(Activity activity, String leaderboardId, long score, final NcCallback callback, final MetaData meta) {
		// The handler only reports success or the bridge error and carries no score data back.
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SUBMIT_SCORE, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				if (callback == null) {
					return null;
				}
				
				boolean isSuccess = (Boolean)objects[0];
				if (isSuccess) {
					callback.onCompleted(NcResultBuilder.buildSuccess());
				}
				else {
					int errorCode = (Integer)objects[1];
					String message = (String)objects[2];
					
					NcResult result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), message);
					callback.onCompleted(result);
				}
				return null;
			}
		});
		// The score goes to the bridge unchanged as a long.
		GoogleBridge.get().submitScore(activity, leaderboardId, score);
	}
}

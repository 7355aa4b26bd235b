/*
 * Connects the SDK's internal callback bus to GoogleBridge for Google and Google Play Games
 * sign-in, token retrieval and logout, and turns the bridge's asynchronous replies into NcResult
 * callbacks. Each request method first registers an InternalCallback under a CallbackId and then
 * calls the bridge, so the bridge's reply lands in that handler. The login methods fill a
 * LoginInfo and run an Operator chain: googlePlayGameConnectOrSignIn obtains a credential and
 * Base64-wraps it into a token. It then either passes LoginInfo to googleLogin for a server login
 * through AuthManager, or returns the raw credential to the caller. The operators are shared
 * fields, so every login method sets the next operator again before calling perform.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.external.GoogleBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * 구글 인증 관련 기능을 관리하는 클래스이다.
 */
class GoogleAuthManager extends BaseManager {
	private static final String TAG = GoogleAuthManager.class.getSimpleName();
	
	/**
	 * Created lazily by get() and kept for the life of the process.
	 */
	private static GoogleAuthManager mInstance = null;
	
	/**
	 * Carries one login request through the operator chain. The caller fills activity, callback,
	 * loginBehavior, meta and type; the sign-in step then adds authorizationCode and token before
	 * handing the object on.
	 */
	class LoginInfo {
		public Activity activity;
		public NcCallback callback;
		/**
		 * Only the values 1 and 3 have branches in the error handlers: 1 reports the error to
		 * callback, 3 passes it to AuthManager's login-error handling.
		 */
		public int loginBehavior;
		// 1: 플레이 게임 인증 코드, 2: 구글 ID 토큰
		public int type;
		public String userId;
		public MetaData meta;
		public String authorizationCode;
		public String token;
		public BaseHttpRequest.Listener listener;
	}
	
	private final Operator googlePlayGameConnectOrSignIn = new Operator() {
		@Override
		public void perform(Object... objects) {
			final LoginInfo loginInfo = (LoginInfo)objects[0];
			
			// The handler captures this request's loginInfo, and it is registered before the
			// bridge call so the bridge's reply is delivered here.
			InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN, new InternalCallback() {
				@Override
				public Object callback(Object... objects) {
					// objects[0] is the success flag; on failure the whole reply array is passed
					// unchanged to the error handler.
					boolean success = (Boolean)objects[0];
					if (!success) {
						// GOOGLE_LOGIN_FINISH is fired before the error is reported, so listeners
						// see the flow end on failure too.
						InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
						
						switch (loginInfo.loginBehavior) {
						case 1:
							setErrorCallback(loginInfo.callback, loginInfo.meta, objects);
							break;
						case 3:
							AuthManager.get().errorShowLoginByThirdPartyLogin(NcAuthProvider.Google, loginInfo.activity, loginInfo.callback, loginInfo.meta, objects);
							break;
						}
					}
					else {
						// On success objects[1] is the raw credential: an auth code when type is
						// 1, an ID token when type is 2.
						String auth = (String)objects[1];
						String token = null;
						
						LogUtils.d(TAG, "googlePlayGameConnectOrSignIn[type=%d]", loginInfo.type);
						
						// A type other than 1 or 2 leaves token null, and the null is still stored
						// in loginInfo.
						switch (loginInfo.type) {
						case 1:
							// Example: an auth value "abc" becomes "code=abc", which encodes to
							// "Y29kZT1hYmM="; NO_WRAP keeps the result on one line with no newline
							// characters.
							token = Base64.encodeToString(("code=" + auth).getBytes(), Base64.NO_WRAP);
							break;
						case 2:
							token = Base64.encodeToString(("id_token=" + auth).getBytes(), Base64.NO_WRAP);
							break;
						}
						
						loginInfo.authorizationCode = auth;
						loginInfo.token = token;
						
						// nextOperator is whatever the calling login method set with setNext:
						// googleLogin for loginViaGoogle, null for loginGoogle and
						// loginGooglePlayGame.
						if (nextOperator != null) {
							nextOperator.perform(loginInfo);
						}
						else {
							// With no next step the flow ends here, so GOOGLE_LOGIN_FINISH is
							// fired and the raw credential (not the Base64 token) is returned
							// under a key chosen by type.
							InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
							
							if (null != loginInfo.callback) {
								NcJSONObject resultJson = new NcJSONObject();
								if (loginInfo.type == 1) {
									resultJson.put("google_auth_code", auth);
								}
								else if (loginInfo.type == 2) {
									resultJson.put("google_id_token", auth);
								}
								
								NcResult result = NcResultBuilder.buildSuccess(resultJson);
								loginInfo.callback.onCompleted(result);
							}
						}
					}
					return null;
				}
			});
			
			Bundle options = new Bundle();
			options.putString("extra_key_web_client_id", NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_google_web_client_id")));
			// The web client ID is read from the app's string resource named
			// ncmop_google_web_client_id; type tells the bridge whether to request an auth code or
			// an ID token.
			GoogleBridge.get().loginGooglePlayGameOrSignIn(loginInfo.activity, options, loginInfo.type);
		}
	};
	
	/**
	 * Same flow as googlePlayGameConnectOrSignIn, except that every failure goes to
	 * setErrorCallback regardless of loginBehavior.
	 */
	private final Operator googlePlayGameConnectOrSignInBack = new Operator() {
		@Override
		public void perform(Object... objects) {
			final LoginInfo loginInfo = (LoginInfo)objects[0];
			
			InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN, new InternalCallback() {
				@Override
				public Object callback(Object... objects) {
					boolean success = (Boolean)objects[0];
					if (!success) {
						InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
						
						int errorCode = (Integer)objects[1];
						setErrorCallback(loginInfo.callback, loginInfo.meta, objects);
					}
					else {
						String auth = (String)objects[1];
						String token = null;
						
						LogUtils.d(TAG, "googlePlayGameConnectOrSignIn[type=%d]", loginInfo.type);
						
						switch (loginInfo.type) {
						case 1:
							token = Base64.encodeToString(("code=" + auth).getBytes(), Base64.NO_WRAP);
							break;
						case 2:
							token = Base64.encodeToString(("id_token=" + auth).getBytes(), Base64.NO_WRAP);
							break;
						}
						
						loginInfo.authorizationCode = auth;
						loginInfo.token = token;
						
						if (nextOperator != null) {
							nextOperator.perform(loginInfo);
						}
						else {
							InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
							
							if (null != loginInfo.callback) {
								NcJSONObject resultJson = new NcJSONObject();
								if (loginInfo.type == 1) {
									resultJson.put("google_auth_code", auth);
								}
								else if (loginInfo.type == 2) {
									resultJson.put("google_id_token", auth);
								}
								
								NcResult result = NcResultBuilder.buildSuccess(resultJson);
								loginInfo.callback.onCompleted(result);
							}
						}
					}
					return null;
				}
			});
			
			Bundle options = new Bundle();
			options.putString("extra_key_web_client_id", NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_google_web_client_id")));
			GoogleBridge.get().loginGooglePlayGameOrSignIn(loginInfo.activity, options, loginInfo.type);
		}
	};
	
	/**
	 * Final step of loginViaGoogle: sends the Base64 token built by the previous operator to
	 * AuthManager.login with the Google provider.
	 */
	private final Operator googleLogin = new Operator() {
		@Override
		public void perform(Object... objects) {
			final LoginInfo loginInfo = (LoginInfo)objects[0];
			
			AuthManager.get().login(loginInfo.activity, loginInfo.token, NcAuthProvider.Google, new AuthManager.LoginSessionListener(loginInfo.callback, loginInfo.meta) {
				@Override
				void onError(NcJSONObject jsonObject) {
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
					
					// On a failed server login the Google credential is cleared and the Google
					// session is signed out before the error is reported.
					GoogleAuthManager.this.clearAuthorizationCode(loginInfo.authorizationCode);
					GoogleAuthManager.this.logout();
					
					switch(loginInfo.loginBehavior) {
					case 1:
						if (null != loginInfo.callback) {
							loginInfo.callback.onCompleted(NcResultBuilder.buildError(jsonObject));
						}
						break;
					case 3:
						AuthManager.get().errorShowLoginByNp(loginInfo.activity, loginInfo.callback, jsonObject);
						break;
					}
				}

				@Override
				public void onPreResponse(HttpResponse httpResponse) {
					// On a server response the flow counts as finished and the cached
					// authorization code is cleared. For behavior 3 the login dialog's running
					// flag is also reset if it is still set.
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
					
					GoogleAuthManager.this.clearAuthorizationCode(loginInfo.authorizationCode);
					
					if (loginInfo.loginBehavior == 3 && NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
						NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
					}
				}
			}, new AuthManager.PolicyOpenListener() {
				@Override
				public void onOpen() {
					// Opening the policy screen also fires GOOGLE_LOGIN_FINISH.
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH);
				}
			});
		}
	};
	
	private GoogleAuthManager() {
		// Field initializers run before the constructor body, so mInternalCallback is already set
		// here even though it is declared later. Registering it makes this module reachable
		// through the action codes as soon as get() is first called.
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH, mInternalCallback);
	}
	
	/**
	 * Authentication 토큰을 삭제한다.
	 * @param authorizationCode Authentication 토큰값
	 */
	private void clearAuthorizationCode(String authorizationCode) {
		// Passes the auth value held in LoginInfo to the bridge so that value is discarded after a
		// server login or a failed one.
		GoogleBridge.get().clearToken(NcPlatformSdk.getApplicationContext(), authorizationCode);
	}
	
	/**
	 * {@link GoogleAuthManager} 인스턴스를 반환한다.
	 * @return {@link GoogleAuthManager} 인스턴스
	 */
	public static GoogleAuthManager get() {
		// Outer check skips the lock once the instance exists; the inner check stops two threads
		// that both passed the outer check from creating two instances.
		if (mInstance == null) {
			synchronized (GoogleAuthManager.class) {
				if (mInstance == null) {
					mInstance = new GoogleAuthManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 로그아웃한다.
	 */
	private void logout() {
		GoogleBridge.get().logout();
	}
	
	/**
	 * 구글 인증 토큰을 가져온다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 토큰을 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void getGoogleAuthnToken(Activity activity, final NcCallback callback, final MetaData meta) {
		// Unlike the login flow, this returns the Base64 "id_token=..." value under "authn_token"
		// instead of the raw token. GOOGLE_GET_TOKEN_FINISH is fired only when callback is
		// non-null.
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_GET_TOKEN, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				if (callback != null) {
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_GET_TOKEN_FINISH);
					
					boolean success = (Boolean)objects[0];
					if (success) {
						String token = (String)objects[1];
						token = Base64.encodeToString(("id_token=" + token).getBytes(), Base64.NO_WRAP);
						
						LogUtils.d(TAG, "authn_token issued");
						
						NcJSONObject json = new NcJSONObject();
						json.put("authn_token", token);
						
						NcResult result = NcResultBuilder.buildSuccess(json);
						callback.onCompleted(result);
					}
					else {
						// On failure objects[1] is an error code mapped through
						// NcError.Error.getError and objects[2] is a message; meta must be
						// non-null here because its API domain is read.
						int errorCode = (Integer)objects[1];
						String message = (String)objects[2];
						
						NcResult result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), message);
						callback.onCompleted(result);
					}
				}
				return null;
			}
		});
		
		Bundle options = new Bundle();
		options.putString("extra_key_web_client_id", NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_google_web_client_id")));
		GoogleBridge.get().getGoogleIdToken(activity, options);
	}
	
	/**
	 * 구글 플레이 게임 인증 토큰을 가져온다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 토큰을 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void getGooglePlayGameAuthnToken(Activity activity, final NcCallback callback, final MetaData meta) {
		// Same reply handling as getGoogleAuthnToken but with a "code=" prefix, and no finish
		// callback is fired on either path.
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_GET_TOKEN, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				if (callback != null) {
					boolean success = (Boolean)objects[0];
					if (success) {
						String token = (String)objects[1];
						token = Base64.encodeToString(("code=" + token).getBytes(), Base64.NO_WRAP);
						
						LogUtils.d(TAG, "authn_token issued");
						
						NcJSONObject json = new NcJSONObject();
						json.put("authn_token", token);
						
						NcResult result = NcResultBuilder.buildSuccess(json);
						callback.onCompleted(result);
					}
					else {
						int errorCode = (Integer)objects[1];
						String message = (String)objects[2];
						
						NcResult result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), message);
						callback.onCompleted(result);
					}
				}
				return null;
			}
		});
		
		Bundle options = new Bundle();
		options.putString("extra_key_web_client_id", NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_google_web_client_id")));
		GoogleBridge.get().getGooglePlayGameAuthCode(activity, options);
	}
	
	/**
	 * 구글 플레이 게임에 로그인되어 있는지 여부를 반환한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 로그인 여부("result", 1 또는 0) 또는 에러 정보를 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void getGooglePlayGameLoginState(Activity activity, final NcCallback callback, final MetaData meta) {
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_LOGIN_CHECK, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				if (callback != null) {
					boolean success = (Boolean)objects[0];
					if (success) {
						boolean loginSuccess = (Boolean)objects[1];
						// The bridge's boolean becomes a number for the JSON result: true gives
						// {"result":1}, false gives {"result":0}.
						int isLogined = loginSuccess ? 1 : 0;
						
						NcJSONObject json = new NcJSONObject();
						
						LogUtils.d(TAG, "result=%d", isLogined);
						
						json.put("result", isLogined);
						
						NcResult result = NcResultBuilder.buildSuccess(json);
						callback.onCompleted(result);
					}
					else {
						int errorCode = (Integer)objects[1];
						String message = (String)objects[2];
						
						// This branch is for a failed check itself, not for a logged-out state,
						// which arrives as success with result 0.
						NcResult result = NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.getError(errorCode), message);
						callback.onCompleted(result);
					}
				}
				return null;
			}
		});
		GoogleBridge.get().getGooglePlayGameLoginState(activity);
	}
	
	/**
	 * 구글 로그인을 수행한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 구글 ID 토큰 또는 에러 정보를 받을 콜백
	 * @param loginBehavior 로그인 실패시 행위
	 * @param meta 관련 메타데이터
	 */
	void loginGoogle(Activity activity, NcCallback callback, int loginBehavior, MetaData meta) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.activity = activity;
		loginInfo.callback = callback;
		loginInfo.loginBehavior = loginBehavior;
		loginInfo.meta = meta;
		// Type 2 requests an ID token; with no next operator the caller gets it under
		// "google_id_token".
		loginInfo.type = 2;
		
		// The operator is shared, so next is reset to null; otherwise a googleLogin step left by
		// an earlier loginViaGoogle would also run here.
		googlePlayGameConnectOrSignIn.setNext(null);
		googlePlayGameConnectOrSignIn.perform(loginInfo);
	}
	
	/**
	 * 구글 플레이 게임 로그인을 수행한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 구글 인증 코드 또는 에러 정보를 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void loginGooglePlayGame(Activity activity, NcCallback callback, int loginBehavior, MetaData meta) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.activity = activity;
		loginInfo.callback = callback;
		loginInfo.loginBehavior = loginBehavior;
		loginInfo.meta = meta;
		// Type 1 requests a Play Games auth code, returned raw under "google_auth_code".
		loginInfo.type = 1;
		
		googlePlayGameConnectOrSignIn.setNext(null);
		googlePlayGameConnectOrSignIn.perform(loginInfo);
	}
	
	/**
	 * 구글 로그인 후 연동된 계정으로 회원 로그인을 수행한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 로그인 결과 또는 에러 정보를 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void loginViaGoogle(Activity activity, NcCallback callback, int loginBehavior, MetaData meta) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.activity = activity;
		loginInfo.callback = callback;
		loginInfo.loginBehavior = loginBehavior;
		loginInfo.meta = meta;
		loginInfo.type = 2;
		
		// Chains the server login, so the caller's callback gets AuthManager's login result
		// instead of the Google credential.
		googlePlayGameConnectOrSignIn.setNext(googleLogin);
		googlePlayGameConnectOrSignIn.perform(loginInfo);
	}
	
	/**
	 * 구글 계정에서 로그아웃한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 완료여부를 받을 콜백
	 * @param meta 관련 메타데이터
	 * 
	 */
	void logoutGoogle(Activity activity, final NcCallback callback, final MetaData meta) {
		// Reports success whenever the bridge calls back, without reading its arguments; meta is
		// not used.
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				if (callback != null) {
					NcResult result = NcResultBuilder.buildSuccess();
					callback.onCompleted(result);
				}
				return null;
			}
		});
		GoogleBridge.get().logoutGoogle(activity);
	}
	
	/**
	 * 구글 플레이 게임에서 로그아웃한다.
	 * @param activity 콜백을 받을 액티비티
	 * @param callback 완료여부를 받을 콜백
	 * @param meta 관련 메타데이터
	 */
	void logoutGooglePlayGame(Activity activity, final NcCallback callback, final MetaData meta) {
		// Registers under the same GOOGLE_LOGOUT id as logoutGoogle, so both logouts reply through
		// the same id.
		InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT, new InternalCallback() {
			@Override
			public Object callback(Object... objects) {
				if (callback != null) {
					NcResult result = NcResultBuilder.buildSuccess();
					callback.onCompleted(result);
				}
				return null;
			}
		});
		GoogleBridge.get().logoutGooglePlayGame(activity);
	}
	
	/**
	 * Entry point for MODULE_GOOGLE_AUTH requests: objects[0] is an action code and the remaining
	 * elements are positional arguments for the matching method.
	 */
	private InternalCallback mInternalCallback = new InternalCallback() {
		@Override
		public Object callback(Object... objects) {
			int action = (Integer)objects[0];
			// Codes 20001 and 20005 carry a loginBehavior Integer at objects[3] and meta at
			// objects[4]; the others carry meta at objects[3]. A code not listed is ignored and
			// null is returned.
			switch (action) {
			// 구글 인증
			case 20001:
				loginViaGoogle((Activity)objects[1], (NcCallback)objects[2], (Integer)objects[3], (MetaData)objects[4]);
				break;
			case 20002:
				logoutGoogle((Activity)objects[1], (NcCallback)objects[2], (MetaData)objects[3]);
				break;
			case 20005:
				loginGoogle((Activity)objects[1], (NcCallback)objects[2], (Integer)objects[3], (MetaData)objects[4]);
				break;
			case 20006:
				getGoogleAuthnToken((Activity)objects[1], (NcCallback)objects[2], (MetaData)objects[3]);
				break;
			case 20007:
				logoutGooglePlayGame((Activity)objects[1], (NcCallback)objects[2], (MetaData)objects[3]);
				break;
			}
			return null;
		}
	};
}

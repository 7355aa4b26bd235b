/*
 * Runs Facebook sign-in flows as chains of Operator steps that share one LoginInfo. Each public
 * flow sets the chain with setNext on facebookAppLoginWithReadPermissions and calls perform. That
 * step registers a FACEBOOK_LOGIN callback and starts the Facebook login. When the callback fires,
 * the token and user id are saved in LoginInfo and passed to the next step: platform login,
 * account linking or reporting. Each path that finishes the flow executes FACEBOOK_LOGIN_FINISH.
 * The constructor registers internalCallback under MODULE_FACEBOOK_AUTH, so other modules can
 * request login, logout and tokens by numeric service id.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

class FacebookAuthManager extends BaseManager {

    private static final String                    TAG                           = FacebookAuthManager.class.getSimpleName();
    private static FacebookAuthManager mInstance                     = null;

    /**
     * Lazily created, and creation also performs the MODULE_FACEBOOK_AUTH registration, so that
     * module callback is live only after get() has run once.
     */
    public static FacebookAuthManager get() {
        if (mInstance == null) {
            synchronized (FacebookAuthManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookAuthManager();
                }
            }
        }
        return mInstance;
    }

    private FacebookAuthManager() {
        super();

        // Instance field initializers run before this constructor body, so internalCallback is
        // already assigned when it is registered.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH, internalCallback);
    }

    /**
     * Per-flow state passed from step to step. The login step fills in token and userId;
     * loginBehavior selects how failures are reported (1 reports to the callback, 3 shows the
     * login error screen).
     */
    class LoginInfo {
        public Activity activity;
        public int loginBehavior;
        public NcCallback callback;
        public BaseHttpRequest.Listener listener;
        public String token;
        public String userId;
        public MetaData meta;
    }

    public static class CheckAssociatedAccountInfo {
        public NcAuthProvider authProvider;
        public Activity activity;
        public NcCallback callback;
        public String userId;
        public String accessToken;
        public MetaData meta;
    }

    /**
     * Reads the current Facebook token into the given info and passes it on. The token may be
     * empty, which is left for the next step to judge. A next step must be set, since nextOperator
     * is called without a null check.
     */
    public final Operator getFacebookAccessToken = new Operator() {
        @Override
        public void perform(Object... params) {
            CheckAssociatedAccountInfo info = (CheckAssociatedAccountInfo) params[0];
            String accessToken = FacebookBridge.get().getAccessToken();
            LogUtils.d(TAG, "Operator(checkAccessToken)");
            info.accessToken = accessToken;

            nextOperator.perform(info);
        }
    };

    /** Internal Operator */
    private final Operator facebookAppLoginWithReadPermissions = new Operator() {
        @Override
        public void perform(Object... params) {
            // The operator is a field of the single shared instance, so the chain it follows is
            // whatever setNext last configured.
            final LoginInfo loginInfo = (LoginInfo) params[0];

            // The result callback is registered before the login starts, so it is already in place
            // when FacebookBridge reports back.
            InternalCallbackHelper.get().registerCallback(
                    InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN,
                    new InternalCallback() {
                        @Override
                        public Object callback(Object... params) {
                            // params[0] is the success flag. On success params[1] is the token and
                            // params[2] is the Facebook user id.
                            boolean success = (Boolean) params[0];
                            if (!success) {
                                // FINISH is fired before the failure is reported. Any
                                // loginBehavior other than 1 or 3 gets no report at all.
                                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                                switch (loginInfo.loginBehavior) {
                                    case 1: {
                                        FacebookAuthManager.this.setErrorCallback(loginInfo.callback, loginInfo.meta, params);
                                    }
                                    break;

                                    case 3: {
                                        AuthManager.get().errorShowLoginByThirdPartyLogin(NcAuthProvider.Facebook, loginInfo.activity, loginInfo.callback, loginInfo.meta, params);
                                    }
                                    break;
                                }

                                return null;
                            }

                            loginInfo.token = (String) params[1];
                            loginInfo.userId = (String) params[2];
                            // With no next step (as set up by loginFacebook), only the token is
                            // reported. FINISH then fires only when a callback exists.
                            if (nextOperator != null) {
                                nextOperator.perform(loginInfo);
                            } else {
                                if (loginInfo.callback != null) {
                                    NcJSONObject data = new NcJSONObject();
                                    data.put("facebook_access_token", loginInfo.token);
                                    loginInfo.callback.onCompleted(NcResultBuilder.buildSuccess(data));
                                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                                }
                            }

                            return null;
                        }
                    }
            );

            FacebookBridge.get().logInWithReadPermissions(loginInfo.activity);
        }
    };

    /** Internal Operator */
    private final Operator facebookAppLoginWithPublishPermissions = new Operator() {
        @Override
        public void perform(Object... params) {
            // Follows the same result protocol as the read-permission step. Unlike that step, it
            // has no fallback when no next step is set, so a successful login then reports
            // nothing.
            final LoginInfo loginInfo = (LoginInfo) params[0];
            InternalCallbackHelper.get().registerCallback(
                    InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN,
                    new InternalCallback() {
                        @Override
                        public Object callback(Object... params) {
                            boolean success = (Boolean) params[0];
                            if (!success) {
                                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                                int errorCode = (Integer) params[1];
                                switch (loginInfo.loginBehavior) {
                                    case 1: {
                                        FacebookAuthManager.this.setErrorCallback(loginInfo.callback, loginInfo.meta, params);
                                    }
                                    break;

                                    case 3: {
                                        AuthManager.get().errorShowLoginByThirdPartyLogin(NcAuthProvider.Facebook, loginInfo.activity, loginInfo.callback, loginInfo.meta, params);
                                    }
                                    break;
                                }

                                return null;
                            }

                            loginInfo.token = (String) params[1];
                            loginInfo.userId = (String) params[2];
                            if (nextOperator != null) {
                                nextOperator.perform(loginInfo);
                            }

                            return null;
                        }
                    }
            );

            FacebookBridge.get().logInWithPublishPermissions(loginInfo.activity);
        }
    };

    /** Internal Operator */
    private final Operator facebookNpLogin = new Operator() {
        @Override
        public void perform(Object... params) {
            // Exchanges the Facebook token for a platform session through AuthManager.login.
            // Success handling is left to the LoginSessionListener base.
            final LoginInfo info = (LoginInfo) params[0];

            AuthManager.get().login(
                    info.activity,
                    info.token,
                    NcAuthProvider.Facebook,
                    new AuthManager.LoginSessionListener(info.callback, info.meta) {

                        @Override
                        void onError(NcJSONObject result) {
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                            // A failed platform login also signs out of Facebook, so the next
                            // attempt starts without a leftover Facebook session.
                            FacebookAuthManager.this.logout();
                            switch (info.loginBehavior) {
                                case 1: {
                                    if (info.callback != null)
                                        info.callback.onCompleted(NcResultBuilder.buildError(result));
                                }
                                break;
                                case 3: {
                                    AuthManager.get().errorShowLoginByNp(info.activity, info.callback, result);
                                }
                                break;
                            }
                        }

                        @Override
                        public void onPreResponse(HttpResponse response) {
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                            // For loginBehavior 3 the login dialog's running flag is cleared once
                            // a response arrives, so the dialog can be used again.
                            if (info.loginBehavior == 3) {
                                if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
                                    NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
                                }
                            }
                        }
                    },
                    new AuthManager.PolicyOpenListener() {
                        @Override
                        public void onOpen() {
                            // Opening the policy screen also ends the Facebook login phase.
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                        }
                    }
            );
        }
    };

    /** Internal Operator */
    private final Operator associateFacebook = new Operator() {
        @Override
        public void perform(Object... params) {
            // Associates the Facebook account with the current platform account. On both outcomes
            // FINISH fires first, then info.listener is notified, then the callback. On success
            // the callback receives the user id and token.
            final LoginInfo info = (LoginInfo) params[0];

            AuthManager.get().associateAccount(
                    NcAuthProvider.Facebook,
                    info.token,
                    new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            // Log out of Facebook since the association failed.
                            FacebookBridge.get().logout();
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                            if (info.listener != null) {
                                info.listener.onError(response);
                            }

                            if (info.callback != null) {
                                info.callback.onCompleted(NcResultBuilder.buildError(info.meta.getApiDomain(), response));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                            if (info.listener != null) {
                                info.listener.onResponse(response);
                            }

                            if (info.callback != null) {
                                NcJSONObject data = new NcJSONObject();
                                data.put("facebook_user_id", info.userId);
                                data.put("facebook_access_token", info.token);
                                info.callback.onCompleted(NcResultBuilder.buildSuccess(data));
                            }
                        }
                    },
                    info.meta
            );
        }
    };

    /** Internal Operator */
    private final Operator linkFacebook = new Operator() {
        @Override
        public void perform(Object... params) {
            // Links the Facebook account to the platform account. On failure it signs out of
            // Facebook, fires FINISH and reports the error.
            final LoginInfo info = (LoginInfo) params[0];

            AuthManager.get().linkExternalAccount(
                    NcAuthProvider.Facebook,
                    info.token,
                    new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            // Log out of Facebook since the link failed.
                            FacebookBridge.get().logout();
                            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);
                            if (info.callback != null) {
                                info.callback.onCompleted(NcResultBuilder.buildError(info.meta.getApiDomain(), response));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            // Success fires no FINISH here and reports nothing itself; both are
                            // left to the next step, so a next step must be set.
                            nextOperator.perform(info);
                        }
                    },
                    info.meta
            );
        }
    };

    /** Internal Operator */
    private final Operator responseFacebookLoginInfo = new Operator() {
        @Override
        public void perform(Object... params) {
            // Terminal step. It fires FINISH, then reports the Facebook user id and token gathered
            // by the login step.
            LogUtils.d(TAG, "Operator(responseFacebookAccessInfo)");
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH);

            LoginInfo loginInfo = (LoginInfo) params[0];

            if (loginInfo.callback != null) {
                NcJSONObject data = new NcJSONObject();
                data.put("facebook_user_id", loginInfo.userId);
                data.put("facebook_access_token", loginInfo.token);
                loginInfo.callback.onCompleted(NcResultBuilder.buildSuccess(data));
            }

        }
    };

    /**
     * Reads the stored token without starting a login, and activity is not used. An empty or
     * missing token reports NOT_LOGGED_IN.
     */
    void getFacebookAccessToken(Activity activity, NcCallback callback, MetaData metaData) {
        String accessToken = FacebookBridge.get().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
            }
            return;
        }

        NcJSONObject result = new NcJSONObject();
        result.put("facebook_access_token", accessToken);
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess(result));
        }
    }

    /**
     * Same check as getFacebookAccessToken, but the Facebook access token is returned under the
     * key "authn_token".
     */
    void getFacebookAuthnToken(Activity activity, NcCallback callback, MetaData metaData) {
        String accessToken = FacebookBridge.get().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
            }
            return;
        }

        NcJSONObject json = new NcJSONObject();
        json.put("authn_token", accessToken);
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess(json));
        }
    }

    /**
     * Always succeeds, with result 1 when a token is present and 0 when it is empty or missing.
     */
    void getFacebookLoginState(NcCallback callback, MetaData metaData) {
        String accessToken = FacebookBridge.get().getAccessToken();
        NcJSONObject result = new NcJSONObject();
        result.put("result", TextUtils.isEmpty(accessToken) ? 0 : 1);
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess(result));
        }
    }

    void loginFacebook(Activity activity, final NcCallback callback, int loginBehavior, final MetaData metaData) {
        LoginInfo info = new LoginInfo();
        info.activity = activity;
        info.callback = callback;
        info.loginBehavior = loginBehavior;
        info.meta = metaData;

        // Clearing the next step makes the flow end after the Facebook login and report only the
        // token. Because the operator is shared, this also replaces any chain set up by an earlier
        // flow.
        facebookAppLoginWithReadPermissions.setNext(null);
        facebookAppLoginWithReadPermissions.perform(info);
    }

    void loginViaFacebook(Activity activity, NcCallback callback, int loginBehavior, MetaData metaData) {
        LoginInfo info = new LoginInfo();
        info.activity = activity;
        info.callback = callback;
        info.loginBehavior = loginBehavior;
        info.meta = metaData;

        // After the Facebook login, the token is used to sign in to the platform through
        // facebookNpLogin.
        facebookAppLoginWithReadPermissions.setNext(facebookNpLogin);
        facebookAppLoginWithReadPermissions.perform(info);
    }

    /**
     * Used on failure paths that have no callback to report to, such as facebookNpLogin.onError.
     */
    void logout() {
        FacebookBridge.get().logout();
    }

    void logoutFacebook(NcCallback callback, MetaData metaData) {
        FacebookBridge.get().logout();

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    void linkFacebook(Activity activity, NcCallback callback, MetaData metaData) {
        LoginInfo info = new LoginInfo();
        info.activity = activity;
        info.callback = callback;
        // Fixed to 1, so a failed Facebook login is reported through setErrorCallback rather than
        // the login screen. The chained setNext calls name linkFacebook and
        // responseFacebookLoginInfo as the steps after login.
        info.loginBehavior = 1;
        info.meta = metaData;

        facebookAppLoginWithReadPermissions.setNext(linkFacebook).setNext(responseFacebookLoginInfo);
        facebookAppLoginWithReadPermissions.perform(info);
    }

    void revokeFacebookAllPermissions(NcCallback callback, MetaData metaData) {
        String accessToken = FacebookBridge.get().getAccessToken();
        // With no token there is nothing to revoke, so NOT_LOGGED_IN is reported without calling
        // the bridge. Otherwise the bridge reports the outcome.
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
            }
            return;
        }
        FacebookBridge.get().revokeFacebookAllPermissions(callback, metaData);
    }

    /** Internal InternalCallback */
    private InternalCallback internalCallback = new InternalCallback() {
        @Override
        public Object callback(Object... params) {
            // Argument layouts by service id: 10004 and 10001 take (activity, callback, int
            // loginBehavior, meta) and run loginFacebook and loginViaFacebook. 10002 takes
            // (callback, meta) and runs logoutFacebook. 10005 takes (activity, callback, meta) and
            // runs getFacebookAuthnToken. Other ids are ignored, and null is always returned.
            int services = (Integer) params[0];
            Activity activity;
            NcCallback ncCallback;
            int loginBehavior;
            MetaData metaData;

            // params[0] is the requested service id
            switch (services) {
                case 10004: {
                    activity = (Activity) params[1];
                    ncCallback = (NcCallback) params[2];
                    // The cast unboxes an Integer, so params[3] must be a non-null Integer.
                    loginBehavior = (int) params[3];
                    metaData = (MetaData) params[4];
                    loginFacebook(activity, ncCallback, loginBehavior, metaData);
                    break;
                }

                case 10001: {
                    activity = (Activity) params[1];
                    ncCallback = (NcCallback) params[2];
                    loginBehavior = (int) params[3];
                    metaData = (MetaData) params[4];
                    loginViaFacebook(activity, ncCallback, loginBehavior, metaData);
                    break;
                }

                case 10002: {
                    ncCallback = (NcCallback) params[1];
                    metaData = (MetaData) params[2];
                    logoutFacebook(ncCallback, metaData);
                    break;
                }

                case 10005: {
                    activity = (Activity) params[1];
                    ncCallback = (NcCallback) params[2];
                    metaData = (MetaData) params[3];
                    getFacebookAuthnToken(activity, ncCallback, metaData);
                    break;
                }
            }

            return null;
        }
    };
}

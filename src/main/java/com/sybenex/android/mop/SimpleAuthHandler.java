/*
 * Signs a user in to the simple-auth service with an authn token, saves the resulting session in
 * the device account store and then uses that stored session to sign in to the main platform. Each
 * public entry point fills a SimpleAuthInfo and runs a chain of Operator steps, each handing the
 * same SimpleAuthInfo to nextOperator when it succeeds. loginWithPlayncAuthnToken runs token
 * login, then account storage, then platform login; storeSimpleAuthAccount stops after storage;
 * loginWithSimpleAuthSession runs only the platform login from an already stored account. Requests
 * aimed at the simple-auth service are retargeted by updateRequestToSelfInfo, and an expired
 * stored session is refreshed and the failed request retried.
 */
package com.sybenex.android.mop;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.Operator;
import com.sybenex.android.mop.simpleauth.account.AccountManagerHelper;
import com.sybenex.android.mop.simpleauth.common.SimpleAuthConstants;
import com.sybenex.android.mop.simpleauth.common.SimpleAuthEnviroment;
import com.sybenex.android.mop.simpleauth.common.SimpleAuthInternalCallbackErrorUtil;
import com.sybenex.android.mop.simpleauth.common.data.AccountItem;
import com.sybenex.android.mop.simpleauth.common.utils.SimpleAuthUtil;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.ArrayList;

public class SimpleAuthHandler {
    private static final String TAG = "SimpleAuthHandler";
    /**
     * State passed from one Operator step to the next; loginInfo stays null until the token login
     * step or loginWithSimpleAuthSession fills it.
     */
    class SimpleAuthInfo {
        public Context context;
        public String playncAuthnToken;
        public LoginInfo loginInfo;
        public Activity activity;
        public InternalCallback resultCallback;
    }

    /**
     * Session details of one simple-auth login; gameAccountId is null in every constructor call
     * shown here.
     */
    class LoginInfo {
        public String loginName;
        public String session;
        public String sessionSecret;
        public String gameAccountId;
        public String userId;

        LoginInfo(String name, String s, String s_secret, String game_account, String user_id) {
            loginName = name;
            session = s;
            sessionSecret = s_secret;
            gameAccountId = game_account;
            userId = user_id;
        }
    }

    /**
     * Result sink for the two-request login in loginSessionToken; onFail receives an error code
     * plus either a message string or the error JSON of the response.
     */
    interface LoginViaListener {
        void onFail(int error, Object... params);

        void onSuccess(HttpResponse response);
    }

    /**
     * Upper bound on stored accounts; storeAccount removes the surplus right after saving a new
     * one.
     */
    public static final int MAX_ACCOUNT_COUNT = 5;

    /**
     * Final step: trades the stored simple-auth session for an authn token, then logs in to the
     * platform with that token. On success the callback receives (true, context, loginName,
     * response), the order SimpleAuthManager reads back.
     */
    private Operator loginAccount(final InternalCallback callback) {
        return new Operator() {
            @Override
            public void perform(Object... args) {
                final SimpleAuthInfo simpleAuthInfo = (SimpleAuthInfo) args[0];

                // This request is sent to the simple-auth host by updateRequestToSelfInfo below,
                // while the follow-up login uses selfAccount false and so keeps the request's own
                // host and app info.
                NcHttpRequest getTokenRequest = AuthRequest.getAuthnToken(NcPlatformSdk.getAppIdInternal(), simpleAuthInfo.loginInfo.session,
                        new BaseHttpRequest.Listener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                String session = response.getData().optString("authn_token");
                                loginSessionToken(session, NcEnvironment.get().isPersistent(), false, new LoginViaListener() {
                                    @Override
                                    public void onSuccess(HttpResponse response) {
                                        if(callback != null) {
                                            callback.callback(true, simpleAuthInfo.context, simpleAuthInfo.loginInfo.loginName, response);
                                        }
                                    }

                                    @Override
                                    public void onFail(int error, Object... params) {
                                        // For this code the raw error payload in params[0] is
                                        // passed on when present, so the caller can build the
                                        // server's own error; every other code is reported as
                                        // "login failed".
                                        if(3746 == error){
                                            if(callback != null) {
                                                callback.callback(params != null && params.length > 0 ? SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, error, params[0]) : SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, error));
                                            }
                                        } else {
                                            if(callback != null) {
                                                callback.callback(SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, error, "login failed"));
                                            }
                                        }
                                    }
                                }).execute(null);
                            }

                            @Override
                            public void onError(HttpResponse response) {
                                int error = response.getError().optInt("error");
                                LogUtils.e(TAG, "error : " + error);
                                // When the session only needs a refresh, no callback is made here:
                                // refreshSession renews it and re-executes this same request, so
                                // this listener runs again with the new result.
                                if(NcError.shouldRefreshSession(error)){
                                    refreshSession(simpleAuthInfo.context, (NcHttpRequest) response.getRequest(), simpleAuthInfo.loginInfo.loginName);
                                } else if(NcError.isInvalidSession(error)){
                                    if(callback != null) {
                                        callback.callback(SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, error, "Invalid Session"));
                                    }
                                } else {
                                    if(callback != null) {
                                        callback.callback(SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, error, "getAuthnToken failed"));
                                    }
                                }
                            }
                        });

                // updateRequestToSelfInfo changes the request in place and returns it, so the call
                // can be chained with execute.
                updateRequestToSelfInfo(getTokenRequest, null).execute(null);
            }
        };
    }

    /**
     * Builds, but does not execute, a two-request login: the session-token request, and on its
     * success a loginFinish request using the returned session and login_session_id. The caller
     * must call execute on the returned request. selfAccount true retargets both requests to the
     * simple-auth service.
     */
    private NcHttpRequest loginSessionToken(final String session, boolean persistantLogin, boolean selfAccount, final LoginViaListener loginViaListener) {
        NcHttpRequest loginSessionRequest = AuthRequest.loginSessionToken(session, NcAuthProvider.Np, persistantLogin, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                String s = response.getData().optString("session");
                String loginSessionId = response.getData().optString("login_session_id");
                // Both values are needed by loginFinish; if either is missing or empty the login
                // fails with INVALID_RESPONSE_DATA and no second request is sent.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(loginSessionId)) {
                    NcHttpRequest finishRequest = AuthRequest.loginFinish(s, loginSessionId, new BaseHttpRequest.Listener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            // Login counts as finished only when the response has no next_step;
                            // any further step is reported as NOT_IMPLEMENTATION_POLICY.
                            if (response.getData().isNull("next_step")) {
                                loginViaListener.onSuccess(response);
                            } else {
                                loginViaListener.onFail(NcError.Error.NOT_IMPLEMENTATION_POLICY.getErrorCode(), "not implementation policy");
                            }
                        }

                        @Override
                        public void onError(HttpResponse response) {
                            int error = response.getError().optInt("error");
                            loginViaListener.onFail(error, response.getError());
                        }
                    });

                    if(selfAccount) {
                        // The finish request is created inside this callback, so it must be
                        // retargeted separately from the outer request.
                        updateRequestToSelfInfo(finishRequest, null);
                    }
                    finishRequest.execute(null);
                } else {
                    loginViaListener.onFail(NcError.Error.INVALID_RESPONSE_DATA.getErrorCode(), "session not found");
                }
            }

            @Override
            public void onError(HttpResponse response) {
                int error = response.getError().optInt("error");
                loginViaListener.onFail(error, response.getError());
            }
        });

        if(selfAccount) {
            updateRequestToSelfInfo(loginSessionRequest, null);
        }
        return loginSessionRequest;
    }

    /**
     * First step: logs in to the simple-auth service with the authn token, always asking for a
     * persistent login, and on success fills simpleAuthInfo.loginInfo from the finish response
     * before running the next step.
     */
    private Operator loginWithTokenToSimpleAuth(final InternalCallback callback) {
        return new Operator() {
            @Override
            public void perform(Object... args) {
                final SimpleAuthInfo simpleAuthInfo = (SimpleAuthInfo) args[0];

                LoginViaListener loginViaListener = new LoginViaListener() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        String loginName = response.getData().optString("login_name");
                        String userId = response.getData().optString("user_id");
                        String session = response.getData().optString("session");
                        String session_secret = response.getData().optString("session_secret");

                        // The session and session_secret stored here are what storeAccount saves
                        // and what loginAccount later sends.
                        LoginInfo loginInfo = new LoginInfo(loginName, session, session_secret, null, userId);
                        simpleAuthInfo.loginInfo = loginInfo;
                        if(nextOperator != null) {
                            nextOperator.perform(simpleAuthInfo);
                        }
                    }

                    @Override
                    public void onFail(int error, Object... params) {
                        LogUtils.e(TAG, "error : " + error);
                        if(callback != null) {
                            callback.callback(SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, error, "login failed"));
                        }
                    }
                };

                loginSessionToken(simpleAuthInfo.playncAuthnToken, true, true, loginViaListener).execute(null);
            }
        };
    }

    /**
     * Reads the stored token pair for loginName, asks the simple-auth service for a new session,
     * writes the new session, secret, user id and update time back to the account, then
     * re-executes oriRequest with the new session via setRefreshed.
     */
    private void refreshSession(final Context context, final NcHttpRequest oriRequest, final String loginName) {
        final AccountManagerHelper accountManagerHelper = new AccountManagerHelper(context);
        final Account account = accountManagerHelper.getAccount(SimpleAuthUtil.toSaveAccountName(loginName));

        String token = accountManagerHelper.getToken(account);
        String tokenSecret = accountManagerHelper.getTokenSecret(account);

        NcHttpRequest refreshSessionRequest = AuthRequest.refreshSession(token, tokenSecret, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();
                String session = data.optString("session");
                String session_secret = data.optString("session_secret");
                String userId = data.optString("user_id");

                accountManagerHelper.setToken(account, session);
                accountManagerHelper.setTokenSecret(account, session_secret);
                accountManagerHelper.setUserId(account, userId);
                long currTime = System.currentTimeMillis();
                accountManagerHelper.setUpdatedTime(account, currTime);
                if(oriRequest != null) {
                    oriRequest.setRefreshed(session);
                    oriRequest.execute(null);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // A failed refresh is reported through the original request's own listener, so the
                // caller sees it like a failure of that request.
                if(oriRequest.getListener() != null) {
                    oriRequest.getListener().onError(response);
                }
            }
        });

        updateRequestToSelfInfo(refreshSessionRequest, null).execute(null);
    }

    /**
     * Saves loginInfo as a device account, keyed by the name from toSaveAccountName, then trims
     * the store to MAX_ACCOUNT_COUNT. On success successCallback receives true and the next step
     * runs; on a failed upsert only errorCallback is told, and the chain stops.
     */
    private Operator storeAccount(final InternalCallback successCallback, final InternalCallback errorCallback) {
        return new Operator() {
            @Override
            public void perform(Object... args) {
                SimpleAuthInfo simpleAuthInfo = (SimpleAuthInfo) args[0];

                Bundle userData = new Bundle();
                userData.putString("token", simpleAuthInfo.loginInfo.session);
                userData.putString("token_secret", simpleAuthInfo.loginInfo.sessionSecret);
                userData.putString("user_id", simpleAuthInfo.loginInfo.userId);
                userData.putString("login_name", simpleAuthInfo.loginInfo.loginName);

                // One timestamp is used for both fields, so a newly stored account starts with
                // equal registered and updated times.
                String currTime = String.valueOf(System.currentTimeMillis());
                userData.putString("registered_time", currTime);
                userData.putString("updated_time", currTime);

                AccountManagerHelper accountManagerHelper = new AccountManagerHelper(simpleAuthInfo.context);
                boolean rtn =
                        accountManagerHelper
                                .upsertAccount(SimpleAuthUtil
                                        .toSaveAccountName(simpleAuthInfo.loginInfo.loginName), userData);

                if(rtn) {
                    // check & resolve max account count
                    Account[] accounts = accountManagerHelper.getAccounts();
                    if (accounts.length > MAX_ACCOUNT_COUNT) {
                        ArrayList<AccountItem> accountList = new ArrayList<AccountItem>();
                        for (Account account : accounts) {
                            AccountItem accountItem = new AccountItem();
                            accountItem.account = account;
                            accountItem.updatedTime = accountManagerHelper.getUpdatedTime(account);
                            accountList.add(accountItem);
                        }
                        // The list is sorted with the false flag, and the loop removes entries
                        // from its front, keeping the last MAX_ACCOUNT_COUNT. With 7 accounts, 7 -
                        // 5 = 2, so the items at indexes 0 and 1 are removed.
                        SimpleAuthUtil.sortAccoutItemList(accountList, false);

                        // remove particular account(s)
                        for (int a = 0; a < (accountList.size() - MAX_ACCOUNT_COUNT); a++) {
                            accountManagerHelper.removeAccount(accountList.get(a).account, null);
                        }
                    }

                    if(successCallback != null) {
                        successCallback.callback(true);
                    }
                    if(nextOperator != null) {
                        nextOperator.perform(simpleAuthInfo);
                    }
                } else {
                    if(errorCallback != null) {
                        errorCallback.callback(SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG,
                                NcError.Error.SIMPLE_AUTH_ACCOUNT_NOT_STORED.getErrorCode(),
                                NcError.Error.SIMPLE_AUTH_ACCOUNT_NOT_STORED.toString()));
                    }
                }
            }
        };
    }


    /**
     * Sets the session only when one is given, a non-empty string; every call here passes null.
     * The simple-auth app id, signature and API host are always set.
     */
    private NcHttpRequest updateRequestToSelfInfo(NcHttpRequest request, String session) {
        if(!TextUtils.isEmpty(session))
            request.setSession(session);
        request.setAppInfo("YOUR_SIMPLE_AUTH_APP_ID", SimpleAuthConstants.getSimpleAuthAppSignature());
        request.setHost(SimpleAuthEnviroment.get().getApiUrl());
        return request;
    }

    public void loginWithPlayncAuthnToken(final Context context, String authnToken, InternalCallback callback) {
        SimpleAuthInfo simpleAuthInfo = new SimpleAuthInfo();
        simpleAuthInfo.context = context;
        simpleAuthInfo.playncAuthnToken = authnToken;

        Operator operator = loginWithTokenToSimpleAuth(callback);
        // The chain runs token login, then account storage, then platform login; storeAccount gets
        // a null success callback so that the only success reported to callback is the one from
        // loginAccount.
        operator.setNext(storeAccount(null, callback)).setNext(loginAccount(callback));
        operator.perform(simpleAuthInfo);
    }

    public void loginWithSimpleAuthSession(final Context context, final String loginName, InternalCallback callback) {
        SimpleAuthInfo simpleAuthInfo = new SimpleAuthInfo();
        simpleAuthInfo.context = context;

        AccountManagerHelper accountManagerHelper = new AccountManagerHelper(context);
        // The account is looked up under the name from toSaveAccountName, the same key
        // storeAccount saves under.
        final Account account = accountManagerHelper.getAccount(SimpleAuthUtil.toSaveAccountName(loginName));

        String session = accountManagerHelper.getToken(account);
        String session_secret = accountManagerHelper.getTokenSecret(account);

        // userId is left null; loginAccount needs only the session and the loginName.
        LoginInfo loginInfo = new LoginInfo(loginName, session, session_secret, null, null);
        simpleAuthInfo.loginInfo = loginInfo;

        Operator operator = loginAccount(callback);
        operator.perform(simpleAuthInfo);
    }

    /**
     * Removes the account from the device store first; only when removal reports true in params[0]
     * is a logout for the given session sent to the simple-auth service. The callback receives the
     * removal result in either case.
     */
    public void removeSimpleAuthAccount(final Context context, final Account account, final String session, final InternalCallback callback) {
        final AccountManagerHelper accountManagerHelper = new AccountManagerHelper(context);
        accountManagerHelper.removeAccount(account, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                if((Boolean)params[0]){
                    NcHttpRequest logoutRequest = AuthRequest.logout(session, null);
                    // The logout is sent without a response listener, so its outcome is not
                    // reported.
                    updateRequestToSelfInfo(logoutRequest, null).execute(null);
                }

                if(callback != null)
                    callback.callback(params);

                return null;
            }
        });
    }

    public void storeSimpleAuthAccount(final Context context, final String playngAuthnToken, final InternalCallback resultCallback) {
        SimpleAuthInfo simpleAuthInfo = new SimpleAuthInfo();
        simpleAuthInfo.context = context;
        simpleAuthInfo.playncAuthnToken = playngAuthnToken;
        simpleAuthInfo.resultCallback = resultCallback;

        // Runs only token login and storage, so resultCallback receives true when the account is
        // saved, or an error from either step.
        Operator operator = loginWithTokenToSimpleAuth(resultCallback);
        operator.setNext(storeAccount(resultCallback, resultCallback));
        operator.perform(simpleAuthInfo);
    }

}

/*
 * Signs users in, creates and verifies sessions, logs out, and moves game accounts between logins,
 * all through one shared AuthManager instance. Every login path first gets a provider authn token,
 * either from a module callback looked up in InternalCallbackHelper or from a web login screen
 * opened by startLoginWeb. It then turns that token into a session with login(), which requests a
 * login session and completes it with loginFinish. Server errors 24900 and 24902 detour through a
 * sign-up page or a guardian dialog; their registered callbacks resume the flow in
 * checkMarketPolicy or a fresh login(). mCreatedSessionInfo carries a session from createSession
 * to moveGameAccountId, and the two dialog fields keep each login dialog alive until it closes or
 * a login succeeds.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.apigate.requests.GuardianRequest;
import com.sybenex.android.mop.apigate.requests.UserRequest;
import com.sybenex.android.mop.internal.GuardianDialog;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.DialogUtils;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a login-state listener when it is built, so a successful login anywhere in
 * the SDK reaches onLoggedIn and closes any login dialog this class still holds. Most results go
 * back to callers through NcCallback and NcResultBuilder; HTTP-level callers get a
 * BaseHttpRequest.Listener instead.
 */
class AuthManager extends BaseManager implements BaseManager.OnLoginStateChangeListener {

    /**
     * Mutable state for one login attempt. login() creates a new instance for each attempt, and
     * every anonymous listener of that attempt captures it, so values written in one step (login
     * session, policy session, provider) are read by later asynchronous steps. A follow-up login()
     * started from inside an attempt gets its own new instance.
     */
    class LoginSessionInfo {

        /**
         * A short field starts at 0, so an info whose type was never set selects this value and
         * makes checkMarketPolicy send the signup request.
         */
        public static final short MARKET_POLICY_FOR_NEW_ACCOUNT = 0;

        /**
         * Selects the agreements request in checkMarketPolicy, which on success finishes the
         * existing login session through loginFinish instead of starting a new login.
         */
        public static final short MARKET_POLICY_FOR_EXISTING_ACCOUNT = 1;

        /**
         * Activity used to host the guardian dialog and to start follow-up logins; it is held for
         * the whole attempt.
         */
        private Activity mActivity;

        private NcAuthProvider mAuthProvider;

        /**
         * Set from the "session" field of the loginSessionToken response; loginFinish sends it
         * together with mLoginSessionId, so both must be set before that call.
         */
        private String mLoginSession;

        private String mLoginSessionId;

        /**
         * Set from the signup_session of a 24900 error in login(); checkMarketPolicy passes it as
         * the session for both the signup and the agreements request.
         */
        private String mPolicySession;

        private short mType;

        /**
         * Only the activity and provider are known when an attempt starts; the session values are
         * filled in later by the response handlers.
         */
        public LoginSessionInfo(Activity activity, NcAuthProvider authProvider) {
            mActivity = activity;
            mAuthProvider = authProvider;
        }

        public Activity getActivity() {
            return mActivity;
        }

        public NcAuthProvider getAuthProvider() {
            return mAuthProvider;
        }

        public String getLoginSession() {
            return mLoginSession;
        }

        public String getLoginSessionId() {
            return mLoginSessionId;
        }

        public String getPolicySession() {
            return mPolicySession;
        }

        public short getType() {
            return mType;
        }

        public void setActivity(Activity activity) {
            mActivity = activity;
        }

        public void setAuthProvider(NcAuthProvider authProvider) {
            mAuthProvider = authProvider;
        }

        public void setLoginSession(String loginSession) {
            mLoginSession = loginSession;
        }

        public void setLoginSessionId(String loginSessionId) {
            mLoginSessionId = loginSessionId;
        }

        public void setPolicySession(String policySession) {
            mPolicySession = policySession;
        }

        public void setType(short type) {
            mType = type;
        }
    }

    /**
     * Adapts the HTTP outcome of a login chain to the caller's NcCallback. Subclasses either add
     * work through the onPreError and onPreResponse hooks, or override onError or onResponse
     * outright. createSession does the latter, which changes both what the caller receives and
     * whether the session is applied locally. A null callback is allowed and makes the listener
     * report nothing.
     */
    public static class LoginSessionListener {

        private NcCallback mCallback;

        /**
         * Supplies the API domain for every error built here and the metadata each request of the
         * chain is executed with, so it must not be null.
         */
        private MetaData mMetaData;

        LoginSessionListener(NcCallback callback, MetaData metaData) {
            mCallback = callback;
            mMetaData = metaData;
        }

        public MetaData getMetaData() {
            return mMetaData;
        }

        /**
         * The hook runs before the callback, so a subclass can change stored state before the
         * caller reacts; guestLoginInternal uses this to drop a rejected guest token.
         */
        void onError(NcJSONObject error) {
            onPreError(error);
            if (mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildError(error));
            }
        }

        /**
         * Both overloads turn an SDK error enum into an error object tagged with the API domain
         * from the metadata, then take the same path as server errors through onError.
         */
        final void onGeneralError(NcError.Error error) {
            onError(NcJSONObject.buildError(mMetaData.getApiDomain(), error));
        }

        final void onGeneralError(NcError.Error error, String additionMessage) {
            onError(NcJSONObject.buildError(mMetaData.getApiDomain(), error, additionMessage));
        }

        /**
         * Wraps a raw HTTP error response, keeping the server's own error data, and routes it
         * through onError so the hook still runs.
         */
        final void onNpError(HttpResponse error) {
            onError(NcJSONObject.buildNpError(mMetaData.getApiDomain(), error));
        }

        /**
         * Empty by default; called from onError only, so a subclass that overrides onError itself
         * bypasses it.
         */
        protected void onPreError(NcJSONObject error) {}

        protected void onPreResponse(HttpResponse response) {}

        /**
         * Applies the session locally, then reports a reduced result. For the ShowSimpleLogin
         * domain the user is saved first, then loginInternal receives the raw response data. The
         * caller gets user_id or game_account_id, depending on NcEnvironment, plus login_name and
         * user_name; optString fills a missing key with an empty string.
         */
        void onResponse(HttpResponse response) {
            if (mMetaData.getApiDomain() == NcDomain.NcAuth_ShowSimpleLogin.getCode()) {
                LogUtils.d(TAG, "showSimpleLogin : %s", response);
                AuthManager.get().saveUser(response.getData());
            }
            // Runs before onPreResponse and before the caller's callback, so both see the state
            // that loginInternal leaves behind rather than the state before the login.
            AuthManager.get().loginInternal(response.getData());
            onPreResponse(response);

            // create result data
            NcJSONObject resultData = new NcJSONObject();
            // Exactly one identifier is returned: user_id when the environment is user-id based,
            // otherwise game_account_id; callers must read the key that matches the environment.
            if (NcEnvironment.get().isBasedOnUserId()) {
                resultData.put("user_id", response.getData().optString("user_id"));
            } else {
                resultData.put("game_account_id", response.getData().optString("game_account_id"));
            }
            resultData.put("login_name", response.getData().optString("login_name"));
            resultData.put("user_name", response.getData().optString("user_name"));

            if (mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildSuccess(resultData));
            }
        }
    }

    /**
     * Notified right after the guardian dialog is shown; the login methods pass it along under the
     * name callbackProvider, and a null value is skipped.
     */
    public interface PolicyOpenListener {

        void onOpen();
    }

    /**
     * The simple class name doubles as the log tag and as the key this instance registers its
     * login listener under.
     */
    private static final String TAG = AuthManager.class.getSimpleName();

    /**
     * Class initialization calls get(), which sees a null field and builds the instance, so the
     * singleton exists as soon as the class is loaded.
     */
    private static AuthManager mInstance = get();

    /**
     * Raw response data of the last createSession login. moveGameAccountId refuses to run unless
     * this is set and its game_account_id equals the requested target. It reads the "session"
     * field from here to finish the move, and it clears the field after a successful move.
     */
    private NcJSONObject mCreatedSessionInfo;

    /**
     * The integrated login dialog currently in use; showLogin reuses a non-null instance instead
     * of creating a second one, and the field goes back to null when the dialog closes or is
     * dismissed.
     */
    private NcLoginDialogFragment mLoginDialogFragment;

    /**
     * The saved-accounts dialog currently in use; showSimpleLogin reuses it while non-null, and
     * dismissSimpleLogin clears it.
     */
    private NcSimpleLoginDialogFragment mSimpleLoginDialogFragment;

    /**
     * Private so that get() is the only way to obtain the instance and only one listener
     * registration is made.
     */
    private AuthManager() {
        addLoginListener(TAG, this);
    }

    /**
     * Sends code 60002 to the module registered under MODULE_APPLE_AUTH with no result callback,
     * so the outcome of this logout is not reported anywhere.
     */
    private void appleLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_APPLE_AUTH)
                .callback(60002, null, metaData);
    }

    /**
     * Sends code 30002 to the MODULE_BEANFUN_AUTH module. The result is only logged, so a failed
     * module logout does not change what logoutAll reports to its caller.
     */
    private void beanfunLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                .callback(30002, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "logoutAll/beanfunLogout - Error : %s",
                                    result.getError());
                            return;
                        }

                        LogUtils.d(TAG, "logoutAll/beanfunLogout - Success. result : %s",
                                result.getData());
                    }
                }, metaData);
    }

    /**
     * Sends the signup request or the agreements request, chosen by the info's type, using the
     * policy session and optional params. Both branches treat error 24902 with a non-empty
     * guardian_session by opening the guardian flow. A successful guardian flow calls back in here
     * with a guardian_token param, so the same request is retried. Any other error goes to the
     * listener as a server error.
     */
    private void checkMarketPolicy(final LoginSessionInfo loginSessionInfo,
            final LoginSessionListener loginSessionListener, HashMap<String, String> params,
            final PolicyOpenListener policyOpenListener) {
        BaseHttpRequest request;
        // The type decides whether success leads to a new login with the returned login_token or
        // to loginFinish on the login session already stored in the info.
        if (loginSessionInfo.getType() == LoginSessionInfo.MARKET_POLICY_FOR_NEW_ACCOUNT) {
            request = UserRequest.signup(loginSessionInfo.getPolicySession(), params,
                    new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse error) {
                            // optInt yields 0 when the error body has no "error" key, so such a
                            // response takes the else branch and is reported as a server error.
                            int code = error.getError().optInt("error");
                            String guardianSession = error.getError()
                                    .optString("guardian_session");
                            // The guardian flow needs both the code and a session to hand to the
                            // dialog; code 24902 with an empty guardian_session is reported like
                            // any other error.
                            if (code == 24902
                                    && !TextUtils.isEmpty(guardianSession)) {
                                LogUtils.d(TAG, "guardianSession: %s", guardianSession);
                                showGuardian(loginSessionInfo, guardianSession,
                                        loginSessionListener, policyOpenListener);
                            } else {
                                loginSessionListener.onNpError(error);
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse result) {
                            // A successful signup is expected to return a login token; an empty or
                            // missing token ends the attempt with INVALID_RESPONSE_DATA instead of
                            // a login.
                            String loginToken = result.getData()
                                    .optString("login_token");

                            if (!TextUtils.isEmpty(loginToken)) {
                                LogUtils.d(TAG, "loginToken received");
                                // The provider is switched on this attempt's info before the
                                // nested login reads it back, so the new token is logged in as
                                // NpAccount whatever provider the attempt started with.
                                loginSessionInfo.setAuthProvider(NcAuthProvider.NpAccount);
                                // The four-argument login passes no PolicyOpenListener, so a
                                // guardian dialog reached from this nested attempt does not notify
                                // the original callbackProvider.
                                login(loginSessionInfo.getActivity(), loginToken,
                                        loginSessionInfo.getAuthProvider(), loginSessionListener);
                            } else {
                                loginSessionListener
                                        .onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                            }
                        }
                    });
        } else {
            request = UserRequest.agreementsMarketPolicies(loginSessionInfo.getPolicySession(),
                    params, new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse error) {
                            int code = error.getError().optInt("error");
                            String guardianSession = error.getError()
                                    .optString("guardian_session");
                            // Same guardian rule as the signup branch: both the code and a
                            // non-empty guardian_session are required, otherwise the raw error is
                            // reported.
                            if (code == 24902
                                    && !TextUtils.isEmpty(guardianSession)) {
                                LogUtils.d(TAG, "guardianSession: %s", guardianSession);
                                showGuardian(loginSessionInfo, guardianSession,
                                        loginSessionListener, policyOpenListener);
                            } else {
                                loginSessionListener.onNpError(error);
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse result) {
                            // loginFinish reads the login session and id from loginSessionInfo, so
                            // they must already be set on this info when the agreements request
                            // succeeds.
                            loginFinish(loginSessionInfo, loginSessionListener, policyOpenListener);
                        }
                    });
        }

        // Runs with the listener's metadata so every request of one login chain is tagged with the
        // same API domain.
        request.execute(loginSessionListener.getMetaData());
    }

    /**
     * Turns a target provider's authn token into a separate session through createSession and
     * checks that it belongs to a different game account. Example: currentGId "A" with a new
     * session for "B" returns game_account_id "B"; a new session for "A" returns
     * GAME_ACCOUNT_ID_ARE_THE_SAME. As a side effect createSession stores the raw session data in
     * mCreatedSessionInfo, which moveGameAccountId later needs.
     */
    private void createSessionInternal(Activity activity, String authnToken,
            String authProviderCode, String currentGId, NcCallback callback, MetaData metaData) {
        get().createSession(activity, authnToken, NcAuthProvider.get(authProviderCode),
                new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        // Errors from session creation are rewrapped under the caller's API domain
                        // by setCallbackBuildError, so callers see the transfer domain rather than
                        // the login domain.
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginForTransferAccount/createSessionInternal - Error : %s",
                                    result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG,
                                "loginForTransferAccount/createSessionInternal - Success. result : %s",
                                result.getData());

                        // This is createSession's reduced result, not the raw response. It carries
                        // game_account_id only when the environment is not user-id based;
                        // otherwise optString returns an empty string here.
                        NcJSONObject createSessionData = result.getData();
                        String gId = createSessionData
                                .optString("game_account_id");
                        String loginName = createSessionData
                                .optString("login_name");
                        String userName = createSessionData
                                .optString("user_name");

                        // A null currentGId, for example when UserManager has no game account,
                        // stops here with GAME_ACCOUNT_ID_NOT_FOUND before any comparison.
                        if (currentGId == null || gId == null) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(
                                        metaData.getApiDomain(),
                                        NcError.Error.GAME_ACCOUNT_ID_NOT_FOUND.getErrorCode(),
                                        "The value of the current gameAccountId or target gameAccountId does not exist."));
                            }
                            return;
                        }

                        // Comparing with the current id stops a transfer onto the account that is
                        // already logged in.
                        if (currentGId.equals(gId)) {
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildError(
                                        metaData.getApiDomain(),
                                        NcError.Error.GAME_ACCOUNT_ID_ARE_THE_SAME.getErrorCode(),
                                        "The gameAccountId of the account transform is the same."));
                            }
                            return;
                        }

                        // The result uses game_account_id, user_name and login_name regardless of
                        // the user-id setting, unlike the other login results in this class.
                        if (callback != null) {
                            NcJSONObject resultData = new NcJSONObject();
                            resultData.put("game_account_id", gId);
                            resultData.put("user_name", userName);
                            resultData.put("login_name", loginName);

                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    }
                }, metaData);
    }

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the activity has saved its
     * state, where a plain dismiss would throw.
     */
    private void dismissIntegratedLoginSelect() {
        if (mLoginDialogFragment != null) {
            mLoginDialogFragment.dismissAllowingStateLoss();
            // Clearing the field makes the next showLogin build a new fragment instead of reusing
            // a dismissed one.
            mLoginDialogFragment = null;
        }
    }

    /**
     * Same dismissal rule as the integrated dialog; also called from the simple dialog's own event
     * handlers once they have reported their result.
     */
    private void dismissSimpleLogin() {
        if (mSimpleLoginDialogFragment != null) {
            mSimpleLoginDialogFragment.dismissAllowingStateLoss();
            mSimpleLoginDialogFragment = null;
        }
    }

    /**
     * Sends code 10002 to the MODULE_FACEBOOK_AUTH module with no result callback, so completion
     * and failure are not reported.
     */
    private void facebookLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                .callback(10002, null, metaData);
    }

    /**
     * Ends a game-account move by posting the token secret, and the token id when one is given, to
     * move;end. The request is authorized with the session passed in, not necessarily the stored
     * one: moveGameAccountId passes the session saved in mCreatedSessionInfo, and the
     * transfer-code path passes the stored session. Unlike the start step, errors reach the
     * listener directly without checkSessionError, and a null listener drops both outcomes.
     */
    private void finishMovingGameAccountIdInternal(String tokenSecret, String tokenId,
            String session, final BaseHttpRequest.Listener listener, MetaData metaData) {
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject params = new NcJSONObject();
        params.put("token_secret", tokenSecret);
        // The transfer-code path has no token id and passes null, so the key is left out instead
        // of being sent empty.
        if (!TextUtils.isEmpty(tokenId)) {
            params.put("token_id", tokenId);
        }

        new NcHttpRequest(1,
                "/users/v1.0/me/game_accounts/move;end", params, token,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onError(HttpResponse error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }

                    @Override
                    public void onResponse(HttpResponse result) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    }
                }).execute(metaData);
    }

    /**
     * Lazily builds the single instance; the synchronized block with a second null check keeps two
     * threads that both see null from creating two instances.
     */
    public static AuthManager get() {
        if (mInstance == null) {
            synchronized (AuthManager.class) {
                if (mInstance == null) {
                    mInstance = new AuthManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Asks the module under MODULE_APPLE_AUTH (code 60004) for an authn token and passes it to
     * createSessionInternal. The other get*AuthnTokenInternal methods follow the same pattern with
     * their own module and code. Module errors are rewrapped under the caller's API domain and
     * stop the chain before any session is created.
     */
    private void getAppleAuthnTokenInternal(final Activity activity,
            final String targetAuthProviderCode, final String currentGId, final NcCallback callback,
            final MetaData metaData) {

        InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_APPLE_AUTH)
                .callback(60004,
                        new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (result.hasError()) {
                                    LogUtils.e(TAG,
                                            "loginForTransferAccount/getAppleAuthnToken - Error: %s",
                                            result.getError());
                                    if (callback != null) {
                                        setCallbackBuildError(metaData.getApiDomain(), result,
                                                callback);
                                    }
                                    return;
                                }

                                LogUtils.d(TAG,
                                        "loginForTransferAccount/getAppleAuthnToken - Success. result: %s",
                                        result.getData());


                                // optString yields an empty string when the module result lacks
                                // authn_token, and that empty token is still passed on to
                                // createSessionInternal.
                                String authnToken = result.getData()
                                        .optString("authn_token");
                                createSessionInternal(activity, authnToken, targetAuthProviderCode,
                                        currentGId, callback, metaData);
                            }
                        }, metaData);
    }

    /**
     * Requests the authn token from the MODULE_BEANFUN_AUTH module with code 30004 after
     * loginForTransferAccount has already logged in through that module with code 30003.
     */
    private void getBeanfunAuthnTokenInternal(final Activity activity,
            final String targetAuthProviderCode, final String currentGId, final NcCallback callback,
            final MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                .callback(30004, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginForTransferAccount/getBeanfunAuthnToken - Error : %s",
                                    result.getError());
                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG,
                                "loginForTransferAccount/getBeanfunAuthnToken - Success. result : %s",
                                result.getData());


                        String authnToken = result.getData()
                                .optString("authn_token");
                        createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGId,
                                callback, metaData);
                    }
                }, metaData);
    }

    /**
     * Second step of the Facebook transfer branch: after the module login with code 10004
     * succeeds, code 10005 obtains the authn token that createSessionInternal turns into a
     * session.
     */
    private void getFacebookAuthnTokenInternal(final Activity activity,
            final String targetAuthProviderCode, final String currentGId, final NcCallback callback,
            final MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                .callback(10005, activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginForTransferAccount/getFacebookAuthnToken - Error : %s",
                                    result.getError());
                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG,
                                "loginForTransferAccount/getFacebookAuthnToken - Success. result : %s",
                                result.getData());
                        String authnToken = result.getData()
                                .optString("authn_token");
                        createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGId,
                                callback, metaData);
                    }
                }, metaData);
    }

    /**
     * Second step of the Google transfer branch: after the module login with code 20005 succeeds,
     * code 20006 obtains the authn token for the new session.
     */
    private void getGoogleAuthnTokenInternal(final Activity activity,
            final String targetAuthProviderCode, final String currentGId, final NcCallback callback,
            final MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                .callback(20006, activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginForTransferAccount/getGoogleAuthnToken - Error : %s",
                                    result.getError());
                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG,
                                "loginForTransferAccount/getGoogleAuthnToken - Success. result : %s",
                                result.getData());
                        String authnToken = result.getData()
                                .optString("authn_token");
                        createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGId,
                                callback, metaData);
                    }
                }, metaData);
    }

    /**
     * Convenience overload that executes the request with null metadata.
     */
    private void getGuestToken(final BaseHttpRequest.Listener listener) {
        getGuestToken(listener, null);
    }

    /**
     * Requests a new guest authn token for this app. The token is not stored here;
     * loginForTransferAccount and guestLoginInternal store it after their own steps succeed.
     */
    private void getGuestToken(final BaseHttpRequest.Listener listener, MetaData metaData) {
        NcJSONObject params = new NcJSONObject();
        params.put("app_id", NcPlatformSdk.getAppIdInternal());

        // An APP access token with no value authorizes the request by app rather than by session,
        // since a guest has no session yet.
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.APP, null);

        new NcHttpRequest(1, "/sessions/v1.0/guest_token", params,
                token, listener).execute(metaData);
    }

    /**
     * Requests the authn token from the MODULE_TWITTER_AUTH module with code 40005 and hands it to
     * createSessionInternal, with the same error handling as the other providers.
     */
    private void getTwitterAuthnTokenInternal(final Activity activity,
            final String targetAuthProviderCode, final String currentGId, final NcCallback callback,
            final MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_TWITTER_AUTH)
                .callback(40005, activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginForTransferAccount/getTwitterAuthnToken - Error : %s",
                                    result.getError());
                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG,
                                "loginForTransferAccount/getTwitterAuthnToken - Success. result : %s",
                                result.getData());
                        String authnToken = result.getData()
                                .optString("authn_token");
                        createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGId,
                                callback, metaData);
                    }
                }, metaData);
    }

    /**
     * Google sign-out (code 20002) and the Google play-games sign-out (code 20007) go to the same
     * MODULE_GOOGLE_AUTH module and both need the activity.
     */
    private void googleLogoutInternal(Activity activity, MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                .callback(20002, activity, null, metaData);
    }

    private void googlePlayGameLogoutInternal(Activity activity, MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                .callback(20007, activity, null, metaData);
    }

    /**
     * Logs in with a guest token and keeps the stored guest state in step with the outcome. The
     * hooks run inside the shared LoginSessionListener flow, so the caller's callback fires only
     * after the stored token or user has been updated.
     */
    private void guestLoginInternal(Activity activity, final String guestToken, NcCallback callback,
            MetaData metaData) {
        login(activity, guestToken, NcAuthProvider.Guest,
                new LoginSessionListener(callback, metaData) {
                    @Override
                    protected void onPreError(NcJSONObject error) {
                        // Errors 3330, 3329 and 3002 clear the stored guest token and user, so the
                        // next loginViaGuest requests a new token instead of retrying the rejected
                        // one; any other error keeps them.
                        int code = error.optInt("error");
                        if (code == 3330
                                || code == 3329
                                || code == 3002) {
                            NcPreference.removeGuestToken();
                            NcPreference.removeGuestUser();
                        }
                    }

                    @Override
                    protected void onPreResponse(HttpResponse response) {
                        // TextUtils.equals treats two nulls as equal, and the token is written
                        // only when it differs from the stored one, which stores a freshly
                        // requested token on its first successful login.
                        if (!TextUtils.equals(guestToken, NcPreference.getGuestToken())) {
                            NcPreference.putGuestToken(guestToken);
                        }
                    }
                });
    }

    /**
     * Only checks that a login web URL is configured (non-empty); loginPlaync and loginViaPlaync
     * use it to fail early with NOT_SET_SERVER_URL instead of opening an empty page.
     */
    private boolean isValidLoginWebUrl() {
        return !TextUtils.isEmpty(NcEnvironment.get().getLoginWebUrl());
    }

    /**
     * Guards loginThirdPartyAuthWeb the same way, using the separate third-party auth URL.
     */
    private boolean isValidThirdPartyAuthWebUrl() {
        return !TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl());
    }

    /**
     * Sends code 50002 to the MODULE_LINE_AUTH module with no result callback.
     */
    private void lineLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_LINE_AUTH)
                .callback(50002, null, metaData);
    }

    /**
     * Completes a login session that login() or the agreements step has set on the info. A
     * response whose next_step is missing or JSON null finishes the login through the listener,
     * which applies the session. Any other next_step value ends the attempt with
     * NOT_IMPLEMENTATION_POLICY, so further server-driven steps are not carried out here.
     */
    private void loginFinish(final LoginSessionInfo loginSessionInfo,
            final LoginSessionListener loginSessionListener, final PolicyOpenListener callbackProvider) {

        LogUtils.d(TAG, "call loginFinish");
        BaseHttpRequest request = AuthRequest.loginFinish(loginSessionInfo.getLoginSession(),
                loginSessionInfo.getLoginSessionId(), new BaseHttpRequest.Listener() {
                    @Override
                    public void onError(HttpResponse error) {
                        LogUtils.d(TAG, "loginFinish onError : %s", error);
                        loginSessionListener.onNpError(error);
                    }

                    @Override
                    public void onResponse(HttpResponse result) {
                        LogUtils.d(TAG, "loginFinish onResponse : %s", result);
                        JSONObject data = result.getData();
                        // JSONObject.isNull is true both for an absent key and for an explicit
                        // null, so either form counts as finished.
                        if (data.isNull("next_step")) {
                            loginSessionListener.onResponse(result);
                        } else {
                            loginSessionListener
                                    .onGeneralError(NcError.Error.NOT_IMPLEMENTATION_POLICY);
                        }
                    }
                });
        request.execute(loginSessionListener.getMetaData());
    }

    /**
     * Posts the SMS opt-in flag, sent as 1 or 0, with the phone number, using the stored session.
     * The request's result is not reported to any caller.
     */
    private void putSmsAgreement(boolean optInSms, String mobilePhoneNumber,
            final MetaData metaData) {
        String session = NcPreference.getSession();
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject params = new NcJSONObject();
        params.put("mobile_phone_number", mobilePhoneNumber);
        params.put("opt_in_sms", optInSms ? 1 : 0);

        BaseHttpRequest request = new NcHttpRequest(2,
                "/account/v1.0/my/contacts/sms_optin", params, token,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onError(HttpResponse error) {
                        // Errors go only to checkSessionError, with no follow-up callback, so a
                        // failed update is not reported to any caller.
                        checkSessionError(error, null, metaData);
                    }

                    @Override
                    public void onResponse(HttpResponse result) {}
                });
        request.execute(metaData);

        // The preference is set right after the request is queued, without waiting for the
        // server's answer.
        NcPreference.putSmsAgreementSentToServer(true);
    }

    /**
     * Callers pass their API domain as requestId, so the NOT_SET_SERVER_URL error carries the
     * domain of the method that could not open its web page.
     */
    private void responseLoginUrlError(int requestId, NcCallback callback) {
        LogUtils.e(TAG, "Login web url is not set. Please call 'NcPlatformSdk.setAddress()'.");
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(requestId,
                    NcError.Error.NOT_SET_SERVER_URL,
                    "Login web url is not set. Please call 'NcPlatformSdk.setAddress()'."));
        }
    }

    /**
     * Opens the guardian consent flow. It fetches the guardian policies and takes age_limit from
     * the first one. It registers a SHOW_GUARDIAN callback and then shows GuardianDialog with the
     * guardian session. On consent it retries checkMarketPolicy with the returned guardian_token,
     * so the signup or agreements request runs again on the same info.
     */
    private void showGuardian(final LoginSessionInfo loginSessionInfo, String guardianSession,
            final LoginSessionListener loginSessionListener, final PolicyOpenListener callbackProvider) {

        LogUtils.d(TAG, "showGuardian");
        BaseHttpRequest request = GuardianRequest.getPolicies(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                LogUtils.d(TAG, "showGuardian onError : %s", error);
                loginSessionListener.onNpError(error);
            }

            @Override
            public void onResponse(HttpResponse result) {
                LogUtils.d(TAG, "onResponse : %s", result);

                // Stays null when "policies" is missing, empty or not an array, because
                // getJSONArray throws in that case; the null then leads to INVALID_RESPONSE_DATA
                // below.
                String ageLimit = null;
                try {
                    JSONArray policies = result.getData().getJSONArray("policies");
                    if (policies != null && policies.length() > 0) {
                        ageLimit = policies.getJSONObject(0)
                                .optString("age_limit");
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException : ", e);
                }

                // An empty age_limit is treated like a missing one, so the dialog is shown only
                // when the first policy names a limit.
                if (!TextUtils.isEmpty(ageLimit)) {
                    // The callback is registered before the dialog is shown, so the dialog's
                    // result has a receiver by the time it arrives.
                    InternalCallbackHelper.get()
                            .registerCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN,
                                    new InternalCallback() {
                                        @Override
                                        public Object callback(Object... args) {
                                            // The dialog passes a success flag in args[0], then
                                            // the guardian token as a String on success or an
                                            // NcError.Error on failure in args[1]; other types
                                            // would fail these casts.
                                            boolean isSuccess = (boolean) args[0];
                                            if (isSuccess) {
                                                String guardianToken = (String) args[1];

                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("guardian_token",
                                                        guardianToken);
                                                // Retrying with the guardian token goes through the
                                                // same 24902 check again, so a second guardian
                                                // demand would open the dialog once more.
                                                checkMarketPolicy(loginSessionInfo,
                                                        loginSessionListener, params,
                                                        callbackProvider);
                                            } else {
                                                // The error enum from the dialog goes to the
                                                // listener unchanged, under the login's API domain.
                                                NcError.Error errorCode = (NcError.Error) args[1];
                                                NcJSONObject error = new NcJSONObject();
                                                error.put("error", errorCode.getErrorCode());
                                                loginSessionListener.onGeneralError(errorCode);
                                            }
                                            return null;
                                        }
                                    });

                    GuardianDialog.build(loginSessionInfo.getActivity(), guardianSession, ageLimit,
                            loginSessionListener.getMetaData()).show();

                    // Fires right after show(), before the user answers, so the caller learns that
                    // a dialog is now on screen.
                    if (callbackProvider != null) {
                        callbackProvider.onOpen();
                    }
                } else {
                    loginSessionListener.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                }
            }
        });
        request.execute(loginSessionListener.getMetaData());
    }

    /**
     * Shows the saved-accounts dialog when at least one user is stored, otherwise falls through to
     * the full login dialog. The event listener is replaced on every call, so the fragment reports
     * to the latest callback and activity even when it is reused. Every event ends with
     * dismissSimpleLogin, so the next call builds a fresh dialog.
     */
    private void showSimpleLogin(final Activity activity, final List<String> platformList,
            final boolean isSelectable, final boolean isDeleted, final NcCallback callback,
            final MetaData metaData) {
        // With no saved users there is nothing to pick from, so the full login dialog opens
        // instead with the same arguments and callback.
        if (getUserListSize() < 1) {
            showLogin(activity, platformList, isSelectable, isDeleted, callback, metaData);
        } else {
            if (mSimpleLoginDialogFragment == null) {
                mSimpleLoginDialogFragment = NcSimpleLoginDialogFragment.newInstance(platformList,
                        isSelectable, isDeleted, metaData);
            }

            FragmentManager fm = activity.getFragmentManager();
            mSimpleLoginDialogFragment.setOnEventListener(new NcSimpleLoginDialogFragment.OnEventListener() {
                @Override
                public void onAddAccountButton() {
                    // The full dialog is opened before the simple one is dismissed, and it takes
                    // over the same callback, so the caller gets a single result from whichever
                    // login follows.
                    showLogin(activity, platformList, isSelectable, isDeleted, callback, metaData);

                    dismissSimpleLogin();
                }

                @Override
                public void onCallbackComplete(NcResult result) {
                    // On success only the identifier matching NcEnvironment and the two names are
                    // passed on, the same shape as LoginSessionListener.onResponse produces.
                    if (result.isSucceed()) {
                        NcJSONObject resultData = new NcJSONObject();
                        if (NcEnvironment.get().isBasedOnUserId()) {
                            resultData.put("user_id",
                                    result.getData().optString("user_id"));
                        } else {
                            resultData.put("game_account_id",
                                    result.getData().optString("game_account_id"));
                        }

                        resultData.put("login_name",
                                result.getData().optString("login_name"));
                        resultData.put("user_name",
                                result.getData().optString("user_name"));

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    } else {
                        // Failures are rewrapped under this call's API domain before they reach
                        // the caller.
                        if (callback != null) {
                            setCallbackBuildError(metaData.getApiDomain(), result, callback);
                        }
                    }

                    dismissSimpleLogin();
                }

                @Override
                public void onClose() {
                    if (mSimpleLoginDialogFragment != null) {
                        // Only a cancelled close reports USER_CANCELED; a close after
                        // onCallbackComplete has already delivered the result just dismisses the
                        // dialog, so the caller is not called twice.
                        if (mSimpleLoginDialogFragment.isCancelled() && callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                    NcError.Error.USER_CANCELED));
                        }
                    }

                    dismissSimpleLogin();
                }
            });

            // Showing a fragment that is already added throws an IllegalStateException, so a
            // second call while the dialog is still attached only logs.
            if (!mSimpleLoginDialogFragment.isAdded()) {
                mSimpleLoginDialogFragment.show(fm, "nc_simple_login_dialog_fragment_key");
            } else {
                LogUtils.e(TAG, "SimpleLoginDialogFragment is already added.");
            }
        }
    }

    /**
     * Opens NcWebViewFragment through Utils.startNcActivity with extras telling it which login to
     * run. requestCode goes under "extra_action" and type under "action_code". The provider code
     * is added only when non-empty and params only when the map has entries; HashMap is
     * Serializable, which lets it travel in the Bundle.
     */
    private void startLoginWeb(Activity activity, int requestCode, int type,
            String authProviderCode, HashMap<String, String> params) {
        Bundle extras = new Bundle();
        extras.putInt("extra_action", requestCode);
        extras.putInt("action_code", type);

        if (!TextUtils.isEmpty(authProviderCode)) {
            extras.putString("extra_key_auth_provider_code", authProviderCode);
        }

        if (params != null && params.size() > 0) {
            extras.putSerializable("extra_params", params);
        }

        Utils.startNcActivity(activity, NcWebViewFragment.class, extras);
    }

    /**
     * Same as the five-argument form without a provider code.
     */
    private void startLoginWeb(Activity activity, int requestCode, int type,
            HashMap<String, String> params) {
        startLoginWeb(activity, requestCode, type, null, params);
    }

    /**
     * Starts a game-account move on the stored session by posting to move;start. Its response is
     * expected to carry token_secret and token_id, which createTransferCode and moveGameAccountId
     * read. Errors pass through checkSessionError before the listener sees them, and a null
     * listener drops both outcomes.
     */
    private void startMovingGameAccountIdInternal(final BaseHttpRequest.Listener listener,
            final MetaData metaData) {
        String session = NcPreference.getSession();
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        new NcHttpRequest(1,
                "/users/v1.0/me/game_accounts/move;start", null, token,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse result) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    }

                    @Override
                    public void onError(HttpResponse error) {
                        checkSessionError(error, new BaseManager.CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse error) {
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }
                        }, metaData);
                    }
                }).execute(metaData);
    }

    private void twitterLogoutInternal(MetaData metaData) {
        InternalCallbackHelper.get()
                .getCallback(InternalCallbackHelper.CallbackId.MODULE_TWITTER_AUTH)
                .callback(40002, null, metaData);
    }

    /**
     * Attaches a provider credential to the current account using the stored session and this
     * app's id. On success the listener is called before updateAuthProviderCode, so the listener
     * still sees the previous provider code. Errors pass through checkSessionError first.
     */
    @Deprecated
    void associateAccount(final NcAuthProvider authProvider, final String authnToken,
            final BaseHttpRequest.Listener listener, final MetaData metaData) {
        String session = NcPreference.getSession();
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        // The same three params are sent by linkExternalAccount, which posts them to a different
        // path and leaves the stored provider code unchanged.
        NcJSONObject params = new NcJSONObject();
        params.put("auth_provider_code", authProvider.getCode());
        params.put("authn_token", authnToken);
        params.put("app_id", NcPlatformSdk.getAppIdInternal());

        BaseHttpRequest request = new NcHttpRequest(1,
                "/users/v1.0/me/account/credentials", params, token,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse result) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                        AuthManager.get().updateAuthProviderCode(authProvider.getCode());
                    }

                    @Override
                    public void onError(HttpResponse error) {
                        checkSessionError(error, new BaseManager.CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse error) {
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }
                        }, metaData);
                    }
                });
        request.execute(metaData);
    }

    /**
     * Two-argument form: reports to an NcCallback only, with no raw HTTP listener.
     */
    void authnToken(String session, final NcCallback callback, final MetaData metaData) {
        authnToken(session, callback, null, metaData);
    }

    /**
     * Exchanges a session for an authn token. AuthRequest.getAuthnToken receives both the given
     * session and the stored one. On success the listener gets the raw response first, then the
     * callback gets a result holding only authn_token. Errors pass through checkSessionError and
     * are then reported to both, in the same order.
     */
    void authnToken(String session, final NcCallback callback, final BaseHttpRequest.Listener listener, final MetaData metaData) {
        BaseHttpRequest request = AuthRequest.getAuthnToken(session, NcPreference.getSession(),
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse result) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }

                        if (callback != null) {
                            JSONObject data = result.getData();
                            // optString turns a missing token into an empty string, which is still
                            // reported as success.
                            String authnToken = data.optString("authn_token");

                            NcJSONObject retData = new NcJSONObject();
                            retData.put("authn_token", authnToken);

                            callback.onCompleted(NcResultBuilder.buildSuccess(retData));
                        }
                    }

                    @Override
                    public void onError(HttpResponse error) {
                        checkSessionError(error, new BaseManager.CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse error) {
                                if (listener != null) {
                                    listener.onError(error);
                                }

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), error));
                                }
                            }
                        }, metaData);
                    }
                });
        request.execute(metaData);
    }

    /**
     * Listener-only form: no NcCallback is built, so only the raw HTTP outcome is reported.
     */
    void authnToken(String session, final BaseHttpRequest.Listener listener, final MetaData metaData) {
        authnToken(session, null, listener, metaData);
    }

    /**
     * Ends a login started from the integrated dialog. An error while the dialog does not handle
     * results shows the fail view and leaves the dialog open without calling the callback. Any
     * other result closes the dialog and is passed to the callback unchanged. The running flag is
     * reset in both cases so a new login can start.
     */
    void completeShowLoginByNc(Activity activity, NcCallback callback, NcResult result) {
        if (result.hasError()
                && !NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
            DialogUtils.showLoginFailView(activity,
                    result.getError().optInt("error"));
        } else {
            dismissIntegratedLoginSelect();

            if (callback != null) {
                callback.onCompleted(result);
            }
        }

        // Reset last, after either branch, so the dialog state is cleared whether the login
        // succeeded, failed or was handed to the callback.
        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
            NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
        }
    }

    /**
     * Logs in with the given token but overrides onResponse, which skips saveUser and
     * loginInternal, so the new session is not applied locally. The raw response is kept in
     * mCreatedSessionInfo for a later moveGameAccountId, and the caller gets the identifier
     * matching NcEnvironment plus the two names. Errors take the base onError path.
     */
    void createSession(Activity activity, String authnToken, NcAuthProvider authProviderCode,
            final NcCallback callback, MetaData metaData) {
        login(activity, authnToken, authProviderCode,
                new LoginSessionListener(callback, metaData) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        NcJSONObject data = response.getData();
                        // Stored even when the callback is null; a later createSession replaces
                        // the data of an earlier one.
                        mCreatedSessionInfo = data;
                        String userId = data.optString("user_id");
                        String gId = data.optString("game_account_id");
                        String userName = data.optString("user_name");
                        String loginName = data.optString("login_name");
                        if (callback != null) {
                            NcJSONObject resultData = new NcJSONObject();
                            if (NcEnvironment.get().isBasedOnUserId()) {
                                resultData.put("user_id", userId);
                            } else {
                                resultData.put("game_account_id", gId);
                            }
                            resultData.put("user_name", userName);
                            resultData.put("login_name", loginName);

                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    }
                });
    }

    /**
     * Starts a move on the stored session and returns its token_secret as "transfer_code". Another
     * device can then redeem the code with moveGameAccountIdByTransferCode. With no stored
     * session, logoutInternalWithCallback answers instead and no request is sent.
     */
    void createTransferCode(final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        startMovingGameAccountIdInternal(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), error));
                }
            }

            @Override
            public void onResponse(HttpResponse result) {
                // The token_id from the same response is not returned, so a transfer code is
                // redeemed with the secret alone, which matches finishMovingGameAccountIdInternal
                // being called with a null token id.
                String tokenSecret = result.getData()
                        .optString("token_secret");

                NcJSONObject resultData = new NcJSONObject();
                resultData.put("transfer_code", tokenSecret);

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                }
            }
        }, metaData);
    }

    /**
     * Handles a server login error raised while the integrated dialog is up. When the dialog
     * handles results, it is closed and the error goes to the callback; otherwise a fail view is
     * shown and the dialog stays. The running flag is reset either way.
     */
    void errorShowLoginByNp(Activity activity, NcCallback callback, NcJSONObject error) {
        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
            dismissIntegratedLoginSelect();

            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(error));
            }
        } else {
            DialogUtils.showLoginFailView(activity, error.optInt("error"));
        }

        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
            NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
        }
    }

    /**
     * Handles a failed third-party login. args[1] must be an int error code. Example: Google with
     * GOOGLE_PLAY_SERVICES_NOT_AVAILABLE shows that dialog, USER_CANCELED shows nothing, and any
     * other code closes the dialog and reports through setErrorCallback only when the dialog
     * handles results. Otherwise a fail view is shown. The running flag is reset in every case.
     */
    void errorShowLoginByThirdPartyLogin(NcAuthProvider authProvider, Activity activity,
            NcCallback callback, MetaData metaData, Object... args) {
        int errorCode = (int) args[1];

        if (authProvider == NcAuthProvider.Google
                && errorCode == NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode()) {
            DialogUtils.showGooglePlayServicesNotAvailableView(activity, errorCode);
        } else if (errorCode != NcError.Error.USER_CANCELED.getErrorCode()){
            if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
                dismissIntegratedLoginSelect();
                setErrorCallback(callback, metaData, args);
            } else {
                DialogUtils.showLoginFailView(activity, errorCode);
            }
        }

        if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
            NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
        }
    }

    /**
     * Returns the stored session and secret as JSON, including only the values that are present.
     * It returns null when neither is stored or when building the object throws.
     */
    JSONObject getCurrentSession() {
        String session = NcPreference.getSession();
        String sessionSecret = NcPreference.getSessionSecret();
        if (session == null && sessionSecret == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            if (session != null) {
                json.put("session", session);
            }

            if (sessionSecret != null) {
                json.put("session_secret", sessionSecret);
            }
            return (json);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getCurrentSession", e);
        }
        return null;
    }

    /**
     * Asks the server whether the current account may be moved, using the stored session. The
     * answer is reported as "result", taken from is_user_changeable with 0 when the field is
     * missing. Without a stored session, logoutInternalWithCallback answers instead.
     */
    void getGameAccountIdMovableState(final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        BaseHttpRequest request = new NcHttpRequest(0,
                "/users/v1.0/me/game_accounts/move;check", null, token,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse result) {
                        // With no callback there is nobody to answer, so the response is dropped
                        // before it is parsed.
                        if (callback == null) {
                            return;
                        }

                        JSONObject data = result.getData();

                        NcJSONObject resultData = new NcJSONObject();
                        resultData.put("result",
                                data.optInt("is_user_changeable", 0));

                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                    }

                    @Override
                    public void onError(HttpResponse error) {
                        checkSessionError(error, new BaseManager.CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse error) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), error));
                                }
                            }
                        }, metaData);
                    }
                });
        request.execute(metaData);
    }

    /**
     * Looks up the game account behind a transfer code, placing the code directly into the request
     * path. The result always holds game_account_id (empty when missing) and adds user_name and
     * login_name only when they are non-empty. A null callback drops the response.
     */
    void getGameAccountInfoByTransferCode(final String transferCode, final NcCallback callback,
            final MetaData metaData) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // String.format inserts the code as given, without encoding, so the code must already be a
        // valid path segment.
        String format = String.format("/users/v1.0/me/game_accounts/%s",
                transferCode);
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        NcJSONObject params = new NcJSONObject();
        params.put("app_id", NcPlatformSdk.getAppIdInternal());
        BaseHttpRequest request = new NcHttpRequest(0, format, params, token,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse result) {
                        if (callback == null) {
                            return;
                        }

                        NcJSONObject resultData = new NcJSONObject();
                        JSONObject data = result.getData();
                        resultData.put("game_account_id",
                                data.optString("game_account_id"));

                        String userName = data.optString("user_name");
                        String loginName = data.optString("login_name");
                        if (!TextUtils.isEmpty(userName)) {
                            resultData.put("user_name", userName);
                        }
                        if (!TextUtils.isEmpty(loginName)) {
                            resultData.put("login_name", loginName);
                        }

                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                    }

                    @Override
                    public void onError(HttpResponse error) {
                        checkSessionError(error, new BaseManager.CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse error) {
                                if (callback != null) {
                                    callback.onCompleted(
                                            NcResultBuilder.buildError(metaData.getApiDomain(),
                                                    error));
                                }
                            }
                        }, metaData);
                    }
                });
        request.execute(metaData);
    }

    /**
     * Links an external provider account to the current one by posting the credential to
     * external_account/link with the stored session. Errors pass through checkSessionError before
     * reaching the listener, and the stored provider code is left unchanged.
     */
    void linkExternalAccount(final NcAuthProvider authProvider, final String authnToken,
            final BaseHttpRequest.Listener listener, final MetaData metaData) {
        String session = NcPreference.getSession();
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        NcJSONObject params = new NcJSONObject();
        params.put("auth_provider_code", authProvider.getCode());
        params.put("authn_token", authnToken);
        params.put("app_id", NcPlatformSdk.getAppIdInternal());

        BaseHttpRequest request = new NcHttpRequest(1,
                "/users/v1.0/me/external_account/link", params, token,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse result) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    }

                    @Override
                    public void onError(HttpResponse error) {
                        checkSessionError(error, new BaseManager.CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse error) {
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }
                        }, metaData);
                    }
                });
        request.execute(metaData);
    }

    /**
     * Four-argument form: no PolicyOpenListener, so a guardian dialog opened during this attempt
     * notifies nobody.
     */
    void login(Activity activity, String authnToken, NcAuthProvider authProvider,
            LoginSessionListener loginSessionListener) {
        login(activity, authnToken, authProvider, loginSessionListener, null);
    }

    /**
     * Core login: requests a login session for the token, then completes it with loginFinish. A
     * 24900 error with a signup_session opens the sign-up web page, provided a sign-up policy URL
     * is configured. That page resumes through the SIGN_UP callback, either by signing up in
     * checkMarketPolicy or by logging in again with the page's login token. Every other error, and
     * a response lacking session values, ends at the listener.
     */
    void login(final Activity activity, final String authnToken, final NcAuthProvider authProvider,
            final LoginSessionListener loginSessionListener, final PolicyOpenListener callbackProvider) {

        // A fresh info per attempt keeps concurrent or nested attempts from sharing session
        // values.
        final LoginSessionInfo loginSessionInfo = new LoginSessionInfo(activity, authProvider);

        // isPersistent from NcEnvironment is passed with the token, so the environment setting
        // controls what kind of session the server hands out.
        BaseHttpRequest request = AuthRequest.loginSessionToken(authnToken, authProvider,
                NcEnvironment.get().isPersistent(), new BaseHttpRequest.Listener() {
                    @Override
                    public void onError(HttpResponse error) {
                        // optInt gives 0 and optString gives an empty string when the error body
                        // lacks them, which sends such errors straight to onNpError.
                        int code = error.getError().optInt("error");
                        String signupSession = error.getError()
                                .optString("signup_session");

                        if (code != 24900 || TextUtils.isEmpty(signupSession)) {
                            loginSessionListener.onNpError(error);
                        } else {
                            // Without a configured sign-up policy URL the page cannot be built, so
                            // the attempt ends with NOT_SET_SERVER_URL and the message naming
                            // sign_up_policy_url.
                            if(!TextUtils.isEmpty(NcEnvironment.get().getSignUpPolicyUrl())) {
                                // Registered before the web activity starts so the page's result
                                // is delivered to this attempt's info and listener; a later
                                // registration under SIGN_UP takes its place.
                                InternalCallbackHelper.get().registerCallback(
                                        InternalCallbackHelper.CallbackId.SIGN_UP,
                                        new InternalCallback() {
                                            @Override
                                            public Object callback(Object... args) {
                                                boolean isSuccess = (boolean) args[0];
                                                if (isSuccess && TextUtils.isEmpty((String) args[1])) {
                                                    // The page returned without a login token: the
                                                    // account is signed up with the signup session,
                                                    // which may need the guardian's consent first.
                                                    loginSessionInfo.setPolicySession(signupSession);
                                                    checkMarketPolicy(loginSessionInfo, loginSessionListener,
                                                            null, callbackProvider);
                                                } else if (isSuccess) {
                                                    // A login token from the page starts a new attempt
                                                    // as NpAccount; the nested attempt builds its own
                                                    // info, and only the provider change here is read
                                                    // back for the call.
                                                    String loginToken = (String) args[1];
                                                    LogUtils.d(TAG, "loginToken received");
                                                    loginSessionInfo
                                                            .setAuthProvider(NcAuthProvider.NpAccount);
                                                    login(loginSessionInfo.getActivity(), loginToken,
                                                            loginSessionInfo.getAuthProvider(),
                                                            loginSessionListener);
                                                } else {
                                                    // On failure args[1] is an int error code, mapped
                                                    // back to the SDK error enum before it reaches the
                                                    // listener.
                                                    int errorCode = (int) args[1];
                                                    loginSessionListener.onGeneralError(NcError.Error
                                                            .getError(errorCode));
                                                }
                                                return null;
                                            }
                                        });

                                // The return URL is built from a scheme and host and URL-encoded,
                                // so it can be sent as a query value without its "://" breaking
                                // the query.
                                String encodedRedirectUrl = Utils.UrlEncode(
                                        "ncmop"
                                                .concat("://")
                                                .concat("sign-up"));
                                // The format has two %s slots, filled in order with the signup
                                // session and the encoded return URL, after the configured base
                                // URL is joined with the /signup/proc path.
                                String signupUrl = String.format(
                                        NcEnvironment.get().getSignUpPolicyUrl()
                                                .concat("/signup/proc?from=msdk&signup_session=%s&signup_return_url=%s"),
                                        signupSession, encodedRedirectUrl);

                                Bundle extras = new Bundle();
                                // The same value, 104, goes into both extra_action and
                                // action_code.
                                extras.putInt("extra_action", 104);
                                extras.putInt("action_code", 104);
                                extras.putString("extra_key_custom_url",
                                        signupUrl);
                                // The page is opened without custom authentication, since the user
                                // has no session while signing up.
                                extras.putBoolean("extra_key_custom_auth_required", false);

                                Utils.startNcActivity(activity, NcWebViewFragment.class, extras);
                            } else {
                                loginSessionListener.onGeneralError(
                                        NcError.Error.NOT_SET_SERVER_URL, "sign_up_policy_url is not set");
                            }
                        }
                    }

                    @Override
                    public void onResponse(HttpResponse result) {
                        LogUtils.d(TAG, "onResponse : %s", result);

                        JSONObject data = result.getData();
                        // optString returns an empty string for a missing key, so the check below
                        // catches both missing and empty values.
                        String loginSession = data.optString("session");
                        String loginSessionId = data.optString("login_session_id");
                        // Both values are needed by loginFinish; if either is missing the attempt
                        // ends here with INVALID_RESPONSE_DATA.
                        if (TextUtils.isEmpty(loginSession) || TextUtils.isEmpty(loginSessionId)) {
                            loginSessionListener
                                    .onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
                            return;
                        }

                        loginSessionInfo.setLoginSession(loginSession);
                        loginSessionInfo.setLoginSessionId(loginSessionId);

                        // The PolicyOpenListener is passed along even though loginFinish does not
                        // notify it.
                        loginFinish(loginSessionInfo, loginSessionListener, callbackProvider);
                    }
                });
        request.execute(loginSessionListener.getMetaData());
    }

    /**
     * Wraps a plain NcCallback in the base LoginSessionListener, so success applies the session
     * locally and reports the identifier matching NcEnvironment and the two names.
     */
    void login(Activity activity, String authnToken, NcAuthProvider authProvider,
            final NcCallback callback, MetaData metaData) {
        LoginSessionListener loginSessionListener = new LoginSessionListener(callback, metaData);
        login(activity, authnToken, authProvider, loginSessionListener);
    }

    /**
     * Gets a provider's authn token without creating a session, reporting it as "authn_token". The
     * exception is the plaync branch, which reports through loginPlaync's result. Some providers'
     * tokens are reshaped first: the Google branch prefixes "id_token=" and the
     * MODULE_BEANFUN_AUTH branch "token=", and both then Base64-encode the value. The web-based
     * providers go through loginThirdPartyAuthWeb without a login. An unknown code does nothing
     * and never calls the callback.
     */
    void loginAuthProvider(final Activity activity, final NcAuthProvider authProvider,
            final NcCallback callback, int behavior, final MetaData metaData) {
        switch (authProvider.getCode()) {
            case "plaync":
                // The action value 1 and the given behavior go to loginPlaync, whose result
                // carries the token under plaync_authn_token; it is renamed to authn_token below.
                loginPlaync(activity, 1, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            if (callback != null) {
                                // This branch passes the error object through without
                                // setCallbackBuildError, so the error keeps the domain loginPlaync
                                // gave it.
                                callback.onCompleted(NcResultBuilder.buildError(result.getError()));
                            }
                            return;
                        }

                        try {
                            // getString throws JSONException when the key is missing, which is
                            // turned into INVALID_JSON_DATA below rather than an empty token.
                            String playncAuthnToken = result.getData()
                                    .getString("plaync_authn_token");

                            NcJSONObject resultData = new NcJSONObject();
                            resultData.put("authn_token", playncAuthnToken);

                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder
                                        .buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                            }
                        }
                    }
                }, behavior, metaData);
                break;
            case "guest": {
                // A stored guest token is returned without any request; only when none is stored
                // is a new one fetched, and that new one is not stored by this method.
                String guestToken = NcPreference.getGuestToken();
                if (!TextUtils.isEmpty(guestToken)) {
                    try {
                        JSONObject resultData = new JSONObject();
                        resultData.put("authn_token", guestToken);
                        if(callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "JSONException: " + e.getMessage());
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                    NcError.Error.INVALID_JSON_DATA));
                        }
                    }
                } else {
                    getGuestToken(new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse error) {
                            if (callback != null) {
                                callback.onCompleted(
                                        NcResultBuilder.buildError(metaData.getApiDomain(), error));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse result) {
                            String authnToken = result.getData()
                                    .optString("authn_token");
                            if (!TextUtils.isEmpty(authnToken)) {
                                try {
                                    JSONObject resultData = new JSONObject();
                                    resultData.put("authn_token", authnToken);
                                    if(callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                                    }
                                } catch (JSONException e) {
                                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                                    if (callback != null) {
                                        callback
                                                .onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                                        NcError.Error.INVALID_JSON_DATA));
                                    }
                                }
                            } else {
                                // An empty token in an otherwise successful response is reported
                                // as an error built from that response.
                                if (callback != null) {
                                    callback.onCompleted(
                                            NcResultBuilder.buildError(metaData.getApiDomain(), result));
                                }
                            }
                        }
                    }, metaData);
                }
            }
            break;
            // Module code 10004 returns the provider's access token, which is used as the authn
            // token as is, with no encoding.
            case "facebook":
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                        .callback(10004,
                                activity, new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult result) {
                                        if (result.hasError()) {
                                            LogUtils.e(TAG,
                                                    "loginAuthProvider/loginFacebook - Error : %s",
                                                    result.getError());
                                            if (callback != null) {
                                                setCallbackBuildError(metaData.getApiDomain(),
                                                        result, callback);
                                            }
                                            return;
                                        }

                                        LogUtils.d(TAG,
                                                "loginAuthProvider/loginFacebook - Success. result : %s",
                                                result.getData());

                                        try {
                                            String facebookAccessToken = result.getData()
                                                    .getString("facebook_access_token");

                                            NcJSONObject resultData = new NcJSONObject();
                                            resultData.put("authn_token",
                                                    facebookAccessToken);

                                            if (callback != null) {
                                                callback.onCompleted(
                                                        NcResultBuilder.buildSuccess(resultData));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder
                                                        .buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                            }
                                        }
                                    }
                                }, 1, metaData);
                break;
            // Module code 20005 returns a Google id token, which is wrapped and encoded below
            // before it is used as the authn token.
            case "google":
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                        .callback(20005, activity,
                                new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult result) {
                                        if (result.hasError()) {
                                            LogUtils.e(TAG,
                                                    "loginAuthProvider/loginGoogle - Error : %s",
                                                    result.getError());
                                            if (callback != null) {
                                                setCallbackBuildError(metaData.getApiDomain(),
                                                        result, callback);
                                            }
                                            return;
                                        }

                                        LogUtils.d(TAG,
                                                "loginAuthProvider/loginGoogle - Success. result : %s",
                                                result.getData());

                                        try {
                                            String googleAccessToken = result.getData()
                                                    .getString("google_id_token");
                                            // Example: id token "abc" becomes "id_token=abc", and
                                            // Base64 with NO_WRAP encodes it to "aWRfdG9rZW49YWJj"
                                            // on a single line.
                                            String applyGoogleAccessToken =
                                                    "id_token=" + googleAccessToken;

                                            // getBytes uses the platform default charset, which on
                                            // Android is UTF-8.
                                            String encryptData = Base64.encodeToString(
                                                    applyGoogleAccessToken.getBytes(),
                                                    Base64.NO_WRAP);
                                            LogUtils.d(TAG, "authn_token created");

                                            NcJSONObject resultData = new NcJSONObject();
                                            resultData.put("authn_token", encryptData);

                                            if (callback != null) {
                                                callback.onCompleted(
                                                        NcResultBuilder.buildSuccess(resultData));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder
                                                        .buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                            }
                                        }
                                    }
                                }, 1, metaData);
                break;
            // Module code 30003 returns an access token that is turned into "token=" plus the
            // token and Base64-encoded, the same way the Google branch encodes its id token.
            case "gamania":
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                        .callback(30003, activity,
                                new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult result) {
                                        if (result.hasError()) {
                                            LogUtils.e(TAG,
                                                    "loginAuthProvider/loginBeanfun - Error : %s",
                                                    result.getError());
                                            if (callback != null) {
                                                setCallbackBuildError(metaData.getApiDomain(),
                                                        result, callback);
                                            }
                                            return;
                                        }

                                        LogUtils.d(TAG,
                                                "loginAuthProvider/loginBeanfun - Success. result : %s",
                                                result.getData());

                                        try {
                                            String beanfunAccessToken = result.getData()
                                                    .getString("beanfun_access_token");
                                            String applyBeanfunAccessToken =
                                                    "token=".concat(beanfunAccessToken);

                                            String encryptData = Base64.encodeToString(
                                                    applyBeanfunAccessToken.getBytes(),
                                                    Base64.NO_WRAP);
                                            LogUtils.d(TAG, "authn_token created");

                                            NcJSONObject resultData = new NcJSONObject();
                                            resultData.put("authn_token", encryptData);

                                            if (callback != null) {
                                                callback.onCompleted(
                                                        NcResultBuilder.buildSuccess(resultData));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder
                                                        .buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
                                            }
                                        }
                                    }
                                }, 1, metaData);
                break;
            // The three web-based providers share one branch; withNpLogin false means the page's
            // token is reported without creating a session.
            case "appleid":
            case "line":
            case "twitter": {
                loginThirdPartyAuthWeb(activity, authProvider, false, callback, behavior, metaData);
            }
            break;
            // An unrecognised code leaves the callback uncalled.
            default:
                break;
        }
    }

    /**
     * Obtains a token for a different provider and creates a separate session for it while the
     * current one stays active, reporting the target game account. This is the first half of a
     * transfer that moveGameAccountId completes. Each branch first logs in with the target
     * provider, then hands its token to createSessionInternal, which rejects a missing or
     * identical game account id. Without a stored session, logoutInternalWithCallback answers
     * instead.
     */
    void loginForTransferAccount(Activity activity, String targetAuthProviderCode,
            final NcCallback callback, final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }
        // Read once, before any asynchronous step, so the comparison uses the account that was
        // current when the transfer began.
        final String currentGId = UserManager.get().getGameAccountId();

        // An unrecognised code returns without calling the callback.
        switch (targetAuthProviderCode) {
            case "appleid":
            case "line":
            case "twitter": {
                // For the web-based providers, loginAuthProvider reports the raw authn token with
                // no session, which is exactly what createSessionInternal needs.
                NcAuthProvider authProvider = NcAuthProvider.get(targetAuthProviderCode);
                get().loginAuthProvider(activity, authProvider, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/loginAuthProvider - Error : %s", result.getError());
                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG, "loginForTransferAccount/loginAuthProvider - Success. result : %s", result.getData());

                        // optString gives an empty string when the key is missing, and that empty
                        // token still goes on to session creation.
                        String authnToken =
                                result.getData().optString("authn_token");
                        createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGId,
                                callback, metaData);
                    }
                }, 1, metaData);
            }
            break;
            case "plaync": {
                get().loginPlaync(activity, 1, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG, "loginForTransferAccount/loginPlaync - Error : %s",
                                    result.getError());
                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG,
                                "loginForTransferAccount/loginPlaync - Success. result : %s",
                                result.getData());

                        // loginPlaync reports its token under plaync_authn_token, unlike the other
                        // branches, which read authn_token.
                        String authnToken =
                                result.getData().optString("plaync_authn_token");
                        createSessionInternal(activity, authnToken, targetAuthProviderCode, currentGId,
                                callback, metaData);
                    }
                }, 1, metaData);
            }
            break;
            // A stored guest token is reused directly; otherwise a new one is fetched and stored
            // before the session is created.
            case "guest": {
                String guestToken = NcPreference.getGuestToken();
                if (!TextUtils.isEmpty(guestToken)) {
                    LogUtils.d(TAG, "loginForTransferAccount/loginGuest - Success.");
                    createSessionInternal(activity, guestToken, targetAuthProviderCode, currentGId,
                            callback, metaData);
                } else {
                    getGuestToken(new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse error) {
                            LogUtils.e(TAG,
                                    "loginForTransferAccount/loginGuest - Error : %s", error);
                            if (callback != null) {
                                callback.onCompleted(
                                        NcResultBuilder.buildError(metaData.getApiDomain(), error));
                            }
                        }

                        @Override
                        public void onResponse(HttpResponse result) {
                            String authnToken = result.getData()
                                    .optString("authn_token");
                            if (!TextUtils.isEmpty(authnToken)) {
                                LogUtils.d(TAG,
                                        "loginForTransferAccount/loginGuest - Success. result : %s",
                                        result);
                                // Stored before createSessionInternal runs, so the guest token is
                                // kept even if session creation or the id checks then fail.
                                NcPreference.putGuestToken(authnToken);
                                createSessionInternal(activity, authnToken, targetAuthProviderCode,
                                        currentGId, callback, metaData);
                            } else {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder
                                            .buildError(metaData.getApiDomain(), result));
                                }
                            }
                        }
                    }, metaData);
                }
            }
            break;
            // The module login (code 10004) only has to succeed here; its token is not used, and
            // getFacebookAuthnTokenInternal fetches a separate authn token.
            case "facebook": {
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                        .callback(10004, activity,
                                new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult result) {
                                        if (result.hasError()) {
                                            LogUtils.e(TAG,
                                                    "loginForTransferAccount/loginFacebook - Error : %s",
                                                    result.getError());

                                            if (callback != null) {
                                                setCallbackBuildError(metaData.getApiDomain(),
                                                        result, callback);
                                            }
                                            return;
                                        }

                                        LogUtils.d(TAG,
                                                "loginForTransferAccount/loginFacebook - Success. result : %s",
                                                result.getData());
                                        getFacebookAuthnTokenInternal(activity,
                                                targetAuthProviderCode, currentGId, callback,
                                                metaData);
                                    }
                                }, 1, metaData);
            }
            break;
            // As in the Facebook branch, the login result is only checked for an error before
            // getGoogleAuthnTokenInternal fetches the token used for the session.
            case "google": {
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                        .callback(20005, activity,
                                new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult result) {
                                        if (result.hasError()) {
                                            LogUtils.e(TAG,
                                                    "loginForTransferAccount/loginGoogle - Error : %s",
                                                    result.getError());
                                            if (callback != null) {
                                                setCallbackBuildError(metaData.getApiDomain(),
                                                        result, callback);
                                            }
                                            return;
                                        }

                                        LogUtils.d(TAG,
                                                "loginForTransferAccount/loginGoogle - Success. result : %s",
                                                result.getData());
                                        getGoogleAuthnTokenInternal(activity, targetAuthProviderCode,
                                                currentGId, callback, metaData);
                                    }
                                }, 1, metaData);
            }
            break;
            // The MODULE_BEANFUN_AUTH login with code 30003 is followed by a second request, code
            // 30004, in getBeanfunAuthnTokenInternal for the session token.
            case "gamania": {
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                        .callback(30003, activity,
                                new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult result) {
                                        if (result.hasError()) {
                                            LogUtils.e(TAG,
                                                    "loginForTransferAccount/loginBeanfun - Error : %s",
                                                    result.getError());
                                            if (callback != null) {
                                                setCallbackBuildError(metaData.getApiDomain(),
                                                        result, callback);
                                            }
                                            return;
                                        }

                                        LogUtils.d(TAG,
                                                "loginForTransferAccount/loginBeanfun - Success. result : %s",
                                                result.getData());
                                        getBeanfunAuthnTokenInternal(activity,
                                                targetAuthProviderCode, currentGId, callback,
                                                metaData);
                                    }
                                }, 1, metaData);
            }
            break;
            default:
                return;
        }
    }

    /**
     * Opens the web login page (type 101) and reports the resulting token as "plaync_authn_token"
     * without creating a session. The URL check comes first, so a missing login web URL fails
     * before any callback is registered. The callback is registered under both
     * CallbackHelper.Login and the internal PLAYNC_LOGIN id before the page starts.
     */
    void loginPlaync(final Activity activity, int action, final NcCallback callback,
            final int loginBehavior, final MetaData metaData) {
        if (!isValidLoginWebUrl()) {
            responseLoginUrlError(metaData.getApiDomain(), callback);
            return;
        }

        // A later registration under the same id takes over from this one, so only the most
        // recently started web login is answered.
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);
        InternalCallbackHelper.get()
                .registerCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN,
                        new InternalCallback() {
                            @Override
                            public Object callback(Object... args) {
                                // The page passes a success flag in args[0], then the authn token
                                // as a String on success or an int error code on failure in
                                // args[1].
                                boolean success = (boolean) args[0];
                                if (success) {
                                    String authnToken = (String) args[1];

                                    if (callback != null) {
                                        NcJSONObject resultData = new NcJSONObject();
                                        resultData.put("plaync_authn_token", authnToken);

                                        callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                                    }
                                } else {
                                    // Failures are reported regardless of loginBehavior, unlike
                                    // loginViaPlaync.
                                    if (callback != null) {
                                        int errorCode = (int) args[1];
                                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                                NcError.Error.getError(errorCode)));
                                    }
                                }
                                return null;
                            }
                        });
        startLoginWeb(activity, action, 101, null);
    }

    /**
     * Opens the third-party web login for appleid, line or twitter and handles the token it
     * returns. With withNpLogin the token is logged in right away through a LoginSessionListener
     * whose onError reports only for behaviors 1 and 3. Without it the token is reported as
     * "authn_token". An empty token on success yields INVALID_RESPONSE_DATA.
     */
    void loginThirdPartyAuthWeb(final Activity activity, final NcAuthProvider authProvider, final boolean withNpLogin,
            final NcCallback callback, final int behavior, final MetaData metaData) {
        if (!isValidThirdPartyAuthWebUrl()) {
            responseLoginUrlError(metaData.getApiDomain(), callback);
            return;
        }

        // As in loginPlaync, both callbacks are registered before the page starts, and a later web
        // login replaces them.
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);
        InternalCallbackHelper.get()
                .registerCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN,
                        new InternalCallback() {
                            @Override
                            public Object callback(Object... args) {
                                boolean success = (boolean) args[0];
                                if (success) {
                                    String authnToken = (String) args[1];

                                    // The page can signal success with an empty token; that is
                                    // reported as an error and no login is attempted.
                                    if (TextUtils.isEmpty(authnToken)) {
                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                                    NcError.Error.INVALID_RESPONSE_DATA));
                                        }
                                        return null;
                                    }

                                    if (withNpLogin) {
                                        // Overriding onError bypasses onPreError and the default
                                        // reporting. For behaviors other than 1 and 3 a failed
                                        // login is swallowed, and the caller gets no result at
                                        // all.
                                        LoginSessionListener loginSessionListener = new LoginSessionListener(callback, metaData) {
                                            @Override
                                            void onError(NcJSONObject error) {
                                                if (behavior == 1 || behavior == 3) {

                                                    if (callback != null) {
                                                        callback.onCompleted(NcResultBuilder.build(null, error));
                                                    }
                                                }
                                            }
                                        };
                                        // Success goes through the base onResponse, so the session
                                        // is applied locally before the caller hears about it.
                                        login(activity, authnToken, authProvider, loginSessionListener);
                                    } else {
                                        NcJSONObject resultData = new NcJSONObject();
                                        resultData.put("authn_token", authnToken);

                                        if (callback != null) {
                                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                                        }
                                    }
                                } else {
                                    // args[1] is an int error code on failure; it must be read
                                    // before any of the dialog state changes below.
                                    int errorCode = (int) args[1];
                                    // Stops the integrated dialog's running state and its spinner
                                    // before deciding whether to report, so the dialog is usable
                                    // again even when nothing is reported.
                                    if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
                                        NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
                                        if (NcLoginDialogFragment.ShowLoginStatus.progressSpinner != null) {
                                            NcLoginDialogFragment.ShowLoginStatus.progressSpinner.dismiss();
                                        }
                                    }

                                    // With NP login only behaviors 1 (report to callback) and 3 (show fail view) react
                                    if (withNpLogin) {
                                        // Behavior 3 shows a fail view for anything but a
                                        // cancellation and does not call the callback;
                                        // cancellation shows nothing.
                                        if (behavior == 3) {
                                            if (errorCode
                                                    != NcError.Error.USER_CANCELED.getErrorCode()) {
                                                DialogUtils.showLoginFailView(activity, errorCode);
                                            }
                                            return null;
                                        }
                                        // Without withNpLogin none of these returns apply, and
                                        // every behavior reaches the callback below.
                                        if (behavior != 1) {
                                            return null;
                                        }
                                    }

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder
                                                .buildError(metaData.getApiDomain(), NcError.Error.getError(errorCode)));
                                    }
                                }
                                return null;
                            }
                        });

        // Defaults used when the provider code matches none of the cases.
        int action = 99;
        int type = 199;
        // Example: "line" opens the page with action 5 and type 106, twitter uses 4 and 105, and
        // appleid uses 6 and 107.
        switch (authProvider.getCode()) {
            case "twitter":
                action = 4;
                type = 105;
                break;
            case "line":
                action = 5;
                type = 106;
                break;
            case "appleid":
                action = 6;
                type = 107;
                break;
            default:
                break;
        }

        startLoginWeb(activity, action, type, authProvider.getCode(), null);
    }

    /**
     * Runs a complete login that creates a session for the given provider code and passes the
     * result data through unchanged on success. Errors are rewrapped under the caller's API
     * domain. The module-based providers use the codes 10001, 20001 and 30001, the web providers
     * use loginThirdPartyAuthWeb with withNpLogin true, and an unknown code leaves the callback
     * uncalled.
     */
    void loginViaAuthProviderCode(Activity activity, String authProviderCode,
            final NcCallback callback, final MetaData metaData) {
        switch (authProviderCode) {
            // Behavior 1 makes loginViaPlaync report both page failures and login errors to the
            // callback passed in.
            case "plaync":
                loginViaPlaync(activity, 1, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginViaAuthProviderCode/loginViaPlaync - Error : %s",
                                    result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                            return;
                        }

                        LogUtils.d(TAG,
                                "loginViaAuthProviderCode/loginViaPlaync - Success. result : %s",
                                result.getData());

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                        }
                    }
                }, 1, metaData);
                break;
            // loginViaGuest reuses a stored guest token or fetches a new one, and
            // guestLoginInternal keeps the stored token in step with the result.
            case "guest":
                loginViaGuest(activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginViaAuthProviderCode/loginViaGuest - Error : %s",
                                    result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        } else {
                            LogUtils.d(TAG,
                                    "loginViaAuthProviderCode/loginViaGuest - Success. result : %s",
                                    result.getData());

                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                            }
                        }
                    }
                }, metaData);
                break;
            // Behavior 1 makes loginThirdPartyAuthWeb report every failure to the callback passed
            // in.
            case "line":
            case "appleid":
            case "twitter": {
                NcAuthProvider authProvider = NcAuthProvider.get(authProviderCode);
                get().loginThirdPartyAuthWeb(activity, authProvider, true, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if (result.hasError()) {
                            LogUtils.e(TAG,
                                    "loginViaAuthProviderCode/loginViaThidpartyAuthWeb - Error : %s",
                                    result.getError());

                            if (callback != null) {
                                setCallbackBuildError(metaData.getApiDomain(), result, callback);
                            }
                        } else {
                            LogUtils.d(TAG,
                                    "loginViaAuthProviderCode/loginViaThidpartyAuthWeb - Success. result : %s",
                                    result.getData());

                            if (callback != null) {
                                callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                            }
                        }
                    }
                }, 1, metaData);
            }
            break;
            case "facebook": {
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH)
                        .callback(10001, activity, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (result.hasError()) {
                                    LogUtils.e(TAG,
                                            "loginViaAuthProviderCode/loginViaFacebook - Error : %s",
                                            result.getError());

                                    if (callback != null) {
                                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                    }
                                    return;
                                }

                                // The message is joined with + instead of being passed as a format
                                // argument, so the result is appended after the literal %s rather
                                // than filling it.
                                LogUtils.d(TAG,
                                        "loginViaAuthProviderCode/loginViaFacebook - Success. result : %s" +
                                                result.getData());

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                                }
                            }
                        }, 1, metaData);
            }
            break;
            case "google": {
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                        .callback(20001, activity, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (result.hasError()) {
                                    LogUtils.e(TAG,
                                            "loginViaAuthProviderCode/loginViaGoogle - Error : %s",
                                            result.getError());

                                    if (callback != null) {
                                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                    }
                                    return;
                                }

                                LogUtils.d(TAG,
                                        "loginViaAuthProviderCode/loginViaGoogle - Success. result : %s",
                                        result.getData());

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                                }
                            }
                        }, 1, metaData);
            }
            break;
            case "gamania": {
                InternalCallbackHelper.get()
                        .getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
                        .callback(30001, activity, new NcCallback() {
                            @Override
                            public void onCompleted(NcResult result) {
                                if (result.hasError()) {
                                    LogUtils.e(TAG,
                                            "loginViaAuthProviderCode/loginViaBeanfun - Error : %s",
                                            result.getError());

                                    if (callback != null) {
                                        setCallbackBuildError(metaData.getApiDomain(), result, callback);
                                    }
                                    return;
                                }

                                LogUtils.d(TAG,
                                        "loginViaAuthProviderCode/loginViaBeanfun - Success. result : %s",
                                        result.getData());

                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
                                }
                            }
                        }, 1, metaData);
            }
            break;
            // An unrecognised provider code leaves the callback uncalled.
            default:
                break;
        }
    }

    /**
     * Logs in as a guest, reusing the stored guest token when there is one and otherwise fetching
     * a new token first. An empty token in the fetch response is reported as an error built from
     * that response, and no login is attempted.
     */
    void loginViaGuest(final Activity activity, final NcCallback callback, final MetaData metaData) {
        String guestToken = NcPreference.getGuestToken();
        if (!TextUtils.isEmpty(guestToken)) {
            guestLoginInternal(activity, guestToken, callback, metaData);
        } else {
            getGuestToken(new BaseHttpRequest.Listener() {
                @Override
                public void onError(HttpResponse error) {
                    if (callback != null) {
                        callback.onCompleted(
                                NcResultBuilder.buildError(metaData.getApiDomain(), error));
                    }
                }

                @Override
                public void onResponse(HttpResponse result) {
                    String authnToken = result.getData().optString("authn_token");
                    if (!TextUtils.isEmpty(authnToken)) {
                        guestLoginInternal(activity, authnToken, callback, metaData);
                    } else {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(metaData.getApiDomain(), result));
                        }
                    }
                }
            }, metaData);
        }
    }

    /**
     * Opens the web login page (type 101) and logs the returned token in with provider Np,
     * creating a session. loginBehavior decides what happens on failure: 1 reports to the
     * callback; 3 shows a fail view, or for a cancellation only stops the dialog's running state
     * and spinner. Other values do nothing. With a null callback no failure handling runs at all,
     * since all of it sits inside the callback check.
     */
    void loginViaPlaync(final Activity activity, int action, final NcCallback callback, final int loginBehavior,
            final MetaData metaData) {
        if (!isValidLoginWebUrl()) {
            responseLoginUrlError(metaData.getApiDomain(), callback);
            return;
        }

        // Registered before the page starts so its result reaches this login and not an earlier
        // one.
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);
        InternalCallbackHelper.get()
                .registerCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN,
                        new InternalCallback() {
                            @Override
                            public Object callback(Object... args) {
                                boolean success = (boolean) args[0];
                                if (success) {
                                    final String authnToken = (String) args[1];
                                    // Success takes the base onResponse path, so the session is
                                    // applied locally before the caller is called.
                                    login(activity, authnToken, NcAuthProvider.Np, new LoginSessionListener(callback, metaData) {
                                        @Override
                                        void onError(NcJSONObject error) {
                                            // Login errors reach the caller only for behaviors 1
                                            // and 3; other behaviors drop them without any view.
                                            if (loginBehavior == 1 || loginBehavior == 3) {

                                                if (callback != null) {
                                                    callback.onCompleted(NcResultBuilder.build(null, error));
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        int errorCode = (int) args[1];
                                        // Behavior 1 reports the page's error code, mapped to the
                                        // SDK enum, under this call's API domain.
                                        if (loginBehavior == 1) {
                                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                                    NcError.Error.getError(errorCode)));
                                        } else if (loginBehavior == 3) {
                                            if (errorCode
                                                    == NcError.Error.USER_CANCELED.getErrorCode()) {
                                                if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
                                                    NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
                                                    if (NcLoginDialogFragment.ShowLoginStatus.progressSpinner != null) {
                                                        NcLoginDialogFragment.ShowLoginStatus.progressSpinner.dismiss();
                                                    }
                                                }
                                            } else {
                                                // Any error other than a cancellation shows the fail
                                                // view for behavior 3, and the callback is not
                                                // called.
                                                DialogUtils.showLoginFailView(activity, errorCode);
                                            }
                                        }
                                    }
                                }
                                return null;
                            }
                        });

        startLoginWeb(activity, action, 101, null);
    }

    /**
     * Callback-only form of logout.
     */
    void logout(NcCallback callback, MetaData metaData) {
        logout(callback, null, metaData);
    }

    /**
     * Ends the stored session on the server and clears local login state. The callback gets
     * success in every case, whether there was no session, the request failed or it succeeded.
     * Only the listener sees the raw HTTP outcome, after the callback.
     */
    void logout(final NcCallback callback, final BaseHttpRequest.Listener listener, final MetaData metaData) {
        final String session = NcPreference.getSession();
        // With no stored session no request is made; local state is still cleared and success is
        // reported right away.
        if (TextUtils.isEmpty(session)) {
            logoutInternal();
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }
            return;
        }

        BaseHttpRequest request = AuthRequest.logout(session, new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                // Local state is cleared even when the server request fails, so the app ends up
                // logged out either way.
                logoutInternal();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                }
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onResponse(HttpResponse result) {
                logoutInternal();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                }
                if (listener != null) {
                    listener.onResponse(result);
                }
            }
        });
        request.execute(metaData);
    }

    /**
     * Listener-only form: the listener gets the raw HTTP outcome, and no NcCallback is called.
     */
    void logout(BaseHttpRequest.Listener listener, final MetaData metaData) {
        logout(null, listener, metaData);
    }

    /**
     * Logs out on the server first, then from each provider SDK whose key checkSdkInitialize
     * reports as set up, among the four it checks. The callback gets success as soon as those
     * module calls have been made, without waiting for them to finish.
     */
    void logoutAll(final Activity activity, final NcCallback callback, final MetaData metaData) {
        get().logout(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                LogUtils.d(TAG, "logoutAll/logout - Success. result : %s", result.getData());

                // Each provider logout depends only on its SDK being set up, not on which provider
                // the user logged in with.
                if (checkSdkInitialize("google")) {
                    googleLogoutInternal(activity, metaData);
                }

                if (checkSdkInitialize("google_play_game")) {
                    googlePlayGameLogoutInternal(activity, metaData);
                }

                if (checkSdkInitialize("facebook")) {
                    facebookLogoutInternal(metaData);
                }

                if (checkSdkInitialize("gamania")) {
                    beanfunLogoutInternal(metaData);
                }

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess());
                }
            }
        }, metaData);
    }

    /**
     * Signs out of the provider SDK for google, facebook or gamania; other codes do nothing.
     * Either way, the callback gets success immediately, without waiting for the module call to
     * finish.
     */
    void logoutAuthProvider(Activity activity, NcAuthProvider authProvider, NcCallback callback,
            MetaData metaData) {
        switch (authProvider.getCode()) {
            case "google":
                googleLogoutInternal(activity, metaData);
                break;
            case "facebook":
                facebookLogoutInternal(metaData);
                break;
            case "gamania":
                beanfunLogoutInternal(metaData);
                break;
            default:
                break;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    /**
     * Moves the current login onto the game account of the session created earlier by
     * createSession. The stored session must exist, and mCreatedSessionInfo must be set with a
     * game_account_id equal to the non-empty target. The move is started on the stored session and
     * finished with the created session's token. Success swaps the local login over to the created
     * session.
     */
    void moveGameAccountId(final String targetGameAccountId, final NcCallback callback,
            final MetaData metaData) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // A failing precondition here, or the target check below, returns SESSION_NOT_CREATED with
        // no request.
        if (mCreatedSessionInfo == null) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                        NcError.Error.SESSION_NOT_CREATED));
            }
            return;
        }

        // Example: after createSession returned game_account_id "B", a target of "B" proceeds, and
        // "" or "C" is rejected.
        if (TextUtils.isEmpty(targetGameAccountId)
                || !TextUtils.equals(targetGameAccountId, mCreatedSessionInfo.optString("game_account_id"))) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                        NcError.Error.SESSION_NOT_CREATED));
            }
            return;
        }

        // The stored (old) session starts the move; its token id and secret then finish it on the
        // new session.
        startMovingGameAccountIdInternal(new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback == null) {
                    return;
                }
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                        error));
            }

            @Override
            public void onResponse(HttpResponse result) {
                // Both tokens are read from the start response, and an empty token id is left out
                // of the finish request by finishMovingGameAccountIdInternal.
                String tokenId = result.getData()
                        .optString("token_id");
                String tokenSecret = result.getData()
                        .optString("token_secret");

                NcJSONObject endSessionData = new NcJSONObject();
                endSessionData.put("token_id", tokenId);
                endSessionData.put("token_secret", tokenSecret);

                // Session errors from the finish step are reported as MOVE_ACCOUNT_INVALID_SESSION
                // instead of going through checkSessionError, which would act on the stored
                // session.
                BaseHttpRequest.Listener sessionListener = new BaseHttpRequest.Listener() {
                    // Swaps the local login from the old account to the created session, then
                    // reports the new game account id.
                    private void onSuccessResponse(String gameAccountId) {
                        NcJSONObject resultData = new NcJSONObject();
                        resultData.put("game_account_id", gameAccountId);

                        // The user id is read before logoutInternal runs, while the old login is
                        // still stored.
                        NcPreference.removeUser(NcPreference.getUserId());

                        logoutInternal();

                        // The created session data gets the moved game account id before
                        // loginInternal applies it, so the local login uses the new id.
                        AuthManager.get().mCreatedSessionInfo.put(
                                "game_account_id", gameAccountId);
                        AuthManager.get().loginInternal(AuthManager.get().mCreatedSessionInfo);

                        // Cleared after use, so another move needs a new createSession.
                        AuthManager.get().mCreatedSessionInfo = null;

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                        }
                    }

                    @Override
                    public void onError(HttpResponse error) {
                        int code = error.getError().optInt("error");
                        // isSessionError decides whether the code concerns the session; such
                        // errors stop the move here.
                        if (isSessionError(code)) {
                            if (callback != null) {
                                callback.onCompleted(
                                        NcResultBuilder.buildError(metaData.getApiDomain(),
                                                NcError.Error.MOVE_ACCOUNT_INVALID_SESSION));
                            }
                            return;
                        }

                        // Error 3780 is handled exactly like success, using targetGameAccountId in
                        // place of an id from a response.
                        if (code == 3780) {
                            onSuccessResponse(targetGameAccountId);
                            return;
                        }

                        // Any other error is passed on under this call's API domain if a callback
                        // is present.
                        if (callback == null) {
                            return;
                        }
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                error));
                    }

                    @Override
                    public void onResponse(HttpResponse result) {
                        String gameAccountId = result.getData()
                                .optString("game_account_id");
                        onSuccessResponse(gameAccountId);
                    }
                };

                // The finish request is authorized with the created session, not the stored one.
                finishMovingGameAccountIdInternal(tokenSecret, tokenId, mCreatedSessionInfo.optString("session"),
                        sessionListener, metaData);
            }
        }, metaData);
    }

    /**
     * Redeems a transfer code made by createTransferCode. The code is sent as the token secret
     * with no token id, authorized by the stored session. On success the stored game account id is
     * updated and the new id is reported. There is no checkSessionError step, so errors go
     * straight to the callback.
     */
    void moveGameAccountIdByTransferCode(String transferCode, final NcCallback callback,
            final MetaData metaData) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        BaseHttpRequest.Listener listener = new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), error));
                }
            }

            @Override
            public void onResponse(HttpResponse result) {
                String gameAccountId = result.getData()
                        .optString("game_account_id");

                NcJSONObject resultData = new NcJSONObject();
                resultData.put("game_account_id", gameAccountId);

                // Only the game account id is updated locally, unlike moveGameAccountId, which
                // logs out and logs in again.
                updateGameAccountId(gameAccountId);

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                }
            }
        };

        finishMovingGameAccountIdInternal(transferCode, null, session, listener, metaData);
    }

    /**
     * Requests an OAuth token for this app using the app access token with no value. The params
     * are grant_type 2 and the app id. Both outcomes are passed unchanged to the listener if one
     * is given.
     */
    void oauthToken(BaseHttpRequest.Listener listener, MetaData metaData) {
        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.APP, null);

        NcJSONObject params = new NcJSONObject();
        params.put("grant_type", 2);
        params.put("app_id", NcPlatformSdk.getAppIdInternal());

        new NcHttpRequest(1, "/oauth2/v1.0/token", params,
                token, new BaseHttpRequest.Listener() {
                    @Override
                    public void onError(HttpResponse error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }

                    @Override
                    public void onResponse(HttpResponse result) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    }
                }).execute(metaData);
    }

    /**
     * Called through the listener registered in the constructor; closing both dialogs here means a
     * login finished outside them still clears them from the screen.
     */
    @Override public void onLoggedIn() {
        dismissIntegratedLoginSelect();
        dismissSimpleLogin();
    }

    /**
     * Nothing to undo on logout.
     */
    @Override public void onLoggedOut() {}

    /**
     * Registers a provider access token on the stored session. The session id goes both into the
     * request path and into the SESSION access token. Errors pass through checkSessionError before
     * the listener sees them.
     */
    void putAccessTokenByProvider(final String accessToken, final NcAuthProvider authProvider,
            final BaseHttpRequest.Listener listener, final MetaData metaData) {
        String session = NcPreference.getSession();
        // String.format with a null session puts "null" into the path, so a session should be
        // stored before this call.
        String urlFormat = String.format("/sessions/v1.0/%s/access_token", session);

        NcJSONObject params = new NcJSONObject();
        params.put("auth_provider_code", authProvider.getCode());
        params.put("authn_token", accessToken);

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        BaseHttpRequest request = new NcHttpRequest(2, urlFormat, params,
                token, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse result) {
                if (listener != null) {
                    listener.onResponse(result);
                }
            }

            @Override
            public void onError(HttpResponse error) {
                checkSessionError(error, new BaseManager.CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse checkedError) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                }, metaData);
            }
        });
        request.execute(metaData);
    }

    boolean removeGuestToken() {
        return NcPreference.removeGuestToken();
    }

    /**
     * Shows the integrated login dialog, reusing the fragment while the field holds one. The
     * callback is registered under CallbackHelper.Login so that the login flows started from the
     * dialog can answer it. The close listener is replaced on every call, so the latest callback
     * gets the cancellation.
     */
    void showLogin(final Activity activity, final List<String> platformList,
            final boolean isSelectable, final boolean isDeleted, final NcCallback callback,
            final MetaData metaData) {
        // Registered before the dialog appears, replacing the callback of any earlier login.
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);

        if (mLoginDialogFragment == null) {
            mLoginDialogFragment = NcLoginDialogFragment.newInstance(platformList, isSelectable,
                    isDeleted, metaData);
        }

        FragmentManager fm = activity.getFragmentManager();

        // Only a cancelled close reports USER_CANCELED; other closes leave reporting to
        // completeShowLoginByNc and the error handlers.
        mLoginDialogFragment.setOnCloseListener(new NcLoginDialogFragment.OnCloseListener() {
            @Override
            public void onClose() {
                if (mLoginDialogFragment != null) {
                    if (mLoginDialogFragment.isCancelled() && callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
                                NcError.Error.USER_CANCELED));
                    }
                }

                // Clearing the field on close makes the next showLogin build a fresh fragment.
                if (mLoginDialogFragment != null) {
                    mLoginDialogFragment = null;
                }
            }
        });

        // Showing an already added fragment would throw, so a second call while it is attached
        // only logs.
        if (!mLoginDialogFragment.isAdded()) {
            mLoginDialogFragment.show(fm, "nc_dialog_fragment_key");
        } else {
            LogUtils.e(TAG, "LoginDialogFragment is already added.");
        }
    }

    /**
     * Refreshes the stored user data with verifySession before choosing between the simple and the
     * full login dialog. The dialog is shown whatever the verification returns, even when there is
     * no session.
     */
    void showSimpleLoginWithVerifySession(final Activity activity, final List<String> platformList,
            final boolean isSelectable, final boolean isDeleted, final NcCallback callback,
            final MetaData metaData) {
        LogUtils.d(TAG, "userList : %s", NcPreference.getUserList());

        verifySession(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                showSimpleLogin(activity, platformList, isSelectable, isDeleted, callback, metaData);
            }
        }, metaData);
    }

    /**
     * Checks the stored session with the server and copies user_id, game_account_id and the
     * external provider code into preferences. Empty ids leave the stored values as they are. The
     * callback gets the identifier matching NcEnvironment plus the two names. Without a stored
     * session, logoutInternalWithCallback answers and no request is sent.
     */
    void verifySession(final NcCallback callback, final MetaData metaData) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // UrlFormatWithSession builds the path from the template and the session given with the
        // access token.
        NcHttpRequest.UrlFormatWithSession urlFormat = new NcHttpRequest.UrlFormatWithSession(
                "/sessions/v1.0/%s");

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        BaseHttpRequest request = new NcHttpRequest(0, urlFormat,
                null, token, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse result) {
                String userId = result.getData().optString("user_id");
                String gameAccountId = result.getData().optString("game_account_id");
                String userName = result.getData().optString("user_name");
                String loginName = result.getData().optString("login_name");

                // Only non-empty values are written, so a response without an id keeps the
                // previously stored one.
                if (!TextUtils.isEmpty(userId)) {
                    NcPreference.putUserId(userId);
                }
                if (!TextUtils.isEmpty(gameAccountId)) {
                    NcPreference.putGameAccountId(gameAccountId);
                }

                // The provider code is updated only when the response has an external_account
                // object.
                JSONObject externalAccount = result.getData().optJSONObject("external_account");
                if (externalAccount != null) {
                    String authProviderCode = externalAccount.optString("auth_provider_code");
                    // An empty provider code inside external_account is stored as the Plaync code.
                    NcPreference.putAuthProviderCode(
                            TextUtils.isEmpty(authProviderCode) ? NcAuthProvider.Plaync.getCode() : authProviderCode);
                }

                if (callback != null) {
                    NcJSONObject resultData = new NcJSONObject();
                    if (NcEnvironment.get().isBasedOnUserId()) {
                        resultData.put("user_id", userId);
                    } else {
                        resultData.put("game_account_id", gameAccountId);
                    }

                    resultData.put("user_name", userName);
                    resultData.put("login_name", loginName);

                    callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                }
            }

            @Override
            public void onError(HttpResponse error) {
                checkSessionError(error, new BaseManager.CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse error) {
                        if (callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(metaData.getApiDomain(), error));
                        }
                    }
                }, metaData);
            }
        });
        request.execute(metaData);
    }

    /**
     * Checks a saved session pair picked in the simple login dialog. On success the pair is added
     * into the response data, and the user is saved and logged in with it. An expired session is
     * refreshed and checked again with the new pair. Missing values end with INVALID_PARAMETER
     * before any request.
     */
    void verifySessionForSimpleLogin(final String session, final String sessionSecret,
            final NcCallback callback, final MetaData metaData) {
        LogUtils.d(TAG, "verifySessionForSimpleLogin");

        // Also ends the refresh recursion: if the refresh response lacks session or
        // session_secret, optString yields empty strings and the second pass stops here.
        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(sessionSecret)) {
            LogUtils.d(TAG, "session or sessionSecret is null");

            if(callback != null) {
                callback.onCompleted(
                        NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        NcHttpRequest.UrlFormatWithSession urlFormat = new NcHttpRequest.UrlFormatWithSession(
                "/sessions/v1.0/%s");

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        BaseHttpRequest request = new NcHttpRequest(0, urlFormat,
                null, token, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse result) {
                // The response data itself is modified, so saveUser and loginInternal get the
                // server fields together with the pair that was checked.
                NcJSONObject resultData = result.getData();
                resultData.put("session", session);
                resultData.put("session_secret", sessionSecret);

                // The user is saved before loginInternal, the same order as
                // LoginSessionListener.onResponse uses for the ShowSimpleLogin domain.
                AuthManager.get().saveUser(resultData);
                AuthManager.get().loginInternal(resultData);

                if(callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
                }
            }

            @Override
            public void onError(HttpResponse error) {
                // optInt gives 0 when the code is missing, so such errors are reported directly
                // rather than refreshed.
                int code = error.getError().optInt("error");

                // expired session: refresh it and verify again
                if (code == 3325) {
                    // The refresh uses the old pair, and a refresh error is reported as it is,
                    // without a second attempt.
                    BaseHttpRequest request = AuthRequest
                            .refreshSession(session, sessionSecret,
                                    new BaseHttpRequest.Listener() {
                                        @Override
                                        public void onError(HttpResponse error) {
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder
                                                        .buildError(metaData.getApiDomain(),
                                                                error));
                                            }
                                        }

                                        @Override
                                        public void onResponse(HttpResponse result) {
                                            String newSession = result.getData()
                                                    .optString("session");
                                            String newSessionSecret = result.getData().optString(
                                                    "session_secret");

                                            // Example: a first check with pair (s1, k1) fails with
                                            // 3325, the refresh returns (s2, k2), and this call
                                            // checks (s2, k2); if that also fails with 3325,
                                            // another refresh follows.
                                            verifySessionForSimpleLogin(newSession,
                                                    newSessionSecret, callback, metaData);
                                        }
                                    });
                    request.execute(metaData);
                } else {
                    if (callback != null) {
                        callback.onCompleted(
                                NcResultBuilder.buildError(metaData.getApiDomain(), error));
                    }
                }
            }
        });
        request.execute(metaData);
    }

}

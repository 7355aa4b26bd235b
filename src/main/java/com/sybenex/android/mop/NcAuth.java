/*
 * Public entry points for sign-in. Each call tags a MetaData with its name and domain, wraps the
 * callback with ApiLogHelper, runs a Validate over its arguments, and passes to AuthManager only
 * when all checks pass. Each overload without MetaData passes null, and MetaData.get(meta) then
 * supplies one.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;

/**
 * Sign-in API: login through a provider or with an authn token, the session check, authn tokens
 * for other apps, and logout.
 */
public class NcAuth {
    private static final String TAG = "NcAuth";

    /**
     * Signs in through the provider named by its code (google, facebook, appleid, plaync, ...).
     */
    public static void loginViaAuthProviderCode(Activity activity, String authProviderCode, NcCallback callback) {
        loginViaAuthProviderCode(activity, authProviderCode, callback, null);
    }

    public static void loginViaAuthProviderCode(Activity activity, String authProviderCode, NcCallback callback,
                                                MetaData meta) {
        // Reassigned so that the tagged MetaData is the one passed to the wrapper, the validator
        // and AuthManager alike.
        meta = MetaData.get(meta).setApiInfo(TAG, "loginViaAuthProviderCode", NcDomain.NcAuth_LoginViaAuthProviderCode);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        v.addValidator(new NotNullValidator("activity", activity));
        v.addValidator(new NotEmptyValidator("authProviderCode", authProviderCode));
        // The call stops here when any added validator fails, so AuthManager is never called with
        // a null activity or an empty code.
        if (!v.isValid()) {
            return;
        }
        AuthManager.get().loginViaAuthProviderCode(activity, authProviderCode, cb, meta);
    }

    /**
     * Signs in with an authn token that another app handed over.
     */
    public static void tokenLogin(Activity activity, String authnToken, NcCallback callback) {
        tokenLogin(activity, authnToken, callback, null);
    }

    public static void tokenLogin(Activity activity, String authnToken, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "tokenLogin", NcDomain.NcAuth_TokenLogin);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        v.addValidator(new NotEmptyValidator("authnToken", authnToken));
        if (!v.isValid()) {
            return;
        }
        // A token login uses the Np provider whatever app made the token.
        AuthManager.get().login(activity, authnToken, NcAuthProvider.Np, cb, meta);
    }

    /**
     * An authn token of the signed-in user for the app appId: {"authn_token"}.
     */
    public static void getAuthnToken(String appId, NcCallback callback) {
        getAuthnToken(appId, callback, null);
    }

    public static void getAuthnToken(String appId, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getAuthnToken", NcDomain.NcAuth_GetAuthnToken);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        v.addValidator(new NotEmptyValidator("appId", appId));
        if (!v.isValid()) {
            return;
        }
        AuthManager.get().authnToken(appId, cb, meta);
    }

    /**
     * Checks the stored session with the server; an invalid one signs the user out.
     */
    public static void verifySession(NcCallback callback) {
        verifySession(callback, null);
    }

    public static void verifySession(NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "verifySession", NcDomain.NcAuth_VerifySession);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        // No argument is checked, yet isValid is still asked and can stop the call before
        // AuthManager runs.
        if (!new Validate(cb, meta).isValid()) {
            return;
        }
        AuthManager.get().verifySession(cb, meta);
    }

    public static void logout(NcCallback callback) {
        logout(callback, null);
    }

    public static void logout(NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "logout", NcDomain.NcAuth_Logout);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        if (!new Validate(cb, meta).isValid()) {
            return;
        }
        AuthManager.get().logout(cb, meta);
    }

    /**
     * Signs out of the provider's own SDK (google, facebook); other providers just succeed.
     */
    public static void logoutAuthProvider(Activity activity, String authProviderCode, NcCallback callback) {
        logoutAuthProvider(activity, authProviderCode, callback, null);
    }

    public static void logoutAuthProvider(Activity activity, String authProviderCode, NcCallback callback,
                                          MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "logoutAuthProvider", NcDomain.NcAuth_LogoutAuthProvider);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        v.addValidator(new NotEmptyValidator("authProviderCode", authProviderCode));
        if (!v.isValid()) {
            return;
        }
        // The code is turned into a provider here, so AuthManager gets an NcAuthProvider rather
        // than the raw string.
        AuthManager.get().logoutAuthProvider(activity, NcAuthProvider.get(authProviderCode), cb, meta);
    }

    /**
     * The SDK's login dialog with the providers of platformList (plaync, google, facebook, appleid,
     * twitter, line, guest); the one chosen signs in. isSelectable gives it a close button.
     */
    public static void showLogin(Activity activity, List<String> platformList, boolean isSelectable, boolean isDeleted,
                                 NcCallback callback) {
        showLogin(activity, platformList, isSelectable, isDeleted, callback, null);
    }

    public static void showLogin(Activity activity, List<String> platformList, boolean isSelectable, boolean isDeleted,
                                 NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "showLogin", NcDomain.NcAuth_ShowLogin);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        v.addValidator(new NotNullValidator("activity", activity));
        v.addValidator(new NotNullValidator("platformList", platformList));
        if (!v.isValid()) {
            return;
        }
        AuthManager.get().showLogin(activity, platformList, isSelectable, isDeleted, cb, meta);
    }

    /**
     * The accounts saved on the device to sign in with one tap, after the current session is
     * checked; with none saved, the login dialog of showLogin.
     */
    public static void showSimpleLogin(Activity activity, List<String> platformList, boolean isSelectable,
                                       boolean isDeleted, NcCallback callback) {
        showSimpleLogin(activity, platformList, isSelectable, isDeleted, callback, null);
    }

    public static void showSimpleLogin(Activity activity, List<String> platformList, boolean isSelectable,
                                       boolean isDeleted, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "showSimpleLogin", NcDomain.NcAuth_ShowSimpleLogin);
        NcCallback cb = ApiLogHelper.wrap(callback, meta);
        Validate v = new Validate(cb, meta);
        v.addValidator(new NotNullValidator("activity", activity));
        v.addValidator(new NotNullValidator("platformList", platformList));
        if (!v.isValid()) {
            return;
        }
        // This passes to the variant that checks the session first, unlike showLogin.
        AuthManager.get().showSimpleLoginWithVerifySession(activity, platformList, isSelectable, isDeleted, cb, meta);
    }

    /**
     * {"session", "user_id", "game_account_id"} as stored; empty values when signed out.
     */
    public static NcJSONObject getCurrentSession() {
        MetaData meta = MetaData.get().setApiInfo(TAG, "getCurrentSession", NcDomain.NcAuth_GetCurrentSession);
        NcJSONObject session = new NcJSONObject();
        // When validation fails, an empty object is returned and the log end is not recorded.
        if (!new Validate(meta).isValid()) {
            return session;
        }
        session.put("session", NcPreference.getSession());
        session.put("user_id", NcPreference.getUserId());
        session.put("game_account_id", NcPreference.getGameAccountId());
        // The end of the call is logged with the same object that is returned to the caller.
        ApiLogManager.get().end(session, meta);
        return session;
    }
}

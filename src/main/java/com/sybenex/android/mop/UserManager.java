/*
 * User-level calls for the signed-in player. Each public request method first runs checkLoggedIn,
 * which answers NOT_LOGGED_IN and stops when no session is stored; otherwise it sends a request
 * carrying the stored session and lets the listener from resultListener pass the answer to the
 * callback. getAssociatedAuthProviders builds on getAssociatedAccountInfo, and
 * uploadMyProfileImage chains a token request into the image registration, so those two depend on
 * another call's answer.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.UserRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user: ids, linked accounts, profile and game profile image. Every call needs a
 * session; a session error goes through BaseManager's refresh and logout.
 */
class UserManager extends BaseManager {
    static final String ACCOUNTS_PATH = "/users/v1.0/me/accounts";

    private static final UserManager mInstance = new UserManager();

    static UserManager get() {
        return mInstance;
    }

    String getUserId() {
        return NcPreference.getUserId();
    }

    /**
     * Read from preferences on each call; the remove, set and upload image calls use this stored
     * id rather than a parameter.
     */
    String getGameAccountId() {
        return NcPreference.getGameAccountId();
    }


    /**
     * False, after answering NOT_LOGGED_IN, when there is no session.
     */
    private boolean checkLoggedIn(NcCallback callback, MetaData metaData) {
        if (!TextUtils.isEmpty(NcPreference.getSession())) {
            return true;
        }
        // The only step is sendInitializeError with NOT_LOGGED_IN for the API domain; nothing is
        // logged out here, unlike StorageManager's session check.
        sendInitializeError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN, callback);
        return false;
    }

    private NcAccessToken sessionToken() {
        // Built fresh from the stored session each time, so a session stored since the last call
        // is picked up by the next request.
        return new NcAccessToken(NcAccessToken.Type.SESSION, NcPreference.getSession());
    }

    void getAccountsByGameCode(String gameCode, NcCallback callback, MetaData metaData) {
        if (!checkLoggedIn(callback, metaData)) return;
        UserRequest.getAccountsByGameCode(gameCode, NcPreference.getSession(), resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * {"accounts": [{"auth_provider_code", "account_name"}, ...]}: the accounts linked to the user.
     */
    void getAssociatedAccountInfo(NcCallback callback, MetaData metaData) {
        if (!checkLoggedIn(callback, metaData)) return;
        new NcHttpRequest(0, ACCOUNTS_PATH, null, sessionToken(), resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * {"auth_provider_codes": [...]}: the providers of the linked accounts, only the given one
     * unless it is _All.
     */
    void getAssociatedAuthProviders(final NcAuthProvider authProvider, final NcCallback callback, final MetaData metaData) {
        // The inner callback stands in for the caller's, so the login check and the account
        // request happen in getAssociatedAccountInfo and this code only filters; any error result
        // is passed on unchanged.
        getAssociatedAccountInfo(new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.hasError()) {
                    callback.onCompleted(result);
                    return;
                }
                JSONArray codes = new JSONArray();
                JSONArray accounts = result.getData().optJSONArray("accounts");
                // A missing "accounts" array ends the loop at once, giving an empty list rather
                // than an error.
                for (int i = 0; accounts != null && i < accounts.length(); i++) {
                    String code = accounts.optJSONObject(i).optString("auth_provider_code");
                    // Codes are kept in server order and duplicates stay: accounts coded A, B, A
                    // filtered for A give [A, A], and _All gives all three.
                    if (authProvider == NcAuthProvider._All || TextUtils.equals(code, authProvider.getCode())) {
                        codes.put(code);
                    }
                }
                NcJSONObject data = new NcJSONObject();
                data.put("auth_provider_codes", codes);
                callback.onCompleted(NcResultBuilder.buildSuccess(data));
            }
        }, metaData);
    }

    void getMyProfile(NcCallback callback, MetaData metaData) {
        if (!checkLoggedIn(callback, metaData)) return;
        UserRequest.getMyProfile(NcPreference.getSession(), resultListener(callback, metaData)).execute(metaData);
    }

    void getProfileImage(String gameAccountId, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        if (!checkLoggedIn(callback, metaData)) return;
        // extraData becomes query parameters through the JSONObject overload, each value as its
        // optString text: gameAccountId "42" with {size: "s"} gives
        // /profileimage/v1.0/game_profile_images/42?size=s.
        String url = Utils.addParameterToUrl(String.format("/profileimage/v1.0/game_profile_images/%s", gameAccountId),
                extraData == null ? null : new JSONObject(extraData));
        new NcHttpRequest(0, url, null, sessionToken(), resultListener(callback, metaData)).execute(metaData);
    }

    void removeMyProfileImage(Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        if (!checkLoggedIn(callback, metaData)) return;
        UserRequest.removeGameProfileImage(extraData == null ? null : new JSONObject(extraData), getGameAccountId(),
                NcPreference.getSession(), resultListener(callback, metaData)).execute(metaData);
    }

    void setMyProfileImage(String imageType, String imageKey, Map<String, Object> extraData, NcCallback callback,
                           MetaData metaData) {
        if (!checkLoggedIn(callback, metaData)) return;
        // extraData's entries form the base of the body, and image_type and image_key are put
        // after them; a null map gives a body of just these two.
        NcJSONObject param = new NcJSONObject(extraData == null ? new HashMap<String, Object>() : extraData);
        param.put("image_type", imageType);
        param.put("image_key", imageKey);
        UserRequest.registerGameProfileImage(param, getGameAccountId(), NcPreference.getSession(),
                resultListener(callback, metaData)).execute(metaData);
    }

    /**
     * Gets an upload token, then registers the image (Base64) with it.
     */
    void uploadMyProfileImage(final String image, final Map<String, Object> extraData, final NcCallback callback,
                              final MetaData metaData) {
        if (!checkLoggedIn(callback, metaData)) return;
        // Order matters here: the registration needs the token, so it runs only inside onResponse
        // of the token request.
        UserRequest.getProfileImageToken(NcPreference.getSession(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject param = new NcJSONObject(extraData == null ? new HashMap<String, Object>() : extraData);
                param.put("image", image);
                // A response without "token" gives an empty string, which is still sent.
                param.put("token", response.getData().optString("token"));
                UserRequest.registerGameProfileImage(param, getGameAccountId(), NcPreference.getSession(),
                        resultListener(callback, metaData)).execute(metaData);
            }

            @Override
            public void onError(HttpResponse response) {
                // A failed token request reaches the caller through the same kind of listener as
                // the final request, so both failures look alike to the callback.
                resultListener(callback, metaData).onError(response);
            }
        }).execute(metaData);
    }
}

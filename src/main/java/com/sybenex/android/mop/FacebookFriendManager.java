/*
 * Fetches a player's Facebook game friends from the platform friends API and opens Facebook's
 * game-request dialog for inviting friends. Each entry method first requires a non-empty platform
 * session. It then packs its arguments into a FriendRequestInfo and runs that through an operator
 * chain: FacebookAuthManager's getFacebookAccessToken, then checkFacebookAccessToken, then either
 * getFacebookFriends or showFacebookFriendsForInvitation. Results and errors reach the caller only
 * through the NcCallback carried in the request. The singleton's constructor registers
 * internalCallback under MODULE_FACEBOOK_FRIEND, so other modules can reach the same entries by
 * numeric command once get() has run.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook 친구 정보를 제공하는 FacebookFriendManager class
 * <p>
 */
class FacebookFriendManager extends BaseManager {
    private static final String TAG = FacebookFriendManager.class.getSimpleName();

    private static FacebookFriendManager mInstance;

    /**
     * Request state handed from operator to operator. The inherited fields carry the callback,
     * metadata, activity, provider and access token, while these add the invitation dialog filter
     * and the paging window for the friends query.
     */
    public class FriendRequestInfo extends FacebookAuthManager.CheckAssociatedAccountInfo {
        public String filter;
        public int pageIndex;
        public int pageSize;
    }

    final Operator checkFacebookAccessToken = new Operator() {
        @Override
        public void perform(Object... params) {
            LogUtils.d(TAG, "Operator(checkFacebookAccessToken)");

            // None of the entry methods set accessToken, so an empty value here means the earlier
            // step produced no token. The chain then stops with INVALID_SESSION instead of sending
            // a request without one.
            FriendRequestInfo i = (FriendRequestInfo) params[0];

            if (TextUtils.isEmpty(i.accessToken) && i.callback != null) {
                i.callback.onCompleted(NcResultBuilder
                        .buildError(i.meta.getApiDomain(), NcError.Error.INVALID_SESSION, "facebook_access_token is null."));
                return;
            }

            nextOperator.perform(i);
        }
    };

    final Operator getFacebookFriends = new Operator() {
        @Override
        public void perform(Object... params) {
            LogUtils.d(TAG, "Operator(getFacebookFriends)");

            final FriendRequestInfo r = (FriendRequestInfo) params[0];

            // The path is keyed by the stored game account id and the provider code. With
            // pageIndex 1 and pageSize 20 it ends in "&page_index=1&page_size=20", and the
            // Facebook token is appended afterwards as access_token.
            String apiPath = String.format("/friends/v1.0/%s/%s/friends?app_id=%s&page_index=%d&page_size=%d",
                    NcPreference.getGameAccountId(), r.authProvider.getCode(),
                    NcPlatformSdk.getAppIdInternal(), r.pageIndex, r.pageSize);

            String session = NcPreference.getSession();
            // The platform session, checked non-empty by the entry method, authorises the call
            // itself, separately from the Facebook token in the query string.
            NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
            NcJSONObject body = new NcJSONObject();

            final String newApiPath = String.format("%s&access_token=%s", apiPath, ((FriendRequestInfo) params[0]).accessToken);

            // 0: GET
            NcHttpRequest request = new NcHttpRequest(0, newApiPath, body, accessToken,
                    new BaseHttpRequest.Listener() {
                        @Override
                        public void onError(HttpResponse response) {
                            // Session-level errors go through checkSessionError first; only when
                            // it reports back is the Facebook-specific code read from the "error"
                            // field and the error forwarded to the caller.
                            checkSessionError(response, new CheckSessionCallback() {
                                @Override
                                public void onCompleted(HttpResponse response) {
                                    int code = response.getError().optInt("error");

                                    //페이스북 토큰이 만료되었다면 페이스북 로그아웃 시킨다
                                    if (code == 4070 || code == 4071) {
                                        FacebookBridge.get().logout();
                                    }

                                    if (r.callback != null) {
                                        r.callback.onCompleted(NcResultBuilder.buildError(r.meta.getApiDomain(), response));
                                    }
                                }
                            }, r.meta);
                        }

                        @Override
                        public void onResponse(HttpResponse response) {
                            // Reshapes the response: total_count is copied, and each game_friends
                            // entry is trimmed to its account id, image URI and alias, with
                            // optString giving "" for missing keys. For total_count 2 and two
                            // entries the result holds two such objects; a zero count or a missing
                            // array yields an empty game_friends array.
                            NcJSONObject products = response.getData();
                            NcJSONObject result = new NcJSONObject();
                            JSONArray grayList = new JSONArray();
                            JSONArray gameFriends = products.optJSONArray("game_friends");

                            try {

                                int totalCount = products.optInt("total_count");
                                result.put("total_count", totalCount);

                                if (totalCount > 0 && gameFriends != null) {
                                    for (int i = 0; i < gameFriends.length(); i++) {
                                        JSONObject gameFriendsInfo = gameFriends.optJSONObject(i);
                                        JSONObject jsonObject = new JSONObject();

                                        jsonObject.put("game_account_id", gameFriendsInfo.optString("game_account_id"));
                                        jsonObject.put("external_friend_image_uri", gameFriendsInfo.optString("external_friend_image_uri"));
                                        jsonObject.put("external_friend_user_alias", gameFriendsInfo.optString("external_friend_user_alias"));
                                        grayList.put(jsonObject);
                                    }
                                }
                                result.put("game_friends", grayList);

                            } catch (Exception e) {
                                // Any failure while building, such as an array element that is not
                                // an object, is only logged. The success callback below still runs
                                // with whatever fields were already put.
                                LogUtils.e(TAG, "JSONException : ", e);
                            }
                            if (r.callback != null) {
                                r.callback.onCompleted(NcResultBuilder.buildSuccess(result));
                            }
                        }
                    });
            request.execute(r.meta);
        }
    };

    final Operator showFacebookFriendsForInvitation = new Operator() {
        @Override
        public void perform(Object... params) {
            LogUtils.d(TAG, "Operator(showFacebookFriendsForInvitation)");

            final FriendRequestInfo r = (FriendRequestInfo) params[0];

            // The dialog result comes back asynchronously through FACEBOOK_GAME_REQUESTS, so the
            // handler is registered before the bridge opens the dialog. os[0] is the success flag.
            // On failure os[1] is an int error code and os[2], when present, a message; on success
            // os[1] is the request id and os[2] the list of invited ids.
            InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS, new InternalCallback() {
                @Override
                public Object callback(Object... os) {
                    // The finish id is fired before any result handling, on both the success and
                    // the failure path.
                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS_FINISH);

                    if (!(boolean) os[0]) {
                        if (r.callback != null) {
                            int code = (int) os[1];
                            String msg = os.length >= 3 ? (String) os[2] : null;

                            // An empty or absent message uses the buildError overload that takes
                            // only the error.
                            if (TextUtils.isEmpty(msg)) {
                                r.callback.onCompleted(NcResultBuilder
                                        .buildError(r.meta.getApiDomain(), NcError.Error.getError(code)));
                            } else {
                                r.callback.onCompleted(NcResultBuilder
                                        .buildError(r.meta.getApiDomain(), NcError.Error.getError(code), msg));
                            }
                        }

                        // Clears this operator's successor on the failure path; the success path
                        // leaves it unchanged.
                        nextOperator = null;
                        return null;
                    }

                    if (r.callback != null) {
                        String requestId = (String) os[1];
                        List idList = (List) os[2];

                        NcJSONObject result = new NcJSONObject();
                        result.put("request_id", requestId);
                        result.put("to", new JSONArray(idList));
                        r.callback.onCompleted(NcResultBuilder.buildSuccess(result));
                    }

                    return null;
                }
            });

            FacebookBridge.get().gameRequests(r.activity, r.filter);
        }
    };

    /**
     * Numeric command entry for other modules. params[0] selects the action, and the remaining
     * slots must hold the exact types cast below, in that order; unknown commands do nothing, and
     * null is returned in every case.
     */
    private InternalCallback internalCallback = new InternalCallback() {
        @Override
        public Object callback(Object... params) {
            switch ((int) params[0]) {
                // 친구 목록 조회
                case 10101: {
                    // Command 10101 routes to the deprecated overload that takes a Facebook user
                    // id, so an empty id there is rejected.
                    Activity activity = (Activity) params[1];
                    String facebookUserId = (String) params[2];
                    int pageIdx = (int) params[3];
                    int count = (int) params[4];
                    NcCallback callback = (NcCallback) params[5];
                    MetaData metaData = (MetaData) params[6];

                    getFacebookFriends(activity, facebookUserId, pageIdx, count, callback, metaData);
                }
                break;

                // 초대할 친구 목록 표시
                case 10102: {
                    Activity activity = (Activity) params[1];
                    String filter = (String) params[2];
                    NcCallback callback = (NcCallback) params[3];
                    MetaData metaData = (MetaData) params[4];

                    showFacebookFriendsForInvitation(activity, filter, callback, metaData);
                }
                break;
            }

            return null;
        }
    };

    /**
     * Because registration happens here, the module callback exists only after the first get()
     * call.
     */
    private FacebookFriendManager() {
        InternalCallbackHelper.get()
                .registerCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_FRIEND, internalCallback);
    }

    /**
     * Lazy singleton: the second null check inside the class lock stops two racing first callers
     * from each building, and registering, an instance.
     */
    public static FacebookFriendManager get() {
        if (mInstance == null) {
            synchronized (FacebookFriendManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookFriendManager();
                }
            }
        }

        return mInstance;
    }

    void getFacebookFriends(Activity activity, int pageIndex, int pageSize, NcCallback callback, MetaData metaData) {
        // Without a stored session no request can be authorised, so the caller is logged out
        // internally and notified through the callback instead of the chain starting.
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        FriendRequestInfo r = new FriendRequestInfo();
        r.meta = metaData;
        r.activity = activity;
        r.authProvider = NcAuthProvider.Facebook;
        r.callback = callback;
        r.pageIndex = pageIndex;
        r.pageSize = pageSize;

        // The token-fetch operator belongs to FacebookAuthManager and is rewired on every call, so
        // its successors must be set here, before perform, to route this request to the friends
        // query.
        FacebookAuthManager.get()
                .getFacebookAccessToken.setNext(checkFacebookAccessToken)
                .setNext(getFacebookFriends);

        FacebookAuthManager.get().getFacebookAccessToken.perform(r);
    }

    @Deprecated
    void getFacebookFriends(Activity activity, String facebookUserId, int pageIndex, int pageSize, NcCallback callback, MetaData metaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // This overload also requires a Facebook user id, stored in r.userId; that id is not used
        // in the path built by getFacebookFriends.
        if (TextUtils.isEmpty(facebookUserId)) {
            callback.onCompleted(NcResultBuilder
                    .buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER, "facebookUserId cannot be null or empty"));
            return;
        }

        FriendRequestInfo r = new FriendRequestInfo();
        r.userId = facebookUserId;
        r.meta = metaData;
        r.activity = activity;
        r.authProvider = NcAuthProvider.Facebook;
        r.callback = callback;
        r.pageIndex = pageIndex;
        r.pageSize = pageSize;

        FacebookAuthManager.get()
                .getFacebookAccessToken.setNext(checkFacebookAccessToken)
                .setNext(getFacebookFriends);

        FacebookAuthManager.get().getFacebookAccessToken.perform(r);
    }

    void showFacebookFriendsForInvitation(Activity activity, String filter, NcCallback callback, MetaData metaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        FriendRequestInfo r = new FriendRequestInfo();
        r.meta = metaData;
        r.activity = activity;
        r.authProvider = NcAuthProvider.Facebook;
        r.callback = callback;
        r.filter = filter;

        // Same chain head as the friends query, but ending at the invitation dialog instead.
        FacebookAuthManager.get()
                .getFacebookAccessToken.setNext(checkFacebookAccessToken)
                .setNext(showFacebookFriendsForInvitation);

        FacebookAuthManager.get().getFacebookAccessToken.perform(r);
    }
}

/*
 * Reads one page of the user's friend list with a GET signed by the stored session. The game
 * account id and provider code go in the path; the app id and the paging values go in the query.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

/**
 * The signed-in user's platform friends, a page at a time, asked for as FacebookFriendManager asks
 * for Facebook's (the provider's code in the path) and answered as the server sends them.
 */
class FriendManager extends BaseManager {
    private static final FriendManager mInstance = new FriendManager();

    static FriendManager get() {
        return mInstance;
    }

    /**
     * Without a session the user is logged out through the callback, as FacebookFriendManager
     * does.
     */
    void getPlayncFriends(int pageIndex, int pageSize, NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }
        // For example, page 0 of size 20 yields "...?app_id=<app>&page_index=0&page_size=20"; the
        // values are not encoded.
        String url = String.format("/friends/v1.0/%s/%s/friends?app_id=%s&page_index=%d&page_size=%d",
                NcPreference.getGameAccountId(), NcAuthProvider.Plaync.getCode(),
                NcPlatformSdk.getAppIdInternal(), pageIndex, pageSize);
        new NcHttpRequest(0, url, null, new NcAccessToken(NcAccessToken.Type.SESSION, session),
                resultListener(callback, metaData)).execute(metaData);
    }
}

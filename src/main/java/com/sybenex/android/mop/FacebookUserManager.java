/*
 * Returns the logged-in Facebook user's id to the caller, read synchronously from FacebookBridge
 * and wrapped as facebook_user_id. The singleton's constructor registers internalCallback under
 * MODULE_FACEBOOK_USER, so command 10201 reaches the same method once get() has run.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * Facebook 유저 정보를 제공하는 FacebookUserManager class
 * <p>
 */
class FacebookUserManager extends BaseManager {
    private static final String TAG = FacebookUserManager.class.getSimpleName();

    private static FacebookUserManager mInstance;

    /**
     * params[0] selects the command; for 10201, params[1] must be the NcCallback and params[2] the
     * MetaData. Other commands do nothing.
     */
    private InternalCallback internalCallback = new InternalCallback() {
        @Override
        public Object callback(Object... params) {
            switch ((int) params[0]) {
                // 유저 ID 조회
                case 10201: {
                    NcCallback callback = (NcCallback) params[1];
                    MetaData metaData = (MetaData) params[2];

                    getFacebookUserId(callback, metaData);
                }
                break;
            }

            return null;
        }
    };

    private FacebookUserManager() {
        InternalCallbackHelper.get()
                .registerCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_USER, internalCallback);
    }

    /**
     * Lazy singleton guarded by a second null check under the class lock, so the constructor's
     * registration happens once.
     */
    public static FacebookUserManager get() {
        if (mInstance == null) {
            synchronized (FacebookUserManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookUserManager();
                }
            }
        }

        return mInstance;
    }

    void getFacebookUserId(NcCallback callback, MetaData metaData) {
        String userId = FacebookBridge.get().getUserId();

        // An empty id is treated as not logged in. On either path, a null callback simply receives
        // nothing.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
            }

            return;
        }

        NcJSONObject result = new NcJSONObject();
        result.put("facebook_user_id", userId);

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess(result));
        }
    }
}

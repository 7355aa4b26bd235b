/*
 * Opens Facebook's share dialog for a link and reports the resulting post id to the caller. It
 * first requires a non-empty access token from FacebookBridge. It then registers a handler under
 * FACEBOOK_SHOW_SHARE_LINK before asking the bridge to show the dialog, so the handler is in place
 * when the result is delivered.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * 커뮤니티에 게시물을 공유할 수 있는 FacebookShareManager class
 */

class FacebookShareManager extends BaseManager {
    private static final String TAG = FacebookShareManager.class.getSimpleName();
    private static final String NOT_FOUND_FACEBOOK_SDK = "Can not find facebook sdk";

    private static FacebookShareManager mInstance;

    private FacebookShareManager() {
    }

    public static FacebookShareManager get() {
        if (mInstance == null) {
            synchronized (FacebookShareManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookShareManager();
                }
            }
        }

        return mInstance;
    }

    void showFacebookShareLink(final Activity activity,
                               final String deepLink,
                               final ShareDialog.Mode mode,
                               final NcCallback callback,
                               final MetaData metaData) {
        String userId = FacebookBridge.get().getAccessToken();

        // An empty token means there is no Facebook login; this is reported as NOT_LOGGED_IN and
        // no dialog is opened.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_LOGGED_IN));
            }

            return;
        }

        // The result arrives as os, where os[0] is the success flag. On failure os[1] is an int
        // error code and os[2] an optional message; on success os[1] is the post id.
        InternalCallbackHelper.get().registerCallback(
                InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK, new InternalCallback() {
                    @Override
                    public Object callback(Object... os) {
                        // The finish id is fired first, whether or not the share succeeded.
                        InternalCallbackHelper.get().executeCallback(
                                InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK_FINISH);

                        if (!(boolean) os[0]) {
                            if (callback != null) {
                                int code = (int) os[1];
                                String msg = os.length >= 3 ? (String) os[2] : null;

                                // With no message, the error is built from the code alone.
                                if (TextUtils.isEmpty(msg)) {
                                    callback.onCompleted(NcResultBuilder
                                            .buildError(metaData.getApiDomain(), NcError.Error.getError(code)));
                                } else {
                                    callback.onCompleted(NcResultBuilder
                                            .buildError(metaData.getApiDomain(), NcError.Error.getError(code), msg));
                                }
                            }

                            return null;
                        }

                        if (callback != null) {
                            String postId = (String) os[1];

                            NcJSONObject result = new NcJSONObject();
                            result.put("post_id", postId);
                            callback.onCompleted(NcResultBuilder.buildSuccess(result));
                        }

                        return null;
                    }
                });

        // This must run after the registration above, since the bridge delivers its result through
        // that callback id.
        FacebookBridge.get().showShareLink(activity, deepLink, mode);
    }
}

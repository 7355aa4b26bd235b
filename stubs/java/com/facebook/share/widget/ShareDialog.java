// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls. A link share completes at once as a new post of the
// signed-in user ("<user id>_<n>"), or fails when nobody is signed in.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private static int posts;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * Link content only; the SDK checks whether any dialog mode supports it.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Ignores mode, which the SDK uses to pick the dialog.
     */
    public void show(ShareLinkContent content, Mode mode) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onError(new FacebookException("nobody is signed in"));
        } else {
            callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + ++posts));
        }
    }
}

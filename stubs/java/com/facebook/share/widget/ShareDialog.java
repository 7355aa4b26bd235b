// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls. No share dialog can be shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public void show(ShareLinkContent content, Mode mode) {
    }
}

// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls. A request is cancelled at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static class Result {
        public String getRequestId() {
            return null;
        }

        public List<String> getRequestRecipients() {
            return null;
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}

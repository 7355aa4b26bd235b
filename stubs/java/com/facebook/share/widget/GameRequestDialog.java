// Stand-in for the Facebook Android SDK (sign-in and social service, not to be had here): only
// the members that the platform SDK calls. The request dialog completes at once, as if the user
// sent the request to the friend the stand-in picks (its one local friend): a new request id and
// that friend as the recipient.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog {
    /** The local user's one friend, to whom each request goes. */
    public static final String LOCAL_FRIEND_ID = "100000000000002";

    public static class Result {
        private final String requestId = UUID.randomUUID().toString();

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return Collections.singletonList(LOCAL_FRIEND_ID);
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * The content is unused here; the SDK shows it in the dialog.
     */
    public void show(GameRequestContent content) {
        if (callback != null) {
            callback.onSuccess(new Result());
        }
    }
}

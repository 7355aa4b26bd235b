/*
 * Acts as a go-between screen that launches NcSimpleAuthWebActivity with a behavior code, passes
 * the token that screen returns to SimpleAuthHandler, and then hands the handler's result to a
 * static callback and finishes. Call startActivity first: it stores the callback, then passes the
 * behavior both as an extra and as the request code. executeCallback clears the callback after
 * calling it. If the callback was never called for behavior 2001, onDestroy reports a user cancel,
 * except when the activity is only being recreated.
 */
package com.sybenex.android.mop.simpleauth.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.SimpleAuthBaseActivity;
import com.sybenex.android.mop.SimpleAuthHandler;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.Arrays;

public class NcSimpleAuthWebTrivetActivity extends SimpleAuthBaseActivity {
    private static final String TAG = NcSimpleAuthWebTrivetActivity.class.getSimpleName();

    /**
     * Static, so it outlives a recreated instance and is shared by all instances; a new
     * startActivity call replaces any callback still pending.
     */
    protected static InternalCallback mCallback;

    /**
     * Clearing the field keeps a later responseAndFinish or onDestroy from reporting the same
     * result again.
     */
    private void executeCallback(Object... params) {
        if (mCallback != null) {
            mCallback.callback(params);
            mCallback = null;
        }
    }

    /**
     * The behavior extra decides the outcome: 2003 and 2004 append the behavior to the result,
     * 2001 passes the result as is, 2002 finishes without calling back, and any other code hides
     * the progress but leaves the activity open.
     */
    private void responseAndFinish(Object... params) {
        LogUtils.d(TAG, "responseAndFinish=%s", params);
        int requestCode = getIntent().getIntExtra("intent_param_behavior", -1);
        dismissProgress();
        switch (requestCode) {
        case 2003:
        case 2004:
            // These behaviors also report which behavior produced the result
            if (mCallback != null) {
                // For example, params {true, "t"} under behavior 2004 become {true, "t", 2004}.
                Object[] _params = Arrays.copyOf(params, params.length + 1);
                _params[params.length] = requestCode;
                executeCallback(_params);
            }
            finish();
            break;
        case 2001:
            executeCallback(params);
            finish();
            break;
        case 2002:
            finish();
            break;
        default:
            break;
        }
    }

    protected static void setCallback(InternalCallback callback) {
        mCallback = callback;
    }

    /**
     * The callback is stored before the launch, and requestCode doubles as the behavior extra read
     * later by onCreate and responseAndFinish.
     */
    public static void startActivity(Activity activity, int requestCode, InternalCallback callback) {
        setCallback(callback);
        Intent intent = new Intent(activity, NcSimpleAuthWebTrivetActivity.class);
        intent.putExtra("intent_param_behavior", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads a "data" array: the success flag at index 0, the token at index 1 for the handler
        // calls, and an error code at index 2 when success is false.
        Object[] response = (Object[]) data.getSerializableExtra("data");
        boolean success = (Boolean) response[0];

        // A user cancel goes straight back to the caller without any handler call.
        if (!success && (Integer) response[2] == NcError.Error.USER_CANCELED.getErrorCode()) {
            responseAndFinish(response);
            return;
        }

        switch (requestCode) {
        case 2001:
        case 2003:
        case 2004:
            // The progress stays visible until responseAndFinish dismisses it from the handler's
            // callback.
            showProgress();
            String token = (String) response[1];
            SimpleAuthHandler handler = new SimpleAuthHandler();
            handler.loginWithPlayncAuthnToken(getApplicationContext(), token, new InternalCallback() {
                @Override
                public Object callback(Object... args) {
                    responseAndFinish(args);
                    return null;
                }
            });
            break;

        // Behavior 2002 stores the account instead of logging in, and responseAndFinish then
        // finishes without calling the caller back.
        case 2002:
            showProgress();
            String token2 = (String) response[1];
            SimpleAuthHandler handler2 = new SimpleAuthHandler();
            handler2.storeSimpleAuthAccount(getApplicationContext(), token2, new InternalCallback() {
                @Override
                public Object callback(Object... args) {
                    responseAndFinish(args);
                    return null;
                }
            });
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps waiting for the web login screen that it already started.
        if (savedInstanceState != null) {
            return;
        }

        // The behavior is forwarded and also used as the request code, so onActivityResult can
        // branch on it.
        int requestCode = getIntent().getIntExtra("intent_param_behavior", -1);
        Intent intent = new Intent(this, NcSimpleAuthWebActivity.class);
        intent.putExtra("intent_param_behavior", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change recreates the activity, which still answers the pending callback.
        if (isChangingConfigurations()) {
            return;
        }

        int requestCode = getIntent().getIntExtra("intent_param_behavior", -1);
        // Only behavior 2001 reports a cancel here; for other behaviors an uncalled callback is
        // simply dropped.
        if (requestCode == 2001 && mCallback != null) {
            InternalCallbackHelper.executeSimpleAuthUserCanceled(TAG, mCallback);
        }

        mCallback = null;
    }

}

/*
 * Package-private singleton that opens the simple-auth login screens and turns their
 * InternalCallback results into NcCallback results. showLogin parses the options into
 * SharedAuthParams, then opens the web login when no simple-auth account is stored and the
 * stored-account login view otherwise. Both screens receive the callback built by
 * responseSimpleAuthLogin, which expects success as (true, context, loginName, response) and
 * failure as (false, ?, errorCode, detail). A successful result is handed to an
 * AuthManager.LoginSessionListener whose onPreResponse first updates the account's update time.
 */
package com.sybenex.android.mop;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.simpleauth.account.AccountManagerHelper;
import com.sybenex.android.mop.simpleauth.common.data.SharedAuthParams;
import com.sybenex.android.mop.simpleauth.common.utils.SimpleAuthUtil;
import com.sybenex.android.mop.simpleauth.ui.NcSimpleAuthLoginActivity;
import com.sybenex.android.mop.simpleauth.ui.NcSimpleAuthWebTrivetActivity;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

class SimpleAuthManager extends BaseManager{

    // singleton
    private static SimpleAuthManager mInstance = null;

    /**
     * Lazy singleton with double-checked locking; the field is not volatile.
     */
    public static SimpleAuthManager get() {
        if (mInstance == null) {
            synchronized (SimpleAuthManager.class) {
                if (mInstance == null) {
                    mInstance = new SimpleAuthManager();
                }
            }
        }

        return mInstance;
    }

    private SimpleAuthManager() {

    }

    /**
     * Wraps the AuthManager listener so that the stored account's update time is set to now before
     * the response is handled.
     */
    private AuthManager.LoginSessionListener getLoginSessionListener(final Context context, final String loginName, NcCallback callback, MetaData meta) {
        return new AuthManager.LoginSessionListener(callback, meta) {
            @Override
            public void onPreResponse(HttpResponse response) {
                long currTime = System.currentTimeMillis();

                AccountManagerHelper accountManagerHelper = new AccountManagerHelper(context);
                Account account = accountManagerHelper.getAccount(SimpleAuthUtil.toSaveAccountName(loginName));
                accountManagerHelper.setUpdatedTime(account, currTime);

            }
        };
    }

    private InternalCallback responseSimpleAuthLogin(final NcCallback callback, final MetaData meta) {
        return new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                // Without a callback the result is dropped, including the success work in
                // getLoginSessionListener.
                if(callback == null) return null;

                boolean isSuccess = (Boolean) params[0];
                if (!isSuccess) {
                    int errorCode = (Integer)params[2];
                    // For this code params[3] is cast to the error JSON passed through by
                    // SimpleAuthHandler and turned into a platform error; other codes use
                    // params[3] as a message, or the NcError name for the code when no fourth
                    // value is present, or "" for an unknown code.
                    if(errorCode == 3746) {
                        NcJSONObject errorObject = (NcJSONObject) params[3];
                        if(callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(
                                            NcJSONObject.buildNpError(meta.getApiDomain(), errorObject)));
                        }
                    } else {
                        String errorMsg = "";
                        if(params.length > 3) {
                            errorMsg = String.valueOf(params[3]);
                        } else {
                            NcError.Error error = NcError.Error.getError(errorCode);
                            errorMsg = error != null ? error.toString() : "";
                        }

                        if(callback != null) {
                            callback.onCompleted(
                                    NcResultBuilder.buildError(meta.getApiDomain(), errorCode, errorMsg));
                        }
                    }
                } else {
                    Context context = (Context)params[1];
                    String loginName = (String)params[2];
                    HttpResponse response = (HttpResponse)params[3];

                    AuthManager.LoginSessionListener listener = getLoginSessionListener(context, loginName, callback, meta);
                    // Passing the response to onResponse runs the overridden onPreResponse first,
                    // so the account's update time is refreshed.
                    listener.onResponse(response);
                }

                return null;
            }
        };
    }

    void showLogin(Activity activity, Map<String, String> options, NcCallback callback, final MetaData meta) {
        AccountManagerHelper accountManagerHelper = new AccountManagerHelper(activity.getApplicationContext());
        SharedAuthParams.get().parseParams(options);

        // A count of zero means no stored account to pick from, so the web login is shown instead
        // of the account list.
        int accountCount = accountManagerHelper.getCount();
        if (accountCount == 0) {
            showLoginWebView(activity, callback, meta);
        } else {
            showLoginView(activity, callback, meta);
        }
    }

    void showLoginView(Activity activity, final NcCallback callback, final MetaData meta) {
        NcSimpleAuthLoginActivity.startActivity(activity, responseSimpleAuthLogin(callback, meta));
    }

    void showLoginWebView(Activity activity, final NcCallback callback, final MetaData meta) {
        NcSimpleAuthWebTrivetActivity.startActivity(activity, 2001, responseSimpleAuthLogin(callback, meta));
    }
}

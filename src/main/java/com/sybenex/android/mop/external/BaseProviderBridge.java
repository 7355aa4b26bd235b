package com.sybenex.android.mop.external;

import android.app.Activity;
import android.os.Bundle;

import com.sybenex.android.mop.Utils;

@SuppressWarnings("unused")
public abstract class BaseProviderBridge {

    /**
     * Completion callback for provider operations
     */
    public interface Callback {
        /**
         * Called when the operation completed
         * @param result if true, success, else if not
         */
        void onCompleted(boolean result);
    }

    protected abstract void login(Activity activity, Bundle options);

    protected abstract void logout();

    protected void clearCookies(String domain) {
        Utils.clearCookiesForDomain(domain);
        Utils.clearCookiesForDomain("." + domain);

        Utils.clearCookiesForDomain("https://" + domain);
        Utils.clearCookiesForDomain("https://." + domain);
    }
}

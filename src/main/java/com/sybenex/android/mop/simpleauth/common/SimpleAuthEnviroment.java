/*
 * Lazily created singleton that picks the simple-auth API and login-web URLs. A non-empty value
 * from NcEnvironment overrides the built-in default in SimpleAuthConstants.
 */
package com.sybenex.android.mop.simpleauth.common;

import android.text.TextUtils;

import com.sybenex.android.mop.NcEnvironment;

public class SimpleAuthEnviroment {

    // ===========================================================
    // Fields
    // ===========================================================

    private static SimpleAuthEnviroment mInstance;

    // ===========================================================
    // Constructors
    // ===========================================================

    private SimpleAuthEnviroment() {
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public static SimpleAuthEnviroment get() {
        // Double-checked locking takes the lock only while the instance is still unset, so later
        // calls return it without synchronizing.
        if (mInstance == null) {
            synchronized (SimpleAuthEnviroment.class) {
                if (mInstance == null) {
                    mInstance = new SimpleAuthEnviroment();
                }
            }
        }

        return mInstance;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public String getApiUrl() {
        String apiUrl;
        // TextUtils.isEmpty treats null and "" alike. If NcEnvironment returns either, the
        // constant default is used; any non-empty string, even whitespace, wins.
        if (TextUtils.isEmpty(NcEnvironment.get().getApiUrl())) {
            apiUrl = SimpleAuthConstants.SIMPLE_API_URL;
        } else {
            // Calls NcEnvironment.get() a second time rather than reusing the value just checked.
            apiUrl = NcEnvironment.get().getApiUrl();
        }

        return apiUrl;
    }

    public String getLoginWebUrl() {
        String loginWebUrl;

        // Same fallback rule as getApiUrl, applied to the login web URL.
        if (TextUtils.isEmpty(NcEnvironment.get().getLoginWebUrl())) {
            loginWebUrl = SimpleAuthConstants.SIMPLE_AUTH_LOGIN_WEB_URL;
        } else {
            loginWebUrl = NcEnvironment.get().getLoginWebUrl();
        }

        return loginWebUrl;
    }
}

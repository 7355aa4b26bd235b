/*
 * Holds the simple-auth app id and the default API and login-web URLs. The app signature comes
 * from native code.
 */
package com.sybenex.android.mop.simpleauth.common;

import com.sybenex.android.mop.simpleauth.ndk.SimpleAuthNdk;

public class SimpleAuthConstants {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String SIMPLE_AUTH_APP_ID = "SIMPLE_AUTH_APP_ID_PLACEHOLDER";

    /**
     * Used by SimpleAuthEnviroment.getApiUrl whenever NcEnvironment gives no API URL.
     */
    public static final String SIMPLE_API_URL = "https://api.vendor.example";

    public static final String SIMPLE_AUTH_LOGIN_WEB_URL = "https://login.vendor.example";

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /**
     * NcMop Simple Auth 앱 서명을 반환한다.
     *
     * @return NcMop Simple Auth 앱 서명
     */
    public static String getSimpleAuthAppSignature() {
        // AccountManagerHelper uses this signature as the AES key material for stored tokens.
        return SimpleAuthNdk.getSimpleAuthAppSignature();
    }
}

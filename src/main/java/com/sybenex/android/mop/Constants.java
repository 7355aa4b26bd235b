/*
 * Gives access to a key that is read from the native library.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.ndk.BaseNdk;

/**
 * Values held in the SDK's native library.
 */
class Constants {

    /**
     * The config server's RSA private key. It lives only in libncplatformsdk_base: without that
     * library there is no key (null), and the config step stops with DECRYPTION_FAIL.
     */
    static String getConfigPrivateKey() {
        try {
            // When the native method cannot be linked, a LinkageError is thrown, and it becomes
            // null here instead.
            return BaseNdk.getConfigPrivateKey();
        } catch (LinkageError e) {
            return null;
        }
    }
}

package com.sybenex.android.mop;

import com.sybenex.android.mop.ndk.BaseNdk;

/**
 * Values held in the SDK's native library.
 */
class Constants {

    /**
     * The config server's RSA private key. It lives only in libncplatformsdk_base, which can't be
     * had here: without it the call throws UnsatisfiedLinkError and the config step stops.
     */
    static String getConfigPrivateKey() {
        return BaseNdk.getConfigPrivateKey();
    }
}

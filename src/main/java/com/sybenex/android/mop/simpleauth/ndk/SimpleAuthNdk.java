/*
 * Loads the native library when the class loads and exposes its app-signature getter.
 */
package com.sybenex.android.mop.simpleauth.ndk;

public class SimpleAuthNdk {

    static {
        System.loadLibrary("ncplatformsdk_simpleauth");
    }

    public static native String getSimpleAuthAppSignature();
}

/*
 * Loads the ncplatformsdk_base native library when the class initializes and exposes one native
 * string getter.
 */
package com.sybenex.android.mop.ndk;

public class BaseNdk {

  static {
    System.loadLibrary("ncplatformsdk_base");
  }

  public static native String getConfigPrivateKey();
}

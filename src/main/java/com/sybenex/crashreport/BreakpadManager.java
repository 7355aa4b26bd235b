package com.sybenex.crashreport;

import android.util.Log;

/**
 * @Breief : Breakpad관련해서 JNI함수를 호출하고 콜백을 처리하는 클래스입니다.
 **/
public class BreakpadManager {
  // constant
  private static final String LOG_TAG = "[BreakPad NativeLog] ";

  // test code
  public static native void CrashNullReference();

  // test code
  public static void Crash() {
    // Logged before the native call so the entry is written even if that call never returns.
    NCCRLogManager.v("BreakpadManager Crash()");
    CrashNullReference();
  }

  public static native void SetAndroidRealDeviceMode(boolean bRealDevice);

  public static void SetAndroidRealDevice(boolean bRealDevice) {
    NCCRLogManager.v("BreakpadManager SetAndroidRealDevice()");
    if (isLoaded) SetAndroidRealDeviceMode(bRealDevice);
  }

  public String GetModuleHash(String moduleName) {
    String moduleHash = NCCrashReporter.GetModuleNameHash(moduleName);
    NCCRLogManager.v("ConvertSha1Code " + moduleName + " is " + moduleHash);
    return moduleHash;
  }

  // Load the native library
  private static boolean isLoaded;
  static {
    // Runs once when the class is first used, before any native method here can be called; if
    // "nccr" cannot be loaded, its native methods stay unlinked and are not called.
    try {
      System.loadLibrary("nccr");
      isLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      Log.e(NCCRLogManager.tag, "libnccr is not loaded: native crashes are not captured");
    }
  }

  // Breakpad Init Function
  public static native int InitBreakPad(String dumpDir, String dumpName);

  public static int Initialize(String dumpDir, String dumpName) {
    // Without the library, -1: no native handler, the Java reports go on.
    return isLoaded ? InitBreakPad(dumpDir, dumpName) : -1;
  }

  // Breakpad Callback
  public static int BreakpadDumpCallback() {
    String vm_type = "";
    NCCRLogManager.v("BreakpadDumpCallback() is called");

    vm_type = NCCrashReporter.GetVMName();
    NCCRLogManager.v("Called BreakpadCallback. VM Type = " + vm_type);
    // Always returns 1; the VM name is only logged.
    return 1;
  }

  // Dump file name function
  public static boolean SetDumpFileName(String strDumpFileName) {
    NCCRLogManager.v("BreakpadManager::SetDumpFileName : " + strDumpFileName);
    // Always returns true; the given name is only logged, not stored.
    return true;
  }

  public static String GetDumpFileName() {
    String strDumpFileName = "test.dmp";
    NCCRLogManager.v("BreakpadManager::GetDumpFileName : " + strDumpFileName);
    return strDumpFileName;
  }
}

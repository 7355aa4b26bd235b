/*
 * Every log method ignores its message and returns -1, so messages from BreakpadManager and
 * NCCRForUnity produce no output.
 */
package com.sybenex.crashreport;

public class NCCRLogManager {
  // Default tag for log
  public static String tag = "[NCCR]";

  public static int v(String message) { return -1; }

  public static int d(String message) { return -1; }

  public static int i(String message) { return -1; }

  public static int w(String message) { return -1; }

  public static int e(String message) { return -1; }
}

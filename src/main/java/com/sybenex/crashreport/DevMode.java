package com.sybenex.crashreport;

// FOR DEBUG => 개발시 디버깅을 위해 설정
public final class DevMode
{
  /**
   * Compile-time constants are inlined into callers, so changing one requires those classes to be
   * rebuilt.
   */
  public static final boolean ON = false;
  public static final boolean WITHOUT_JNI = false;        // JNI 불포함
  public static final boolean APPLY_NCCR_LOG = false;
  public static final boolean FOR_AUTO_TEST = false;      // 자동 테스트용
  public static final boolean USE_EXTERNAL_FILES_DIR = false;
}

package com.sybenex.crashreport;

import android.app.Activity;

import com.sybenex.crashreport.Collector.DefinedField;
import com.sybenex.crashreport.Collector.NCCRCollector;

/**
 * @brief UNITY에서 접근하는 클래스입니다. JNI에서 접근이 불가능하여 JAVA레벨에서 호출합니다. 외부로 오픈하는 C#인터페이스에 대응되어 있습니다.
 **/
public final class NCCRForUnity {
  /**
   * @unity method
   * @fn     InitCrashReporter(Activity context, String appID, int platformID, String
   * logComponent, String logFunc)
   * @brief  Android SDK crash report 솔루션 사용하기 위해 초기화 처리 함수 입니다.
   * @remark [주의] 본함수는 App이 시작하면서 가장 먼저 호출되어야 합니다.
   * @param  Activity context : android Activity 입니다.
   * @param  String appID : NCCR에서 부여받은 appID입니다. 매우 중요하므로 검증과정이 있습니다.
   * @param  int platformID : NCCR에서 부여받은 플랫폼ID입니다. 매우 중요하므로 검증과정이 있습니다.
   * @param  String logComponent : Unity Log시 사용할 컴포넌트 이름입니다. 개별 프로젝트마다 다를수 있습니다.
   * @param  String logFunc : Unity Log시 사용할 함수 이름입니다. 개별 프로젝트마다 다를수 있습니다.
   * @return boolean : 초기화 성공시 true 반환 (실패시 false)
   **/
  public static boolean InitCrashReporter(Activity appActivity, String appID, int appversion, String logComponent, String logFunc)
  {
    boolean result = false;
    NCCRLogManager.i("NCCRForUnity::InitCrashReporter is called... logComponent / logFunc = " + logComponent + " / " + logFunc);
    // Stored before initialization, so the names stay set even when InitCrashReporter returns
    // false.
    unityLogComponent = logComponent;
    unityLogFunc = logFunc;
    result = NCCrashReporter.InitCrashReporter(appActivity, appID, appversion);

    return result;
  }

  /**
   * @unity method
   * @fn  Crash()
   * @brief [Test Only] Native 에러를 발생시키고자 할때 사용합니다.
   * @remark  C++ 영역인 JNI를 사용하는 Android Native영역에서 에러를 발생시키고 덤프를 캡쳐합니다.
   **/
  public static void Crash()
  {
    NCCRLogManager.i("NCCRForUnity::Crash is called...");
    NCCrashReporter.Crash();
  }

  // Log print
  private static String unityLogComponent = null;
  /**
   * Static fields shared by all callers; whichever of InitCrashReporter or InitNccr runs last
   * decides their values.
   */
  private static String unityLogFunc = null;

  public static void LogToUnity(String message)
  {
    // Both names must be non-null and non-empty; if either is missing, the call returns without
    // logging.
    if ((unityLogComponent == null || unityLogComponent.length() == 0)
        || (unityLogFunc == null || unityLogFunc.length() == 0)) {
      return;
    }
    NCCRLogManager.v("[ LogToUnity ] unityLogComponent / unityLogFunc = " + unityLogComponent + " / " + unityLogFunc);
  }

  /**
   * @unity method
   * @fn    GetDeviceInfoString(int type)
   * @brief 디바이스 정보를 반환합니다.
   * @remark  Unity에서 디바이스 정보가 필요할때 사용합니다.
   * @param int type: 디바이스 정보 Type
   * @return String
   **/
  public static String GetDeviceInfoString(int type) {
    // Convert returns null for a type outside 0 to 28, and that null is passed on as is; e.g. 21
    // maps to MEMORY_USAGE.
    return NCCRCollector.GetDeviceInfoString(DefinedField.SYSTEM_INFO_TYPE.Convert(type));
  }

  /**
   * @unity method
   * @fn    InitNccr(Activity context, String appID)
   * @brief Android SDK crash report 솔루션 사용하기 위해 초기화 처리 함수 입니다.
   * @remark  [주의] 본함수는 App이 시작하면서 가장 먼저 호출되어야 합니다.
   * @param Activity context : android Activity 입니다.
   * @param String appID : NCCR에서 부여받은 appID입니다. 매우 중요하므로 검증과정이 있습니다.
   * @param int appVersionCode : NCCR에서 부여받은 appVersionCode입니다.
   * @return Bool
   * 초기화 성공시 true 반환 (실패시 false)
   **/
  public static boolean InitNccr(Activity appActivity, String appID, int appversion)
  {
    NCCRLogManager.i("NCCRForUnity::InitCrashReporter is called...");
    // Clears the Unity log names so LogToUnity returns early, even if an earlier InitCrashReporter
    // call had set them.
    unityLogComponent = null;
    unityLogFunc = null;
    // Same initialization as InitCrashReporter; only the Unity log setup differs.
    return NCCrashReporter.InitCrashReporter(appActivity, appID, appversion);
  }


  /**
   * @brief  App의 기본정보를 입력받은 값으로 Update합니다.
   * @remark [주의] App의 버전이 변경될 경우 적용하기 위해 SDK에서 사용하는 App정보를 Update합니다.
   * (Unity에서는 PerSave호출 이후 사용. Android Java영역에서는 App시작시 먼저 호출필요. 순서지키지 않으면 오류발생)
   * @param String appVersion : App Version String (엔트리 로그에 남는 앱 버전 문자열) (NULL 가능)
   * @param String buildNumber: App Build Number String (엔트리 로그에 남는 앱 Build번호 문자열) (NULL 가능)
   * @return boolean
   *      성공시 true 반환. (실패시 false)
   **/
  public static boolean UpdateAppVersion(String appVersion, String buildNumber) {
    NCCRLogManager.i("NCCRForUnity::UpdateAppVersion is called...");
    // Both strings are passed through unchanged, null included, and NCCrashReporter's result is
    // returned as is.
    return NCCrashReporter.UpdateAppVersion(appVersion, buildNumber);
  }

  /**
   * @unity method
   * @fn  LeaveBreadCrumb(String message)
   * @brief App에서 발생하는 이벤트 로그를 남기고자 할때 사용합니다.
   * @remark  App의 이벤트 및 유저의 인터렉션 정보를 기록하기 위해 사용합니다. C#의 string값으로 사용하시면 됩니다.
   * @param string : C#의 string을 Java의 String으로 변경하는 과정에서 View(NCC, GV, GVP)에 따른 문자열 전환을 해야합니다.
   *            NCC  - 한글 지원 "EUC-KR"
   *            GV   - 한글 지원 "EUC-KR"
   *            GVAP - 한글 미지원 "UTF-8"
   **/
  public static void LeaveBreadCrumb(String message)
  {
    NCCRLogManager.i("NCCRForUnity::LeaveBreadCrumb is called...");
    NCCrashReporter.LeaveBreadCrumb(message);
  }

  /**
   * @unity method
   * @fn  HandledExceptionLog(String message)
   * @brief App에서 발생하는 정의된에러를 리포트하고자 할때 사용합니다.
   * @remark  App의 예외 및 던져진 에러로 발생하는 에러로그를 남기기 위해 사용합니다. C#의 string값으로 사용하시면 됩니다.
   * @param string : C#의 string을 Java의 String으로 변경하는 과정에서 View(NCC, GV, GVP)에 따른 문자열 전환을 해야합니다.
   *            NCC  - 한글 지원 "EUC-KR"
   *            GV   - 한글 지원 "EUC-KR"
   *            GVAP - 한글 미지원 "UTF-8"
   **/
  public static void HandledExceptionLog(String message)
  {
    NCCRLogManager.i("NCCRForUnity::ReportExceptionString is called...");
    // Exposed to Unity as HandledExceptionLog but forwards to HandledExceptionString.
    NCCrashReporter.HandledExceptionString(message);
  }

  /**
   * @unity method
   * @fn    SendCrashInfo()
   * @brief 크래시가 발생한 경우 서버에게 리포트를 전송합니다.
   * @remark  이 함수는 사용자에게 강제종료를 안내하기 위해 팝업을 사용할때 [안내] [Dialog CallBack] [안내 완료] 후 즉시 호출되어야 합니다. 그래야지 덤프가 과정의 기록시 사용되어집니다.
   **/
  public static void SendCrashInfo()
  {
    NCCRLogManager.i("NCCRForUnity::SendCrashInfo is called...");
    // SendStoredReportFiles takes no crash argument, so what is sent depends on the report files
    // already stored.
    NCCrashReporter.SendStoredReportFiles();
  }

  /**
   * @unity method
   * @fn  StopCrashReport()
   * @brief 유니티의 에러를 잡기 위해 OnDestory시점에 호출해주어야 합니다.
   **/
  public static void StopCrashReport()
  {
    NCCRLogManager.i("NCCRForUnity::StopCrashReport is called...");
    NCCrashReporter.StopCrashReport();
  }

  /**
   * @unity method
   * @fn SendRunInfo()
   * @brief 실행 정보를 저장합니다.
   **/
  public static void SendRunInfo()
  {
    NCCRLogManager.i("NCCRForUnity::SendRunInfo() is called...");
    NCCrashReporter.SaveRunInfo();
  }

  /**
   * @unity method
   * @fn   SetAppExtraData(String extra)
   * @brief 사용자 정의 데이터를 Set합니다.
   * @remark  유저ID, 차단ID와 같이 고려가 필요한 데이터를 넣고자 할때 사용합니다.
   * @param String extra : string으로 만들어진 사용자 정의 데이터입니다.
   * @return boolean
   *    Java영역 처리 결과 입니다.
   **/
  public static boolean SetAppExtraData(String extra)
  {
    NCCRLogManager.i("NCCRForUnity::SetExtraData is called...");
    return NCCrashReporter.SetExtraData(extra);
  }

}

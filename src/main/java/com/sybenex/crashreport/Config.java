package com.sybenex.crashreport;

public final class Config {
  // Default
  public static final String NCCFG_APP_ID          = "YOUR_NCCR_APP_ID";
  public static final String NCCFG_DEFAULT_APP_ID  = "NCCR AppId";
  public static final String NCCFG_DEFAULT_URL     = "NCCR Server Url";
  /**
   * The system property "nccr.server" (e.g. "http://127.0.0.1:8080") points it at another server;
   * it must be set before this class loads, as the URL fields below copy the value once at class
   * initialization, and assigning a new server later leaves them holding the old one.
   */
  public static String NCCFG_URL_SERVER                    = System.getProperty("nccr.server", "https://nccr-api.example");
  public static String appID                               = "";
  /**
   * Each URL is the server value followed by its path, e.g. server + "/cr/v1.0/crash/"; the
   * "/cr/v1.0/" part matches NCCFG_SESRVER_VER.
   */
  public static String NCCFG_URL_CRASH_REPORT              = NCCFG_URL_SERVER + "/cr/v1.0/crash/";
  public static String NCCFG_URL_CRASH_REPORT_SYNC         = NCCFG_URL_SERVER + "/cr/v1.0/crash-sync/";
  public static String NCCFG_URL_RUNINFO_REPORT            = NCCFG_URL_SERVER + "/cr/v1.0/run-info/";
  public static String NCCFG_URL_NETMONITOR_REPORT         = NCCFG_URL_SERVER + "/cr/v1.0/net-log/";

  public static String NCCR_PROPERTIES_DISABLENCCR            = "disableNccr";
  public static String NCCR_PROPERTIES_SAMPLING               = "samplingRate";
  public static String NCCR_PROPERTIES_EXCEPTION_SAMPLING     = "handledExceptionSamplingRate";
  public static String NCCR_PROPERTIES_ISLIVE                 = "isLive";
  public static String NCCR_PROPERTIES_NETMONITOR             = "enableNetLog";

  /**
   * If the interval starts at 500 ms and doubles each round, the waits are 500, 1000 and 2000 ms
   * (3500 ms in all), and a fourth wait of 4000 ms would pass the 5000 ms limit.
   */
  public static final long NCCFG_VMTYPE_TIMELIMIT             = 5000;      // VM 타입 체크 최대 Delay 시간
  public static final long NCCFG_VMTYPE_INCINTERVALRATE       = 2;         // 주기 증가 비율
  public static final long NCCFG_VMTYPE_INTERVAL              = 500;       // VM 타입 체크 초기 주기

  public enum EXCUTE_VM_MODE {
    ERROR(0),
    TRUE(1),
    FALSE(2);

    private final long value;

    private EXCUTE_VM_MODE(long value) {
      this.value = value;
    }

    /**
     * Linear scan over the three modes; any value other than 0, 1 or 2 gives null, so callers must
     * check for it.
     */
    public static EXCUTE_VM_MODE Convert(long value) {
      for (EXCUTE_VM_MODE exe : EXCUTE_VM_MODE.values()) {
        if (exe.getValue() == value) {
          return exe;
        }
      }
      return null;
    }

    public long getValue() {
      return value;
    }
  }

  public enum VM_TYPE {
    unknown(0),
    real(1),
    nox(10),
    momo(11),
    memu(12),
    bluestack(13),
    remix(14),
    androvm(15),
    windroye(16),
    genymotion(17),
    ttvm(18),
    vmware(19),
    vbox(20),
    NotYetAdded(10000);

    private final long value;

    private VM_TYPE(long value) {
      this.value = value;
    }

    /**
     * Values are not contiguous: 2 through 9, 21 through 9999 and anything above 10000 return
     * null, not unknown.
     */
    public static VM_TYPE Convert(long value) {
      for (VM_TYPE vm : VM_TYPE.values()) {
        if (vm.getValue() == value) {
          return vm;
        }
      }
      return null;
    }

    public long getValue() {
      return value;
    }
  }

  // Exception 캡쳐/저장 주기(ms) < 30초
  public static final int NCCFG_EXCEPTION_INTERVAL = 30 * 1000;  // ms
  // 예외 Stacktrace 전송 주기(ms)
  public static final int NCCFG_SEND_REPORT_INTERVAL = 500;      // ms
  // ANR Monitor 간격(ms)
  public static final int NCCFG_ANR_TIMEOUT = 5000;              // ms
  // Breadcrumb 최대 개수
  public static final int NCCFG_BREADCRUMS_MAX = 200;
  // Breadcrumb 문자열 길이
  public static final int NCCFG_BREADCRUMB_STRING_MAX = 240;
  // Network Request 정보 로그 레퍼런스 최대 개수
  public static final int NCCFG_NETWORKREQUEST_MAX = 5;
  // Network Request 정보 저장 주기(ms)
  public static final int NCCFG_SAVE_NETWORKREQUEST_INTERVAL = 10000;  // ms
  // Network Monitor 최대개수
  public static final int NCCFG_NETWORKMONITOR_MAX = 200;
  // Network Monitor Report 주기
  public static final int NCCFG_SEND_NETWORKMONITOR_INTERVAL = 240000; // 4분 (ms)

  // Logcat 정보 캡쳐 레퍼런스
  public static final int NCCFG_LOGCAT_LIMIT = 2000;

  // 폴더 및 파일이름
  public static final String NCCFG_WORKFOLDER_NAME = "app_info";
  /**
   * Stored values can only be found again under the exact same string, so changing any of these
   * keys, e.g. "nccrPref_osLacale", leaves data saved under the old key unread.
   */
  public static final String NCCFG_SPKEY_DEVICEID = "nccrPref_did";
  public static final String NCCFG_SPKEY_OSVERSION = "nccrPref_osVersion";
  public static final String NCCFG_SPKEY_OSLOCALE = "nccrPref_osLacale";
  public static final String NCCFG_SPKEY_APPID = "nccrPref_appID";
  public static final String NCCFG_SPKEY_APPVERSION = "nccrPref_appVersion";
  public static final String NCCFG_SPKEY_APPBUILDNO = "nccrPref_appBuildNumber";
  public static final String NCCFG_SPKEY_EXTRADATA = "nccrPref_extraData";
  public static final String NCCFG_SPKEY_STARTTIME = "nccrPref_startTime";
  public static final String NCCFG_SPKEY_VMTYPE = "nccrPref_vmtype";
  public static final String NCCFG_NET_MONITOR_FILE = "NetMonitor.netrp";
  /**
   * The gz and dump/report extensions have no leading dot while the logcat, netrp and serverlog
   * ones do, so the two kinds are joined to file names differently.
   */
  public static final String NCCFG_GZIP_EXT = "gz";
  public static final String NCCFG_LOGCAT_EXT = ".logcat";
  public static final String NCCFG_NET_MONITOR_FILE_EXT = ".netrp";
  public static final String NCCFG_SERVERLOG_EXT = ".serverlog";
  public static final String NCCFG_CRASHDUMP_EXT = "dmp";
  public static final String NCCFG_CRASHDUMPINFO_EXT = "dumprp";
  public static final String NCCFG_ERRORFILE_EXT = "err";
  public static final String NCCFG_STACKTRACEINFO_EXT = "tracerp";
  public static final String NCCFG_RUNINFO_EXT = "runrp";
  public static final String NCCFG_TMPFILE_EXT = "tmp";
  public static final String NCCFG_SHARED_PREFERENCES = "nccrPref";
  public static final int NCCFG_CONNECT_TIMEOUT = 500;

  //API version
  public static final String NCCFG_SESRVER_VER = "/cr/v1.0/";
}

/*
 * Builds JSON crash and run reports for an Android app and writes them to UTF-8 files. Static
 * identity fields are loaded from the "nccrPref" SharedPreferences by LoadSharedPreferences, which
 * fills empty entries from package info, Config.appID, Build and Locale and then commits them.
 * Instance setters stage data for one crash: stack or dump text, breadcrumbs, network requests and
 * times. CollectCrashInfo combines the app, session, os, device, system and crash sections built
 * by the _collect helpers, and CollectRunInfo builds the same without system and crash. Failures
 * are logged and become a missing section or an empty string, not an exception.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCCRCollector {
	/**
	 * These identity values are static, so every collector instance shares them; until
	 * LoadSharedPreferences, GetExcuteFileVersion or UpdateAppVersion runs, reports carry empty
	 * strings.
	 */
	public static String appID = "";
	public static String appVersion = "";
	public static String appBuildNumber = "";
	public static String osVersion = "";
	public static String deviceID = "";

	public static String osLocale  = "";

	/**
	 * A value of zero or less leaves the "log" key out of every crash section and also skips
	 * deleting the temporary logcat file in the SAMPLED case.
	 */
	public static int MaxLogMessageCount = 5; // 로그에 기록되는 메세지 수
	/**
	 * JSON object text; when non-null, _collectAppInfo parses it into "extra", and text that does
	 * not parse makes the whole app section come back null.
	 */
	public static String extraData;
	
	// 브레드 크럼 데이터 
	Queue<Object> breadCrumbs;

	// 네트워크 데이터.
	Queue<Object> networkRequests;
	
	// 디버깅용 데이터
	String debuggingData;
	
	// 충돌지점정보.
	List<String> crashData = new ArrayList<String>();

	// 스택정보.
	List<String> stackData = new ArrayList<String>();
	
	// 처리된 예외인가?
	boolean isHandeld = false;
	 
	// 앱 시작 시간
	String appStartTime = "";

	// 덤프 충돌 시 사용되는 appCrashTime
	String appCrashTime = "";

	/**
	 * File name under NCCrashReporter.GetDumpPath(); DUMP and OUTOFMEMORY read the log from it,
	 * and SAMPLED deletes it.
	 */
	public static String logcatFileName = "";
	
	/**
	 * Creates a new DeviceCollector on each call and hands it the requested type.
	 */
	public static String GetDeviceInfoString(DefinedField.SYSTEM_INFO_TYPE type){
		DeviceCollector dc = new DeviceCollector();
		return dc.GetDeviceInfoString(type);
	}
	
	
	/**
	 * Returns false on any exception, such as the package not being found; if the package name or
	 * manager is null it returns true and leaves both fields unchanged.
	 */
	public static boolean GetExcuteFileVersion(){
		
		try {
			Context context = NCCrashReporter.GetApplicationContext();
			String packageName = context.getPackageName();
			
			if (packageName != null) {
				PackageManager packageManager = context.getPackageManager();
				
				if (packageManager != null) {
					PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
					appVersion = packageInfo.versionName;
					// Below API 28 the int versionCode is the only option, and from API 28 the
					// long form is read; both are turned into decimal strings.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
						appBuildNumber = Integer.toString(packageInfo.versionCode);
					else
						appBuildNumber = Long.toString(packageInfo.getLongVersionCode());
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads each cached value and, only when it is empty, takes it from its live source and stages
	 * it in the editor, so earlier cached values win over current ones until they are overwritten.
	 */
	public static boolean LoadSharedPreferences(){
	
		try {
			// Mode 0 is Context.MODE_PRIVATE.
			SharedPreferences dataPref = NCCrashReporter.GetApplicationContext().getSharedPreferences("nccrPref", 0); 
			SharedPreferences.Editor editor = dataPref.edit();
			
			deviceID = dataPref.getString("nccrPref_did", "");

			// The 36-character UUID string minus its four hyphens gives a 32-character ID, which
			// is saved so it stays the same across launches.
			if(deviceID.length() == 0){
				deviceID = UUID.randomUUID().toString().replace("-", "");
				editor.putString("nccrPref_did", deviceID);
			}
			
			appID = dataPref.getString("nccrPref_appID", "");
			if(appID.length() == 0){
				appID = Config.appID;
				editor.putString("nccrPref_appID", appID);
			}
			
			appVersion = dataPref.getString("nccrPref_appVersion", "");
			// On this early return nothing is committed, so a newly generated device ID or app ID
			// stays in the static fields but is not saved on this call.
			if(appVersion.length() == 0){
				if(GetExcuteFileVersion() == true){
					editor.putString("nccrPref_appVersion", appVersion);
					editor.putString("nccrPref_appBuildNumber", appBuildNumber);
				} else{
					NCCRLogManager.e("패키지로 부터 AppVersion을 가져오지 못했습니다.");
					return false;
				}
			}

			// When the version came from the cache, the build number is still empty and is read
			// from its own key; after a fresh package lookup it is already set, so this read is
			// skipped.
			if(appBuildNumber.length() == 0)
				appBuildNumber = dataPref.getString("nccrPref_appBuildNumber", "");
		
			osVersion = dataPref.getString("nccrPref_osVersion", "");
			if(osVersion.length() == 0){
				osVersion = Build.VERSION.RELEASE;
				editor.putString("nccrPref_osVersion", osVersion);
			}

			// This key string must match the one written in SaveSharedPreferences, or the cached
			// locale is never found.
			osLocale = dataPref.getString("nccrPref_osLacale",  "");
			if(osLocale.length() == 0){
				osLocale = Locale.getDefault().toString();
				editor.putString("nccrPref_osLacale", osLocale);
			}
			
			// commit writes synchronously, and its boolean result is not checked.
			editor.commit();
			return true;

		} catch(Exception ex){
			ex.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Writes Config.appID rather than the static appID, and does not touch the device ID key.
	 */
	public static boolean SaveSharedPreferences(){
			
		NCCRLogManager.v("SaveSharedPreferences");
		
		try {
			SharedPreferences pref = NCCrashReporter.GetApplicationContext().getSharedPreferences("nccrPref", 0); 
			SharedPreferences.Editor editor = pref.edit();

			editor.putString("nccrPref_appID", Config.appID);
			editor.putString("nccrPref_appVersion", appVersion);
			editor.putString("nccrPref_appBuildNumber", appBuildNumber);
			editor.putString("nccrPref_osVersion", osVersion);
			editor.putString("nccrPref_osLacale", osLocale);
			editor.commit();

		} catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}	

	/**
	 * Accepts a null build number after logging it, so null is both stored and assigned below.
	 */
	public static boolean UpdateAppVersion(String version, String buildNum){	
	    if (version == null || version.length() == 0) {
	    	NCCRLogManager.e("UpdateAppVersion failed - version is empty");
	        return false;
	    }
	    if (buildNum == null) {
	    	NCCRLogManager.e("UpdateAppVersion failed - buildNum is null");
	    }
	    
		try {
			SharedPreferences perf = NCCrashReporter.GetApplicationContext().getSharedPreferences("nccrPref", 0); 
			SharedPreferences.Editor editor = perf.edit();

			editor.putString("nccrPref_appVersion", version);
			editor.putString("nccrPref_appBuildNumber", buildNum); 
			editor.commit();
			
		} catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		
		// The static fields change only after the preferences commit ran without throwing.
		appVersion = version;
		appBuildNumber = buildNum;

		return true;
	}
	
	/**
	 * Integer codes 0 to 3 map to the four kinds of report; Convert searches linearly and returns
	 * null for any other value, so Convert(4) is null.
	 */
	public enum CRASHDATA_TYPE {
		DUMP(0),
		STACKTRACE(1),
		SAMPLED(2),
		OUTOFMEMORY(3);

		private final int value;

		private CRASHDATA_TYPE(int value) {
			this.value = value;
		}

		public static CRASHDATA_TYPE Convert(int value) {
			for (CRASHDATA_TYPE obj : CRASHDATA_TYPE.values()) {
				if (obj.getValue() == value) {
					return obj;
				}
			}
			return null;
		}

		public int getValue() {
			return value;
		}
	};

	private JSONObject _collectAppInfo(){

		try {
			Context context = NCCrashReporter.GetApplicationContext();
			String packageName = context.getPackageName();
			
			if (packageName != null) {
				PackageManager packageManager = context.getPackageManager();
				
				if (packageManager != null) {
					// 패키지 정보 조회 (결과는 사용하지 않음)
					PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
					String versionName = packageInfo.versionName;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
						Integer.toString(packageInfo.versionCode);
					else
						Long.toString(packageInfo.getLongVersionCode());
				}
			}

			// The values reported here come from the static fields, not from the package lookup
			// above.
			JSONObject appInfo = new JSONObject();
			appInfo.put("appId", appID);
			appInfo.put("version", appVersion);
			appInfo.put("build", appBuildNumber);
			
			// Fixed collector version string, reported as "nccrVersion" and logged.
			String collectorVersion = "1.0.3p2-hotfix";
			appInfo.put("nccrVersion", collectorVersion);
			NCCRLogManager.v("nccrVersion : " + collectorVersion);
			if(extraData != null)
				appInfo.put("extra", new JSONObject(extraData));
			
			return appInfo;
			
		} catch (PackageManager.NameNotFoundException e) {
			NCCRLogManager.e("App 정보 수집에 실패하였습니다.");
			e.printStackTrace();
		} catch (JSONException e) {     
			NCCRLogManager.e("JSON 데이터 입력에 실패하였습니다.");  
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("_collectAppInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Has no access modifier, so it is package-private, unlike the other helpers. The VM name
	 * comes from NCCrashReporter.
	 */
	JSONObject _collectDeviceInfo_OS(){
		try {
			JSONObject osInfo = new JSONObject(); 
			osInfo.put("vmType", NCCrashReporter.GetVMName());
			osInfo.put("name",  "Android");
			osInfo.put("version", osVersion);
			osInfo.put("locale", osLocale);
			
			return osInfo;

		} catch (JSONException e) {     
			NCCRLogManager.e("_collectDeviceInfo_OS JSON 데이터 입력에 실패하였습니다.");  
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("_collectDeviceInfo_OS : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		
		return null;

	}
	
	/**
	 * A new DeviceCollector builds the system section for the given crash type on every call.
	 */
	private JSONObject _collectDeviceInfo(CRASHDATA_TYPE crashType){
		DeviceCollector deviceCollector = new DeviceCollector();
		return deviceCollector.GetDeviceInfo(crashType);
	}

	/**
	 * userId and loginType are always empty strings; appStartTime is empty unless SetAppStartTime
	 * was called.
	 */
	private JSONObject _collectSessionInfo(){
		NCCRLogManager.v("_collectSessionInfo");
		NCCRLogManager.v("_collectSessionInfo deviceID : " + deviceID);
		
		try {
			JSONObject sessionInfo = new JSONObject();
			sessionInfo.put("userId", "");
			sessionInfo.put("loginType", "");
			sessionInfo.put("deviceId", deviceID);
			sessionInfo.put("appStartTime", appStartTime);

			return sessionInfo;

		} catch (JSONException e) {     
			NCCRLogManager.e("_collectSessionInfo JSON 데이터 입력에 실패하였습니다.");  
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("_collectSessionInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}

		NCCRLogManager.e("_collectSessionInfo null");
		return null;
	}
	
	/**
	 * Each crash type fills isHandled, crashTime, dataType and data differently, and the log
	 * source then depends on the type.
	 */
	private JSONObject _collectCrashInfo(CRASHDATA_TYPE crashType){
		try {
			JSONObject crashInfo = new JSONObject();

			crashInfo.put("lastActivity", ""); 
			
			switch(crashType){
			// A dump uses the crash time given through SetAppCrashTime and the single entry from
			// SetCrashData, and is always reported as unhandled.
			case DUMP:
				crashInfo.put("isHandled", false);
				crashInfo.put("crashTime", appCrashTime);
				crashInfo.put("dataType", "miniDump");
				crashInfo.put("data", new JSONArray(crashData));
				break;
			// For a stack trace, the crash time is the moment of collection, and the handled flag
			// comes from SetHandledException.
			case STACKTRACE:
				crashInfo.put("isHandled", isHandeld);
				crashInfo.put("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
				crashInfo.put("dataType", "stacktrace");
				crashInfo.put("data", new JSONArray(stackData));			
				break;
			
			case OUTOFMEMORY:
				crashInfo.put("isHandled", false);
				// An out-of-memory report carries "-" as its time, and its breadcrumbs are left
				// out below.
				crashInfo.put("crashTime", "-");
				crashInfo.put("dataType", "stacktrace");
				crashInfo.put("data", new JSONArray(stackData));
				break;
				
			case SAMPLED:
				crashInfo.put("isHandled", false);
				crashInfo.put("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
				crashInfo.put("dataType", "(sampled)");

				// The data array is always one empty string, [""], so the field is present but
				// empty.
				List<String> emptyData = new ArrayList<String>();
				emptyData.add("");
				crashInfo.put("data", new JSONArray(emptyData));
				break;

				default:
					crashInfo.put("dataType", "");
					break;
			}
			
			if(crashType != CRASHDATA_TYPE.OUTOFMEMORY){
				crashInfo.put("breadcrumbs", new JSONArray(breadCrumbs)); 
			}
			
			// The network key appears only when requests were set and the queue is non-empty.
			if(networkRequests != null && networkRequests.size() != 0){
				crashInfo.put("network_requests", new JSONArray(networkRequests));
			}

			if(MaxLogMessageCount > 0){
				String strLog = "";
				LogCatCollector log = new LogCatCollector();

				if(crashType == CRASHDATA_TYPE.DUMP){
					// DUMP and OUTOFMEMORY read the last MaxLogMessageCount messages from the
					// saved logcat file in the dump directory.
					strLog = log.collectLogCatFromFile(NCCrashReporter.GetDumpPath() + "/" + logcatFileName, MaxLogMessageCount);
				} else if(crashType == CRASHDATA_TYPE.STACKTRACE){

					// With the default of 5 this runs logcat with -t 5 -v time *:v, which gives
					// the last five lines at every priority, each with a timestamp.
					String[] arrCommand = {"-t", Integer.toString(MaxLogMessageCount), "-v", "time", "*:v"};
					strLog = log.collectLogCat(arrCommand, null);
				} else if(crashType == CRASHDATA_TYPE.OUTOFMEMORY) {
					strLog = log.collectLogCatFromFile(NCCrashReporter.GetDumpPath() + "/" + logcatFileName, MaxLogMessageCount);
				} else {
					// 그 외의 경우 로그 없이 임시 logcat 파일만 삭제
					File tempLogcatFile = new File(NCCrashReporter.GetDumpPath() + "/" + logcatFileName);
					// The only remaining type is SAMPLED; it returns before "log" is added.
					if (tempLogcatFile.isFile()) {
						tempLogcatFile.delete();
					}
					return crashInfo;
				}

				crashInfo.put("log", strLog);
			}

			return crashInfo;

		} catch (JSONException e) {     
			NCCRLogManager.e("_collectCrashInfo JSON 데이터 입력에 실패하였습니다.");  
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("_collectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * org.json drops a key whose value is null, so a helper that failed simply leaves its section
	 * out. The method returns "" only if building this object throws.
	 */
	public String CollectCrashInfo(CRASHDATA_TYPE crashType){

		try {
			JSONObject crashData = new JSONObject();

			crashData.put("app", _collectAppInfo());
			crashData.put("session", _collectSessionInfo());
			crashData.put("os", _collectDeviceInfo_OS());
			// The device section is only the model string, while the detailed hardware data goes
			// under "system".
			crashData.put("device", Build.MODEL);
			crashData.put("system", _collectDeviceInfo(crashType));
			
			crashData.put("crash", _collectCrashInfo(crashType));
			
			// Added only when SetDebuggingData has given a non-null value.
			if(debuggingData != null) {
				crashData.put("debuggingData", debuggingData);
			}
			
			String strCrashData = crashData.toString();
			return strCrashData;

		} catch (JSONException e) {     

			NCCRLogManager.e("JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("CollectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * FileOutputStream replaces any existing file; an empty result from CollectCrashInfo still
	 * produces an empty file.
	 */
	public void CollectCrashInfoToFile(CRASHDATA_TYPE crashType, String filePath){
		try {
			String strCrashData = CollectCrashInfo(crashType);

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "utf-8"));
			writer.write(strCrashData.toString());
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			NCCRLogManager.e("앱 Crash 정보 파일 생성에 실패하였습니다.");
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("CollectCrashInfoToFile : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
	}

	/**
	 * Passes crashType through unchanged, so the out-of-memory section appears only when the
	 * caller passes OUTOFMEMORY.
	 */
	public void CollectOutOfMemoryCrashInfoToFile(CRASHDATA_TYPE crashType, String filePath){
		try {
			String strCrashData = CollectCrashInfo(crashType);

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "utf-8"));
			writer.write(strCrashData.toString());
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			NCCRLogManager.e("앱 Crash 정보 파일 생성에 실패하였습니다.");
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("CollectCrashInfoToFile : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
	}
	
	public void SetAppStartTime(String startTime){
		appStartTime = startTime;
	}

	public void SetAppCrashTime(String crashTime){
		appCrashTime = crashTime;
	}

	/**
	 * Sets the static field, so the extra data applies to reports from every instance.
	 */
	public void SetExtraData(String extraData){
		NCCRCollector.extraData = extraData;
	}
	
	
	/**
	 * Returns true only when an active network exists and reports itself as connected; a missing
	 * connectivity service gives false.
	 */
	public boolean IsNetworkAvalable(){
		ConnectivityManager connectivityManager =
				(ConnectivityManager)(NCCrashReporter.GetApplicationContext()).getSystemService(Context.CONNECTIVITY_SERVICE);

		if(connectivityManager != null) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			return activeNetwork != null && activeNetwork.isConnected();
		}

		return false;
	}

	/**
	 * Replaces the list contents, so the dump data array always holds exactly one entry.
	 */
	public void SetCrashData(String data){
		crashData.clear();
		crashData.add(data);
	}

	public void SetLogcatFileName(String fileName){
		NCCRCollector.logcatFileName = fileName;
	}
	
	/**
	 * Also keeps exactly one entry, which becomes the single element of the stacktrace data array.
	 */
	public void SetStackData(String data){
		stackData.clear();
		stackData.add(data);
	}

	/**
	 * breadCrumbs must be non-null, since its toString is logged before it is stored; the queue is
	 * kept by reference, not copied.
	 */
	public void SetBreadCrumbs(Queue<Object> breadCrumbs){
		NCCRLogManager.v("SetBreadCrumbs : " + breadCrumbs.toString());
		
		this.breadCrumbs = breadCrumbs;
	}
	
	/**
	 * A null argument is ignored, and any queue set earlier stays in use.
	 */
	public void SetNetworkRequests(Queue<Object> networkReqests){
		if(networkReqests == null) {
			NCCRLogManager.v("SetNetworkRequests : data is null ");
			return;
		}

		this.networkRequests = networkReqests;
				
	}
	
	public void SetDebuggingData(String debuggingData){
		this.debuggingData = debuggingData;
	}

	public void SetHandledException(boolean handled) {
		this.isHandeld = handled;
	}

	/**
	 * Builds the same first four sections as CollectCrashInfo but leaves out the system and crash
	 * sections, and returns "" on failure.
	 */
	public String CollectRunInfo(){
		try {
			JSONObject runData = new JSONObject();

			runData.put("app", _collectAppInfo());
			runData.put("session", _collectSessionInfo());
			runData.put("os", _collectDeviceInfo_OS());
			runData.put("device", Build.MODEL);
			
			String strCrashData = runData.toString();
			return strCrashData;

		} catch (JSONException e) {     

			NCCRLogManager.e("JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("CollectRunInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Replaces the file at filePath with the run info as UTF-8 text; failures are logged and not
	 * rethrown.
	 */
	public void CollectRunInfoToFile(String filePath){
		try {
			String runInfo = CollectRunInfo();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "utf-8"));
			writer.write(runInfo);
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			NCCRLogManager.e("앱 실행정보 파일 생성에 실패하였습니다.");
			e.printStackTrace();
		} catch (Exception e) {
			
			NCCRLogManager.e("CollectRunInfoToFile : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
	}
}

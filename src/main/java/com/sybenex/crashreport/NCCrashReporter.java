/*
 * Static facade for a crash reporter that sets up in two stages and then records and uploads
 * exception reports. InitCrashReporter checks the app ID, stores the application context, records
 * the start time and passes the app ID to the properties reader. InitServerProperties then applies
 * the server's sampling and feature flags, prepares the dump folder, native crash handler,
 * exception handler, breadcrumbs and network-request log, and turns stored dumps into reports.
 * Only when every step succeeds does it set isInitialized, which the exception and upload paths
 * check first. Exceptions pass through SaveExceptionInfo, which writes a report file into
 * dumpPath, and SendStoredReportFiles uploads that folder.
 */
package com.sybenex.crashreport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sybenex.crashreport.Collector.NCCRBreadCrumbs;
import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Collector.NCCRNetworkRequest;
import com.sybenex.crashreport.ExceptionHandler.NCExceptionHandler;
import com.sybenex.crashreport.Net.NCCRNetworkMonitor;
import com.sybenex.crashreport.Net.NCCRSocketStatistics;
import com.sybenex.crashreport.Sender.StoredReportSender;
import com.sybenex.crashreport.Utility.NCCRPropertiesReader;
import com.sybenex.crashreport.Utility.NCGMVMTypeReader;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Dictionary;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class NCCrashReporter 
{
	/**
	 * Single shared instance; the static exception paths call SaveExceptionInfo on it, so its
	 * lastSaveExceptionFileTime throttle is shared by every caller.
	 */
	final static NCCrashReporter instance = new NCCrashReporter();

	/**
	 * Return code of BreakpadManager.Initialize: 0 makes InitServerProperties fail, 1 and 2 pick
	 * the "with"/"without apk packer" breadcrumb text, and any other non-zero value gets the
	 * generic message.
	 */
	public static int resultBreakpadInitialize = 0;

	/**
	 * Set only on the last step of InitServerProperties; the exception, upload and version-update
	 * entry points return at once while it is false.
	 */
	private static boolean isInitialized;
	private static Context applicationContext;
	/**
	 * Percentage from 1 to 100; at 100 every exception is saved, otherwise SaveExceptionInfo draws
	 * 1..100 and drops the report when the draw is above this value.
	 */
	private static int exceptionSamplingRate = 100;
	private static int samplingRate = 100;
	private static boolean isLiveApp = true;
	private static boolean isEnableNetMonitor;
	
	private static File dirSaveFileDir;
	private static String dumpPath;
	private static String extraData;
	private static NCCRBreadCrumbs breadCrumbs;
	private static NCCRNetworkRequest networkRequest;
	/**
	 * Milliseconds of the last saved exception; 0 means none has been saved yet, so the first
	 * exception is never throttled.
	 */
	private long lastSaveExceptionFileTime = 0;
	/**
	 * Looked up with the uppercase SHA-1 hex of a module name as the key.
	 */
	private static Dictionary<String, String> moduleDic;
	private static String vmTypeName;

	/**
	 * ISO-8601 time of this run, written to preferences so the next run can read it as
	 * appStartTimePrevious.
	 */
	private static String appStartTime;
	/**
	 * Start time of the previous run, read before being overwritten, and passed to
	 * ChangeDumpFileToReport during InitServerProperties.
	 */
	private static String appStartTimePrevious;
	

	/**
	 * Adds the entry and then saves the whole list to storage each time, not in batches.
	 */
	public static void AddNetworkRequest(NCCRSocketStatistics socketStatistics)
	{
		if (networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return;
		}
		
		networkRequest.AddNetworkRequest(socketStatistics);
		networkRequest.SaveNetworkRequests();
	}
	
	public static void ClearBreadCrumbs()
	{
		if (breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - ClearBreadCrumbs");
			return;
		}
		breadCrumbs.ClearBreadCrumbs();
	}
	
	public static void ClearNetworkRequests()
	{
		if (networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return;
		}
		networkRequest.ClearNetworkRequests();
	}

	static public void Crash()
	{
		BreakpadManager.Crash();
	}
	
	/**
	 * Asks the reflected guard interface for a name string; when the requestString method is
	 * missing it falls back to FindVMType's numeric code converted via Config.VM_TYPE.Convert.
	 * Other reflection failures log a warning and return null.
	 */
	static public String FindVMNameString() 
	{
		String vmName = null;
		try 
		{
			Class<?> INCGuard = Class.forName("com.sybenex.ncgm.INCGuard");
			Class<?> InitiatorEx = Class.forName("com.sybenex.ncgm.InitiatorEx");
			Method m = InitiatorEx.getMethod("getNCGuardInterface");

			Object object = m.invoke(null);
			if (null == object) 
			{
				NCCRLogManager.v("Cannot find VM mode. NCGuard is not loaded.");
				return null;
			}
			m = INCGuard.getMethod("requestString", int.class);
			// Uses the same request code that FindVMType passes to requestData.
			Object result = m.invoke(object, 0x00010002);
	
			if (result != null) {
				vmName = result.toString();
				if (vmName == null) 
				{
					NCCRLogManager.v("VMType name is null");
				}
				else if (vmName.length() < 2) 
				{
					// Names of length 0 or 1 are thrown away, so the caller gets null instead of a
					// one-character name.
					NCCRLogManager.v("VMType name length less than 2 : " + vmName.length());
					vmName = null;
				}
				else 
				{
					NCCRLogManager.v("VMType name is " + vmName + " length : " + vmName.length());
				}
			}
		} 
		catch (ClassNotFoundException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. ClassNotFoundException");
		} 
		catch (IllegalAccessException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. IllegalAccessException");
		} 
		catch (InvocationTargetException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. InvocationTargetException");
		} 
		catch (NoSuchMethodException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. NoSuchMethodException");

			// Fallback path: the numeric VM type replaces the missing string method.
			long vm = FindVMType();
			// 10001 and 10002 are FindVMType's own sentinel returns (interface not loaded, lookup
			// failed); they are only logged here and still passed to Convert.
			if(vm == 10001L) 
			{
				String log = "[Ncgm VM Type Reader] Could not find ncgm module";
				NCCRLogManager.v(log);
			}
			else if(vm == 10002L) 
			{
				String log = "[Ncgm VM Type Reader] Could not find ncgm method";
				NCCRLogManager.v(log);
			}
			Config.VM_TYPE type = Config.VM_TYPE.Convert(vm);
			
			if(type != null)
			{
				vmName = type.toString();
			}
			return vmName; 
		}
		return vmName;		
	}

	/**
	 * Reads the VM mode from NCGuard.
	 * Returns 10001 when NCGuard is not loaded, 10002 when the lookup fails.
	 */
	static public long FindVMType() 
	{
		// Long.parseLong is not inside any catch here, so a non-numeric reply throws
		// NumberFormatException to the caller rather than returning 10002.
		try 
		{
			Class<?> INCGuard = Class.forName("com.sybenex.ncgm.INCGuard");
			Class<?> InitiatorEx = Class.forName("com.sybenex.ncgm.InitiatorEx");
			Method m = InitiatorEx.getMethod("getNCGuardInterface");

			Object object = m.invoke(null);
			if (null == object) 
			{ 
				NCCRLogManager.v("Cannot find VM mode. NCGuard is not loaded.");
				return 10001L;
			}
			m = INCGuard.getMethod("requestData", int.class);
			Object result = m.invoke(object, 0x00010002);
			NCCRLogManager.v("VM mode is " + result.toString());
			String vmMode = result.toString();
			return Long.parseLong(vmMode);
		} 
		catch (ClassNotFoundException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. ClassNotFoundException");
		} 
		catch (IllegalAccessException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. IllegalAccessException");
		} 
		catch (NoSuchMethodException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. NoSuchMethodException");
		} 
		catch (InvocationTargetException e) 
		{
			Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. InvocationTargetException");
		}
		return 10002L;
	}

	public static Context GetApplicationContext()
	{
		return applicationContext;
	}
	
	/**
	 * Returns null before initialization; otherwise passes the handled flag through to the
	 * breadcrumb store.
	 */
	public static Queue<Object> GetBreadCrumbs(Boolean isHandled)
	{
		if (breadCrumbs == null)
		{
			NCCRLogManager.e("NCCR is not initialized yet !!! - GetBreadCrumbs");
			return null;
		}
		return breadCrumbs.GetBreadCrumbs(isHandled);
	}
	
	public static String GetDumpPath()
	{
		return dumpPath;
	}
	
	public static int GetExceptionSamplingRate()
	{
		return exceptionSamplingRate;
	}
	
	public static String GetExtraData()
	{
		return extraData;
	}
	
	/**
	 * The extension is joined after a dot as given, e.g. "json" gives "<random-uuid>.json".
	 */
	public static String GetFileNameFromRandomUUID(String extension)
	{
		String filename = UUID.randomUUID().toString() + "." + extension;		
		return filename;
	}
	
	/**
	 * Hashes the name with SHA1 and uses the 40-character uppercase hex as the lookup key; if
	 * hashing throws, the key stays null.
	 */
	public static String GetModuleNameHash(String name)
	{
		String modulenamehash = null;
		try 
		{
			modulenamehash = SHA1(name);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		String value = moduleDic.get(modulenamehash);
		return value;
	}
	
	/**
	 * With breadcrumbs present, reads the "time" field of the queue's head entry and asks the
	 * request log for entries relative to that time. An empty queue or a null queue uses the
	 * unfiltered overload instead.
	 */
	public static Queue<Object> GetNetworkRequest()
	{
		if (networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return null;
		}
		
		Queue<Object> queBreadCrumbs = breadCrumbs.GetBreadCrumbs(false);
		if (queBreadCrumbs != null)
		{
			Object objBreadCrumb = queBreadCrumbs.peek();

			if(objBreadCrumb == null)
			{
				return networkRequest.GetNetworkRequest();
			}

			// If the head entry is not a JSON object with a "time" string, the time stays "" and
			// is still passed on.
			String lastBreadCrumbTime = "";
			try 
			{
				JSONObject jsonBreadCrumb = new JSONObject(objBreadCrumb.toString());
				lastBreadCrumbTime = jsonBreadCrumb.getString("time");
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return networkRequest.GetNetworkRequest(lastBreadCrumbTime);
		}
		
		return networkRequest.GetNetworkRequest();
	}
	
	public static int GetSamplingRate()
	{
		return samplingRate;
	}
	
	public static String GetUUID()
	{
		return UUID.randomUUID().toString();		
	}
	
	/**
	 * Returns the cached name first, then the "nccrPref_vmtype" preference. On each path it tells
	 * BreakpadManager whether the name equals "real".
	 */
	public static String GetVMName()
	{
		if(vmTypeName != null && vmTypeName.length() != 0)
		{
			// 일반적인 버전
			BreakpadManager.SetAndroidRealDevice("real".equals(vmTypeName));		
			return vmTypeName;
		}
		Context context = GetApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);

		vmTypeName = pref.getString("nccrPref_vmtype", null);	

		// The "unknown" string is returned but not cached, so the next call reads preferences
		// again.
		if (vmTypeName == null)
		{
			NCCRLogManager.v("VM Type = unknown" );

			// vmTypeName is null on this branch, so this always reports a non-real device.
			BreakpadManager.SetAndroidRealDevice("real".equals(vmTypeName));			
			return Config.VM_TYPE.unknown.toString();	
		}			
		BreakpadManager.SetAndroidRealDevice("real".equals(vmTypeName));			
		return vmTypeName;		
	}
	
	/**
	 * Turns the exception's printed stack trace into a string and sends it down the same path as
	 * HandledExceptionString.
	 */
	public static void HandledException(Exception e)
	{
		if (false == isInitialized) 
		{
			return;
		}
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		HandledExceptionString(result.toString());		
	}
	
	public static void HandledExceptionString(String stackTrace)
	{
		if (false == isInitialized) 
		{
			return;
		}
		
		// False only when SaveExceptionInfo throttled the exception; a sampled-out exception
		// returns true, so stored reports are still sent.
		if (false == instance.SaveExceptionInfo(stackTrace, true))
		{
			return;
		}
		
		SendStoredReportFiles();
	}
	
	/**
	 * Needs applicationContext to be set. The previous time must be read before the new one is
	 * written, or both values would be the same.
	 */
	public static void InitAppStartTime()
	{
		appStartTime = TimeStampUtil.getISO8601StringForCurrentDate();
		SharedPreferences pref = applicationContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		appStartTimePrevious = pref.getString("nccrPref_startTime", "");

		editor.putString("nccrPref_startTime", appStartTime);
		// commit writes synchronously, so the new start time is stored before initialization
		// continues.
		editor.commit();

		NCCRLogManager.v("appStartTimePrevious : " + appStartTimePrevious + ", appStartTime : " + appStartTime);		
	}
	
	/**
	 * Gets the application context from the activity and hands it to the Context overload.
	 */
	public static boolean InitCrashReporter(Activity activity, String appID, int logcatCount) 
	{
		if(activity == null)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - activity is null");
			return false;
		}
		
		Application application = activity.getApplication();
		applicationContext = application.getApplicationContext();

		return InitCrashReporter(applicationContext, appID, logcatCount);
	} 
	
	/**
	 * Same as the Activity overload, but takes the Application directly.
	 */
	public static boolean InitCrashReporter(Application application, String appID, int logcatCount) 
	{
		if(application == null)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - activity is null");
			return false;
		}
		
		applicationContext = application.getApplicationContext();

		return InitCrashReporter(applicationContext, appID, logcatCount);
	} 

	/**
	 * First init stage; it does not set isInitialized, so this can return true while the reporter
	 * still ignores exceptions until InitServerProperties succeeds.
	 */
	public static boolean InitCrashReporter(Context context, String appID, int logcatCount) 
	{

		Log.v(NCCRLogManager.tag, "Start initialize NCCR - " + appID);

		if (true == isInitialized) 
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - aleady initialized");
			return false;
		}

		//START NCGM.VMTYPE_READER
		final long readMaxTime = 5000;
		final long tryTerm = 500;
		final long delayTime = 2;
		// Runs before the context and app ID checks, so it runs even when validation below fails.
		NCGMVMTypeReader.ReadAndProcessReportFiles(readMaxTime, tryTerm, delayTime);
		//END NCGM.VMTYPE_READER

		if (context == null)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - appContext is null");
			return false;
		}
		applicationContext = context;

		if(appID == null || appID.length() == 0)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - App ID is empty");
			return false;
		}
		// Rejects the two placeholder strings, so an unset template value fails here.
		if( appID.contentEquals("NCCR AppId") == true)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - Please set NCCR AppId");
			return false;
		}
		if( appID.contentEquals("NCCR Server Url") == true)
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - Please set NCCR Server Url");
			return false;
		}
		
		InitAppStartTime();

		Config.appID = appID;
		if (Config.appID.length() == 0)
		{
			Config.appID = "com.sybenex.nccr.demo";
		}
		
		// Clamps the logcat line count; e.g. 5000 becomes 2000, while values of 2000 or less,
		// negatives included, are kept as given.
		if (logcatCount > 2000)
		{
			NCCRCollector.MaxLogMessageCount = 2000;
			Log.e(NCCRLogManager.tag, "NCCR is not allowed to collect more than 2000 Android logcat. - " + logcatCount);
		}
		else
		{
			NCCRCollector.MaxLogMessageCount = logcatCount;
		}
		NCCRLogManager.v("Logcat count = " + NCCRCollector.MaxLogMessageCount);
		
		// Passes the server URL setting and app ID to the properties reader; this method then
		// returns true.
		NCCRPropertiesReader.ReadAndSetting(Config.NCCFG_URL_SERVER, appID);

		return true;
	}
	
	// isInitialized guards against running the initialization more than once.
	public static boolean InitServerProperties(JSONObject properties)
	{
		if (true == isInitialized) 
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - aleady initialized");
			return false;
		}

		// Each getter throws JSONException when its key is missing, so the fields read before that
		// key keep their new values and the rest keep their old ones. For example, without the
		// net-monitor key the two rates and live flag update, while isEnableNetMonitor and
		// isDisableNCCR stay unchanged.
		boolean isDisableNCCR = false;
		try 
		{
			samplingRate = properties.getInt(Config.NCCR_PROPERTIES_SAMPLING);
			exceptionSamplingRate = properties.getInt(Config.NCCR_PROPERTIES_EXCEPTION_SAMPLING);
			isLiveApp = properties.getBoolean(Config.NCCR_PROPERTIES_ISLIVE);
			isEnableNetMonitor = properties.getBoolean(Config.NCCR_PROPERTIES_NETMONITOR);
			isDisableNCCR = properties.getBoolean(Config.NCCR_PROPERTIES_DISABLENCCR);

			NCCRLogManager.v("[ServerProperties] samplingRate = " + samplingRate);
			NCCRLogManager.v("[ServerProperties] App mode = " + (isLiveApp == true ? "Live" : "Dev"));

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		
		if(isDisableNCCR == true)
		{
			NCCRLogManager.v("[ServerProperties] NCCR is disabled");
			return false;
		}

		// Must come before removeAllTempFiles, which reads dumpPath.
		dumpPath = getCrashDumpPath();
		NCCRLogManager.v("dumpPath = " + dumpPath);
		removeAllTempFiles();	

		// With no network the monitor is skipped without failing initialization; only a failed
		// Initialize call stops setup.
		if(isEnableNetMonitor == true)
		{
			NCCRCollector collector = new NCCRCollector();
			if( collector.IsNetworkAvalable() )
			{
				if(NCCRNetworkMonitor.Initialize(dumpPath) == false)
				{
					Log.e(NCCRLogManager.tag, "Initialize failed. - NCCRNetworkMonitor");
					return false;
				}
			}
		}

		NCCRCollector.LoadSharedPreferences();

		// The native library directory plus "libnccrid.so" is passed to the native handler with
		// the dump folder.
		final String packedModuleFilePath = applicationContext.getApplicationInfo().nativeLibraryDir + "/libnccrid.so";
		NCCRLogManager.v("packedModuleFilePath = " + packedModuleFilePath);
		resultBreakpadInitialize = BreakpadManager.Initialize(dumpPath, packedModuleFilePath);
		if( resultBreakpadInitialize == 0)
		{
			Log.e(NCCRLogManager.tag, "BreakpadManager.Initialize is failed !!!");
			return false;
		}

		final boolean resultExceptionHandler = NCExceptionHandler.Initialize();
		if (!resultExceptionHandler) 
		{
			Log.e(NCCRLogManager.tag, "Initialize failed. - ExceptionHandler");
			return false;
		}

		LoadExtraData();

		// Previous-run breadcrumbs and requests are loaded, the stored dumps are turned into
		// reports, and only then are both cleared; clearing earlier would empty them before the
		// conversion.
		breadCrumbs = new NCCRBreadCrumbs(200);
		LoadBreadCrumbs();
		
		networkRequest = new NCCRNetworkRequest(5);
		LoadNetworkRequests();
		
		StoredReportSender.ChangeDumpFileToReport(dumpPath, appStartTimePrevious);
		ClearNetworkRequests();
		ClearBreadCrumbs();
		
		SaveRunInfo();
		
		if(resultBreakpadInitialize == 1)
		{
			LeaveBreadCrumb("NC Crash Reporter is initialized with apk packer", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO );			
		}
		else if(resultBreakpadInitialize == 2)
		{
			LeaveBreadCrumb("NC Crash Reporter is initialized without apk packer", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO );			
		}
		else
		{
			LeaveBreadCrumb("NC Crash Reporter is initialized", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO );			
		}
		NCCRCollector.SaveSharedPreferences();

		// Any early return above leaves this false, so a failed run can call InitServerProperties
		// again.
		isInitialized = true;
		Log.v(NCCRLogManager.tag, "NCCR initialization complete");

		// Must follow the flag, because SendStoredReportFiles returns at once while isInitialized
		// is false.
		SendStoredReportFiles();
		
		return true;
	}
	
	public static boolean IsEnableNetMonitor()
	{
		return isEnableNetMonitor;
	}
	
	public static void LeaveBreadCrumb(String message)
	{
		if (breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + message);
			return;
		}
		breadCrumbs.LeaveBreadCrumb(message);
	}
	
	public static void LeaveBreadCrumb(String message, NCCRBreadCrumbs.BREADCRUMB_TYPE type)
	{
		if (breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + message);
			return;
		}
		breadCrumbs.LeaveBreadCrumb(message, type);
	}
	
	public static void LeaveBreadCrumb(String message, NCCRBreadCrumbs.BREADCRUMB_TYPE type, String jsonExtra)
	{
		if (breadCrumbs == null)
		{
			NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + message);
			return;
		}
		breadCrumbs.LeaveBreadCrumb(message, type, jsonExtra);
	}
	
	public static void LoadBreadCrumbs()
	{
		if (breadCrumbs == null)
		{
			NCCRLogManager.e("NCCR is not initialized yet !!! - LoadBreadCrumbs");
			return;
		}
		breadCrumbs.LoadBreadCrumbs();
	}
	
	/**
	 * Returns false when the context, preferences or stored value is missing; in the last case
	 * extraData is set to null.
	 */
	public static boolean LoadExtraData()
	{
		Context context = GetApplicationContext();
		if (context == null)
		{
			return false;
		}
		SharedPreferences pref = context.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
		if (pref == null)
		{
			return false;
		}
		extraData = pref.getString("nccrPref_extraData", null);
		if (extraData == null)
		{
			return false;
		}
		return true;
	}
	
	public static void LoadNetworkRequests()
	{
		if (networkRequest == null)
		{
			NCCRLogManager.e("networkRequest is null !!!");
			return;
		}
		
		networkRequest.LoadNetworkRequests();
	}
	
	/**
	 * Characters outside ISO-8859-1 become '?' before hashing, so such names can share a hash; the
	 * result is 40 uppercase hex characters.
	 */
	static public String SHA1(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException 
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");

		byte[] bytes = input.getBytes("iso-8859-1");
		md.update(bytes, 0, bytes.length);
		byte[] sha1hash = md.digest();

		return convertToHex(sha1hash).toUpperCase();
	}
	
	public static void SaveBreadCrumbs()
	{
		if (breadCrumbs == null)
		{
			NCCRLogManager.e("NCCR is not initialized yet !!! - SaveBreadCrumbs");
			return;
		}
		
		breadCrumbs.SaveBreadCrumbs();
	}
	
	/**
	 * Writes run info to a .tmp file and renames it to .runrp. A .tmp left by a failed rename is
	 * removed by removeAllTempFiles in the next InitServerProperties.
	 */
	protected static void SaveRunInfo()
	{
		String stUUID = GetUUID();
		String stFileTemp = dumpPath + "/" + stUUID + ".tmp";
		String stFile = dumpPath + "/" + stUUID + ".runrp";
		
		try
		{
			NCCRCollector collector = new NCCRCollector();
			collector.CollectRunInfoToFile(stFileTemp);
	
			// Rename Temp
			File fileTemp = new File(stFileTemp);
			if (false == fileTemp.exists())
			{
				NCCRLogManager.v("Save RunInfo temp file failed : " + stFileTemp);
			}
	
			// Check exist
			File file = new File(stFile);
			// A UUID name clash stops here and leaves the .tmp file in place.
			if (file.exists())
			{
				NCCRLogManager.v("Save RunInfo file failed - Aleady same file name exists : " + stFile);
				return;
			}
	
			// Rename
			if (fileTemp.renameTo(file) == false)
			{
				NCCRLogManager.v("Save RunInfo file failed : " + stFile);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uploads at most 500 stored files asynchronously, and only when the collector reports a
	 * network connection.
	 */
	public static void SendStoredReportFiles()
	{
		if (false == isInitialized) 
		{
			return;
		}
		
		//Check available network connection. if not is alive, no send saved report.
		NCCRCollector collector = new NCCRCollector();
		if( collector.IsNetworkAvalable() == false)
		{
			NCCRLogManager.v("SendStoredReportFiles failed : no network connection ");
			return;
		}

		int maxFileCount = 500;
		boolean isAsync = true;

		StoredReportSender.SendFolder(dumpPath, collector, maxFileCount, isAsync);
	}

	public static void SetAppMode(Boolean live)
	{
		isLiveApp = live;
		NCCRLogManager.v("[ServerProperties] App mode = " + (isLiveApp == true ? "Live" : "Dev"));
	}
	
	public static void SetExceptionSamplingRate(int rate)
	{
		exceptionSamplingRate = rate;
		NCCRLogManager.v("[ServerProperties] exceptionSamplingRate = " + exceptionSamplingRate);
	}
	
	/**
	 * Checks the input by parsing it as a JSON object; bad input clears the in-memory value but
	 * leaves the stored preference as it was.
	 */
	public static boolean SetExtraData(String data)
	{
		try
		{
			new JSONObject(data);
		}
		catch (JSONException e)
		{
			extraData = null;
			Log.e(NCCRLogManager.tag, "NCCrashReporter SetExtraData function parameter is not in JSON format");
			return false;
		}

		extraData = data;
		Context context = GetApplicationContext();
		try 
		{
			SharedPreferences pref = context.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
			// apply writes to disk in the background.
			pref.edit().putString("nccrPref_extraData", extraData).apply();
			pref.edit().commit();
		}
		catch (Exception e) 
		{
			NCCRLogManager.e("SaveBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static void SetSamplingRate(int rate)
	{
		samplingRate = rate;
		NCCRLogManager.v("[ServerProperties] samplingRate = " + samplingRate);
	}
	
	public static void StopCrashReport()
	{
		NCCRLogManager.v("StopCrashReport");
	}

	public static void UnHandledExceptionString(String stackTrace)
	{
		if (false == isInitialized) 
		{
			return;
		}
		
		instance.SaveExceptionInfo(stackTrace, false);
	}
	
	/**
	 * Unlike UpdateAppVersionInfo, this performs no isInitialized check.
	 */
	public static boolean UpdateAppVersion(String oldAppVersion, String newAppVersion)
	{
		return NCCRCollector.UpdateAppVersion(oldAppVersion, newAppVersion);
	}


	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. For byte 0xAF (-81), the
	 * high nibble 0xA gives 'a' and the low nibble 0xF gives 'f', so the output is "af".
	 */
	private static String convertToHex(byte[] buf) 
	{
	     StringBuilder result = new StringBuilder();
	     for (byte b : buf) 
	     {
	    	 int value = (int)b;
	    	 // The unsigned shift plus the 0x0F mask drop the sign-extended upper bits, so
	    	 // negative bytes still give a nibble from 0 to 15.
	    	 value = (value >>> 4) & 0x0F;
	         char ch = (char)value;
	         for (int j = 0; j < 2; j++) 
	         {
		         // Nibbles 0..9 add 0x30; 10..15 subtract 10 and add 0x61.
		         if(ch >= 0 && ch <= 9)
		         {
		        	 result.append( (char) ( ch+ 0x30 ));              // '0'..'9'
		         }
		         else
		         {
		        	 result.append( (char) ( (ch - 10) + 0x61 ) );     // 'a'..'f'
		         } 		        	 
		         // second pass handles the low nibble
		         value = b & 0x0f;
		         ch = (char)value;
	         }
	     }
	     return result.toString();
	}
	
	/**
	 * Returns the "app_info" folder under the app's internal files directory, creating it if
	 * needed, or null when no context is set.
	 */
	private static String getCrashDumpPath()
	{
		if (applicationContext == null) 
		{
			return null;
		}
	
		dirSaveFileDir = applicationContext.getFilesDir();
		NCCRLogManager.v("inner storage path = " + dirSaveFileDir.getAbsolutePath());
		if (null == dirSaveFileDir || (!dirSaveFileDir.exists() && !dirSaveFileDir.mkdirs())) 
		{
			NCCRLogManager.e("Development mode active, but sdcard is not available.  Make sure you have added\n"
					+ "<uses-permission android:name='android.permission.WRITE_EXTERNAL_STORAGE' />\n"
					+ "to your AndroidManifest.xml file.");
			dirSaveFileDir = applicationContext.getFilesDir();
		}
	
		File file = new File(dirSaveFileDir, "app_info");
		if(!file.exists()) 
		{
			file.mkdir(); 
			NCCRLogManager.v("create folder path = " + file.getAbsolutePath());
		}          
		
		return file.toString();		
	}

	public static NCCrashReporter getInstance()
	{
		return instance;
	}
	
	/**
	 * Deletes regular files whose name contains "tmp" anywhere, not only as the suffix, e.g.
	 * "tmpdata.json" as well as "x.tmp"; subfolders are left alone.
	 */
	public static void removeAllTempFiles() 
	{
		try
		{
			File fileTempNew = new File(dumpPath);
			if (false == fileTempNew.exists()) 
			{
				return;
			}
	
			File[] fileTempFileList = fileTempNew.listFiles();
			if (0 == fileTempFileList.length) 
			{
				return;
			}
	
			for (File fileTemp : fileTempFileList) 
			{
				if (fileTemp.isFile()) 
				{
					if (fileTemp.getName().contains("tmp")) 
					{
						fileTemp.delete();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Instance wrapper over the static handled-exception path.
	 */
	public void HandledExceptionLog(String stackTrace)
	{
		if (false == isInitialized) 
		{
			return;
		}
		HandledExceptionString(stackTrace);
	}

	public boolean InitNccr(Activity activity, String projectId, int logcatCount)
	{
		return InitCrashReporter(activity, projectId, logcatCount);
	}
	
	public void LeaveBreadCrumbs(String message)
	{
		LeaveBreadCrumb(message);
	}
	
	/**
	 * Saves one exception report. It returns false only when throttled and true otherwise, even
	 * when sampling drops it or writing fails.
	 */
	public boolean SaveExceptionInfo(String stackTrace, boolean isHandledException)
	{
		NCCRLogManager.v("SaveExceptionInfo is handled exception = " + isHandledException);

		// Skip exceptions saved within 30 seconds of the previous one
		final long nNow = System.currentTimeMillis();
		// 30-second window, e.g. an exception 12 s after the last saved one is dropped.
		if (0 != lastSaveExceptionFileTime && (nNow - lastSaveExceptionFileTime) < 30000L)
		{
			NCCRLogManager.v("Skip saveExceptionInfo file : too many exception occurred");
			return false;
		}
		
		// Stored before sampling, so a sampled-out exception still starts a new 30-second window.
		lastSaveExceptionFileTime = nNow;

		if (isHandledException == true )
		{
			// The breadcrumb is added before collection, so the trace appears in the breadcrumbs
			// gathered for this report.
			LeaveBreadCrumb(stackTrace, NCCRBreadCrumbs.BREADCRUMB_TYPE.HANDLED_EXCEPTION, null);			
		}
		else
		{
			LeaveBreadCrumb(stackTrace, NCCRBreadCrumbs.BREADCRUMB_TYPE.UN_HANDLED_EXCEPTION, null);			
		}

		NCCRCollector.CRASHDATA_TYPE crashType = NCCRCollector.CRASHDATA_TYPE.STACKTRACE;
		int exceptionRate = NCCrashReporter.GetExceptionSamplingRate();
		if (exceptionRate != 100)
		{
			// With rate 30 the draw is 1..100 and the report is kept only for draws 1..30, about
			// 30 percent.
			final int nRandom = new Random().nextInt(100) + 1;
			if (nRandom > exceptionRate)
			{
				NCCRLogManager.v("Handled exception occurred but, is's sampled : " + exceptionRate); 
				return true;
			}
		}

		NCCRCollector collector = new NCCRCollector();
		collector.SetAppStartTime(appStartTime);

		if (crashType != NCCRCollector.CRASHDATA_TYPE.SAMPLED)
		{
			collector.SetStackData(stackTrace);
			collector.SetBreadCrumbs(breadCrumbs.GetBreadCrumbs(isHandledException));
			collector.SetNetworkRequests(GetNetworkRequest());
			collector.SetHandledException(isHandledException);
		}

		String stUUID = GetUUID();
		// Written as .tmp and renamed to .tracerp, so an unfinished write keeps the temp name and
		// removeAllTempFiles clears it.
		String stFileTemp = dumpPath + "/" + stUUID + ".tmp";
		String stFile = dumpPath + "/" + stUUID + ".tracerp";


		try
		{
			collector.SetAppCrashTime(appStartTime);
			collector.SetExtraData(extraData);
			collector.CollectCrashInfoToFile(crashType, stFileTemp);
	
			// Rename Temp
			File fileTemp = new File(stFileTemp);
			if (false == fileTemp.exists())
			{
				NCCRLogManager.v("Save ExceptionInfo temp file failed : " + stFileTemp);
			}
	
			// Check exist
			File file = new File(stFile);
			if (file.exists())
			{
				NCCRLogManager.v("Save ExceptionInfo file failed - Aleady same file name exists : " + stFile);
			}
	
			// Rename
			if (fileTemp.renameTo(file) == false)
			{
				NCCRLogManager.v("Save ExceptionInfo file failed : " + stFile);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
	
	public boolean SetAppExtraData(String data)
	{
		return SetExtraData(data);
	}
	
	/**
	 * Triggers the native crash through Crash for testing.
	 */
	public void TestCrash()
	{
		Crash();
	}
	
	/**
	 * Unlike the handled path, this saves the report but does not start an upload.
	 */
	public void UnHandledExceptionLog(Exception unHandledException)
	{
		if (false == isInitialized) 
		{
			return;
		}
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		unHandledException.printStackTrace(printWriter);
		UnHandledExceptionString(result.toString());
	}
	
	/**
	 * Returns false before initialization; otherwise delegates to UpdateAppVersion.
	 */
	public boolean UpdateAppVersionInfo(String oldAppVersion, String newAppVersion)
	{
		if (false == isInitialized) 
		{
			return false;
		}
		
		return UpdateAppVersion(oldAppVersion, newAppVersion);
	}
}

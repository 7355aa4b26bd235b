/*
 * Sets an SSL socket factory as the HttpsURLConnection default so HTTPS traffic is recorded as
 * NCCRSocketStatistics, and regularly turns those records into a report file. Initialize wraps the
 * default factory and starts a background thread that calls ProcessNetMonitorData at once and then
 * every 240000 ms (four minutes). Each pass writes the complete entries, plus cached app and
 * device details, as one JSON object to NetMonitor.netrp under the working path. It then clears
 * the factory's queue and asks NCCrashReporter to send stored report files. Initialize has to
 * succeed first, because the save path reads the factory and working path it sets.
 */
package com.sybenex.crashreport.Net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.sybenex.crashreport.Collector.DeviceCollector;
import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCCRNetworkMonitor
{
	// === [ Field ] ==========================================================
	private static NCCRSSLSocketFactory		factory;
	/**
	 * Directory for the report file; set by Initialize.
	 */
	private static String workPath = null ;
	/**
	 * Cached system block; filled by _collectSystem on the first save that finds it empty, then
	 * reused.
	 */
	static JSONObject	objSystem	= new JSONObject();

	// 	[ NetMonitor ] =============================================
	public static boolean Initialize(String path) {
		// A second call returns false without starting another thread.
		if(factory != null)	return false;

		try {
			factory = new NCCRSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		workPath = path ;

		// 자동으로 보내는 기능 추가
		AutoSendNetMonitorData auto = new AutoSendNetMonitorData(240000) ;
		Thread thread = new Thread(auto) ;
		thread.start();
		return true;
	}

	public static class AutoSendNetMonitorData implements Runnable {
		long interval ;
		
		public AutoSendNetMonitorData(long interval) {
			this.interval = interval ;
		}

		@Override
		public void run() {

			while (true) {
				// Runs before the first sleep, so a pass happens as soon as the thread starts.
				ProcessNetMonitorData() ;
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void ProcessNetMonitorData() {
		// Sending is skipped when nothing was written, so stored files are sent only after a
		// successful save.
		if( SaveNetMonitorData() == false ) {
			return ;
		}
		
		NCCrashReporter.SendStoredReportFiles();
	}
	
	public static boolean SaveNetMonitorData() {
		// Reads the static factory, so this needs an earlier successful Initialize.
		if( factory.GetSocketStatQue().size() == 0 ) {
			return false ;
		}

		if( NCCrashReporter.IsEnableNetMonitor() == false ) {
			// NetMonitor 가 끄져있다면 SaveNetMonitorData 를 중지 한다.
			return false ;
		}
		
		// Entries missing required fields are left out, so the array can be empty, and the file
		// then holds an empty network_requests list.
		JSONArray arrRequests = _collectRequest();
		if(arrRequests != null)
		{
			String monitorStore = workPath + "/NetMonitor.netrp" ;
			NCCRLogManager.v("Save network monitoring info : " + monitorStore);

			if(	objSystem == null || objSystem.length() == 0 ) {
				objSystem = _collectSystem();
			}

			JSONObject json = new JSONObject() ;
			
			try {
				json.put("system", objSystem);
				json.put("network_requests", arrRequests);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			NCCRLogManager.v("Network monitoring report file : \n" + json.toString());
			try {
				// FileOutputStream without append overwrites any earlier NetMonitor.netrp, so each
				// save keeps only the latest batch.
				Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(monitorStore), "utf-8"));
				output.write(json.toString()) ;
				output.flush();
				output.close();

				// 성공 했다면 큐를 비워버린다.
				factory.GetSocketStatQue().clear();
				// Reached only after the write succeeded and the queue was cleared; entries
				// skipped as incomplete are cleared too, without being written.
				return true ;
			} catch(IOException e) {
				NCCRLogManager.e("Network monitoring 보고서 파일 생성에 실패하였습니다.");
				e.printStackTrace();
			} catch (Exception e) {
				NCCRLogManager.e("SaveNetMonitorData : 처리하지 않은 예외가 발생하였습니다");
				e.printStackTrace();
			}
		}
		
		return false ;
	}

	protected static JSONArray _collectRequest() {
		JSONArray	jsonArray = new JSONArray();
		// Iterates over a snapshot copy so that socket streams adding entries at the same time do
		// not disturb the loop.
		for (NCCRSocketStatistics stat : new CopyOnWriteArrayList<NCCRSocketStatistics>(factory.GetSocketStatQue())) {
			// Same five-field completeness rule as NCCRNetworkRequest.AddNetworkRequest.
			if( stat.url == null || stat.url.length() == 0 ||
					stat.httpMethod == null || stat.httpMethod.length() == 0 ||
					stat.requestStartTime == null || stat.requestStartTime.length() == 0 ||
					stat.responseEndTime == null || stat.responseEndTime.length() == 0 ||
					stat.responseContentType == null || stat.responseContentType.length() == 0 ) {
				continue;
			}
			
			try {
				JSONObject	json_data = new JSONObject();
				
				json_data.put("url", stat.url);
				NCCRLogManager.v("Network monitoring report file stat.url : \n" + stat.url);
				json_data.put("httpMethod", stat.httpMethod);
				json_data.put("httpStatusCode", stat.httpStatusCode);
				json_data.put("requestStartTime", stat.requestStartTime);
				json_data.put("responseEndTime", stat.responseEndTime);
				json_data.put("responseContentType", stat.responseContentType);
				json_data.put("dataOutBytes", stat.dataOutBytes);
				json_data.put("dataInBytes", stat.dataInBytes);

				jsonArray.put(json_data);

				Log.v(NCCRLogManager.tag, "Network monitor socketStatQue : " + stat.toString());
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray ;
	}

	protected static JSONObject _collectSystem()
	{
		String appVersion	= "";
		String appBuild		= "";
		try {
			Context myContext = NCCrashReporter.GetApplicationContext();
			String pkgName = myContext.getPackageName();
			if( pkgName != null )
			{
				PackageManager pkgmng = myContext.getPackageManager();
				if( pkgmng != null )
				{
					PackageInfo info = pkgmng.getPackageInfo(pkgName, 0);
					appVersion	= info.versionName;

					// versionCode is used below API 28 (Android P) and getLongVersionCode from
					// then on; on any failure both values stay empty strings.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
						appBuild = Integer.toString(info.versionCode);
					} else {
						appBuild = Long.toString(info.getLongVersionCode());
					}
				} else {
					appVersion = "" ;
				}
			} else {
				appVersion = "" ;
			}
		} catch( PackageManager.NameNotFoundException e )
		{
			NCCRLogManager.e("NCCRNetworkMonitor App Build 정보 수집에 실패하였습니다.");
			e.printStackTrace();
		} catch(Exception e) {
			NCCRLogManager.e("NCCRNetworkMonitor _collectSystem : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		
		DeviceCollector device = new DeviceCollector();
		JSONObject jsonSystem	= new JSONObject();

		try
		{
			jsonSystem.put("appId",	Config.appID);
			jsonSystem.put("appVersion",	appVersion);
			jsonSystem.put("appBuild",		appBuild);
			jsonSystem.put("deviceId",		NCCRCollector.deviceID);
			jsonSystem.put("osName",			"android");
			jsonSystem.put("osVersion",		Build.VERSION.RELEASE);
			jsonSystem.put("osLocale",		Locale.getDefault().toString());
			jsonSystem.put("device",			Build.MODEL);
			jsonSystem.put("vmType",			NCCrashReporter.GetVMName());
			// The carrier list from DeviceCollector is stored as a JSON array.
			jsonSystem.put("networkCarriers", new JSONArray(device.GetCarriers()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonSystem;
	}

	@Override
	protected void finalize() {
		NCCRLogManager.e("NCCRNetworkMonitor finalize() !!!");
	}
}

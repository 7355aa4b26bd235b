/*
 * Keeps a capped, process-wide queue of JSON records for finished network requests and saves it in
 * SharedPreferences. AddNetworkRequest checks an NCCRSocketStatistics, drops the oldest entries
 * once the cap is reached, and appends a JSON copy. GetNetworkRequest returns the live queue or a
 * copy filtered by response end time. SaveNetworkRequests stores the queue's string form under one
 * key, and LoadNetworkRequests parses that text back into the queue. The queue is static, so every
 * instance shares it, and the constructor must run first because it creates the queue.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Net.NCCRSocketStatistics;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCCRNetworkRequest
{
	// === [ Field ] ==========================================================
	static ConcurrentLinkedQueue<Object>	networkRequestQue;
	/**
	 * Cap enforced in AddNetworkRequest; with 0 or less the eviction loop empties the queue and
	 * one entry is still added.
	 */
	int maxCount ;

	public NCCRNetworkRequest(int maxCount)
	{
		this.maxCount = maxCount ;
		networkRequestQue = new ConcurrentLinkedQueue<Object>();
	}

	public static class AutoSaveNetworkRequest implements Runnable {
		long interval ;
		public AutoSaveNetworkRequest(long interval) {
			this.interval = interval ;
		}

		@Override
		public void run() {
			// Sleeps for interval milliseconds in an endless loop; an interrupt is printed and the
			// loop carries on.
			while (true) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public boolean AddNetworkRequest(NCCRSocketStatistics stat)
	{
		if(stat == null)
		{
			return false;
		}

		// Records missing any of these five text fields are rejected; the status code and byte
		// counts are not checked.
		if(stat.url == null || stat.url.length() == 0 ||
				stat.httpMethod == null || stat.httpMethod.length() == 0 ||
				stat.requestStartTime == null || stat.requestStartTime.length() == 0 ||
				stat.responseEndTime == null || stat.responseEndTime.length() == 0 ||
				stat.responseContentType == null || stat.responseContentType.length() == 0 ) {
			return false;
		}
		JSONObject obj = new JSONObject();
		try
		{
			// Polls the oldest entries until there is room. Example: maxCount 3 with 3 queued
			// polls one, leaving 2, and the offer below brings it back to 3.
			while( networkRequestQue.size() >= this.maxCount && networkRequestQue.poll() != null ) {
				// removes an element
			}
			obj.put("url", stat.url);
			obj.put("httpMethod", stat.httpMethod );
			obj.put("httpStatusCode", stat.httpStatusCode);
			obj.put("requestStartTime", stat.requestStartTime);
			obj.put("responseEndTime", stat.responseEndTime);
			obj.put("responseContentType", stat.responseContentType);
			obj.put("dataOutBytes", stat.dataOutBytes);
			obj.put("dataInBytes", stat.dataInBytes);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The object is offered even if a put above threw, so it may hold only the fields set
		// before the failure.
		boolean result = networkRequestQue.offer(obj) ;
		if(result == false)
		{
			NCCRLogManager.e("AddNetworkRequest : networkRequestQue.offer failed !!!");
		}
		return result;
	}
	
	public static void AutoSave(long interval) {
		AutoSaveNetworkRequest autoSave = new AutoSaveNetworkRequest(interval) ;
		Thread thread = new Thread(autoSave) ;
		thread.start();
	}
	
	public void ClearNetworkRequests()
	{
		networkRequestQue.clear();
		// Saves the now empty queue so the stored copy is cleared too.
		SaveNetworkRequests();
	}
	
	public Queue<Object> GetNetworkRequest()
	{
		return networkRequestQue;
	}

	public Queue<Object> GetNetworkRequest(String strDate)
	{
		if(strDate == null || strDate.length() == 0) {
			return networkRequestQue ;
		}

		ConcurrentLinkedQueue<Object> resultQue = new ConcurrentLinkedQueue<Object>() ;
		Date cmpDate = TimeStampUtil.getDate(strDate) ;

		// Iterates over a snapshot so concurrent adds or evictions do not disturb the loop; each
		// entry is parsed again from its text, so the results are new JSONObject instances.
		for (Object o : new CopyOnWriteArrayList<Object>(networkRequestQue)) {
			try {
				JSONObject	json_data = new JSONObject(o.toString());
				Date check = TimeStampUtil.getDate(json_data.getString("responseEndTime"));
				// Keeps entries whose responseEndTime is equal to or later than strDate.
				if(check.compareTo(cmpDate) >= 0) {
					resultQue.add(json_data) ;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultQue ;
	}

	public void LoadNetworkRequests()
	{
		Context context = NCCrashReporter.GetApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);
		if( pref == null ) {
			return ;
		}
		String strJson = pref.getString("networkRequests", null);
		if( strJson == null ) {
			return ;
		}

		String	log_message = "LoadNetworkRequests : 처리하지 않은 예외가 발생하였습니다";
		try
		{
			JSONArray jsonArr = new JSONArray(strJson);
			// The queue is cleared only after the stored text parses, so a malformed value leaves
			// the current queue as it was.
			networkRequestQue.clear();
			for(int i=0; i<jsonArr.length(); i++) {
				networkRequestQue.offer(jsonArr.get(i));
			}
			
			return ;
		} catch (JSONException e) {
			log_message = "LoadNetworkRequests JSON 데이터 로딩에 실패하였습니다." ;
		} catch (Exception e) {
			log_message = "LoadNetworkRequests : 처리하지 않은 예외가 발생하였습니다" ;
		}

		NCCRLogManager.e(log_message);
	}

	public void SaveNetworkRequests()
	{
		if( networkRequestQue == null ) {
			return ;
		}
		
		Context context = NCCrashReporter.GetApplicationContext();
		try
		{
			SharedPreferences pref = context.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);
			// The queue's toString joins each element's JSON text as [a, b], which is JSON array
			// text that LoadNetworkRequests can parse back.
			String strJson = networkRequestQue.toString();
			pref.edit().putString("networkRequests", strJson).apply();
			pref.edit().commit();
		} catch(Exception e) {
			NCCRLogManager.e("SaveNetworkRequests : 처리하지 않은 예외가 발생하였습니다");

			// 예외가 발생하면 값을 초기화 시켜버린다.
			SharedPreferences pref = context.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);
			// On any failure the stored value is overwritten with null, so the next load finds
			// nothing and returns early.
			pref.edit().putString("networkRequests", null).apply();
			pref.edit().commit();
		}
	}
}

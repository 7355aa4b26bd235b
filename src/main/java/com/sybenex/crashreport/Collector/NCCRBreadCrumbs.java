/*
 * Records short log entries leading up to a crash in a bounded first-in-first-out queue, and
 * copies the whole queue to SharedPreferences after every change. LeaveBreadCrumb builds an entry,
 * evicts the oldest entry when the queue is full, and saves. LoadBreadCrumbs restores the saved
 * list and must run before the first new breadcrumb, because every save overwrites the stored list
 * with what the queue holds. Both load and save use NCCrashReporter's application context.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last maxCount breadcrumbs, oldest first, as JSON objects {time, type, breadcrumb} and
 * stores them in SharedPreferences "nccrBreadCrumbs" under the key "breadCrumbs" on every new one,
 * so a crash that ends the process leaves them for the next start.
 */
public class NCCRBreadCrumbs
{
	public enum BREADCRUMB_TYPE
	{
		NCCR_INFO,
		HANDLED_EXCEPTION,
		UN_HANDLED_EXCEPTION
	}

	// === [ Field ] ==========================================================
	static ConcurrentLinkedQueue<Object>	breadCrumbQue;
	int maxCount ;

	public NCCRBreadCrumbs(int maxCount)
	{
		this.maxCount = maxCount ;
		// The queue is static, so each new instance replaces the one that all instances share.
		breadCrumbQue = new ConcurrentLinkedQueue<Object>();
	}

	public void LeaveBreadCrumb(String message)
	{
		LeaveBreadCrumb(message, null, null);
	}

	public void LeaveBreadCrumb(String message, BREADCRUMB_TYPE type)
	{
		LeaveBreadCrumb(message, type, null);
	}

	// A null type leaves the "type" key out; jsonExtra, when given, goes under "extra".
	public void LeaveBreadCrumb(String message, BREADCRUMB_TYPE type, String jsonExtra)
	{
		// Only the message is cut, to its first NCCFG_BREADCRUMB_STRING_MAX characters; jsonExtra
		// is stored whole.
		if (message != null && message.length() > Config.NCCFG_BREADCRUMB_STRING_MAX)
		{
			message = message.substring(0, Config.NCCFG_BREADCRUMB_STRING_MAX);
		}
		JSONObject obj = new JSONObject();
		try
		{
			obj.put(DefinedField.CRASH_BREADCRUMBS_TIME, TimeStampUtil.getISO8601StringForCurrentDate());
			obj.put(DefinedField.CRASH_BREADCRUMBS_TYPE, type == null ? null : type.toString());
			obj.put(DefinedField.CRASH_BREADCRUMBS_LOG, message);
			// The extra is put as a string, so the saved JSON holds it as quoted text, not as a
			// nested object. org.json drops any key whose value is null.
			obj.put(DefinedField.APP_EXTRA, jsonExtra);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The oldest entry is evicted before the new one is added. With maxCount 3 and three
		// stored, the first is polled and the new entry brings the count back to three. With
		// maxCount 0 or less, the queue still keeps the newest entry.
		if( breadCrumbQue.size() >= this.maxCount ) {
			breadCrumbQue.poll();
		}
		breadCrumbQue.offer(obj);
		SaveBreadCrumbs();
	}

	public void ClearBreadCrumbs()
	{
		breadCrumbQue.clear();
		SaveBreadCrumbs();
	}

	// The live queue; isHandled does not change what is returned.
	public Queue<Object> GetBreadCrumbs(Boolean isHandled)
	{
		return breadCrumbQue;
	}

	public void LoadBreadCrumbs()
	{
		Context context = NCCrashReporter.GetApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("nccrBreadCrumbs", Context.MODE_PRIVATE);
		String strJson = pref.getString("breadCrumbs", null);
		if( strJson == null ) {
			return ;
		}

		try
		{
			JSONArray jsonArr = new JSONArray(strJson);
			// The queue is cleared only after the text parses, so stored text that fails to parse
			// leaves the queue as it was. The loaded list is not trimmed to maxCount.
			breadCrumbQue.clear();
			for(int i=0; i<jsonArr.length(); i++) {
				breadCrumbQue.offer(jsonArr.get(i));
			}
		} catch (JSONException e) {
			NCCRLogManager.e("LoadBreadCrumbs : stored breadcrumbs are not JSON");
		}
	}

	public void SaveBreadCrumbs()
	{
		Context context = NCCrashReporter.GetApplicationContext();
		try
		{
			SharedPreferences pref = context.getSharedPreferences("nccrBreadCrumbs", Context.MODE_PRIVATE);
			// apply() writes in the background; the stored value is the whole queue as one JSON
			// array.
			pref.edit().putString("breadCrumbs", new JSONArray(breadCrumbQue).toString()).apply();
		} catch(Exception e) {
			NCCRLogManager.e("SaveBreadCrumbs : saving failed");
		}
	}
}

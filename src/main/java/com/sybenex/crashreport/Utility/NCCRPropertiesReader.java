/*
 * Fetches a JSON properties document from the collect server on a separate thread and passes the
 * parsed object to NCCrashReporter.InitServerProperties. ReadAndSetting stores the URL and app ID
 * in a new reader and starts a thread that runs it. Any failure in building the URL, reading, or
 * parsing is printed, and InitServerProperties is not called in that case.
 */
package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.NCCrashReporter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCRPropertiesReader implements Runnable
{
	private String collectServerUrl = null;
	private String appID = null;
	
	public NCCRPropertiesReader(String _collectServerUrl, String _appID)
	{
		collectServerUrl = _collectServerUrl;
		appID = _appID;
	}

	// reading & processing server properties data on a background thread
	public static void ReadAndSetting(String _collectServerUrl, String _appID)
	{
		NCCRPropertiesReader reader = new NCCRPropertiesReader(_collectServerUrl, _appID);
		new Thread(reader).start();
	}
	
	@Override
	public void run() 
	{
		// With base S and app ID A, the target is "S/cr/v1.0/A:1/properties". A null base gives
		// "null/cr/...", which fails as a MalformedURLException.
		String collectServerTargetUrl = collectServerUrl + "/cr/v1.0/" + appID + ":1" + "/properties";

		try 
		{
			URL oracle = new URL(collectServerTargetUrl);
			InputStreamReader isr = new InputStreamReader(oracle.openStream());

			BufferedReader in = new BufferedReader(isr);
			String line;
			String stringBuidler = "";
			// Line breaks are dropped while joining, and the result is parsed as a single JSON
			// text.
			while ((line = in.readLine()) != null) 
			{
				stringBuidler += line;
			}     
			in.close();
			
			// make JSON object
			JSONObject curObj = new JSONObject(stringBuidler);
			// save to NC crash report manaber
			NCCrashReporter.InitServerProperties(curObj);
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}

/*
 * On its own thread, checks the "nccrPref" preferences for a saved VM type. If none is saved or it
 * equals the unknown value, it polls NCCrashReporter.FindVMNameString until a non-empty name is
 * found and saved. Attempts are spaced by an interval that is multiplied by incIntervalRate after
 * each one. Polling ends once the sum of the intervals used reaches timeLimit.
 */
package com.sybenex.crashreport.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;

// NCGM vm type reader
public class NCGMVMTypeReader implements Runnable
{
	// time limit for the search
	private long timeLimit = 5000;
	/**
	 * This is the gap before the next attempt, and run grows it in place after each attempt.
	 */
	private long interval = 1000;
	private long incIntervalRate = 2;
	
	// constructor
	public NCGMVMTypeReader(long _timeLimit, long _interval, long _incIntervalRate)
	{
		this.timeLimit = _timeLimit;
		this.interval = _interval;
		this.incIntervalRate = _incIntervalRate;
	}
	
	public static void ReadAndProcessReportFiles(long _timeLimit, long _interval, long _incIntervalRate)
	{
		NCGMVMTypeReader reader = new NCGMVMTypeReader(_timeLimit, _interval, _incIntervalRate);
		new Thread(reader).start();
	}
	
	
	@Override
	public void run() 
	{
		Context appContext = NCCrashReporter.GetApplicationContext();
		// A null application context here throws NullPointerException on this thread before any
		// polling.
		SharedPreferences prefs = appContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE); 
		String vmTypeStr = prefs.getString("nccrPref_vmtype", null);
		if(vmTypeStr == null || vmTypeStr.equals(Config.VM_TYPE.unknown.toString()))
		{
			// poll for the VM name with a growing interval until the time limit is reached
			long elapsed = interval + 1;
			// Using the defaults 5000, 1000 and 2, attempts happen at about 0, 2 and 6 seconds,
			// since elapsed starts above interval. sumDur grows 1000 → 3000 → 7000, and the loop
			// exits after the third attempt.
			long sumDur = 0;
			long sTime = 0;
			while(sumDur < timeLimit)
			{
				if(elapsed > interval)
				{
					sumDur += interval;
					interval = interval*incIntervalRate;			
					
					sTime = System.currentTimeMillis();
					
					String vmStr = NCCrashReporter.FindVMNameString();
					if(vmStr != null && vmStr.length() != 0)
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("nccrPref_vmtype", vmStr);
						// commit writes synchronously, which blocks only this background thread.
						editor.commit();
						
						NCCRLogManager.v("[ncgm VMType Reader] VMType이 새로 저장되었습니다. : " + vmStr);
		    			break;
					}
					
				}
			    
				try 
				{
					// The 100 ms sleep sets the check granularity, so each attempt can start up to
					// about 100 ms after its interval has passed.
					Thread.sleep(100);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			    
				long cTime = System.currentTimeMillis();
				// Elapsed time is measured from the start of the last attempt.
				elapsed = cTime - sTime;
			}
		}
		else
		{
			NCCRLogManager.v("[NcgmVMTypeReader] VMType이 이미 저장 되어 있습니다. : " + vmTypeStr);
		}
	}
}

/*
 * Wraps a request OutputStream and fills an NCCRSocketStatistics from data written through
 * write(byte[], int, int); single-byte and whole-array writes pass straight through and are not
 * counted. A chunk whose header part has a Content-Length line is taken as the start of a request
 * and resets the byte count and start time. Any other chunk only adds to the count.
 */
package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.IOException;
import java.io.OutputStream;

class NCCROutputStream extends OutputStream
{
	OutputStream				org					= null;
	NCCRSocketStatistics		stat				= null;
	int							streamBytes			= 0;

	NCCROutputStream(OutputStream realOrg, NCCRSocketStatistics newStat)
	{
		org	= realOrg;
		stat = newStat;
	}

	@Override public void close() throws IOException { org.close(); }
	@Override public void flush() throws IOException { org.flush(); }
	@Override public void write(int oneByte) throws IOException { org.write(oneByte); }
	@Override public void write(byte[] buffer) throws IOException { org.write(buffer); }
	
	private void printLog(String title, String text)
	{
		NCCRLogManager.v(title+"\n");
		String[] arr = text.split("\\r\\n");
		for(String line : arr	)
		{
			NCCRLogManager.v("\t" + line);
		}
	}
	
	/**
	 * Returns the second space-separated token of the first line whose first token equals key,
	 * ignoring case, or null when no line matches.
	 */
	private String getValue(String packString, String key)
	{
		String[] arr = packString.split("\\r\\n");
		
		for(String line : arr	)
		{
			String[] arr2 = line.split(" ");
			if(arr2[0].equalsIgnoreCase(key))
			{
				return arr2[1];
			}
		}
		return null;
	}

	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException
	{
		org.write(buffer, byteOffset, byteCount);
		
		// Keeps only the text before the first blank line, the header part of an HTTP request.
		String packString = (new String( buffer, byteOffset, byteCount )).split("\\r\\n\\r\\n")[0];

		String contentLength = getValue(packString, "Content-Length:");
		if(contentLength != null)
		{
			stat.dataOutBytes = byteCount;
			stat.firstOutputTimestamp = TimeStampUtil.getISO8601StringForCurrentDate();

			stat.requestStartTime = stat.firstOutputTimestamp ;
			// Example: 'POST /api/log HTTP/1.1' gives method POST and url host + '/api/log'.
			String requestString = packString.split("\\r\\n")[0];
			String[] arrRStrings = requestString.split(" ");
			stat.httpMethod = arrRStrings[0];
			if(arrRStrings.length > 1)
			{
				stat.url = stat.host + arrRStrings[1];
			}

		} else {
			// A chunk without a Content-Length line, such as body data, is added to the running
			// total.
			stat.dataOutBytes += byteCount;
		}
		stat.lastOutputTimestamp = TimeStampUtil.getISO8601StringForCurrentDate();
	}
}

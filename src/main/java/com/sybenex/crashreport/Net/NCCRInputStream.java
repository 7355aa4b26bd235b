/*
 * Wraps a response InputStream and fills an NCCRSocketStatistics from bytes read through
 * read(byte[], int, int). The first chunk is parsed as an HTTP response header to get the status
 * code and content type. Every chunk adds to the byte count, updates the end time and passes the
 * same statistics object to NCCrashReporter.AddNetworkRequest. The other read, skip and mark
 * methods forward straight to the wrapped stream without changing the statistics.
 */
package com.sybenex.crashreport.Net;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.IOException;
import java.io.InputStream;

class NCCRInputStream extends InputStream
{
	InputStream					org					= null;
	NCCRSocketStatistics		stat				= null;
	int							streamBytes			= 0;

	NCCRInputStream(InputStream realOrg, NCCRSocketStatistics newStat)
	{
		org	= realOrg;
		stat = newStat;
	}

	@Override public int available() throws IOException { return org.available(); }
	@Override public void close() throws IOException { org.close(); }
	@Override public void mark(int readlimit) { org.mark(readlimit); }
	@Override public boolean markSupported() { return org.markSupported(); }
	@Override public int read() throws IOException { return org.read(); }
	@Override public int read(byte[] buffer) throws IOException { return org.read(buffer); }
	@Override public void reset() throws IOException { org.reset(); }
	@Override public long skip(long byteCount) throws IOException { return org.skip(byteCount); }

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
	 * ignoring case, or an empty string when no line matches. Example: key 'Content-Type:' on
	 * 'Content-Type: text/html; charset=utf-8' yields 'text/html;'.
	 */
	private String getValue(String packString, String key)
	{
		String[] arr = packString.split("\\r\\n");

		for(String line : arr	)
		{
			String[] arr2 = line.split(" ");
			if(arr2.length > 1 && arr2[0].equalsIgnoreCase(key))
			{
				return arr2[1];
			}
		}
		return "";
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
	{
		int		recevedCount = org.read(buffer, byteOffset, byteCount);
		// End of stream (-1) is returned as is, without changing the statistics.
		if( recevedCount < 0 ) {
			return recevedCount;
		}

		stat.dataInBytes += recevedCount;
		
		NCCRLogManager.v("NCCRInputStream read start = " + recevedCount);
		
		// Decoded with the platform default charset; only the header text is used.
		String packString = new String( buffer, byteOffset, recevedCount );

		// A null firstInputTimestamp marks the first chunk, which is taken to begin with the
		// status line and headers.
		if(stat.firstInputTimestamp == null)
		{
			stat.firstInputTimestamp = TimeStampUtil.getISO8601StringForCurrentDate();
			String[] split = packString.split("\\r\\n\\r\\n");
			String header = split.length > 0 ? split[0] : "";

			String[] headerLines = header.split("\\r\\n");
			String responseLine = headerLines.length > 0 ? headerLines[0] : "";
			// Example: 'HTTP/1.1 200 OK' splits into three parts, and part 1 gives status 200.
			String[] responseParts = responseLine.split(" ");
			if(responseParts.length > 1) {
				String srtStatus = responseParts[1];
				try {
					stat.httpStatusCode = Integer.valueOf(srtStatus);
				} catch (NumberFormatException e) {
					NCCRLogManager.e("NCCRInputStream read : invalid status line = " + responseLine);
				}
			}
			stat.responseContentType = getValue(header, "Content-Type:");

			// Removes semicolons, so 'text/html;' becomes 'text/html'; getValue never returns
			// null, so a missing header leaves an empty string.
			if(stat.responseContentType != null) {
				// ; 을 지우는 코드
				stat.responseContentType = stat.responseContentType.replaceAll(";", "");
			}
		}
		stat.lastInputTimestamp = TimeStampUtil.getISO8601StringForCurrentDate() ;
		stat.responseEndTime = stat.lastInputTimestamp ;

		// Called after every chunk with the same object, so each later call carries a larger
		// dataInBytes and a newer responseEndTime.
		NCCrashReporter.AddNetworkRequest(stat);

		return recevedCount;		
	}
}

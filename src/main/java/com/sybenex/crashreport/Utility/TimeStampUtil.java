/*
 * Formats and parses the crash reports' timestamps in one fixed UTC pattern, and gives the
 * device's current UTC offset as text.
 */
package com.sybenex.crashreport.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 time stamps in UTC with milliseconds, e.g. "2024-05-01T09:30:00.125Z", as the reports
 * carry them; getDate reads them back.
 */
public class TimeStampUtil
{
	private static SimpleDateFormat getFormat()
	{
		// A new formatter is made on each call because one SimpleDateFormat must not be shared
		// between threads. Setting the zone to UTC is what makes the literal Z in the pattern
		// true.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String getISO8601StringForCurrentDate()
	{
		return getISO8601StringForDate(new Date());
	}

	public static String getISO8601StringForDate(Date date)
	{
		return getFormat().format(date);
	}

	// Returns null when the text is not a time stamp of this form.
	public static Date getDate(String strDate)
	{
		try
		{
			// Text in another zone, or text without milliseconds, fails to parse and gives null.
			return getFormat().parse(strDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// The device's current offset from UTC, e.g. "+09:00".
	public static String GetCurTimeZoneOffset()
	{
		// getOffset includes daylight saving at this instant. For example, -12600000 ms is -210
		// minutes, which prints as "-03:30".
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format(Locale.US, "%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}
}

/*
 * Installs a process-wide handler for uncaught Java exceptions. The handler logs the stack trace
 * and passes its text to NCCrashReporter.UnHandledExceptionString. It then hands the exception to
 * the default handler that was installed before it. Initialize must run first, since it saves that
 * earlier handler in the static field the handler later calls.
 */
package com.sybenex.crashreport.ExceptionHandler;

import android.util.Log;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NCExceptionHandler {
	// === [ Field ] ==========================================================
	private static Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

	// === [ Initialize ] =====================================================
	public static boolean Initialize( ) 
	{
		// 자바 예외처리기 설정 
		Thread.UncaughtExceptionHandler uhandler = new UncaughtExceptionHandlerJava();
		// The earlier handler is saved before the replacement; reading it after the set call would
		// return this handler, which would then call itself.
		mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler() ; 
		Thread.setDefaultUncaughtExceptionHandler(uhandler);
		
		NCCRLogManager.v("[ NCExceptionHandler ] NCExceptionHandler 정상적으로 초기화 되었습니다.");
		
		return true;
	}

	// === [ getStackTrace ] ==================================================
	private static String _getStackTrace(Throwable e)
	{
		StringWriter	writer		= new StringWriter();
		PrintWriter	printWriter	= new PrintWriter(writer);
		e.printStackTrace(printWriter);
		String strStack = writer.toString();

		return strStack;
	}

	private static String getStackTrace(Throwable aThrowable) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);

		// Prints each throwable of the cause chain in turn into one buffer.
		Throwable cause = aThrowable;
		while(cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		final String strStack = result.toString();
		printWriter.close();

		return strStack;
	}

	// === [ Class ] ==========================================================
	public static class UncaughtExceptionHandlerJava implements Thread.UncaughtExceptionHandler
	{
		@Override
		public void uncaughtException(Thread a_thread, Throwable a_throwable)
		{
			final String stackTraceInfo = _getStackTrace(a_throwable);

			Log.e( "uncaughtException", stackTraceInfo ) ;

			NCCrashReporter.UnHandledExceptionString(stackTraceInfo) ;

			// Forwarding lets the earlier handler's own crash handling run after the report is
			// recorded.
			mUncaughtExceptionHandler.uncaughtException(a_thread, a_throwable) ;
		}
	}
}

/*
 * Debug logging and soft assertions controlled by runtime Flag values. Most logging methods do
 * nothing unless FLAG_IS_DEBUG_OUTPUT_ENABLED is set; logErrorStack always logs. debugLog,
 * debugVLog and debugLogClassAndFunction go through log, which can also copy each message into one
 * lazily created shared DebugLogFileWriter and repeats the tails of long messages. Stack-based
 * helpers read a fixed frame index to name the calling class and method, so they depend on how
 * many wrapper calls sit between the caller and getStackTrace. Assertions print a stack trace and
 * throw only when FLAG_CRASH_ON_ASSERTIONS is set.
 */
package com.lorbebex.common.android.utils;

import android.util.AndroidRuntimeException;
import android.util.Log;

import com.solveren.common.utils.Flag;

public class DebugUtils
{
	
	private static final String TAG = "DebugUtils";
	public static Flag<Boolean> FLAG_IS_DEBUG_OUTPUT_ENABLED = Flag.setValue(false); 
	private static final int MAX_SIZE_FOR_SINGLE_LOG_MESSAGE = 4048;
	public static Flag<Boolean> FLAG_IS_DEBUG_LOG_FILE_ENABLED = Flag.setValue(false);
	private static DebugLogFileWriter debugLogFileWriter;
	/**
	 * debugVLog prints only messages whose level is at most this value; with the default 0, only
	 * levels of 0 or below pass.
	 */
	public static Flag<Integer> FLAG_DEBUG_VERBOSITY_LEVEL = Flag.setValue(0);
	public static Flag<Boolean> FLAG_CRASH_ON_ASSERTIONS = Flag.setValue(false);
	
	public static void debugLog(String tag, String msg)
	{
		if (FLAG_IS_DEBUG_OUTPUT_ENABLED.value())
		{
			log(tag, msg);
		}
	}
	
	public static void debugVLog(int verbosityLevel, String tag, String msg)
	{
		if (FLAG_IS_DEBUG_OUTPUT_ENABLED.value() && verbosityLevel <= FLAG_DEBUG_VERBOSITY_LEVEL.value())
		{
			log(tag, msg);
		}
	}

	/**
	 * Will leave to Log: 
	 *	tag=tag  msg="DebugException: " + exceptionMsg, along with the exception
	 */
	public static void debugLogException(String tag, String exceptionMsg,
			Exception e) 
	{
		if (FLAG_IS_DEBUG_OUTPUT_ENABLED.value())
		{
			Log.i(tag, "DebugException: " +exceptionMsg , e);
		}
	}

	public static void debugLogException(String tag, Exception e) 
	{
		debugLogException(tag , "", e);
	}
	
	public static void debugLogClassAndFunction()
	{
		debugLogClassAndFunction("", 4);
	}
	
	public static void debugLogClassAndFunction(String info)
	{
		debugLogClassAndFunction(info, 4);
	}
	
	/**
	 * Index 4 is one deeper than the index 3 used in getClassAndMethodAndMessage, which allows for
	 * the extra public-overload frame between this method and the code that asked to log. Adding
	 * another wrapper would shift which frame is reported.
	 */
	private static void debugLogClassAndFunction(String info, int tracelineNum)
	{
		if (FLAG_IS_DEBUG_OUTPUT_ENABLED.value())
		{
			StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
			StackTraceElement e = stacktrace[tracelineNum];
			log(e.getClassName(), e.getMethodName() + ": " + info);			
		}
	}

	public static String getClassAndMethodAndMessage(String msg)
	{
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		int tracelineNum = 3;
		StackTraceElement e = stacktrace[tracelineNum];
		return e.getClassName() + ":" + e.getMethodName() + ": " + msg;
	}
	
	/**
	 * Never returns: the thread sleeps in 20 ms steps forever, and an interrupt is only printed
	 * before the loop continues.
	 */
	public static void simulateAnr()
	{
		while(true)
		{
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}


	public static void assertTrue(boolean boolCondition)
	{
		assertTrue(boolCondition, null);
	}
	
	public static void assertTrue(boolean boolCondition, String msg)
	{
		if (!boolCondition)
		{
			try
			{
				// The exception is thrown and caught at once only to print a stack trace showing
				// where the assertion failed. The runtime exception below carries msg, which is
				// null for the overloads without a message.
				throw new Exception(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (FLAG_CRASH_ON_ASSERTIONS.value())
				{
					throw new AndroidRuntimeException(msg);
				}
			}
			
		}
	}

	public static void assertError()
	{
		assertError(null);
	}
	
	public static void assertError(String msg)
	{
		assertTrue(false, msg);
	}

	private static void log(String tag, String msg)
	{
		if (FLAG_IS_DEBUG_LOG_FILE_ENABLED.value())
		{
			// Lazy creation and the write both hold the class lock, so concurrent callers share
			// one writer and their lines do not interleave.
			synchronized (DebugUtils.class)
			{
				if (debugLogFileWriter == null)
				{
					debugLogFileWriter = new DebugLogFileWriter("log");
				}
				debugLogFileWriter.writeLog(tag, msg);
			}
		}
		
		
		Log.i(tag, msg);
		
		// Each extra entry is the tail of the message from an offset that grows by 4047. For
		// example, a 10000-char message is logged whole, then from index 4047, then from 8094, and
		// stops at 12141. A message of exactly 4048 chars gets no extra entries.
		if (msg.length() > MAX_SIZE_FOR_SINGLE_LOG_MESSAGE)
		{
			int currentChar = MAX_SIZE_FOR_SINGLE_LOG_MESSAGE - 1;
			while (currentChar + 1 < msg.length())
			{
				Log.i(tag, msg.substring(currentChar));
				currentChar += MAX_SIZE_FOR_SINGLE_LOG_MESSAGE - 1;
			}
		}
	}
	
	public static void closeWriter()
	{
		if (debugLogFileWriter != null)
		{
			debugLogFileWriter.closeWriter();
		}
	}

	public static void debugLogInfoStack(Object... parts)
	{
		if (FLAG_IS_DEBUG_OUTPUT_ENABLED.value())
		{
			String message = appendSeparated(getStackInfo().append(": "), parts).toString();
			Log.i(TAG, message);
		}
	}

	public static void logErrorStack(Throwable error, Object... parts)
	{
		String message = appendSeparated(getStackInfo().append(": "), parts).toString();
		Log.e(TAG, message, error);
	}

	public static void logErrorStack(Object... parts)
	{
		String message = appendSeparated(getStackInfo().append(": "), parts).toString();
		Log.e(TAG, message);
	}

	public static void debugLogMethodStack(Object... parts)
	{
		if (FLAG_IS_DEBUG_OUTPUT_ENABLED.value())
		{
			StringBuilder builder = getStackInfo();
			// Produces text such as "Foo:42#bar(1, x)", with the arguments in parentheses.
			builder.append('(');
			appendSeparated(builder, parts);
			builder.append(')');
			Log.i(TAG, builder.toString());
		}
	}

	/**
	 * Joins parts with ", " through StringBuilder.append(Object), so a null part appears as "null"
	 * and no parts leave the builder unchanged.
	 */
	private static StringBuilder appendSeparated( StringBuilder builder, Object... parts )
	{
		boolean first = true;
		for( Object part : parts )
		{
			if( !first )
			{
				builder.append(", ");
			}
			builder.append(part);
			first = false;
		}
		return builder;
	}

	public static StringBuilder getStackInfo()
	{
		StackTraceElement[] tab = Thread.currentThread().getStackTrace();
		StringBuilder message = new StringBuilder();
		// Frame 4 is the caller of the public method that called getStackInfo. With a shorter
		// trace the builder stays empty, and the message then starts with just the separator.
		if (tab != null && tab.length >= 5) 
		{
			StackTraceElement caller = tab[4];
			String className = caller.getClassName();
			int idx = className.lastIndexOf('.');
			if (idx == -1) {
				message.append(className);
			} else 
			{
				String classNameWithOutPackage = className.substring(idx + 1);
				message.append(classNameWithOutPackage);
			}

			int lineNumber = caller.getLineNumber();
			if (lineNumber != -1) {
				message.append(':');
				message.append(lineNumber);
			}

			message.append('#');

			String methodName = caller.getMethodName();
			message.append(methodName);
		}
		return message;
	}
}

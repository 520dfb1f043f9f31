/*
 * Wraps android.util.Log and writes only while debug is on and muted is off. The five level
 * methods share log, which turns a Throwable into its stack trace and any other object into text.
 * It then passes a tag from getTag naming the caller's class, method and line.
 */
package caltavio.android.util;

import android.util.Log;

public class L
{
	private static final String	TAG				= "VisualMeta";

	private static boolean		muted			= false;
	private static boolean		debug			= false;

	public static void v(Object obj)
	{
		if (isLoggable())
		{
			log(Log.VERBOSE, obj);
		}
	}

	public static void d(Object obj)
	{
		if (isLoggable())
		{
			log(Log.DEBUG, obj);
		}
	}

	public static void i(Object obj)
	{
		if (isLoggable())
		{
			log(Log.INFO, obj);
		}
	}

	public static void w(Object obj)
	{
		if (isLoggable())
		{
			log(Log.WARN, obj);
		}
	}

	public static void e(Object obj)
	{
		if (isLoggable())
		{
			log(Log.ERROR, obj);
		}
	}

	public static void setDebug(boolean b)
	{
		debug = b;
	}

	public static void setMuted(boolean muted)
	{
		L.muted = muted;
	}

	private static boolean isLoggable()
	{
		return debug && !muted;
	}

	private static void log(int level, Object obj)
	{
		String msg;
		if (obj instanceof Throwable)
		{
			msg = Log.getStackTraceString((Throwable) obj);
		}
		else
		{
			msg = String.valueOf(obj);
			// Blank messages are logged as a pair of quotes
			if (null == msg || msg.trim().isEmpty())
			{
				msg = "\"\"";
			}
		}
		Log.println(level, getTag(), msg);
	}

	private static String getTag()
	{
		String result = TAG;
		if (debug)
		{
			StackTraceElement caller = Thread.currentThread().getStackTrace()[5];
			String clazzRaw = caller.getClassName();
			String clazzName = clazzRaw.substring(clazzRaw.lastIndexOf(".") + 1, clazzRaw.length());
			result = clazzName + "." + caller.getMethodName() + "():" + caller.getLineNumber();
		}
		return result;
	}

}

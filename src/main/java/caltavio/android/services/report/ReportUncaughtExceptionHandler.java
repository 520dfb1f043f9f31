package caltavio.android.services.report;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

import caltavio.android.services.NavigationHelper;

/**
 * Sends an error report for uncaught exceptions and then passes them on to the
 * previous default handler.
 */

public class ReportUncaughtExceptionHandler implements UncaughtExceptionHandler {

	private final Context mContext;

	/**
	 * Captured at construction, so create this handler before installing it as the default;
	 * otherwise it would pass exceptions back to itself.
	 */
	private final UncaughtExceptionHandler defaultUEH;

	public ReportUncaughtExceptionHandler(Context ctx) {
		// Application context, so no activity is kept alive.
		mContext = ctx.getApplicationContext();
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		NavigationHelper.sendErrorReport(mContext, ex);
		defaultUEH.uncaughtException(thread, ex);
	}

}

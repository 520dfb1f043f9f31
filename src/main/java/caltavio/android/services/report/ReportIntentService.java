/*
 * Handles a crash-report intent on the IntentService worker thread. It marks the app as crashed in
 * preferences, passes the stack trace to tracking, and then sends the trace and message as a
 * crash-report request.
 */
package caltavio.android.services.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.request.Request;
import caltavio.android.services.tracking.TrackingService;

public class ReportIntentService extends IntentService {

	public static final String EXTRA_STACK_TRACE = "STACK_TRACE";
	public static final String EXTRA_MSG = "EXTRA_MSG";

	public ReportIntentService() {
		super("ReportService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final String content = intent.getStringExtra(EXTRA_STACK_TRACE);
		final String msg = intent.getStringExtra(EXTRA_MSG);

		final Context ctx = getBaseContext();

		final PreferencesService prefService = PreferencesService.get(ctx);
		// The crash flag is set first, so it is stored even if tracking or sending throws.
		prefService.setAppCrashed(true);
		TrackingService.trackException(ctx, content);

		final ConfigurationService config = ConfigurationService.get(this);

		config.getRequestService().createLoader().load(Request.newBuilder().withCrashReport(content, msg).build());

	}

}

/*
 * Decides when the app may ask the user for a rating, based on counters and timestamps kept by
 * PreferencesService. Callers count sessions and click-outs, each capped at its threshold, and
 * shouldRateApp() allows a prompt once both thresholds are met and enough time has passed since
 * the last prompt. Having rated the app or a recorded crash blocks counting and prompting alike.
 */
package caltavio.android.services;

import android.content.Context;

public class RatingService {

	/**
	 * One day, 86,400,000 ms, used before the first prompt; the next constant is two days,
	 * 172,800,000 ms, used for later prompts.
	 */
	private static final long MIN_DAYS_FIRST_PROMPT = 1 * 24 * 60 * 60 * 1000; // Days * Hours * Minutes * Seconds * Milliseconds
	private static final long MIN_DAYS_REST_PROMPT = 2 * 24 * 60 * 60 * 1000; // Days * Hours * Minutes * Seconds * Milliseconds
	private static final int MIN_SESSIONS = 3;
	private static final int MIN_CLICKOUTS = 2;

	private static RatingService sInstance;
	private final PreferencesService preferencesService;
	
	public static RatingService getInstance(Context context) {
		if ( sInstance == null ) {
			sInstance = new RatingService(PreferencesService.get(context));
		}
		
		return sInstance;
	}
	
	private RatingService( PreferencesService preferencesService ) {
		this.preferencesService = preferencesService;
	}
	
	public boolean shouldRateApp() {
		if ( preferencesService.hasAppBeenRated() || 
			 preferencesService.didAppCrash()) {
			return false;
		}
		
		// Both delays are compared with a strict greater-than, so exactly one day after the
		// reference time is not enough yet.
		long minDelayMillis = preferencesService.isFirstRatingPromptPending() ? MIN_DAYS_FIRST_PROMPT : MIN_DAYS_REST_PROMPT;
		long currentTimeMillis = System.currentTimeMillis();
		boolean meetsConditions = false;
		
		// DO NOT change the order of the conditions. The important one to check is delay time
		//+ because it counts the previous time the dialog was launched.
		if ( preferencesService.getAppSessions() >= MIN_SESSIONS &&
			 preferencesService.getAppClickOuts() >= MIN_CLICKOUTS &&
			 (currentTimeMillis - preferencesService.getRatingLastPromptedInMillis()) > minDelayMillis ) {
			meetsConditions = true;
			
			// A successful check records this moment and switches to the two-day delay in one
			// synchronous commit, so the next true result needs at least two more days.
			preferencesService.beginTransaction()
				.setRatingLastPromptedInMillis(currentTimeMillis)
				.setFirstRatingPromptPending(false)
				.commit();
		}

		return meetsConditions;
	}
	
	public void countRatingSessionIfNeeded() {
		// Counting stops at MIN_SESSIONS, so the stored value stays at 3 or below. Sessions that
		// happen while the session count is at its cap are not counted.
		if ( !preferencesService.hasAppBeenRated() && !preferencesService.didAppCrash() && preferencesService.getAppSessions() < MIN_SESSIONS) {
			preferencesService.countAppSessions();
		}
	}
	
	public void countRatingClickoutIfNeeded() {
		if ( !preferencesService.hasAppBeenRated() && !preferencesService.didAppCrash() && preferencesService.getAppClickOuts() < MIN_CLICKOUTS) {
			preferencesService.countAppClickOut();
		}
	}
	
	public void markAsRated() {
		this.preferencesService.setAppRated(true);
	}
	
	public void resetRatingConditions() {
		// Setting the prompt time to 0 makes the next read store the current time. The two-day
		// wait then restarts once sessions and click-outs reach their thresholds again.
		this.preferencesService.beginTransaction()
			.setFirstRatingPromptPending(false)
			.setRatingLastPromptedInMillis(0)
			.clearAppClickOut()
			.clearAppSessions()
			.commit();
	}
}

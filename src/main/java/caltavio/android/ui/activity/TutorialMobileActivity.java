/*
 * Full-screen host of the tutorial fragment, which reports back through two callbacks: a plain
 * close, and a close that also sets the skip preference. Each callback sends a uiAction tracking
 * event with the label the fragment passes, then finishes the activity. TutorialService builds the
 * fragment from this activity's intent only when none is found under its tag.
 */
package caltavio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.TutorialService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.tutorial.TutorialFragment;
import caltavio.android.ui.fragment.tutorial.TutorialListener;

/**
 * Shows the tutorial pages for the screen named as referrer in the intent (see TutorialService)
 * over the whole screen, without an action bar.
 */
public class TutorialMobileActivity extends AbstractBaseActivity implements TutorialListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initialize(R.layout.activity_simple);
	}

	@Override
	protected void bindViews() {
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is retained, so after recreation the restored one is kept and the pages are
		// not marked as seen again.
		if (fm.findFragmentByTag(TutorialFragment.TAG) == null) {
			TutorialFragment tutorialFragment = TutorialService.getInstance().createFragmentAndMarkTutorialAsVisited(this, getIntent());
			fm.beginTransaction().replace(R.id.main_fragment_container, tutorialFragment, TutorialFragment.TAG).commit();
		}
	}

	@Override
	protected void displayActionBar() {
		if (getSupportActionBar() != null) {
			// getSupportActionBar returns null when the theme gives no action bar, and the check
			// covers that case.
			getSupportActionBar().hide();
		}
	}

	@Override
	public void onCloseTutorial(String trackingLabel) {
		TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("closeTutorial").setLabel(trackingLabel));
		finish();
	}

	@Override
	public void onCloseAndNotShowAnymore(String trackingLabel) {
		// Only this close path writes the skip preference; onCloseTutorial records nothing but its
		// event.
		PreferencesService.get(this).setSkiptTutorial(true);
		TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("neverShowTutorial").setLabel(trackingLabel));
		finish();
	}

	@Override
	protected String getActionBarTitle() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	@Override
	public void refreshData() {
	}

	@Override
	public String getAnalyticsLabel() {
		return "Tutorial";
	}

	@Override
	public String getPageType() {
		// The page type reported is Content, while the analytics label is Tutorial.
		return "Content";
	}

	@Override
	public String getItemId() {
		// No item, tag set or sort applies to the tutorial, so these three return null.
		return null;
	}

	@Override
	public String getTagSet() {
		return null;
	}

	@Override
	public String getSortType() {
		return null;
	}
}

/*
 * Hosts the configuration fragment in a simple layout with the default colors, no action bar
 * content and no options menu. The fragment reports back through ConfigListener. Applying changes
 * restarts home in a new task and closes this screen, while cancelling only closes it. Back first
 * updates the locale configuration.
 */
package caltavio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.ui.fragment.config.ConfigFragment;
import caltavio.android.ui.fragment.config.ConfigListener;

public class ConfigMobileActivity extends AbstractBaseActivity implements ConfigListener {
	protected ConfigFragment mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initialize(R.layout.activity_simple, ColorizeService.getDefault());
	}

	@Override
	protected void bindViews() {
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment is found by its "CONFIG" tag and reused, so it is not
		// added twice.
		mView = (ConfigFragment) fm.findFragmentByTag("CONFIG");
		if (mView == null) {
			FragmentTransaction ft = fm.beginTransaction();
			mView = ConfigFragment.newInstance();
			ft.replace(R.id.main_fragment_container, mView, "CONFIG");
			ft.commit();
		}
	}

	@Override
	protected void displayActionBar() {

	}
	
	@Override
	protected String getActionBarTitle() {

		return null;
	}
	
	@Override
	public String getAnalyticsLabel() {
		return "Country";
	}
	
	@Override
	public String getPageType() {
		return "Country";
	}

	@Override
	public String getItemId() {
		return null;
	}

	@Override
	public String getTagSet() {
		return null;
	}
	
	@Override
    public void onConfigChangesApplied(NavigationData navigationData) {
        // Home is started in a new task before this activity finishes.
        goToHomeCreatingNewTask();
        finish();
	}
	
	@Override
	public void onCancel() {
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false means no options menu is shown.
		return false;
	}
	
	@Override
	public void refreshData() {
	}

    @Override
    public String getSortType() {
        return null;
    }

	@Override
	public void onBackPressed() {
		// The locale update runs before the default Back handling closes the activity.
		ConfigurationService.get(this).updateLocaleConfiguration(this);
		super.onBackPressed();
	}
}

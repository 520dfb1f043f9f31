/*
 * Hosts the configuration screen and swaps the gender and region preference screens in and out of
 * one container. bindViews places the configuration fragment. showGenderPreferences and
 * showCountryPreferences are called through ConfigurationListener, and each slides a preference
 * fragment in on the back stack. genderSaved and regionSaved are called through the preference
 * listeners; they clear the back stack and put a fresh configuration fragment back. A back press
 * with an empty stack leaves for home in a new task; otherwise it pops the preference screen.
 */
package caltavio.android.new_app.newConfiguration;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.new_app.newPreference.GenderPreferenceFragment;
import caltavio.android.new_app.newPreference.GenderPreferenceListener;
import caltavio.android.new_app.newPreference.RegionPreferenceFragment;
import caltavio.android.new_app.newPreference.RegionPreferenceListener;

public class NewConfigurationActivity extends AppCompatAbstractBaseActivity implements ConfigurationListener, GenderPreferenceListener, RegionPreferenceListener
{

	static
	{
		// Enables AppCompat's loading of vector drawables from resources. The static block runs
		// once when the class loads, before any instance's onCreate.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must provide main_fragment_container, which every fragment transaction in
		// this activity targets.
		super.initialize(R.layout.new_activity_configuration);
	}

	@Override
	protected void bindViews()
	{
		FragmentManager fm = getSupportFragmentManager();
		// Not added to the back stack, so the configuration screen is the bottom of the stack and
		// onBackPressed sees zero entries while it is showing.
		fm.beginTransaction().replace(R.id.main_fragment_container, ConfigurationFragment.newInstance(), ConfigurationFragment.TAG).commit();
	}

	@Override
	protected void displayToolBar()
	{
		super.displayToolBar();
		ActionBar		actionBar	= getSupportActionBar();
		if(actionBar != null)	actionBar.setDisplayHomeAsUpEnabled(true);
		// Tints the AppCompat back arrow white with SRC_ATOP, which keeps the arrow's shape and
		// replaces its colour.
		Drawable  	upArrow 	= ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
		upArrow.setColorFilter(getResources().getColor(R.color.vm_white), PorterDuff.Mode.SRC_ATOP);
		if (getSupportActionBar() != null) getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}

	@Override
	protected String getToolBarTitle()
	{
		return getString(R.string.translations_app_android_configuration_preferences);
	}

	@Override
	protected void refreshNavigationItems() { }

	@Override
	public final void refreshData()	{ }

	@Override
	public final String getAnalyticsLabel() { return "FavoriteLists"; }

	@Override
	public String getPageType() { return "favoriteLists"; }

	@Override
	public String getItemId() { return null; }

	@Override
	public String getTagSet() { return null; }

	@Override
	public String getSortType() { return null; }

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) { return true; }

  @Override
  public void showGenderPreferences() {
    // start new gender preferences fragment
    FragmentManager fm = getSupportFragmentManager();
    // Reuses a fragment already registered under the tag, and creates one with the localized save
    // label only when none exists.
    GenderPreferenceFragment genderPreferenceFragment = (GenderPreferenceFragment) fm.findFragmentByTag(GenderPreferenceFragment.TAG);
    if(genderPreferenceFragment == null) {
      genderPreferenceFragment = GenderPreferenceFragment.newInstance(getResources().getString(R.string.translations_app_android_button_save));
    }
    // The four animations are enter, exit, pop-enter and pop-exit. addToBackStack(null) lets a
    // back press return to the configuration screen.
    fm.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,R.anim.push_right_in , R.anim.push_right_out)
                          .replace(R.id.main_fragment_container, genderPreferenceFragment, GenderPreferenceFragment.TAG)
                           .addToBackStack(null)
                           .commit();
  }

  @Override
  public void showCountryPreferences() {
    // start new country preferences fragment
    FragmentManager fm = getSupportFragmentManager();
    // Same reuse-then-push flow as showGenderPreferences, for the region screen.
    RegionPreferenceFragment regionPreferenceFragment = (RegionPreferenceFragment) fm.findFragmentByTag(RegionPreferenceFragment.TAG);
    if(regionPreferenceFragment == null) {
      regionPreferenceFragment = RegionPreferenceFragment.newInstance(getResources().getString(R.string.translations_app_android_button_save));
    }
    fm.beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,R.anim.push_right_in , R.anim.push_right_out)
            .replace(R.id.main_fragment_container, regionPreferenceFragment, RegionPreferenceFragment.TAG)
            .addToBackStack(null)
            .commit();
  }

  @Override
  public void genderSaved() {
    showConfigurationFragment();
  }

  private void showConfigurationFragment() {
    FragmentManager fm = getSupportFragmentManager();
    // POP_BACK_STACK_INCLUSIVE with a null name pops every entry. After a save the stack is
    // therefore empty, and the next back press goes home instead of reopening the preference
    // screen.
    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // A new configuration instance replaces the container rather than the earlier one being
    // restored, and this transaction is not on the back stack.
    fm.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out,R.anim.push_right_in , R.anim.push_right_out)
            .replace(R.id.main_fragment_container, ConfigurationFragment.newInstance(), ConfigurationFragment.TAG)
            .commit();
  }

  @Override
  public void regionSaved() {
    showConfigurationFragment();
  }

  @Override
  public void hideActionBar(boolean hide) {
    if(hide) {
      // hide the actionBar
      getActionbar().hide();
    }else{
      // show the actionBar
      getActionbar().show();
    }
  }

  @Override
  public void onBackPressed() {
    FragmentManager fm = getSupportFragmentManager();
    // Zero entries means the configuration screen is showing, because it is never pushed, so back
    // leaves for home in a new task. Otherwise the default handling pops the preference screen.
    if (fm.getBackStackEntryCount() == 0) {
      goToHomeCreatingNewTask();
    } else {
      super.onBackPressed();
    }
  }
}

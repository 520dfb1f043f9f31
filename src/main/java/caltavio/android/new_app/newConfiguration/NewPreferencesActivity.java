/*
 * Hosts a configuration fragment in a drawer layout with the navigation menu and marks the
 * favorites item as checked. bindViews looks up an existing fragment by tag and adds a new one
 * only when none is found, and onResume re-checks the navigation item each time. The
 * ConfigurationListener callbacks are empty here, so gender, country and action bar requests from
 * the fragment have no effect in this activity.
 */
package caltavio.android.new_app.newConfiguration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.new_app.newfavorites.FavoriteItemsFragment;

public class NewPreferencesActivity extends AppCompatAbstractBaseActivity implements NewPreferencesInterface, ConfigurationListener
{
	private ConfigurationFragment preferenceFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initialize(R.layout.new_activity_preference);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent() calls return it rather than the intent
		// that first launched the activity.
		setIntent(intent);
	}

	@Override
	protected void bindViews()
	{
		FragmentManager fm = getSupportFragmentManager();
		// The lookup and the add use the same tag, so after recreation the restored fragment is
		// found and no second copy is added.
		preferenceFragment = (ConfigurationFragment) fm.findFragmentByTag(FavoriteItemsFragment.TAG);
		if(preferenceFragment == null)
		{
			preferenceFragment = ConfigurationFragment.newInstance();
			fm.beginTransaction().replace(R.id.main_fragment_container, preferenceFragment, FavoriteItemsFragment.TAG).commit();
		}
		bindNavigationMenu(R.id.preference_drawer_layout, navigationView, null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshNavigationItems();
	}

	@Override
	protected String getToolBarTitle()
	{
		return getString(R.string.translations_app_android_actionbar_favorites);
	}

	@Override
	protected void refreshNavigationItems()
	{
		// Re-checked on every resume so the drawer highlights this screen's entry after returning
		// from another one.
		navigationView.getMenu().findItem(R.id.main_nav_favorites).setChecked(true);
	}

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

  }

  @Override
  public void showCountryPreferences() { }

  @Override
  public void hideActionBar(boolean hide) { }
}

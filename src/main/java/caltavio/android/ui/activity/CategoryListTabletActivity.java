/*
 * Tablet variant that reuses the phone activity's navigation and callbacks but uses a tablet
 * layout. Its menu shows a favorites count beside search, and its toolbar title is the country
 * host instead of the category title.
 */
package caltavio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import caltavio.android.R;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.PreferencesService;

public class CategoryListTabletActivity extends CategoryListMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent onCreate already reads the intent and initializes with the phone layout or
		// finishes. Valid data is therefore initialized twice, with the tablet layout last.
		super.onCreate(savedInstanceState);
		
		NavigationData receivedNavData = super.handleIntentNavigation(getIntent());
		if (receivedNavData instanceof NavigationItemResultData) {
			mNavigationData = (NavigationItemResultData) receivedNavData;
			super.initialize(R.layout.activity_categorylist_tablet);
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.actionbar_base, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
	final MenuItem favoritesItem = menu.findItem(R.id.menu_favorites);

		// The favorites item shows the global count as its title, read once each time the menu is
		// created.
		favoritesItem.setTitle(String.valueOf(FavoritesService.getInstance().getFavoritesGlobalCount()));

		// hide the favorites item while the search view is expanded
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
			favoritesItem.setVisible(false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
			favoritesItem.setVisible(true);
				return true;
			}
		});
		
		createSearchItem(searchItem);
		return true;
	}

	@Override
	protected String getToolBarTitle() {
		return PreferencesService.get(this).getCountryHost();
	}

}

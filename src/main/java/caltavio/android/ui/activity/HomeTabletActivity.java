package caltavio.android.ui.activity;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import caltavio.android.R;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;

/**
 * Tablet home: HomeActivity with the tablet home fragment, plus the action bar search and
 * favorites. NavigationHelper also routes a first start here; then the country and language are
 * chosen on the config screen first, which opens home again once they are applied.
 */
public class HomeTabletActivity extends HomeActivity {

    @Override
    protected void bindViews() {
        if (PreferencesService.get(this).isFirstAppLaunch()) {
            sendIntentNavigation(null, NavigationHelper.getConfigActivityClass(this));
            finish();
        } else {
            super.bindViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first because supportInvalidateOptionsMenu rebuilds it repeatedly.
        menu.clear();
        getMenuInflater().inflate(R.menu.actionbar_base, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final MenuItem favoritesItem = menu.findItem(R.id.menu_favorites);
        favoritesItem.setTitle(String.valueOf(FavoritesService.getInstance().getFavoritesGlobalCount()));

        // The favorites item is hidden while search is expanded.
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
}

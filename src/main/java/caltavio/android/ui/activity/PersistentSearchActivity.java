/*
 * Hosts the search fragment as a standalone screen and answers the home navigation callbacks that
 * the fragment makes. Going home closes this screen, categories start another screen, and drawer
 * blocking locks or unlocks the drawer when there is one. The fragment goes in under the same tag
 * the home screen uses, which lets bindViews find a restored fragment and not add a second one.
 * The other overrides return fixed tracking values or do nothing.
 */
package caltavio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.new_app.NewHome.activity.HomeFragmentsNavigation;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.new_app.NewSearch.NewSearchFragment;
import caltavio.android.services.NavigationHelper;

/**
 * The search screen of the drawer and the search icons: hosts the NewSearchFragment on its own,
 * and its back icon closes the screen.
 */
public class PersistentSearchActivity extends AppCompatAbstractBaseActivity implements HomeFragmentsNavigation {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(R.layout.activity_persistent_search);
        // The fragment brings its own search bar, as it does on the home screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void bindViews() {
        // A fragment restored after recreation is kept.
        if (getFragmentByTag(NewHomeActivity.SEARCH_FRG_TAG) == null) {
            showSearchFragment(false);
        }
    }

    @Override
    public void showSearchFragment(boolean micClick) {
        // replace swaps out whatever is in the container, so a repeated call leaves a single
        // search fragment under the tag instead of stacking them.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, NewSearchFragment.newInstance(micClick), NewHomeActivity.SEARCH_FRG_TAG)
                .commit();
    }

    @Override
    public void showHomeFragment() {
        // Finishing returns to the screen that started this one, because no home fragment exists
        // here to swap in.
        finish();
    }

    @Override
    public void showCategories() {
        // The categories screen is started on top, so this search screen stays in the back stack
        // beneath it.
        Intent intent = NavigationHelper.buildCategoriesIntent(this, getmCurrentView());
        startActivity(intent);
    }

    @Override
    public void toggleBlockDrawer(boolean block) {
        // mDrawerLayout is null when the layout has no drawer, and then the call does nothing.
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes.
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(block ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    protected String getToolBarTitle() {
        return null;
    }

    @Override
    protected void refreshNavigationItems() {
    }

    @Override
    public void refreshData() {
    }

    @Override
    public String getAnalyticsLabel() {
        return "Search";
    }

    @Override
    public String getPageType() {
        return "Search";
    }

    @Override
    public String getItemId() {
        // No item, tag set or sort applies to this screen, so these three return null.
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

/*
 * Home activity that shows either a home fragment or a search fragment in a single container, and
 * also handles the drawer, debug actions and tracking hooks. Search is pushed onto the back stack
 * with the drawer locked and the action bar hidden, and the back button or showHomeFragment pops
 * it again. The presenter created in onCreate calls showRateApp from its onStart. Debug actions
 * flip test configuration and clear request caches, then restart the home activity so the changes
 * take effect.
 */
package caltavio.android.new_app.NewHome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.AppboyUser;

import java.net.URL;

import caltavio.android.R;
import caltavio.android.constants.Config;
import caltavio.android.new_app.NewHome.DebugActionsListener;
import caltavio.android.new_app.NewHome.fragment.NewHomeFragmentMobileImpl;
import caltavio.android.new_app.NewSearch.NewSearchFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.RatingService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.TaskListener;

public class NewHomeActivity extends AppCompatAbstractBaseActivity implements NewHomeActivityView, TaskListener, HomeFragmentsNavigation, DebugActionsListener {

    /**
     * The tag lets showHomeFragment reuse an existing home fragment instead of creating a new one.
     */
    public static final String HOME_FRG_TAG = "HOME_FRG";
    public static final String SEARCH_FRG_TAG = "SEARCH_FRG";
    /**
     * Must be set before updateAppBoyExternalId runs, because that method calls toString on it.
     */
    protected Long deviceId;

    private NewHomeActivityPresenter newHomeActivityPresenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(R.layout.new_home_activity_layout);
        newHomeActivityPresenter = new NewHomeActivityPresenterImpl(this);
    }

    @Override
    public void showSearchFragment(boolean micClick) {
        toggleBlockDrawer(true);
        getActionbar().hide();
        Fragment fragment = NewSearchFragment.newInstance(micClick);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                .replace(R.id.home_fragment_container, fragment, SEARCH_FRG_TAG)
                .addToBackStack(null)
                .commit();
        displayToolBar();
    }

    @Override
    public void showHomeFragment() {
        getActionbar().show();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(HOME_FRG_TAG);
            if (fragment == null) {
                fragment = new NewHomeFragmentMobileImpl();
            }

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .replace(R.id.home_fragment_container, fragment, HOME_FRG_TAG)
                    .commit();
        }
    }

    @Override
    public void showCategories() {
        Intent intent = NavigationHelper.buildCategoriesIntent(this, getmCurrentView());
        startActivity(intent);
    }

    @Override
    public void toggleBlockDrawer(boolean block) {
        mDrawerLayout.setDrawerLockMode(block ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            showHomeFragment();
            toggleBlockDrawer(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showRateApp() {
        if (RatingService.getInstance(this).shouldRateApp()) {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("appRating").setAction("showRating").setLabel(""));
            Dialogs.showRatingDialog(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        newHomeActivityPresenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNavigationItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        showHomeFragment();
        Bundle extras = new NavigationFragment.BundleBuilder().withMainBlock().withExtraContentBlock().build();
        bindNavigationMenu(R.id.home_drawer_layout,navigationView, extras);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected String getToolBarTitle() {
        return PreferencesService.get(this).getCountryHost();
    }

    @Override
    protected void refreshNavigationItems() {
        Menu navigationMenu = navigationView.getMenu();
        navigationMenu.findItem(R.id.main_nav_home).setChecked(true);
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Home";
    }

    @Override
    public String getPageType() {
        return "Home";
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
    public String getSortType() {
        return null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onNavigationAction(int action) {

        switch (action) {

            // toggle the category tree test mode
            case NavigationListener.Action.TOOGLE_CATEGORY_TREE: {

                ConfigurationService.get(this).getRequestService().clearCategoryTreeAndImprintCacheData();
                Config.TEST_CATEGORY_TREE = !Config.TEST_CATEGORY_TREE;
            }
            break;

            default:
                super.onNavigationAction(action);
        }


    }

    @Override
    protected String getDebugText() {

        String server = null;
        try {
            server = new URL(PreferencesService.get(this).getServerUrl()).getHost();
        } catch (Exception e) {
        }

        StringBuilderPooled debugInfo = StringBuilderPooled.obtein();

        debugInfo.append(getBasicDebugText())
                .append("--------------------\n")
                .append("Others: \n")
                .append("--------------------\n")
                .append("TEST_PROJECT: ").append(Config.TEST_PROJECT).append("\n")
                .append("TEST_CATEGORY_TREE: ").append(Config.TEST_CATEGORY_TREE).append("\n")
                .append("IMAGE_DEBUGGING: ").append(Config.IMAGE_DEBUGGING).append("\n")
                .append("Language: ").append(PreferencesService.get(this).getAppLanguage()).append("\n")
                .append("Server: \n\t").append(String.valueOf(server)).append("\n")
                .append("User Gender: ").append(PreferencesService.get(this).getSelectedUserGenderOrDefault().getValue()).append("\n");

        return debugInfo.toStringAndRelease();
    }

    @Override
    public void onTaskFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void updateAppBoyExternalId() {

        //UPDATE AppBoy External ID
        if (!PreferencesService.get(this).appBoyExternalIdAlreadySet()) {
            final AppboyUser user = Appboy.getInstance(this).changeUser(deviceId.toString());
            PreferencesService.get(this).setAppBoyExternalId(deviceId.toString());
            if (user.getUserId().equals(deviceId.toString())) {
                PreferencesService.get(this).sethaveSetAppBoyExternalId(true);
            }
        }
    }

    @Override
    public void onDebugActionClick(int action) {

        switch (action) {
            case NavigationListener.Action.TOOGLE_CATEGORY_TREE: {

                ConfigurationService.get(this).getRequestService().clearAllCacheData();
                Config.TEST_CATEGORY_TREE = !Config.TEST_CATEGORY_TREE;
                finish();
                startActivity(new Intent(this, NavigationHelper.getHomeActivityClass(getApplicationContext())));
            }
            break;
            case NavigationListener.Action.DEV_CLEAR_REQUEST_CACHE: {

                ConfigurationService.get(this).getRequestService().clearAllCacheData();
                finish();
                startActivity(new Intent(this, NavigationHelper.getHomeActivityClass(getApplicationContext())));
                ToastBuilder.showToast(this, "Request cache cleared ", Toast.LENGTH_LONG);
            }
            break;
            case NavigationListener.Action.DEV_STATS: {
                Dialogs.showNotificationDialog("STATS", ConfigurationService.get(this).dumpStats(), NewHomeActivity.this);
            }
            break;

            default:
                break;
        }

    }
}

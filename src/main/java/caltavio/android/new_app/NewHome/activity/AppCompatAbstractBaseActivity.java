/*
 * Provides the shared base for the app's screens: toolbar and drawer setup, navigation between
 * screens, search wiring, and view and click tracking. A subclass sets its layout through
 * initialize, which builds the toolbar and navigation header and then calls bindViews, and it
 * supplies titles, analytics labels and tracking fields through the abstract methods. Theme colors
 * and the category index are restored in onCreate, while the tracked view fields are restored in
 * onPostCreate, so the latter are only valid from onPostCreate onward. Each onResume consumes a
 * referrer left in TrackingService by the screen that was just left, then records a view track.
 * Outgoing navigation packs the current color, status color and category index into the intent,
 * and handleIntentNavigation reads them back on the receiving screen.
 */
package caltavio.android.new_app.NewHome.activity;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;

import caltavio.android.R;
import caltavio.android.constants.Config;
import caltavio.android.model.Category;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationImprintData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.net.CookieService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.Utils;
import caltavio.android.view.BaseActivityView;

public abstract class AppCompatAbstractBaseActivity extends AppCompatActivity implements
        NavigationListener,
        BaseActivityView {


    /**
     * Category position handed to the next screen through navigation intents; -1 means no
     * category, as set on a fresh start or when the saved state lacks it.
     */
    protected int mCategoryIndexForNavigation;
    protected int mCurrentColor = ColorizeService.getDefault();
    protected int mCurrentStatusColor = ColorizeService.getStatusDefault();
    /**
     * Analytics label of this screen; set in onPostCreate or by forceNewAnalyticsTrack and used as
     * the current view in every click event and intent built here.
     */
    private String mCurrentView;
    /**
     * Screen that led here; taken from the launching intent, then replaced in onResume whenever
     * another screen left a temporary referrer in TrackingService.
     */
    private String mReferredView;
    /**
     * Wall-clock millis at which this view began, sent with each view track; it is saved and
     * restored, so a recreated screen keeps its original start time.
     */
    private long mViewStartTime;
    /**
     * Read from the navigation intent in handleIntentNavigation and only exposed through
     * getIsNotFound; it stays null until that method runs.
     */
    private int[] mIsNotFound;
    protected DrawerLayout mDrawerLayout;
    /**
     * Created only when bindNavigationMenu finds a drawer layout, so every use checks it for null.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    protected NavigationView navigationView;
    private String mItemId;
    private String mTagSet;
    private String mPageType;
    private String mSortType;

    /**
     * Set in onStart when a new Appboy session opens, and cleared in onResume after one in-app
     * message refresh, so each session triggers at most one refresh.
     */
    private boolean checkInAppMessages = false;

    protected abstract void bindViews();

    public abstract String getAnalyticsLabel();

    protected abstract String getToolBarTitle();

    protected abstract void refreshNavigationItems();

    public abstract void refreshData();

    @Override
    public abstract boolean onCreateOptionsMenu(Menu menu);


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the tracking fields, colors and category index survive recreation; drawer state and
        // the not-found array are rebuilt from the layout and intent.
        outState.putString("CURRENT", mCurrentView);
        outState.putString("REFERERVIEW", mReferredView);
        outState.putString("ITEMID", mItemId);
        outState.putString("TAGSET", mTagSet);
        outState.putString("PAGETYPE", mPageType);
        outState.putString("SORTTYPE", mSortType);
        outState.putLong("TIME", mViewStartTime);
        outState.putInt("COLOR", mCurrentColor);
        outState.putInt("COLOR_TRANSP", mCurrentStatusColor);
        outState.putInt("INDEX", mCategoryIndexForNavigation);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch falls back to the default colors and no category, while a recreated one
        // restores the values written by onSaveInstanceState; missing color keys read as 0.
        if (savedInstanceState == null) {
            mCurrentColor = ColorizeService.getDefault();
            mCurrentStatusColor = ColorizeService.getStatusDefault();
            mCategoryIndexForNavigation = -1;
        } else {
            mCurrentColor = savedInstanceState.getInt("COLOR");
            mCurrentStatusColor = savedInstanceState.getInt("COLOR_TRANSP");
            mCategoryIndexForNavigation = savedInstanceState.getInt("INDEX", -1);
        }

        // Applies the stored locale before any layout is inflated, so subclasses must call
        // super.onCreate before setting content.
        ConfigurationService.get(this).updateLocaleConfiguration(this);
    }

    /**
     * Must run after onCreate: the content view has to exist before the toolbar and navigation
     * header are looked up, and bindViews runs last so subclasses see both already set up.
     */
    protected final void initialize(int contentViewLayoutId) {

        setContentView(contentViewLayoutId);

        displayToolBar();
        displayNavigationView();
        bindViews();


        // Tablets keep the toolbar color from the layout; phones get the theme color and the
        // status bar inset.
        if (!Utils.isTablet(AppCompatAbstractBaseActivity.this.getApplicationContext())) {
            colorizeToolBar();
        }
    }

    protected void displayToolBar() {

        // The subclass title is read before the toolbar becomes the support action bar, and the
        // bar is null-checked because getSupportActionBar can return null.
        String title = getToolBarTitle();

        setSupportActionBar(getToolbar());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    protected void updateToobarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Uses the color held at call time, so colorizeUi must run before this to have an effect.
     */
    protected void colorizeToolBar() {
        getToolbar().setBackgroundColor(mCurrentColor);

        // Draw behind the status bar and pad the toolbar by its height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // With these flags the layout extends under the status bar, and the top padding of
            // exactly the status bar height keeps the toolbar content visible below it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getToolbar().setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Looks up the platform dimension by name at runtime; if the resource is not found the id is 0
     * and the method returns 0, so the padding becomes zero.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Paints a view with the current theme color, matching the toolbar on phones.
     */
    protected void colorizeView(View view) {
        view.setBackgroundColor(mCurrentColor);
    }

    protected void displayNavigationView() {

        // The navigation view is optional in a layout; when present, its first header view is
        // expected to hold the domain label, which is filled from getNavigationViewtitle.
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        if (navigationView != null) {
            TextView navigationViewDomain = (TextView) navigationView.getHeaderView(0).findViewById(R.id.navigation_domain);


            if (navigationViewDomain != null) {

                navigationViewDomain.setText(getNavigationViewtitle());

            }
        }


    }

    private Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_layout);
    }


    protected ActionBar getActionbar() {
        return getSupportActionBar();
    }


    /**
     * Sets up the search action view for a menu item; when the item has no action view nothing is
     * wired.
     */
    public void createSearchItem(final MenuItem searchItem) {

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = ((SearchView) MenuItemCompat.getActionView(searchItem));

        //configure the searchview if the item has an action view
        if (searchView != null) {
            FontUtil.setCustomFont(this, searchView);
            // Links the view to this activity's searchable configuration, which the platform uses
            // to launch the search on submit.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int i) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int i) {
                    // Storing this screen's label as the temporary referrer lets the screen that
                    // opens next pick it up in its onResume as its referrer.
                    TrackingService.setTempReferrerView(getAnalyticsLabel());
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false keeps the SearchView's default submit handling, so the
                    // search is still launched; collapsing the item first closes the field on this
                    // screen.
                    TrackingService.setTempReferrerView(getAnalyticsLabel());
                    if (searchItem != null) {
                        MenuItemCompat.collapseActionView(searchItem);
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the first chance at the item so the home button opens the drawer
        // when one is bound; android.R.id.home only falls through to back navigation when there is
        // no toggle or it declines the item.
        int id = item.getItemId();

        boolean executed = false;
        if (null != mDrawerToggle && mDrawerToggle.onOptionsItemSelected(item)) {
            executed = true;
        } else if (id == R.id.menu_search) {
            // Only a click event is recorded for the search item; the action view itself is set up
            // in createSearchItem.
            executed = true;

            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Opened").setDetail("Search_Button").setArea("Main_Navigation").setSubArea("Right")
                    .setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));


        } else if (id == R.id.menu_favorites) {
            sendIntentNavigation(null, NavigationHelper.getFavoritesActivityClass(this));
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Navigated").setDetail("Favourites").setArea("Main_Navigation").setSubArea("Right")
                    .setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));
            executed = true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            executed = true;
        }

        // Items not handled here go to the framework, so subclasses can still react to their own
        // menu ids.
        return executed || super.onOptionsItemSelected(item);
    }


    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (null != mDrawerToggle) {
            mDrawerToggle.syncState(); // Sync the toggle state after onRestoreInstanceState has occurred.
        }

        // On a fresh start the tracking fields come from the subclass and the launching intent,
        // and the view start time is now; after recreation they come from the saved bundle
        // instead.
        if (null == savedInstanceState) {
            mCurrentView = getAnalyticsLabel();

            mReferredView = NavigationHelper.getNavigationReferrerView(this.getIntent());
            mViewStartTime = System.currentTimeMillis();
            mTagSet = getTagSet();
            mItemId = getItemId();
            mPageType = getPageType();
            mSortType = getSortType();

        } else {

            mCurrentView = savedInstanceState.getString("CURRENT");
            mReferredView = savedInstanceState.getString("REFERERVIEW");
            mViewStartTime = savedInstanceState.getLong("TIME");
            mItemId = savedInstanceState.getString("ITEMID");
            mTagSet = savedInstanceState.getString("TAGSET");
            mPageType = savedInstanceState.getString("PAGETYPE");
            mSortType = savedInstanceState.getString("SORTTYPE");


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the subclass refresh its drawer items each time the screen comes back to the front.
        updateNavigationMenu();

        // Check in case we came back from another view using back button

        String refererView = TrackingService.getTempReferrerView();
        // The referrer is consumed once: it is cleared right after being copied, so a later resume
        // without navigation keeps the earlier value.
        if (null != refererView) {
            mReferredView = refererView;
            TrackingService.setTempReferrerView(null);
        }

        //trackView
        addAnaylictsViewTrack();

        //trackActivateApp
        TrackingService.trackActivateApp(getApplication());

        // Force toolbar options
        supportInvalidateOptionsMenu();

        if (Config.DEVELOPER_MODE) {
            populateDebugInfo();
        }

        // Registered in onResume and unregistered in onPause, so in-app messages only show while
        // this screen is in the foreground.
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
        if (checkInAppMessages) {
            Appboy.getInstance(this).requestInAppMessageRefresh();
            checkInAppMessages = false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // openSession returns true only when a new session starts, which is the only time an
        // in-app message refresh is scheduled for the next onResume.
        if (Appboy.getInstance(this).openSession(this)) {
            // New Session
            checkInAppMessages = true;
            Appboy.getInstance(this).getCurrentUser().setCustomUserAttribute("testDevice", false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with openSession in onStart; each started screen opens and closes its own session
        // call.
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        NavigationHelper.onActivityFinishing(this);
    }

    @Override
    public void onBackPressed() {

        // Stores this screen's label so the screen revealed by the back press records it as its
        // referrer in onResume.
        TrackingService.setTempReferrerView(mCurrentView);

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                .setDetail("Back_Button").setSubArea("Left").setType("Click")
                .setCurrentView(mCurrentView)
                .setTime(System.currentTimeMillis()));

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Pass any configuration change to the drawer listeners
        super.onConfigurationChanged(newConfig);
        if (null != mDrawerToggle) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }


    /**
     * The cast is unchecked: a fragment of another type stored under the tag fails with
     * ClassCastException where the result is assigned, and an unknown tag yields null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T getFragmentByTag(String fragmentTag) {
        return (T) this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }


    /**
     * The stub inflates only once, after which it is no longer in the layout, so later calls find
     * the inflated view by its own id and update its text.
     */
    private void populateDebugInfo() {

        if (Config.DEVELOPER_MODE) {

            TextView debugView = null;
            ViewStub stub = (ViewStub) findViewById(R.id.main_debug_info_stub);
            if (null != stub) {
                debugView = (TextView) stub.inflate();
            } else {
                debugView = (TextView) findViewById(R.id.main_debug_info);
            }

            if (null != debugView) {
                FontUtil.setCustomFont(this, debugView);
                debugView.setVisibility(View.VISIBLE);
                debugView.setText(getDebugText());
            }

        } else {
            TextView debugView = (TextView) findViewById(R.id.main_debug_info);
            if (null != debugView) {
                debugView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The pooled builder is returned to its pool by toStringAndRelease, so it must not be used
     * after this call.
     */
    protected final String getBasicDebugText() {


        return StringBuilderPooled.obtein()
                .append("--------------------\n")
                .append("ClickTracking\n")
                .append("--------------------\n")
                .append("Current:").append(mCurrentView)
                .append("\n")

                .append("Referrer:").append(mReferredView)
                .append("\n")

                .append("--------------------\n")
                .append("Cookies: \n")
                .append("--------------------\n")
                .append("vmTracking: \n").append(CookieService.getVmTrackingCookieValue())
                .append("\n")
                .append("vmLife: \n").append(CookieService.getVmLifeCookieValue())
                .append("\n")
                .toStringAndRelease();
    }

    /**
     * Subclasses may override this to append their own lines after the basic text.
     */
    protected String getDebugText() {
        return getBasicDebugText();
    }

    /**
     * Only stores the color; the toolbar and views change when colorizeToolBar or colorizeView
     * runs next, and the color is passed on to screens opened afterwards.
     */
    protected final void colorizeUi(int themeColor) {
        mCurrentColor = themeColor;
    }

    public final int getCurrentThemeColor() {
        return mCurrentColor;
    }

    public final int[] getIsNotFound() {
        return mIsNotFound;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //	Tutorial
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void showTutorialIfNeeded() {
    }


    /////////////////////////////////////////////////////////////////////////////////
    //
    //    MenuDrawer
    //
    //////////////////////////////////////////////////////////////////////////////////


    public interface MenuDrawerListener {
        /**
         * Lets a screen react to drawer state; when a listener is supplied it replaces the default
         * opened click event.
         */
        void onDrawerClosed(View view);

        void onDrawerOpened(View drawerView);
    }


    /**
     * Open drawers are closed first, then the fragment under the tag NAVIGATION is replaced;
     * allowing state loss keeps the commit from throwing if it runs after state is saved.
     */
    protected final void recreateNavigationMenuFragment(int navigationContainerLayoutId, Bundle navigationBundle) {

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }

        NavigationFragment navFragment = NavigationFragment.createInstance(navigationBundle);
        getSupportFragmentManager().beginTransaction()
                .replace(navigationContainerLayoutId, navFragment, "NAVIGATION")
                .commitAllowingStateLoss();
    }

    protected final void bindNavigationMenu(int drawerLayoutId, NavigationView navigationView, Bundle navigationBundle) {
        // Same as the four-argument form with no drawer listener, so drawer open and close record
        // the default click events.
        bindNavigationMenu(drawerLayoutId, navigationView, navigationBundle, null);
    }

    /**
     * Must be called after the content view is set, since both the drawer layout and the toolbar
     * are looked up by id; the drawer toggle exists only when the layout holds a drawer.
     */
    protected final void bindNavigationMenu(int drawerLayoutId, NavigationView navigationView, Bundle navigationBundle, final MenuDrawerListener drawerListener) {

        mDrawerLayout = (DrawerLayout) findViewById(drawerLayoutId);

        if (null != navigationView) {
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                            boolean ret = true;
                            // Tapping the item that is already checked returns false and does
                            // nothing; any other item dispatches its action, becomes checked and
                            // closes the drawer.
                            if (!menuItem.isChecked()) {
                                switch (menuItem.getItemId()) {

                                    case R.id.main_nav_home:
                                        onNavigationAction(NavigationListener.Action.HOME);
                                        break;
                                    case R.id.main_nav_categories:
                                        onNavigationAction(NavigationListener.Action.CATEGORIES);
                                        break;
                                    case R.id.main_nav_search:
                                        onNavigationAction(NavigationListener.Action.SEARCH);
                                        break;
                                    case R.id.main_nav_favorites:
                                        onNavigationAction(NavigationListener.Action.FAVORITES);
                                        break;
                                    case R.id.main_nav_preferences:
                                        onNavigationAction(NavigationListener.Action.SETTINGS);
                                        break;
                                    case R.id.main_nav_rate:
                                        onNavigationAction(NavigationListener.Action.RATE_US);
                                        break;
                                    case R.id.main_nav_terms:
                                        onNavigationAction(NavigationListener.Action.IMPRINT);
                                        break;
                                    // Ids not listed here still get checked and close the drawer
                                    // without an action.
                                    default:
                                        break;
                                }

                                menuItem.setChecked(true);
                                AppCompatAbstractBaseActivity.this.mDrawerLayout.closeDrawers();
                            } else {
                                ret = false;
                            }

                            return ret;
                        }
                    });
        }


        if (mDrawerLayout != null) {

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.actionbar_navigation_description, R.string.actionbar_navigation_description) {

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);

                    // Both branches record the same closed event; the listener branch also
                    // notifies the listener first.
                    if (null != drawerListener) {
                        drawerListener.onDrawerClosed(view);
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Closed")
                                .setDetail("Burger_Menu_Button").setSubArea("Left").setType("Click")
                                .setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));
                    } else {
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Closed")
                                .setDetail("Burger_Menu_Button").setSubArea("Left").setType("Click")
                                .setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));
                    }

                    // A second, separate analytics event is sent on every close, regardless of the
                    // listener.
                    TrackingService.trackEvent(Tracking.acquireEvent()
                            .setCategory("navigation")
                            .setAction("burger")
                            .setLabel("navigation"));

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    // With a listener, the listener is notified instead of recording the opened
                    // click event.
                    if (null != drawerListener) {
                        drawerListener.onDrawerOpened(drawerView);
                    } else {
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Opened")
                                .setDetail("Burger_Menu_Button").setSubArea("Left").setType("Click")
                                .setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));
                    }
                }
            };

            // The toggle is added as a drawer listener so its callbacks above fire; syncState in
            // onPostCreate and onConfigurationChanged keep its icon in step.
            mDrawerLayout.addDrawerListener(mDrawerToggle);
        }

    }

    protected final void updateNavigationMenu() {
        refreshNavigationItems();
    }

    @Override
    public void onNavigationAction(int navitem) {

        switch (navitem) {

            case NavigationListener.Action.RATE_US: // rate
                openRateUs();
                break;
            case NavigationListener.Action.SETTINGS: // preferences
                openSettings();
                break;
            case NavigationListener.Action.DEV_STATS: // debug
                Dialogs.showNotificationDialog("Pandora",
                        ConfigurationService.get(this).dumpStats(),
                        this);
                break;
            case NavigationListener.Action.HOME: // home
                goToHome();
                break;
            case NavigationListener.Action.FAVORITES: // favorites
                openFavorites();
                break;
            case NavigationListener.Action.TUTORIAL: // tutorial

                // Track the use of the Tutorial.
                TrackingService.trackEvent(Tracking.acquireEvent()
                        .setCategory("uiAction")
                        .setAction("showTutorial")
                        .setLabel(""));

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                        .setCategory("Navigated").setDetail("Tutorial Button").setArea("Main Menu - Options").setSubArea("Option_5")
                        .setCurrentView(getmCurrentView()));

                startActivity(new Intent(this, NavigationHelper.getTutorialActivityClass(this)));
                break;
            case NavigationListener.Action.DEV_MODE: // toggle developer mode
                // The flag is static, so the toggle holds for every screen; this screen's debug
                // view is shown or hidden right away.
                Config.DEVELOPER_MODE = !Config.DEVELOPER_MODE;
                populateDebugInfo();
                ToastBuilder.showToast(this, "Developer mode " + Config.DEVELOPER_MODE, Toast.LENGTH_LONG);
                break;
            case NavigationListener.Action.IMPRINT: // terms
                // A null imprint content takes the general terms tracking branch in
                // onImprintContentSelected.
                onImprintContentSelected(null, false);
                break;

            case NavigationListener.Action.SEARCH: // search
                goToSearch();
                break;

            case NavigationListener.Action.DEV_CLEAR_IMAGE_CACHE: // clear image cache
                ToastBuilder.showToast(this, "Image cache cleared ", Toast.LENGTH_LONG);
                break;
            case NavigationListener.Action.DEV_CLEAR_REQUEST_CACHE: // clear request cache
                ConfigurationService.get(this).getRequestService().clearAllCacheData();
                ToastBuilder.showToast(this, "Request cache cleared ", Toast.LENGTH_LONG);
                break;
            case 12: // debug info
                populateDebugInfo();
                break;

            case NavigationListener.Action.CATEGORIES: // categories
                goToCategories();
                break;
        }
    }

    /**
     * Opens the settings screen through sendIntentNavigation, so it receives the current colors
     * and category index, then records the click and navigation events.
     */
    public void openSettings() {

        sendIntentNavigation(null, NavigationHelper.getConfigActivityClass(this));

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                .setDetail("Settings_Button").setSubArea("Option_5").setType("Click")
                .setCurrentView(getmCurrentView()));
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("settings")
                .setLabel("navigation"));

    }

    /**
     * Starts the rating flow through NavigationHelper and records a click with the time and a
     * navigation event.
     */
    public void openRateUs() {

        NavigationHelper.rateApp(this);
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                .setDetail("Like_Button").setSubArea("Option_6").setType("Click").setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("rateUs")
                .setLabel("navigation"));
    }

    /**
     * Opens the favorites screen with the current colors and category index, then records the
     * click and navigation events.
     */
    public void openFavorites() {

        sendIntentNavigation(null, NavigationHelper.getFavoritesActivityClass(this));

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                .setDetail("Favourites_Button").setSubArea("Option_4").setType("Click").setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("favorites")
                .setLabel("navigation"));
    }


    @Override
    public void onTopCategorySelected(Category category, int topCategoryIndexPosition, int categoryThemeColor) {
        //do nothing
    }


    @Override
    public final void onImprintContentSelected(ImprintContent imprintContent, boolean imprintIsPrice) {
        NavigationImprintData navImprintData = new NavigationImprintData();
        navImprintData.setImprintContent(imprintContent);
        navImprintData.setIsPrice(imprintIsPrice);
        sendIntentNavigation(navImprintData, NavigationHelper.getImprintActivityClass(this));

        // Content with a key takes menu tracking: key aboutUs in any case, e.g. "AboutUS", gives
        // AboutUs_Button and Option_3, and any other key, e.g. "terms", gives Terms_Button and
        // Option_4; null content or a null key takes the main navigation terms tracking.
        if (imprintContent != null && imprintContent.getKey() != null) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("menuButton")
                    .setLabel(imprintContent.getKey()));

            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Navigated").setDetail("Main Menu - Options")
                    .setArea(imprintContent.getKey().equalsIgnoreCase("aboutUs") ? "AboutUs_Button" : "Terms_Button")
                    .setSubArea("Option_" + (imprintContent.getKey().equalsIgnoreCase("aboutUs") ? "3" : "4"))
                    .setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));
        } else {
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                    .setDetail("Terms_Button").setSubArea("Option_7").setType("Click")
                    .setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("navigation")
                    .setAction("terms")
                    .setLabel("navigation"));
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    //    NavigationMethods
    //
    //////////////////////////////////////////////////////////////////////////////////


    protected final void goToHomeCreatingNewTask() {
        // Passing true asks NavigationHelper to build the home intent for a new task, and no
        // tracking is recorded, unlike goToHome.
        Intent intent = NavigationHelper.buildHomeIntent(AppCompatAbstractBaseActivity.this, mCurrentView, true);
        startActivity(intent);
    }

    protected final void goToHome() {
        Intent intent = NavigationHelper.buildHomeIntent(AppCompatAbstractBaseActivity.this, mCurrentView, false);
        startActivity(intent);

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                .setDetail("Home_Button").setSubArea("Option_1").setType("Click").setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("home")
                .setLabel("navigation"));
    }

    /**
     * Tracking is sent before the categories screen starts; the intent carries the current view as
     * referrer.
     */
    protected final void goToCategories() {


        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                .setDetail("Category_Button").setSubArea("Option_2").setType("Click")
                .setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("category")
                .setLabel("navigation"));

        Intent intent = NavigationHelper.buildCategoriesIntent(AppCompatAbstractBaseActivity.this, mCurrentView);
        startActivity(intent);


    }

    /**
     * The click recorded depends on the current view: null or Home gives the main navigation
     * option plus a navigation event, Category gives the category search button plus a uiView
     * event, and any other label gives the top menu button only.
     */
    protected final void goToSearch() {

        Intent intent = NavigationHelper.buildSearchIntent(AppCompatAbstractBaseActivity.this, mCurrentView);
        startActivity(intent);

        if (!"Home".equals(mCurrentView) && null != mCurrentView) {

            if ("Category".equals(mCurrentView)) {

                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Category").setCategory("Navigated")
                        .setDetail("Category_Search_Button").setSubArea("Right").setType("Click").setCurrentView(getmCurrentView())
                        .setTime(System.currentTimeMillis()));
                TrackingService.trackEvent(Tracking.acquireEvent()
                        .setCategory("uiView")
                        .setAction("search")
                        .setLabel("category"));
            } else {

                //Click on option search
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                        .setCategory("Navigated").setDetail("Search_Button").setArea("Main Menu - Top").setSubArea("Left")
                        .setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));

            }
        } else {

            //Click on option search
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setArea("Main_Navigation").setCategory("Navigated")
                    .setDetail("Search_Button").setSubArea("Option_3").setType("Click").setCurrentView(getmCurrentView())
                    .setTime(System.currentTimeMillis()));
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("navigation")
                    .setAction("search")
                    .setLabel("navigation"));
        }
    }


    /////////////////////////////////////////////////////////////////////////////////
    //
    //    INTENT
    //
    //////////////////////////////////////////////////////////////////////////////////


    protected final void sendIntentNavigation(NavigationData data, Class<?> receptor) {
        Intent intent = NavigationHelper.buildIntentNavigation(this,
                receptor,
                data,
                mCurrentView,
                mCurrentColor,
                mCurrentStatusColor,
                mCategoryIndexForNavigation);
        startActivity(intent);
    }


    /**
     * Unlike sendIntentNavigation, no status color is passed and the favorite ids are added, and
     * the intent is marked as coming from favorites.
     */
    protected final void sendIntentNavigationFromFavorites(NavigationData data, Class<?> receptor, int[] favoriteId) {
        Intent intent = NavigationHelper.buildIntentNavigation(this,
                receptor,
                data,
                mCurrentView,
                mCurrentColor,
                mCategoryIndexForNavigation,
                favoriteId);
        NavigationHelper.addIsFromFavoritesActivity(intent);
        startActivity(intent);
    }


    /**
     * Starts the target with a synthetic back stack that has the home screen as parent, so back
     * leads home rather than to this screen.
     */
    protected final void sendIntentNavigationRebuildingStack(NavigationData data, Class<?> receptor) {
        Intent intent = NavigationHelper.buildIntentNavigation(this,
                receptor,
                data,
                mCurrentView,
                mCurrentColor,
                mCurrentStatusColor,
                mCategoryIndexForNavigation);
        NavigationHelper.buildStackWithHomeParent(this, intent).startActivities();
    }


    /**
     * Receiving side of the navigation intents: colors, not-found data and category index
     * overwrite the current values, which replaces anything restored in onCreate.
     */
    public final NavigationData handleIntentNavigation(Intent intent) {

        NavigationData ret = NavigationHelper.getNavigationData(intent);

        mCurrentColor = NavigationHelper.getNavigationColor(intent);
        mCurrentStatusColor = NavigationHelper.getNavigationStatusColor(intent);
        mIsNotFound = NavigationHelper.getIsNotFound(intent);
        mCategoryIndexForNavigation = NavigationHelper.getNavigationCategoryIndex(intent);

        return ret;
    }

    /**
     * Add the track view with the view information collected in onPostCreate
     * or set by forceNewAnalyticsTrack.
     */
    private void addAnaylictsViewTrack() {
        // Sends the view data held at call time, so the fields must be set by onPostCreate or
        // forceNewAnalyticsTrack before this runs.
        TrackingService.trackView(
                Tracking.acquireView()
                        .setCurrentViewName(mCurrentView)
                        .setCurrentViewStartTime(mViewStartTime)
                        .setReferrerViewName(mReferredView)
                        .setItemId(mItemId)
                        .setTagSet(mTagSet)
                        .setPageType(mPageType)
                        .setSortType(mSortType));


        if (Config.DEVELOPER_MODE) {
            populateDebugInfo();
        }
    }


    /**
     * Replaces the tracked view information and registers a new view track.
     */
    protected final void forceNewAnalyticsTrack(String currentView,
                                                String refererView,
                                                String itemId,
                                                String tagset,
                                                String pageType,
                                                String sortType) {


        // The start time resets to now, so the new track counts from this call and not from the
        // screen's creation.
        this.mCurrentView = currentView;
        this.mReferredView = refererView;
        this.mViewStartTime = System.currentTimeMillis();
        this.mItemId = itemId;
        this.mTagSet = tagset;
        this.mPageType = pageType;
        this.mSortType = sortType;

        addAnaylictsViewTrack();
    }

    /**
     * Subclasses may override this; by default the drawer header shows the country host from
     * preferences.
     */
    protected String getNavigationViewtitle() {
        return PreferencesService.get(this).getCountryHost();
    }

    /**
     * Only a partner string containing the one recognized marker maps to a package name; the
     * lookup returns true when the package manager finds it and false on NameNotFoundException.
     */
    protected boolean isPackageInstalled(String partner, Context context) {
        String packagename = null;
        if (partner.contains("flipkart")) {
            packagename = "com.flipkart.android";
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * These four values feed the view track on a fresh start; they are read in onPostCreate, after
     * the subclass has had onCreate to set up.
     */
    public abstract String getItemId();

    public abstract String getTagSet();

    public abstract String getPageType();

    public abstract String getSortType();

    /**
     * Click events built here read the current view either through this getter or directly; both
     * give the same field.
     */
    public String getmCurrentView() {
        return mCurrentView;
    }

    public String getmReferredView() {
        return mReferredView;
    }
}

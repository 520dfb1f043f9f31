/*
 * Base activity that the app's screens extend: it picks the theme, restores the theme color and
 * category index, builds the content view through initialize, and attaches the navigation drawer
 * fragment under the tag "NAVIGATION". Screen-level analytics state (current view, referrer, start
 * time, item, tag set, page and sort type) is filled in onPostCreate and saved in
 * onSaveInstanceState. That state is sent as a view event on every resume, and click events are
 * tracked for drawer, menu and navigation actions. Navigation intents carry the current view,
 * navigation color and category index, which the target reads back through handleIntentNavigation.
 * Appboy sessions are opened in onStart and closed in onStop, and in-app messages are registered
 * in onResume and unregistered in onPause.
 */
package caltavio.android.ui.activity;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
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
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.TutorialService;
import caltavio.android.services.net.CookieService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.ActionBarHelper;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.Utils;
import caltavio.android.view.BaseActivityView;

/**
 * All the Activities in the application will inherit from that base activity so
 * all the navigation and styling related things will be enclosed here.
 */
public abstract class AbstractBaseActivity extends AppCompatActivity implements NavigationListener, BaseActivityView {

    /*******************************************************************************************************************************/
    //STATICS
    /*******************************************************************************************************************************/

    public interface MenuDrawerListener {
        /**
         * Called by the drawer toggle from bindNavigationMenu once the drawer has settled closed;
         * when a listener is supplied, the close is tracked as a filter menu background click
         * instead of a burger menu click.
         */
        public void onDrawerClosed(View drawerView);

        /**
         * When a listener is supplied, the base class only forwards the open to it and tracks no
         * click itself; without one, the open is tracked as a burger menu click.
         */
        public void onDrawerOpened(View drawerView);
    }

    /*******************************************************************************************************************************/
    // INSTANCE VARIABLES
    /*******************************************************************************************************************************/
    protected int mCurrentColor;
    /**
     * Color handed to the next activity in navigation intents; it usually equals mCurrentColor,
     * but onTopCategorySelected replaces it with the chosen category's color just before
     * navigating.
     */
    protected int mColorForNavigation;
    /**
     * Holds -1 when no category applies, both on a fresh start and when a restored bundle lacks
     * "INDEX"; it is forwarded in every navigation intent built here.
     */
    protected int mCategoryIndexForNavigation; //The index of the category

    /**
     * Stays null when the layout has no view with the given drawer id; every use checks for null.
     */
    protected DrawerLayout mDrawerLayout;
    /**
     * Created only when bindNavigationMenu finds a DrawerLayout, so onPostCreate,
     * onOptionsItemSelected and onConfigurationChanged each skip it while it is null.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Analytics fields from here down to mSortType are filled in onPostCreate, replaced by
     * forceNewAnalyticsTrack and sent by addAnaylictsViewTrack on every resume.
     */
    private String mCurrentView;
    /**
     * Taken from the intent on first creation; onResume replaces it with a temporary referrer left
     * by the previous screen's back press or search.
     */
    private String mReferredView;
    private String mTagSet;
    private String mItemId;
    private String mPageType;
    private String mSortType;
    /**
     * Milliseconds at which tracking of this view began; it is saved so that a recreated activity
     * reports the original start time instead of a new one.
     */
    private long mViewStartTime;
    /**
     * Set only by handleIntentNavigation; while it is true, showTutorialIfNeeded does nothing.
     */
    private boolean mIsFromDeepLinking;

    /**
     * Read from the intent by handleIntentNavigation and null until that runs.
     */
    private int[] mIsNotFound;

    /**
     * The keys written here must match the reads: "COLOR" and "INDEX" are read in onCreate, all
     * others in onPostCreate. The navigation color is not saved, so onCreate resets it to the
     * saved current color.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT", mCurrentView);
        outState.putString("REFERERVIEW", mReferredView);

        outState.putString("ITEMID", mItemId);
        outState.putString("TAGSET", mTagSet);
        outState.putString("PAGETYPE", mPageType);
        outState.putString("SORTTYPE", mSortType);

        outState.putLong("TIME", mViewStartTime);

        outState.putInt("COLOR", mCurrentColor);
        outState.putInt("INDEX", mCategoryIndexForNavigation);
    }

    /*******************************************************************************************************************************/
    // ABSTRACT METHODS
    /*******************************************************************************************************************************/

    public abstract String getPageType();

    /**
     * Obtein the analytics label for the current view.
     *
     * @return A String representing the current view.
     */
    public abstract String getAnalyticsLabel();

    /**
     * Obtein the item id for the current View
     *
     * @return SKU from the current item or null if it does not apply.
     */
    public abstract String getItemId();

    /**
     * Obtein the TagSet for the current View
     *
     * @return TagSet from the current item or null if it does not apply.
     */
    public abstract String getTagSet();

    /**
     * Obtein the sort type for the current View
     *
     * @return SortType from the current item or null if it does not apply.
     */
    public abstract String getSortType();

    public abstract void refreshData();

    /**
     * The theme is chosen by device class before any content view is set. A fresh start gets the
     * default color and index -1. A restore gets the saved color, and the navigation color is
     * reset to that color even if a category selection had changed it before.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.isTablet(this)) {
            setTheme(R.style.Theme_AppTheme);
        } else {
            setTheme(R.style.Theme_NewAppTheme);
        }

        if (savedInstanceState == null) {
            mCurrentColor = ColorizeService.getDefault();
            mColorForNavigation = ColorizeService.getDefault();
            mCategoryIndexForNavigation = -1;
        } else {
            // getInt returns 0 when "COLOR" is absent from the bundle.
            mCurrentColor = savedInstanceState.getInt("COLOR");
            mColorForNavigation = mCurrentColor;
            mCategoryIndexForNavigation = savedInstanceState.getInt("INDEX", -1);
        }

        // The locale configuration is applied again on every creation, including recreation after
        // a configuration change.
        ConfigurationService.get(this).updateLocaleConfiguration(this);
    }

    /*******************************************************************************************************************************/
    // VISIBLE BASIC METHODS
    /*******************************************************************************************************************************/
    protected final void initialize(int contentViewLayoutId) {
        // Uses mCurrentColor, so a subclass that loads the intent color through
        // handleIntentNavigation has to do so before calling this for the passed color to apply.
        initialize(contentViewLayoutId, mCurrentColor);
    }

    /**
     * The content view must be set first because colorizeUi and bindViews look views up in it.
     * colorizeUi also has to run before displayActionBar, which reads the mCurrentColor that
     * colorizeUi stores.
     */
    protected final void initialize(int contentViewLayoutId, int themeColor) {
        setContentView(contentViewLayoutId);
        colorizeUi(themeColor);
        displayActionBar();
        bindViews();
    }

    /**
     * Tablets pass the default color as well as the current color to the action bar helper; phones
     * pass only the current color.
     */
    protected void displayActionBar() {
        String title = getActionBarTitle();
        if (Utils.isTablet(this)) {
            ActionBarHelper.populateActionBar(this, title, ActionBarHelper.LOGO_FONT, ColorizeService.getDefault(), mCurrentColor);
        } else {
            ActionBarHelper.populateActionBar(this, title, ActionBarHelper.LOGO_FONT, mCurrentColor);
        }
    }

    /**
     * Uses R.id.drawer_layout and no listener, so drawer opens and closes are tracked as burger
     * menu clicks.
     */
    protected final void bindNavigationMenu(int navigationContainerLayoutId, Bundle navigationBundle) {
        bindNavigationMenu(R.id.drawer_layout, navigationContainerLayoutId, navigationBundle, null);
    }

    protected final void bindNavigationMenu(int drawerLayoutId, int navigationContainerLayoutId, Bundle navigationBundle, final MenuDrawerListener drawerListener) {
        NavigationFragment navFragment;

        final FragmentManager fm = getSupportFragmentManager();

        // Looking the fragment up by tag first means a recreated activity reuses the fragment the
        // manager restored, instead of stacking a second one in the container.
        navFragment = (NavigationFragment) fm.findFragmentByTag("NAVIGATION");

        if (navFragment == null) {
            navFragment = NavigationFragment.createInstance(navigationBundle);
            fm.beginTransaction().replace(navigationContainerLayoutId, navFragment, "NAVIGATION").commit();
        }

        // findViewById returns null when the layout lacks this id; no toggle is then created and
        // the drawer-related calls elsewhere are skipped.
        mDrawerLayout = ((DrawerLayout) findViewById(drawerLayoutId));
        if (mDrawerLayout != null) {
            // The same string resource serves as the accessibility description for both the open
            // and the close state.
            mDrawerToggle = new ActionBarDrawerToggle(this,
                    mDrawerLayout,
                    R.string.actionbar_navigation_description,
                    R.string.actionbar_navigation_description) {
                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                public void onDrawerClosed(View view) {

                    // The superclass call comes first so the toggle updates its indicator before
                    // the listener and the tracking run.
                    super.onDrawerClosed(view);
                    if (drawerListener != null) {
                        drawerListener.onDrawerClosed(view);

                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Click")
                                .setCategory("Closed")
                                .setDetail("Filter Menu Background")
                                .setArea("Main_Navigation")
                                .setSubArea("Background")
                                .setCurrentView(mCurrentView)
                                .setTime(System.currentTimeMillis()));
                    } else {
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Click")
                                .setCategory("Closed")
                                .setDetail("Burger_Menu_Button")
                                .setArea("Main_Navigation")
                                .setSubArea("Right")
                                .setCurrentView(mCurrentView)
                                .setTime(System.currentTimeMillis()));
                    }
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {

                    super.onDrawerOpened(drawerView);
                    if (drawerListener != null) {
                        drawerListener.onDrawerOpened(drawerView);
                    } else {
                        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                .setType("Click")
                                .setCategory("Opened")
                                .setDetail("Burger_Menu_Button")
                                .setArea("Main_Navigation")
                                .setSubArea("Left")
                                .setCurrentView(mCurrentView)
                                .setTime(System.currentTimeMillis()));
                    }
                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }


    /**
     * Items are checked in a fixed order: the drawer toggle first, then search, favorites and
     * home, and the superclass last. Search only records a click and consumes the item. Favorites
     * opens the favorites activity with the current navigation extras.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean toReturn;
        // Because the toggle is asked first, a home tap that the toggle consumes to open the
        // drawer never reaches the android.R.id.home branch.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            toReturn = true;
        } else if (id == R.id.menu_search) {
            toReturn = true;
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Opened").setDetail("Search_Button").setArea("Main_Navigation").setSubArea("Right").setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));
        } else if (id == R.id.menu_favorites) {
            sendIntentNavigation(null, NavigationHelper.getFavoritesActivityClass(this));

            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Navigated").setDetail("Favourites").setArea("Main_Navigation").setSubArea("Right").setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));

            toReturn = true;
        } else if (id == android.R.id.home) {
            // Goes through the overridden onBackPressed, so the back click is tracked and this
            // view is left as the referrer for the next screen.
            this.onBackPressed();
            toReturn = true;
        } else {
            toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    /**
     * Unlike bindNavigationMenu, this always builds a new fragment and replaces the existing one,
     * closing the drawers first. commitAllowingStateLoss lets the replace run even after state has
     * been saved without throwing, at the cost of losing the change if the activity is later
     * restored from that state.
     */
    protected final void recreateNavigationMenuFragment(int navigationContainerLayoutId, Bundle navigationBundle) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
        NavigationFragment navFragment = NavigationFragment.createInstance(navigationBundle);
        getSupportFragmentManager().beginTransaction().replace(navigationContainerLayoutId, navFragment, "NAVIGATION").commitAllowingStateLoss();
    }

    // Abstract
    protected abstract void bindViews();

    /**
     * Runs after onCreate and after state restoration, so the subclass getters see data the
     * subclass loaded during its own onCreate. On a fresh start the analytics fields come from
     * those getters and the intent; on a restore they come from the bundle written by
     * onSaveInstanceState.
     */
    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            // Syncs the drawer indicator with the restored open or closed state.
            mDrawerToggle.syncState();
        }

        if (savedInstanceState == null) {
            mCurrentView = getAnalyticsLabel();
            mReferredView = NavigationHelper.getNavigationReferrerView(getIntent());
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
    public abstract boolean onCreateOptionsMenu(Menu menu);

    /**
     * Steps in order: refresh the drawer contents, take any pending referrer, track the view and
     * the app activation, rebuild the options menu, refresh debug info, then register for in-app
     * messages and request a refresh only if onStart opened a new session.
     */
    protected void onResume() {
        super.onResume();
        updateNavigationMenu();

        // The temporary referrer is one-shot: clearing it after use means only the first activity
        // resumed after it was set adopts it.
        String refererView = TrackingService.getTempReferrerView();
        if (refererView != null) {
            mReferredView = refererView;
            TrackingService.setTempReferrerView(null);
        }
        // The view is tracked on every resume, not only on creation, and keeps the original start
        // time each time.
        addAnaylictsViewTrack();
        TrackingService.trackActivateApp(getApplication());

        // Invalidate the options menu because this is where favorites icon is shown and
        // this information may have changed while this activity was on background.
        supportInvalidateOptionsMenu();

        if (Config.DEVELOPER_MODE) {
            populateDebugInfo();
        }

        // Registration is paired with the unregister call in onPause.
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
        if(checkInAppMessages){
            Appboy.getInstance(this).requestInAppMessageRefresh();
            checkInAppMessages = false;
        }

    }

    /**
     * Set in onStart when a new session opens and consumed in the following onResume, which always
     * comes after onStart, so at most one refresh is requested per opened session.
     */
    private boolean checkInAppMessages = false;

    @Override
    public void onStart() {
        super.onStart();
        // openSession returning true marks a newly opened session; only then is the refresh
        // flagged and the user attribute written.
        if (Appboy.getInstance(this).openSession(this)) {
            checkInAppMessages = true;
            Appboy.getInstance(this).getCurrentUser().setCustomUserAttribute("testDevice", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
    }

    protected void onStop() {
        super.onStop();
        // Closes the session opened in onStart.
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the navigation helper know this activity is going away.
        NavigationHelper.onActivityFinishing(this);
    }

    /**
     * This view is stored as the temporary referrer before the superclass finishes the activity,
     * so the activity resumed next reads it in onResume as its referrer.
     */
    public void onBackPressed() {
        TrackingService.setTempReferrerView(mCurrentView);
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Navigated").setDetail("Back_Button").setArea("Main_Navigation").setSubArea("Left").setCurrentView(mCurrentView).setTime(System.currentTimeMillis()));

        super.onBackPressed();

    }

    /**
     * Forwards configuration changes so the drawer indicator matches the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /*******************************************************************************************************************************/
    // BASIC METHODS
    /*******************************************************************************************************************************/
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T getFragmentByTag(String fragmentTag) {
        // The cast is unchecked: the result is null when no fragment has the tag, and a wrong type
        // only fails at the caller's assignment with a ClassCastException.
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * The debug view lives behind a ViewStub that is inflated on the first call. Inflation removes
     * the stub from the hierarchy, so later calls look the view up by R.id.main_debug_info
     * instead.
     */
    private void populateDebugInfo() {

        if (Config.DEVELOPER_MODE) {

            TextView view;
            ViewStub stub = (ViewStub) this.findViewById(R.id.main_debug_info_stub);
            if (stub != null) {
                view = (TextView) stub.inflate();
            } else {
                view = (TextView) this.findViewById(R.id.main_debug_info);
            }

            if (view != null) {
                FontUtil.setCustomFont(this, view);
                view.setVisibility(View.VISIBLE);
                view.setText(getDebugText());
            }
        } else {
            TextView view = (TextView) this.findViewById(R.id.main_debug_info);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The pooled builder is returned to its pool by toStringAndRelease. Null analytics fields or
     * cookie values appear as "null" in the text.
     */
    protected final String getBasicDebugText() {
        return StringBuilderPooled.obtein()
                .append("--------------------\n")
                .append("ClickTracking\n")
                .append("--------------------\n")
                .append("Current:").append(mCurrentView).append("\n")
                .append("Referrer:").append(mReferredView).append("\n")
                .append("--------------------\n")
                .append("Cookies: \n")
                .append("--------------------\n")
                .append("vmTracking: \n").append(CookieService.getVmTrackingCookieValue()).append("\n")
                .append("vmLife: \n").append(CookieService.getVmLifeCookieValue()).append("\n")
                .toStringAndRelease();
    }

    /**
     * Subclasses can override this to add their own debug lines to the basic text.
     */
    protected String getDebugText() {
        return getBasicDebugText();
    }

    /**
     * Sets the navigation color too, so the next navigation passes this color on. The bottom
     * decorator is shown and tinted only when the layout contains it.
     */
    protected final void colorizeUi(int color) {
        mCurrentColor = color;
        mColorForNavigation = color;
        View v = this.findViewById(R.id.main_bottomdecorator_view);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            v.setBackgroundColor(mCurrentColor);
        }
    }

    public final int getCurrentThemeColor() {
        return mCurrentColor;
    }

    protected abstract String getActionBarTitle();

    /**
     * Returns the array reference held by this activity, which stays null until
     * handleIntentNavigation has run.
     */
    public final int[] getIsNotFound() {
        return mIsNotFound;
    }

    //go to tutorial overlay
    public void showTutorialIfNeeded(){
        // Does nothing for activities reached by deep linking. Otherwise it starts the tutorial
        // 2000 ms later through a Handler created on the calling thread, which therefore needs a
        // Looper.
        final TutorialService service = TutorialService.getInstance();
        if (!mIsFromDeepLinking && service.shouldLaunchTutorialForActivity(this)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(service.createTutorialIntent(AbstractBaseActivity.this));
                }
            },2000);
        }

    }

    /*******************************************************************************************************************************/
    // Basic navigation methods
    /*******************************************************************************************************************************/

    protected final void updateNavigationMenu() {
        // The generic helper infers the fragment type from the assignment; no drawer fragment
        // means nothing to update.
        NavigationFragment navFrg = getFragmentByTag("NAVIGATION");
        if (navFrg != null) {
            navFrg.updateUI();
        }
    }


    @Override
    public void onNavigationAction(int action) {
        // Each user-facing case performs its action and then tracks it. The DEV_ cases only act
        // and show a toast or dialog, and any unknown action is ignored.
        switch (action) {
            case NavigationListener.Action.RATE_US:
                NavigationHelper.rateApp(this);
                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("rateUs").setLabel("navigation"));
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Navigated")
                        .setDetail("Like_Button")
                        .setArea("Main Menu - Options")
                        .setSubArea("Option_2")
                        .setCurrentView(getmCurrentView())
                        .setTime(System.currentTimeMillis()));

                break;
            case NavigationListener.Action.SETTINGS:
                sendIntentNavigation(null, NavigationHelper.getConfigActivityClass(this));
                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("settings").setLabel("navigation"));
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Navigated").setDetail("Settings_Button").setArea("Main Menu - Options").setSubArea("Option_1").setCurrentView(getmCurrentView()));
                break;
            case NavigationListener.Action.DEV_STATS:
                Dialogs.showNotificationDialog("Pandora", ConfigurationService.get(this).dumpStats(), this);
                break;
            case NavigationListener.Action.HOME:
                goToHome();
                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("home").setLabel("navigation"));
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Navigated")
                        .setDetail("Home_Button")
                        .setArea("Main Menu - Top")
                        .setSubArea("Option_1")
                        .setCurrentView(getmCurrentView())
                        .setTime(System.currentTimeMillis()));

                break;
            case NavigationListener.Action.FAVORITES:
                sendIntentNavigation(null, NavigationHelper.getFavoritesActivityClass(this));
                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("favorites").setLabel("navigation"));
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Navigated")
                        .setDetail("Favourites_Button")
                        .setArea("Main Menu - Top")
                        .setSubArea("Option_1")
                        .setCurrentView(getmCurrentView())
                        .setTime(System.currentTimeMillis()));
                break;
            case NavigationListener.Action.TUTORIAL:
                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("showTutorial").setLabel(""));
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Navigated").setDetail("Tutorial Button").setArea("Main Menu - Options").setSubArea("Option_5").setCurrentView(getmCurrentView()));
                Intent intent = new Intent(this, NavigationHelper.getTutorialActivityClass(this));
                startActivity(intent);
                break;
            case NavigationListener.Action.DEV_MODE:
                // Flips the global flag, then populateDebugInfo either shows and fills the debug
                // view or hides it, matching the new value.
                Config.DEVELOPER_MODE = !Config.DEVELOPER_MODE;
                populateDebugInfo();
                ToastBuilder.showToast(this, "Developer mode " + Config.DEVELOPER_MODE, Toast.LENGTH_LONG);
                break;
            case NavigationListener.Action.DEV_CLEAR_IMAGE_CACHE:
                ToastBuilder.showToast(this, "Image cache cleared ", Toast.LENGTH_LONG);
                break;
            case NavigationListener.Action.DEV_CLEAR_REQUEST_CACHE:
                // Clears cached data held by the request service.
                ConfigurationService.get(this).getRequestService().clearAllCacheData();
                ToastBuilder.showToast(this, "Request cache cleared ", Toast.LENGTH_LONG);

                break;
            default:
                break;
        }
    }

    @Override
    public void onTopCategorySelected(Category category, int topCategoryIndexPosition, int categoryThemeColor) {
        // Index and color are stored before the intent is built because
        // sendIntentNavigationRebuildingStack reads these fields. The tracked sub-area is
        // one-based: index 0 is tracked as "Category 1".
        mCategoryIndexForNavigation = topCategoryIndexPosition;
        mColorForNavigation = categoryThemeColor;
        NavigationItemResultData data = new NavigationItemResultData(category);
        sendIntentNavigationRebuildingStack(data, NavigationHelper.getCategoryListActivityClass(this));
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("category").setLabel("navigation"));
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Category_Button")
                .setArea("Main Menu - Categories")
                .setSubArea("Category " + (topCategoryIndexPosition + 1))
                .setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));

    }


    @Override
    public final void onImprintContentSelected(ImprintContent content, boolean isPrice) {
        NavigationImprintData navData = new NavigationImprintData();
        navData.setImprintContent(content);
        navData.setIsPrice(isPrice);

        sendIntentNavigation(navData, NavigationHelper.getImprintActivityClass(this));

        if (content != null && content.getKey() != null) {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("menuButton").setLabel(content.getKey()));
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Navigated")
                    .setDetail(content.getKey().equalsIgnoreCase("aboutUs") ? "AboutUs_Button" : "Terms_Button")
                    .setArea("Main Menu - Options")
                    .setSubArea("Option_" + (content.getKey().equalsIgnoreCase("aboutUs") ? 3 : 4))
                    .setCurrentView(getmCurrentView())
                    .setTime(System.currentTimeMillis()));
        }
    }

    /*******************************************************************************************************************************/
    // Template navigation methods
    /*******************************************************************************************************************************/
    protected final void goToHomeCreatingNewTask() {
        // Same as goToHome except that true is passed as the last argument; both pass this view as
        // the referrer.
        Intent intent = NavigationHelper.buildHomeIntent(this, mCurrentView, true);
        startActivity(intent);
    }

    protected final void goToHome() {
        Intent intent = NavigationHelper.buildHomeIntent(this, mCurrentView, false);
        startActivity(intent);
    }

    /**
     * The target activity reads these extras back through handleIntentNavigation.
     */
    protected final void sendIntentNavigation(NavigationData data, Class<?> receptor) {
        Intent intent = NavigationHelper.buildIntentNavigation(this, receptor, data, mCurrentView, mColorForNavigation, mCategoryIndexForNavigation);
        startActivity(intent);
    }

    /**
     * Also passes the isNotFound array and marks the intent as coming from the favorites activity.
     */
    protected final void sendIntentNavigationFromFavorites(NavigationData data, Class<?> receptor,int[] isNotFound) {
        Intent intent = NavigationHelper.buildIntentNavigation(this, receptor, data, mCurrentView, mColorForNavigation, mCategoryIndexForNavigation, isNotFound);
        NavigationHelper.addIsFromFavoritesActivity(intent);
        startActivity(intent);
    }

    /**
     * Starts the target on top of a task stack built with the home activity as its parent, so
     * going back from the target lands on home.
     */
    protected final void sendIntentNavigationRebuildingStack(NavigationData data, Class<?> receptor) {
        Intent intent = NavigationHelper.buildIntentNavigation(this, receptor, data, mCurrentView, mColorForNavigation, mCategoryIndexForNavigation);
        NavigationHelper.buildStackWithHomeParent(this, intent).startActivities();
    }

    /**
     * Counterpart of the sendIntentNavigation methods: it copies the intent's color into both
     * color fields and also reads the category index, isNotFound array and deep-link flag. To take
     * effect on screen it must run before initialize(int), which reads mCurrentColor.
     */
    protected final NavigationData handleIntentNavigation(Intent intent) {
        NavigationData navigationData = NavigationHelper.getNavigationData(intent);
        mCurrentColor = NavigationHelper.getNavigationColor(intent);

        mIsNotFound = NavigationHelper.getIsNotFound(intent);

        mColorForNavigation = mCurrentColor;
        mCategoryIndexForNavigation = NavigationHelper.getNavigationCategoryIndex(intent);
        mIsFromDeepLinking = NavigationHelper.isFromDeepLinking(intent);
        return navigationData;
    }


    /*******************************************************************************************************************************/
    // Analytics
    /*******************************************************************************************************************************/
    private void addAnaylictsViewTrack() {
        // Sends one view event built from the current analytics fields, then refreshes the debug
        // text because that text shows the current and referrer views.
        TrackingService.trackView(Tracking.acquireView()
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
     * Used when the tracked view changes without a new activity: the start time is reset to now.
     * The new values are kept through onSaveInstanceState like the ones set in onPostCreate.
     */
    protected final void forceNewAnalyticsTrack(String currentView, String refererView, String itemId, String tagset, String pageType, String sortType) {
        mCurrentView = currentView;
        mReferredView = refererView;
        mViewStartTime = System.currentTimeMillis();

        mItemId = itemId;
        mTagSet = tagset;
        mPageType = pageType;
        mSortType = sortType;


        addAnaylictsViewTrack();
    }

    public String getmCurrentView() {
        return mCurrentView;
    }

    public String getmReferredView() {
        return mReferredView;
    }

    /*******************************************************************************************************************************/
    // Create Search item
    /*******************************************************************************************************************************/

    public void createSearchItem(final MenuItem searchItem) {
        // The searchable configuration is looked up for this activity's component. Every listener
        // returns false, so the SearchView's default handling still runs. Before it does, this
        // screen's label is stored as the temporary referrer for the activity that shows the
        // results.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            FontUtil.setCustomFont(this, searchView);

            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                @Override
                public boolean onSuggestionSelect(int position) {

                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // for tracking purpose
                    TrackingService.setTempReferrerView(AbstractBaseActivity.this.getAnalyticsLabel());
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // for tracking purpose: suggested words and result of search button press typed words
                    TrackingService.setTempReferrerView(AbstractBaseActivity.this.getAnalyticsLabel());
                    if (searchItem != null) {
                        // Collapsing the item means the expanded search field is not still open
                        // when the user comes back to this screen.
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

    /**
     * The partner string is matched by substring to a package name. getPackageInfo throws
     * NameNotFoundException when that package is absent, which yields false; otherwise the result
     * is true.
     */
    protected boolean isPackageInstalled(String partner, Context context) {
        String packagename = null;
        if (partner.contains("flipkart")) {
            packagename = "com.flipkart.android";
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }


}

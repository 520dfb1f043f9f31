/*
 * Home screen: a two-page ViewPager holding the categories home page and the user space, plus a
 * navigation menu. It sends selections from those pages to the grid, category-list or detail
 * activities and logs the matching tracking and click events. onCreate either handles a launch
 * from a push notification or may show the rating prompt. The pager adapter keeps a position-keyed
 * map of live fragments, so refreshData, onDataReceived, the debug toggle and onTaskFinished can
 * reload a page in place. The asynchronous clears of searches and recent items receive this
 * activity as listener and report back through onTaskFinished.
 */
package caltavio.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.URL;

import caltavio.android.R;
import caltavio.android.constants.Config;
import caltavio.android.model.Banner;
import caltavio.android.model.Category;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationNotificationData;
import caltavio.android.presenter.BaseActivityPresenter;
import caltavio.android.presenter.BaseActivityPresenterImpl;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.RatingService;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.request.Request;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.ActionBarHelper;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.fragment.home.HomeFragment;
import caltavio.android.ui.fragment.home.HomeListener;
import caltavio.android.ui.fragment.home.SearchListener;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.ui.fragment.user.UserSpaceFragment;
import caltavio.android.ui.fragment.user.UserSpaceListener;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.TaskListener;
import caltavio.android.util.Utils;

public class HomeActivity extends AbstractBaseActivity implements HomeListener, SearchListener, UserSpaceListener, TaskListener {
    private BaseActivityPresenter homeActivityPresenter;
    private HomePagerAdapter mHomePagerAdapter;

    /**
     * Page positions; they also index mFragmentTitles and key the adapter's fragment map, so the
     * three must stay in the same order.
     */
    private final int HOME_FRG_POSITION = 0;
    private final int USER_FRG_POSITION = 1;

    /**
     * Titles indexed by page position; the length has to match the adapter's getCount of 2.
     */
    private final int[] mFragmentTitles = new int[]{
            R.string.translations_app_share_categories,
            R.string.translations_app_share_userspace_title
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything and without calling super, so no menu items are
        // added here.
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initialize(R.layout.activity_home, ColorizeService.getDefault());
        homeActivityPresenter = new BaseActivityPresenterImpl(this);

        final Intent intent = getIntent();

        // Push-notification launch: the notification id is first confirmed through a server
        // request, then the intent is handled. A dialog appears only when the result is
        // NavigationNotificationData. Because of the else branch, a single launch never shows both
        // the notification dialog and the rating prompt.
        if (NavigationHelper.isFromPushNotification(intent)) {
            String notificationId = NavigationHelper.getNavigationNotificationId(intent);
            ConfigurationService.get(this).getRequestService().request(Request.newBuilder().withConfirmNotification(notificationId).build());

            final NavigationData navData = handleIntentNavigation(intent);

            if (navData instanceof NavigationNotificationData) {
                Dialogs.showNotificationDialog(((NavigationNotificationData) navData).getTitle(),
                        ((NavigationNotificationData) navData).getMessage(), this);
            }
        } else if (RatingService.getInstance(this).shouldRateApp()) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("appRating")
                    .setAction("showRating")
                    .setLabel(""));
            Dialogs.showRatingDialog(this);
        }
    }

    @Override
    protected void bindViews() {
        mHomePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        ViewPager mHomePager = (ViewPager) findViewById(R.id.home_pager);
        mHomePager.setAdapter(mHomePagerAdapter);
        PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.home_pager_title_strip);
        // Styles the tab strip in the default colour on white, with non-selected titles at half
        // alpha.
        strip.setDrawFullUnderline(false);
        strip.setTabIndicatorColor(ColorizeService.getDefault());
        strip.setBackgroundColor(Color.WHITE);
        strip.setNonPrimaryAlpha(0.5f);
        strip.setTextSpacing(25);
        strip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        strip.setTextColor(ColorizeService.getDefault());

        // The custom font is applied only to the TextView children the strip has at this point.
        for (int i = 0; i < strip.getChildCount(); ++i) {
            View nextChild = strip.getChildAt(i);
            if (nextChild instanceof TextView) {
                FontUtil.setCustomFont(getApplicationContext(), nextChild);
            }
        }

        // Unlike the grid screen, home adds the extra-content block and passes -1 as the
        // categories index.
        final Bundle navFrgBundle = new NavigationFragment.BundleBuilder().withMainBlock().withExtraContentBlock().withCategoriesBlock(-1).build();
        bindNavigationMenu(R.id.navigation_fragment_container, navFrgBundle);
    }

    @Override
    protected void displayActionBar() {
        // Draws with the logo font and mCurrentColor; updateActionBarColor changes that colour and
        // then calls this again.
        ActionBarHelper.populateActionBar(this, getActionBarTitle(), ActionBarHelper.LOGO_FONT, mCurrentColor);
    }

    @Override
    protected String getActionBarTitle() {
        return PreferencesService.get(this).getCountryHost();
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

    /**
     * Each part is null-safe: the home fragment may not exist yet, and reloadUserSpace checks for
     * itself.
     */
    @Override
    public void refreshData() {
        HomeFragment frg = getHomeFragment();
        if (frg != null) {
            frg.loadData();
        }

        reloadUserSpace();
    }

    /**
     * Runs when home data arrives. It rebuilds the menu, updates the navigation, reloads the user
     * space and may show the tutorial.
     */
    @Override
    public final void onDataReceived() {
        supportInvalidateOptionsMenu();
        updateNavigationMenu();
        reloadUserSpace();

        showTutorialIfNeeded();
    }

    @Override
    public final void onSuggestionSelected(Suggestion suggestion, String fromWhereTrackingLabel, int suggestionIndex) {
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("itemResult")
                .setLabel(fromWhereTrackingLabel));

        // The search is saved before navigating, so it appears in the user space's recent
        // searches.
        PersistenceService.getInstance().addSearchAsync(suggestion);
        sendIntentNavigation(new NavigationItemResultData(DomainConverter.asCategory(suggestion)), NavigationHelper.getGridActivityClass(this));

        // The sub-area uses suggestionIndex exactly as received, for example 2 gives "Previous
        // Search 2"; banners and items, by contrast, add 1.
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Recent Search Button")
                .setArea("User Area - Searches")
                .setSubArea("Previous Search " + suggestionIndex)
                .setTagId(suggestion.getTagSet())
                .setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));
    }

    @Override
    public final void onSearchSubmit(SearchTerm term) {
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("itemResult")
                .setLabel("search"));

        PersistenceService.getInstance().addSearchAsync(term);
        sendIntentNavigation(new NavigationItemResultData(term.getTitle()), NavigationHelper.getGridActivityClass(this));
    }

    /**
     * Same navigation as onSearchSubmit; only the tracking label differs.
     */
    @Override
    public final void onRecentSearchSubmit(SearchTerm term) {
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("itemResult")
                .setLabel("userSpaceRecentItemList"));

        PersistenceService.getInstance().addSearchAsync(term);
        sendIntentNavigation(new NavigationItemResultData(term.getTitle()), NavigationHelper.getGridActivityClass(this));
    }

    @Override
    public final void updateActionBarColor(int categoryColor) {
        mCurrentColor = categoryColor;
        displayActionBar();
    }

    @Override
    public final void onCategorySelected(Category category, int categoryPosition, int categoryColor, String fromWhereTrackingLabel) {
        // Position and colour are recorded in inherited fields before sendIntentNavigation runs.
        mCategoryIndexForNavigation = categoryPosition;
        mColorForNavigation = categoryColor;

        // A category goes to the grid only if it has a tag set and does not prefer entries. For
        // example, a tag set with isPreferEntries false goes to the grid with action "itemResult",
        // while a null tag set goes to the category list with action "navigation".
        final boolean isItemResultTarget = category.getTagSet() != null && !category.isPreferEntries();

        sendIntentNavigation(
                new NavigationItemResultData(category),
                isItemResultTarget ? NavigationHelper.getGridActivityClass(this) : NavigationHelper.getCategoryListActivityClass(this));

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction(isItemResultTarget ? "itemResult" : "navigation")
                .setLabel(fromWhereTrackingLabel));
    }

    @Override
    public final void onBannerSelected(VmObject banner, int categoryPosition, int color, String fromWhereTrackingLabel, String bannerClickedTrackingLabel) {
        mCategoryIndexForNavigation = categoryPosition;
        mColorForNavigation = color;

        sendIntentNavigation(
                new NavigationItemResultData(DomainConverter.asCategory(banner)),
                NavigationHelper.getGridActivityClass(this));

        // Two events are sent: one for the banner click itself and one for the navigation to item
        // results.
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction(fromWhereTrackingLabel)
                .setLabel(bannerClickedTrackingLabel));

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("itemResult")
                .setLabel(fromWhereTrackingLabel));

        // Tablets and phones log different labels. On tablets the sub-area is 1-based, so
        // categoryPosition 0 gives "Banner 1". The cast requires banner to be a Banner.
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail(Utils.isTablet(this) ? "Promo_Banner" : "Category Banner")
                .setArea(Utils.isTablet(this) ? "Top_Banners" : "User Area - Banner")
                .setSubArea(Utils.isTablet(this) ? "Banner " + (categoryPosition + 1) : "Top Banner")
                .setTagId(((Banner) banner).getTagSet())
                .setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));
    }

    @Override
    public void onNavigationAction(int action) {
        switch (action) {
            // Debug toggle. It clears the cached category tree and imprint data, flips the
            // process-wide static flag, and then has the home fragment clear and reload so it
            // picks up the other tree.
            case NavigationListener.Action.TOOGLE_CATEGORY_TREE: // debug action: switches the test category tree and reloads
                ConfigurationService.get(this).getRequestService().clearCategoryTreeAndImprintCacheData();
                Config.TEST_CATEGORY_TREE = !Config.TEST_CATEGORY_TREE;

                HomeFragment frg = getHomeFragment();

                if (frg != null)
                    frg.clearAndLoadData();

                break;
            default:
                super.onNavigationAction(action);
                break;
        }
    }

    @Override
    public void onItemSelected(NavigationListStateData navData, String fromWhereTrackingLabel) {
        sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("itemDetail")
                .setLabel(fromWhereTrackingLabel));

        // Only the label "userSpaceMostWantedItemList" maps to the suggested-items area; any other
        // label, null included, maps to recently viewed. The sub-area is 1-based with no space, so
        // position 0 gives "Item1".
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Item_Image_")
                .setArea("userSpaceMostWantedItemList".equals(fromWhereTrackingLabel)
                    ? "User Area - Suggested Items Grid" : "User Area - Recently Viewed Grid")
                .setSubArea("Item" + (navData.getSelectedItemPositionInList() + 1))
                .setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));
    }

    @Override
    public void onClearSearches() {
        // Passing this as listener leads to onTaskFinished, which refreshes the user space once
        // the searches are cleared.
        PersistenceService.getInstance().clearSearchesAsync(this);

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Closed")
                .setDetail("Recent Search Button")
                .setArea("User Area - Searches")
                .setSubArea("Previous Search Module")
                .setCurrentView(getmCurrentView())
                .setTime(System.currentTimeMillis()));
    }

    @Override
    public void onClearRecentItems() {
        // Same pattern as onClearSearches: completion comes back through onTaskFinished; no click
        // event is logged here.
        FavoritesService.getInstance().clearRecentViewedItemsAsync(this);
    }

    @Override
    protected String getDebugText() {
        String server = null;
        // Any failure while parsing the server URL leaves server null, and the line then reads
        // "null".
        try { server = new URL(PreferencesService.get(this).getServerUrl()).getHost(); } catch (Exception e) {}

        // TEST_PROJECT and IMAGE_DEBUGGING are always reported as false, while TEST_CATEGORY_TREE
        // shows the flag toggled in onNavigationAction.
        return StringBuilderPooled.obtein()
                .append(getBasicDebugText())
                .append("--------------------\n")
                .append("Others: \n")
                .append("--------------------\n")
                .append("TEST_PROJECT: ").append(false).append("\n")
                .append("TEST_CATEGORY_TREE: ").append(Config.TEST_CATEGORY_TREE).append("\n")
                .append("IMAGE_DEBUGGING: ").append(false).append("\n")
                .append("Language: ").append(PreferencesService.get(this).getAppLanguage()).append("\n")
                .append("Server: ").append("\n\t" + server).append("\n")
                .append("User Gender: ").append(PreferencesService.get(this).getSelectedUserGenderOrDefault().getValue()).append("\n")
                .toStringAndRelease();
    }


    @Override
    public void onTaskFinished() {
        // The reload is posted to the UI thread because the callback can come from the async
        // task's thread; runOnUiThread runs it at once if already on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadUserSpace();
            }
        });
    }


    /**
     * Does nothing before bindViews has created the adapter, or while the user page is not
     * instantiated. The cast relies on getItem putting UserSpaceFragment at position 1.
     */
    private void reloadUserSpace() {
        if (mHomePagerAdapter != null) {
            UserSpaceFragment frg = (UserSpaceFragment) mHomePagerAdapter.getFragment(USER_FRG_POSITION);

            if (frg != null)
                frg.loadData();
        }
    }

    private HomeFragment getHomeFragment() {
        return mHomePagerAdapter != null ? (HomeFragment) mHomePagerAdapter.getFragment(HOME_FRG_POSITION) : null;
    }

    private class HomePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter can restore fragments after recreation without calling
         * getItem. instantiateItem therefore records whatever it returns, and destroyItem removes
         * the entry so no destroyed fragment stays reachable.
         */
        private final SparseArray<Fragment> mPageReferenceMap = new SparseArray<>(2);

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mPageReferenceMap.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Any position other than 0 gives the user space page; getCount limits positions to 0
            // and 1.
            if (position == HOME_FRG_POSITION) {
                fragment = HomeFragment.newInstance(getApplicationContext());
            } else {
                fragment = UserSpaceFragment.newInstance(ColorizeService.getSelectedGenderColor(getApplicationContext()));
            }
            // This entry is written again with the same fragment by instantiateItem, which calls
            // getItem.
            mPageReferenceMap.put(position, fragment);

            return fragment;
        }

        public Fragment getFragment(int position) {
            return mPageReferenceMap.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1 to stay inside mFragmentTitles.
            return getResources().getString(mFragmentTitles[position]);
        }
    }
}

/*
 * Tablet grid screen that shows item results in the main container, with a filter panel in a
 * SlideHolder that slides in from the left next to a navigation menu. bindViews reuses the
 * fragments tagged "FILTER" and "ITEMRESULT" if the FragmentManager still holds them, or creates
 * new ones, and then sets up the slider. Loaded results turn filtering on and fill the filter
 * panel. The slide callbacks pad the grid view by the panel width while the panel is open, and
 * they share the inherited controllers, mCurrentNavigationData and isContentFilterable with the
 * base grid activity.
 */
package caltavio.android.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.SortType;
import caltavio.android.model.Tag;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.filter.FilterFragment;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.filter.FilterListener;
import caltavio.android.ui.fragment.itemresult.EmptyItemResultFragment;
import caltavio.android.ui.fragment.itemresult.ItemResultFragment;
import caltavio.android.ui.fragment.itemresult.ItemResultListener;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.ui.widget.SlideHolder;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class GridTabletActivity extends GridMobileActivity implements ItemResultListener, FilterListener, SlideHolder.OnSlideListener {
    /**
     * Assigned in bindViews; the callbacks below use it without a null check, so they rely on
     * bindViews having run first.
     */
    private SlideHolder mSlider;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Drops any items already in the menu, so that rebuilding it through
        // supportInvalidateOptionsMenu does not stack a second copy of actionbar_base.
        menu.clear();

        getMenuInflater().inflate(R.menu.actionbar_base, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);

        final MenuItem favoritesItem = menu.findItem(R.id.menu_favorites);
        // The favorites item shows the global favorites count as its title text, so it is
        // refreshed on each menu rebuild.
        favoritesItem.setTitle(String.valueOf(FavoritesService.getInstance().getFavoritesGlobalCount()));

        // The favorites item is hidden while search is expanded and shown again on collapse;
        // returning true lets the expand or collapse go ahead.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void bindViews() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A tagged fragment survives activity recreation, so a new filter is only created when
        // none is found; this avoids stacking duplicates.
        mFilterController = (FilterFragment) fm.findFragmentByTag("FILTER");

        if (mFilterController == null) {
            mFilterController = FilterFragment.newInstance(getCurrentThemeColor());
            ft.replace(R.id.filter_fragment_container, mFilterController, "FILTER");
        }

        Fragment frg = fm.findFragmentByTag("ITEMRESULT");

        // If "ITEMRESULT" holds some other fragment, such as the empty-result one placed on
        // EMPTY_CONTENT, mGridController is not reassigned.
        if (frg == null) {
            mGridController = ItemResultFragment.newGridInstance(mCurrentNavigationData, getCurrentThemeColor());
            ft.replace(R.id.main_fragment_container, mGridController, "ITEMRESULT");
        } else if (frg instanceof ItemResultFragment) {
            mGridController = (ItemResultFragment) frg;
        }

        // Both replacements go in a single commit. The commit is asynchronous, so the fragment
        // views can still be null in later callbacks, which is why those callbacks check getView.
        ft.commit();

        mSlider = (SlideHolder) findViewById(R.id.slideHolder);
        mSlider.setSpeed(1.5f);
        mSlider.setDirection(SlideHolder.DIRECTION_LEFT);
        // The slider starts out enabled only if content is already filterable;
        // onItemResultDataLoad turns it on once filter data arrives.
        mSlider.setEnabled(isContentFilterable);
        mSlider.setOnSlideListener(this);

        bindNavigationMenu(R.id.navigation_fragment_container, new NavigationFragment.BundleBuilder().withMainBlockShowingHome().withCategoriesBlock(mCategoryIndexForNavigation).build());

        supportInvalidateOptionsMenu();
    }

    @Override
    protected String getActionBarTitle() {
        return PreferencesService.get(this).getCountryHost();
    }

    @Override
    public void onItemResultDataLoad(String title, FilterHolder filterData) {
        // Navigation data is re-read from the grid fragment, so the activity follows whatever that
        // fragment actually loaded.
        mCurrentNavigationData = mGridController.getNavigationData();

        // Filtering turns on only when filter data exists and the navigation targets item results;
        // in any other case the slider and filter are left as they are.
        if (filterData != null && mCurrentNavigationData instanceof NavigationItemResultData) {
            isContentFilterable = true;
            mFilterController.populateData(filterData);
            mSlider.setEnabled(true);

            // Data can arrive while the panel is already open. The padding is applied again here,
            // and is skipped while either fragment view is still null.
            if (mSlider.isOpened()) {
                final ViewGroup main = (ViewGroup) mGridController.getView();
                final View menu = mFilterController.getView();

                if (main != null && menu != null) {
                    main.setPadding(menu.getWidth(), 0, 0, 0);
                    main.requestLayout();
                }
            }

            supportInvalidateOptionsMenu();

            showTutorialIfNeeded();
        }
    }


    @Override
    public void onItemResultAction(int action, Object data, int position) {
        switch (action) {
            // The results are swapped for the empty fragment under the same "ITEMRESULT" tag.
            // commitAllowingStateLoss avoids an exception if the swap happens after the state has
            // been saved.
            case ItemResultListener.Action.EMPTY_CONTENT: // results cleared
                isContentFilterable = false;
                mSlider.setEnabled(false);
                mSlider.close();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_fragment_container, EmptyItemResultFragment.newInstance(getCurrentThemeColor()), "ITEMRESULT")
                        .commitAllowingStateLoss();

                supportInvalidateOptionsMenu();
                break;
            case ItemResultListener.Action.IMAGES_CHANGE: // layout toggled
                TrackingService.trackEvent(Tracking.acquireEvent()
                        .setCategory("uiAction")
                        .setAction("imageSize")
                        .setLabel(""));
                // data must be a non-null Boolean here, because the cast and unboxing depend on
                // it.
                mGridController.showDetailLayout((Boolean) data);
                break;
            case ItemResultListener.Action.SORTTYPE_SELECTED: // sort type changed
                // The sort is applied through the filter panel together with the current tag set,
                // so filter and sort stay in one request path.
                mFilterController.applySortType((SortType) data, position, super.getCurrentTagSet());
                break;
            case ItemResultListener.Action.BREADCRUMB_SELECTED: // tag selected
                // Only Tag data is handled. The tag becomes a category-based
                // NavigationItemResultData and goes through the normal filter-submit path; any
                // other data type is silently ignored.
                if (data instanceof Tag) {
                    final NavigationItemResultData fakeNavigationData =
                            new NavigationItemResultData(DomainConverter.asCategory((Tag) data));

                    onFilterSubmit(fakeNavigationData);
                }

                break;
            default:
                super.onItemResultAction(action, data, position);
                break;
        }
    }

    @Override
    public void onItemSelected(NavigationListStateData navData, boolean isDirectClickout) {
        // While the filter panel is open, the selection is tracked as coming from the filter page,
        // with the item id, the joined tag set and the current sorting.
        if (mSlider.isOpened()) {
            forceNewAnalyticsTrack(getAnalyticsLabel(), "Filter", String.valueOf(navData.getSelectedItem().getId()),
                    StringUtils.join(getCurrentTagSet(), ","), "ItemResult", mGridController.getCurrentSorting());
        }

        // A direct clickout goes to the shop URL: in the in-app web activity on Honeycomb and
        // later, otherwise through an external browser intent.
        if (isDirectClickout) {
            final Item item = navData.getSelectedItem();

            TrackingService.ecommerceTracking(item, "gridList");

            if (Utils.hasHoneycomb()) {
                sendIntentNavigation(
                        new NavigationUrlData(item.getShopUrl(), item.isShopUrlNonMobile(), String.valueOf(item.getId())),
                        NavigationHelper.getWebActivityClass(this));
            } else {
                startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
            }
        } else {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("navigation")
                    .setAction("itemDetail")
                    .setLabel("gridList"));
            sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));
        }
    }

    @Override
    protected void toggleFilter() {
        mSlider.toggle();
    }

    @Override
    protected void onFilterDidSubmit() {
        // Uses the same label pair as a closing slide.
        forceNewAnalyticsTrack(getAnalyticsLabel(), "Filter", null, null, null, null);
    }

    @Override
    public void onSlideCompleted(boolean opened) {
        // Opening and closing pass the two labels in swapped order.
        if (opened) {
            forceNewAnalyticsTrack("Filter", getAnalyticsLabel(), null, null, null, null);
        } else {
            forceNewAnalyticsTrack(getAnalyticsLabel(), "Filter", null, null, null, null);
        }

        final ViewGroup main = (ViewGroup) mGridController.getView();
        final View menu = mFilterController.getView();

        // When the panel is open, left padding equal to the filter width keeps the grid out from
        // under it; when closed, the padding goes back to zero. Nothing happens if either view is
        // null.
        if (main != null && menu != null) {
            if (opened)
                main.setPadding(menu.getWidth(), 0, 0, 0);
            else
                main.setPadding(0, 0, 0, 0);

            main.requestLayout();
        }
    }

    @Override
    public void onPanelSlide(int mainViewOffset) {
    }

    @Override
    public void onStartSliding(boolean opening) {
        final ViewGroup main = (ViewGroup) mGridController.getView();

        // On closing, the padding is removed at the start so the grid fills the width during the
        // animation. On opening, the padding is set only in onSlideCompleted, using the panel's
        // final width.
        if (main != null && !opening) {
            main.setPadding(0, 0, 0, 0);
            main.requestLayout();
        }
    }
}

/*
 * Shows a grid of item results for one navigation state (a category with tags, or a search query)
 * read from the launching intent, with a filter panel in a right-side drawer. Two fragments, the
 * result grid and the filter panel, are swapped together on each filter submit, and the grid's
 * previous navigation data is pushed onto a bounded stack that back presses and filter resets pop
 * to rebuild earlier grids. The stack and the filterable flag are written to the saved-instance
 * bundle and restored on recreation. Callbacks from the grid, the empty-result screen, the filter
 * and the option picker dialog drive navigation, analytics, click tracking and favorite list
 * updates.
 */
package caltavio.android.new_app.NewGrid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.SortType;
import caltavio.android.model.Suggestion;
import caltavio.android.model.Tag;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.new_app.newfilter.NewFilterFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.request.Request;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.activity.AbstractBaseActivity;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.dialog.OptionPickerDialog;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.filter.FilterListener;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

/**
 * The Class GridMobileActivity, it shows all the product items in a grid format.
 */
public class GridMobileActivity extends AppCompatAbstractBaseActivity implements ItemResultListener, FilterListener, AbstractBaseActivity.MenuDrawerListener, EmptyItemResultListener, OptionPickerDialog.Listener {
    /**
     * Bundle keys for the filterable flag and the history stack written in onSaveInstanceState and
     * read in restoreOldStateIfPosible.
     */
    private static final String SAVE_FILTERABLE = "_FILTERVISIBLE";
    private static final String SAVE_STACK = "_STACK";

    /**
     * Replaced by a new instance on every filter submit and state restore, so this always points
     * at the fragment most recently put in the filter container.
     */
    protected NewFilterFragment mFilterController;
    protected ItemResultFragment mGridController;
    /**
     * Current grid state; getCurrentTagSet and the click tracking cast it to
     * NavigationItemResultData, so those paths require that subtype.
     */
    protected NavigationData mCurrentNavigationData;
    /**
     * Earlier grid states, most recent on top; onFilterSubmit pushes, onBackPressed and
     * onFilterReset pop, and resizeStack trims it.
     */
    protected Stack<NavigationData> mStatesStack;
    /**
     * Gates the filter drawer: set true once results load with filter data, false when the
     * empty-result screen replaces the grid.
     */
    protected boolean isContentFilterable;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_FILTERABLE, isContentFilterable);
        // Stack extends Vector, so the copy lists states bottom to top and addAll on restore
        // rebuilds the same order with the newest state on top.
        ArrayList<NavigationData> states = new ArrayList<NavigationData>(this.mStatesStack);
        outState.putParcelableArrayList(SAVE_STACK, states);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no usable navigation data the activity finishes at once and no layout, stack or
        // fragments are set up.
        mCurrentNavigationData = handleIntentNavigation(intent);
        if (mCurrentNavigationData == null) {
            finish();
        } else {
            // Launches from a push notification send a confirmation request carrying the
            // notification id before the screen is built.
            if (NavigationHelper.isFromPushNotification(intent)) {
                String notificationId = NavigationHelper.getNavigationNotificationId(intent);
                ConfigurationService.get(this)
                        .getRequestService()
                        .request(Request.newBuilder()
                                .withConfirmNotification(notificationId)
                                .build());
            }

            // The stack must exist before the restore step, which adds saved states into it.
            mStatesStack = new Stack<NavigationData>();
            restoreOldStateIfPosible(savedInstanceState);
            // Layout initialization runs only after the flag and stack are restored, so setup code
            // sees the restored values.
            super.initialize(R.layout.new_activity_grid);
        }
    }

    /**
     * Restores the filterable flag and the stack of previous NavigationData states.
     *
     * @param savedInstanceState The last saved instance
     */
    protected void restoreOldStateIfPosible(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isContentFilterable = savedInstanceState.getBoolean(SAVE_FILTERABLE);
            ArrayList<NavigationData> states = savedInstanceState.getParcelableArrayList(SAVE_STACK);
            // States come back in saved bottom-to-top order, keeping the most recent one on top.
            mStatesStack.addAll(states);
        }
    }

    @Override
    protected void bindViews() {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // After recreation the fragment manager may already hold fragments under these tags; they
        // are reused instead of adding duplicates. When the tag holds another fragment type, such
        // as the empty-result fragment placed under the same tag, mGridController is not assigned
        // here.
        Fragment frg = fm.findFragmentByTag("ITEMRESULT");
        if (frg == null) {
            mGridController = ItemResultFragment.newGridInstance(mCurrentNavigationData, getCurrentThemeColor());
            ft.replace(R.id.main_fragment_container, mGridController, "ITEMRESULT");
        } else if (frg instanceof ItemResultFragment) {
            mGridController = (ItemResultFragment) frg;
        }

        mFilterController = (NewFilterFragment) fm.findFragmentByTag("FILTER");
        if (mFilterController == null) {
            mFilterController = NewFilterFragment.newInstance(getCurrentThemeColor());
            ft.replace(R.id.filter_fragment_container, mFilterController, "FILTER");
        }
        // One commit adds whichever of the two fragments were missing.
        ft.commit();
        bindNavigationMenu(R.id.drawer_layout, navigationView, new NavigationFragment.BundleBuilder().withMainBlockShowingHome().withCategoriesBlock(mCategoryIndexForNavigation).build());

        // The right-side filter drawer can only be swiped open when the content is filterable;
        // otherwise it stays locked closed.
        if (isContentFilterable) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
    }

    @Override
    public void refreshData() {
        mGridController.reloadData();
    }

    @Override
    protected String getToolBarTitle() {
        // Title is the category title when non-empty, else the search query; other navigation
        // types give null.
        String title = null;
        if (mCurrentNavigationData != null && mCurrentNavigationData instanceof NavigationItemResultData) {
            NavigationItemResultData data = ((NavigationItemResultData) mCurrentNavigationData);
            if (StringUtils.isNotEmptyOrNull(data.getCategoryTitle())) {
                title = data.getCategoryTitle();
            } else {
                title = data.getSearchQuery();
            }
        }
        return title;
    }

    @Override
    protected void refreshNavigationItems() {
        navigationView.setCheckedItem(R.id.main_av_none);
    }

    protected void toggleFilter() {
        // Records the filter button event, then opens the right drawer if closed or closes it if
        // open.
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiView").setAction("filterButton").setLabel("gridList"));
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }


    @Override
    public final void onBackPressed() {
        // Back handling order: an open filter drawer is closed first; otherwise the most recent
        // stacked state is rebuilt; only with an empty stack does the activity's default back run.
        // For example, after two filter submits, two back presses step through both earlier grids
        // before a third leaves the screen.
        if (isContentFilterable && mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            if (mStatesStack.empty()) {
                super.onBackPressed();
            } else {
                NavigationData state = mStatesStack.pop();
                restoreOldGridState(state);
            }
        }
    }

    protected void restoreOldGridState(NavigationData oldState) {
        // The label is read before mCurrentNavigationData changes, because getAnalyticsLabel
        // derives it from that field; both old and new labels go to the tracking call.
        String previousAnalytics = getAnalyticsLabel();
        mCurrentNavigationData = oldState;
        mFilterController = NewFilterFragment.newInstance(getCurrentThemeColor());
        mGridController = ItemResultFragment.newGridInstance(mCurrentNavigationData, getCurrentThemeColor());
        // setCustomAnimations affects only operations added after it, so only the grid replacement
        // slides in from the right, mirroring the left slide used by onFilterSubmit.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.filter_fragment_container, mFilterController, "FILTER")
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.main_fragment_container, mGridController, "ITEMRESULT")
                .commitAllowingStateLoss();
        forceNewAnalyticsTrack(getAnalyticsLabel(), previousAnalytics, null, StringUtils.join(getCurrentTagSet(), ","), "ItemResult", mGridController.getCurrentSorting());
    }

    @Override
    public String getAnalyticsLabel() {
        // Builds e.g. ItemResult: "Shoes (3,7)" for category title Shoes with tags [3,7], or
        // ItemResult: "red" for search query red; other states give just ItemResult. The pooled
        // builder is released by toStringAndRelease and must not be touched afterwards.
        final StringBuilderPooled analyticsLabel = StringBuilderPooled.obtein().append("ItemResult");
        if (mCurrentNavigationData instanceof NavigationItemResultData) {
            NavigationItemResultData navData = ((NavigationItemResultData) mCurrentNavigationData);
            if (ArrayUtils.isNotEmptyOrNull(navData.getCategoryPlusFilterTagSet())) {
                analyticsLabel.append(": \"").append(navData.getCategoryTitle());
                final int[] tagSet = navData.getCategoryPlusFilterTagSet();
                if (ArrayUtils.size(tagSet) > 0) {
                    analyticsLabel.append(" (");
                    for (int i = 0; i < tagSet.length; i++) {
                        // The comma is prepended from the second tag on, so the list has no
                        // trailing separator.
                        analyticsLabel.append(i == 0 ? "" : ",").append(tagSet[i]);
                    }
                    analyticsLabel.append(")\"");
                }
            } else if (StringUtils.isNotEmptyOrNull(navData.getSearchQuery())) {
                analyticsLabel.append(": \"").append(navData.getSearchQuery()).append("\"");
            }
        }
        return analyticsLabel.toStringAndRelease();
    }

    @Override
    public String getPageType() {
        return "ItemResult";
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public String getTagSet() {
        return StringUtils.join(getCurrentTagSet(), ",");
    }

    @Override
    public String getSortType() {
        return mGridController.getCurrentSorting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated invalidations from stacking duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.new_actionbar_base, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Returning true consumes the click on the search item after it opens search.
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                onGoToSearch();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // While the filter drawer is open, any toolbar item press only closes the drawer.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
            handled = true;
        } else {
            final int id = item.getItemId();
            if (id == R.id.menu_search) {
                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("search").setLabel("gridList"));
            } else if (id == R.id.menu_favorites) {
                TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("favorite").setLabel("gridList"));
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    //************ INTERFACE METHODS ******************************//

    @Override
    public void onItemResultDataLoad(String itemResultTitle, FilterHolder filterData) {
        // The grid fragment may have updated its navigation data while loading, so the current
        // state is re-read from it.
        updateToobarTitle(itemResultTitle);
        mCurrentNavigationData = mGridController.getNavigationData();
        // The filter panel is filled and the drawer unlocked only when filter data arrived for an
        // item-result state; otherwise the filterable flag keeps its previous value.
        if (filterData != null && mCurrentNavigationData instanceof NavigationItemResultData) {
            isContentFilterable = true;
            mFilterController.populateData(filterData);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            // the grid's sort and filter items show once its sort types are known
            supportInvalidateOptionsMenu();
            showTutorialIfNeeded();
        }
    }

    @Override
    public void onErrorReceived(String message) {
        // A server message is shown as-is; a null message falls back to the generic connection
        // error dialog.
        if (message != null) {
            Dialogs.showDialog(message, this);
        } else {
            Dialogs.showConnectionErrorDialog(this);
        }
    }

    @Override
    public void onNoNetworkConnection() {
        Dialogs.showErrorNoNetworkDialog(this);
    }

    @Override
    public void onGoToHome() {
        super.goToHome();
    }

    @Override
    public void onGoToSearch() {
        super.goToSearch();
    }

    @Override
    public void onItemResultAction(int action, Object data, int position) {
        switch (action) {
            case ItemResultListener.Action.EMPTY_CONTENT: // empty result
                // The empty-result fragment takes the grid's container and tag, and the filter
                // drawer is locked closed since there is nothing to filter.
                isContentFilterable = false;
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment_container, EmptyItemResultFragment.newInstance(getCurrentThemeColor()), "ITEMRESULT")
                        .commitAllowingStateLoss();
                break;
            case ItemResultListener.Action.TOGGLE_FILTER: // filter button
                toggleFilter();
                break;
            case ItemResultListener.Action.SUGGESTION_SELECTED: // search suggestion
                if (data instanceof Suggestion) {
                    onSuggestionSelected((Suggestion) data);
                }
                break;
            case ItemResultListener.Action.BREADCRUMB_SELECTED: // title tag
                if (data instanceof Tag) {
                    // A breadcrumb tag becomes category navigation data and goes through
                    // onFilterSubmit, so the current grid is stacked and back returns to it.
                    NavigationItemResultData fakeNavigationData = new NavigationItemResultData(DomainConverter.asCategory((Tag) data));
                    onFilterSubmit(fakeNavigationData);
                }
                break;
            case ItemResultListener.Action.SORTTYPE_SELECTED: // sorting
                if (data instanceof SortType) {
                    // Sorting is delegated to the filter panel with the chosen position and
                    // current tags, which rebuilds the query.
                    mFilterController.applySortType((SortType) data, position, getCurrentTagSet());
                }
                break;
            default:
                break;
        }
    }

    private void onSuggestionSelected(Suggestion suggestion) {
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("itemResultSuggestion"));
        // A suggestion opens a new grid activity rather than changing this grid in place, so this
        // activity's stack is not affected.
        sendIntentNavigation(new NavigationItemResultData(DomainConverter.asCategory(suggestion)), NavigationHelper.getGridActivityClass(this));
    }

    @Override
    public void onItemSelected(NavigationListStateData navData, boolean isDirectClickout) {
        // A direct clickout skips the detail screen: the selected item opens its shop URL in the
        // in-app web activity on Honeycomb and later, or in an external browser before that.
        if (isDirectClickout) {
            Item item = ArrayUtils.getItemOrNull(navData.getItems(), navData.getSelectedItemPositionInList());
            TrackingService.ecommerceTracking(item, "gridList");
            if (Utils.hasHoneycomb()) {
                sendIntentNavigation(new NavigationUrlData(item.getShopUrl(), item.isShopUrlNonMobile(), String.valueOf(item.getId())), NavigationHelper.getWebActivityClass(this));
            } else {
                startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
            }
        } else {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemDetail").setLabel("gridList"));
            sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));
        }
        // Click tracking uses a 1-based position, so the first grid cell (index 0) is reported as
        // Item_Image_1. Both branches reach this.
        ConfigurationService.trackClickEvent(
                ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Navigated")
                        .setDetail("Item_Image_" + (navData.getSelectedItemPositionInList() + 1))
                        .setArea("Item_Grid")
                        .setSubArea("Center")
                        .setTagId(((NavigationItemResultData) mCurrentNavigationData).getCategoryPlusFilterTagSet())
                        .setItemId(String.valueOf(navData.getSelectedItem().getId()))
                        .setCurrentView(this.getmCurrentView())
                        .setTime(System.currentTimeMillis()));

        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("itemDetail").setLabel("gridList"));
    }

    @Override
    public void onItemSelected(NavigationListStateData navData, boolean isDirectClickout, View iv) {
        // This overload always opens the detail activity, whatever the SDK level, and records the
        // same click tracking as the two-argument version.
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemDetail").setLabel("gridList"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));
        } else {
            sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));
        }
        ConfigurationService.trackClickEvent(
                ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Navigated")
                        .setDetail("Item_Image_" + (navData.getSelectedItemPositionInList() + 1))
                        .setArea("Item_Grid")
                        .setSubArea("Center")
                        .setTagId(((NavigationItemResultData) mCurrentNavigationData).getCategoryPlusFilterTagSet())
                        .setItemId(String.valueOf(navData.getSelectedItem().getId()))
                        .setCurrentView(this.getmCurrentView())
                        .setTime(System.currentTimeMillis()));
    }

    @Override
    public final void onFilterSubmit(NavigationItemResultData navigationData) {
        // The new state is set first; the state to stack is read from the grid fragment because
        // mCurrentNavigationData has already been overwritten.
        mCurrentNavigationData = navigationData;
        final NavigationData previousNavigationData = mGridController.getNavigationData();
        if (previousNavigationData != null) {
            // The stack is trimmed once it passes 15 entries, e.g. the sixteenth push triggers
            // resizeStack and leaves 10.
            mStatesStack.push(previousNavigationData);
            if (mStatesStack.size() > 15) {
                resizeStack();
            }

        }
        // Both fragments are rebuilt for the new state; only the grid replacement gets the
        // left-slide animation because it is added after setCustomAnimations.
        mFilterController = NewFilterFragment.newInstance(getCurrentThemeColor());
        mGridController = ItemResultFragment.newGridInstance(mCurrentNavigationData, getCurrentThemeColor());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.filter_fragment_container, mFilterController, "FILTER")
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                .replace(R.id.main_fragment_container, mGridController, "ITEMRESULT")
                .commitAllowingStateLoss();
        // Subclass hook; the empty base version does nothing.
        onFilterDidSubmit();
    }

    /**
     * Keeps the 9 most recent states plus the oldest one.
     */
    protected final void resizeStack() {
        // Requires at least 9 entries or pop throws EmptyStackException. Trace with s1 (bottom) to
        // s16 (top): s16 down to s8 move to newStack, s7 to s1 are popped and s1 is kept, s1 is
        // pushed last, and popping newStack back rebuilds s1, s8, s9, ..., s16 with s16 on top.
        final Stack<NavigationData> newStack = new Stack<NavigationData>();
        while (newStack.size() < 9) {
            newStack.push(mStatesStack.pop());
        }
        NavigationData firstState = null;
        while (!mStatesStack.isEmpty()) {
            firstState = mStatesStack.pop();
        }
        newStack.push(firstState);
        while (!newStack.isEmpty()) {
            mStatesStack.push(newStack.pop());
        }
    }

    @Override
    public final void onFilterReset() {
        // Popping to the bottom reaches the oldest kept state, the grid as it was before the first
        // filter submit (resizeStack keeps it), and clears all history. With an empty stack
        // nothing is rebuilt but the hook still runs.
        if (!mStatesStack.isEmpty()) {
            NavigationData state = null;
            while (!mStatesStack.isEmpty()) {
                state = mStatesStack.pop();
            }
            restoreOldGridState(state);
        }
        onFilterDidSubmit();
    }

    @Override
    public int[] getCurrentTagSet() {
        // Requires mCurrentNavigationData to be a NavigationItemResultData; for other types the
        // cast throws ClassCastException.
        return ((NavigationItemResultData) mCurrentNavigationData).getCategoryPlusFilterTagSet();
    }

    /**
     * Called after every filter submit and reset; subclasses override it to react.
     */
    protected void onFilterDidSubmit() {

    }

    @Override
    public void closeFilterDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        // Only the filter drawer is tracked: closing it records a screen change from Filter back
        // to the grid label, and opening it the reverse.
        if (view.getId() == R.id.filter_fragment_container) {
            forceNewAnalyticsTrack(getAnalyticsLabel(), "Filter", null, null, null, null);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerView.getId() == R.id.filter_fragment_container) {
            forceNewAnalyticsTrack("Filter", getAnalyticsLabel(), null, null, null, null);
        }
    }

    @Override
    public void onCategorySelected(final Category category) {
        // A category with a tag set that does not prefer entries opens another grid; any other
        // category opens the category list screen. Both choices are tracked with the emptyResult
        // label.
        final boolean isItemResultTarget = category.getTagSet() != null && !category.isPreferEntries();
        sendIntentNavigation(new NavigationItemResultData(category), isItemResultTarget ? NavigationHelper.getGridActivityClass(this) : NavigationHelper.getCategoryListActivityClass(this));
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiAction").setAction("categoryItem").setLabel("emptyResult"));
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("navigation").setAction(isItemResultTarget ? "itemResult" : "navigation").setLabel("emptyResult"));
    }

    @Override
    public void onSearchSubmit(SearchTerm term) {
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiAction").setAction("emptyResult").setLabel("search"));
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("emptyResult"));
        // The search is stored asynchronously before a new grid activity opens with the term's
        // title as query.
        PersistenceService.getInstance().addSearchAsync(term);
        sendIntentNavigation(new NavigationItemResultData(term.getTitle()), NavigationHelper.getGridActivityClass(this));
    }

    /**
     * Refreshes the navigation menu and the toolbar after favorites change.
     */
    protected void updateUI() {
        updateNavigationMenu();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onOptionListSubmit(List<VmObject> object, List<String> selectedOptions) {
        // Every object is cast to Item, so the dialog must pass only items; each one that reports
        // being added shows its own toast.
        for (VmObject item : object) {
            boolean hasBeenAdded = FavoritesService.getInstance().updateFavoriteItemLocation(getApplicationContext(), (Item) item, selectedOptions);
            if (hasBeenAdded) {
                ToastBuilder.showToast(this, getString(R.string.translations_app_android_favorites_action_add), Toast.LENGTH_SHORT);
            }
        }
        // The dialog is dismissed and the UI refreshed once after all items are processed.
        Dialogs.dismissActiveDialogIfAny(this);
        updateUI();
    }

    @Override
    public final void onOptionCreated(String option) {
        FavoritesService.getInstance().addFavoriteList(option);
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiAction").setAction("favoriteLists").setLabel("add"));
    }

    @Override
    public final void onCancel() {
        Dialogs.dismissActiveDialogIfAny(this);
    }

    @Override
    public void onOptionCheckboxUpdated(boolean checked, List<String> selectedOptions) {
        final String itemOrNull = ArrayUtils.getItemOrNull(selectedOptions, 0);
        // When checked, the first selected option becomes the preferred favorite list; when
        // unchecked, an empty string is stored instead.
        FavoritesService.getInstance().setPreferredFavoriteList(!checked ? "" : itemOrNull);
    }
}

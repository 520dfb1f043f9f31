/*
 * Hosts a product grid with a right-side filter drawer, and keeps a stack of earlier navigation
 * states so that Back steps back through filter changes before leaving the screen. The grid
 * fragment reports loads, errors and user actions through listener callbacks, and this activity
 * feeds the filter data into the filter fragment. Each filter submit pushes the grid's old state
 * and swaps in fresh grid and filter fragments; Back and reset pop states and rebuild both
 * fragments the same way. The stack, the current navigation data and the filterable flag survive
 * recreation through the saved-instance bundle.
 */
package caltavio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Stack;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.SortType;
import caltavio.android.model.Suggestion;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.request.Request;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.ActionBarHelper;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.fragment.filter.FilterFragment;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.filter.FilterListener;
import caltavio.android.ui.fragment.itemresult.EmptyItemResultFragment;
import caltavio.android.ui.fragment.itemresult.EmptyItemResultListener;
import caltavio.android.ui.fragment.itemresult.ItemResultFragment;
import caltavio.android.ui.fragment.itemresult.ItemResultListener;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

@Deprecated
public class GridMobileActivity extends AbstractBaseActivity implements ItemResultListener, FilterListener,
        AbstractBaseActivity.MenuDrawerListener, EmptyItemResultListener {

    // Save constants for the state
    private static final String SAVE_FILTERABLE = "_FILTERVISIBLE";
    /**
     * Bundle keys for the filterable flag and the state stack; both are read back in
     * restoreOldStateIfPosible.
     */
    private static final String SAVE_STACK = "_STACK";

    /**
     * Fragment references looked up by the tags "ITEMRESULT" and "FILTER" in bindViews, and
     * replaced whenever the grid state changes.
     */
    protected ItemResultFragment mGridController;
    protected FilterFragment mFilterController;
    /**
     * Decides whether the END (filter) drawer is unlocked and whether Back first closes it; set
     * true by a data load with filter data, false on empty content.
     */
    protected boolean isContentFilterable;
    /**
     * Earlier navigation states with the newest on top; capped by resizeStack once it grows past
     * 15.
     */
    protected Stack<NavigationData> mStatesStack;
    /**
     * The state the grid currently shows, read by the title, the analytics label and
     * getCurrentTagSet.
     */
    protected NavigationData mCurrentNavigationData;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_FILTERABLE, isContentFilterable);
        // A Stack iterates from bottom to top, so the list keeps the oldest state first; addAll on
        // restore rebuilds the same order with the newest still on top. NavigationData has to be
        // Parcelable for this call.
        ArrayList<NavigationData> states = new ArrayList<NavigationData>(mStatesStack);
        outState.putParcelableArrayList(SAVE_STACK, states);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null result means the intent carried no usable navigation, and the activity closes
        // without building any views.
        mCurrentNavigationData = handleIntentNavigation(intent);

        if (null == mCurrentNavigationData) {
            finish();
        } else {

            // Confirm notification call
            if (NavigationHelper.isFromPushNotification(intent)) {
                // Opening from a push notification sends a request that confirms that notification
                // id before the grid is set up.
                String notificationId = NavigationHelper.getNavigationNotificationId(intent);
                ConfigurationService.get(this).getRequestService()
                        .request(Request.newBuilder().withConfirmNotification(notificationId).build());
            }

            // The stack must exist before restoreOldStateIfPosible, which adds saved entries into
            // it.
            mStatesStack = new Stack<NavigationData>();
            restoreOldStateIfPosible(savedInstanceState);

            super.initialize(R.layout.activity_grid);

        }
    }

    protected void restoreOldStateIfPosible(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            isContentFilterable = savedInstanceState.getBoolean(SAVE_FILTERABLE);
            ArrayList<NavigationData> states = savedInstanceState.getParcelableArrayList(SAVE_STACK);
            // The saved list comes back oldest first, so appending it in order puts the most
            // recent state on top again.
            mStatesStack.addAll(states);
        }
    }

    @Override
    protected void bindViews() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Grid Controller
        Fragment frg = fm.findFragmentByTag("ITEMRESULT");
        // After recreation the fragment manager still holds the fragments under their tags, so
        // existing ones are reused and new ones are created only when absent; both replaces go
        // into one transaction.
        if (frg == null) {
            mGridController = ItemResultFragment.newGridInstance(mCurrentNavigationData, getCurrentThemeColor());
            ft.replace(R.id.main_fragment_container, mGridController, "ITEMRESULT");
        } else if (frg instanceof ItemResultFragment) {
            mGridController = (ItemResultFragment) frg;
        }

        // Controller filtro
        mFilterController = (FilterFragment) fm.findFragmentByTag("FILTER");
        if (mFilterController == null) {
            mFilterController = FilterFragment.newInstance(getCurrentThemeColor());
            ft.replace(R.id.filter_fragment_container, mFilterController, "FILTER");
        }

        ft.commit();

        bindNavigationMenu(R.id.drawer_layout, R.id.navigation_fragment_container, new NavigationFragment.BundleBuilder()
                .withMainBlockShowingHome().withCategoriesBlock(mCategoryIndexForNavigation).build(), this);

        // The END drawer is locked closed on non-filterable content so it can't be swiped open
        // with no filter data behind it.
        if (isContentFilterable) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }

    }

    @Override
    public void refreshData() {
        mGridController.reloadData();
    }

    @Override
    protected String getActionBarTitle() {
        String title = null;
        // The category title wins; otherwise the search query is shown. For any other kind of
        // navigation data the title stays null.
        if (mCurrentNavigationData != null && mCurrentNavigationData instanceof NavigationItemResultData) {
            NavigationItemResultData data = (NavigationItemResultData) mCurrentNavigationData;
            if (StringUtils.isNotEmptyOrNull(data.getCategoryTitle())) {
                title = data.getCategoryTitle();
            } else {
                title = data.getSearchQuery();
            }
        }
        return title;
    }

    protected void toggleFilter() {
        if (this.mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.mDrawerLayout.closeDrawer(GravityCompat.END);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Closed").setDetail("Filter Menu Background").setArea("Main_Navigation")
                    .setSubArea("Background").setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));
        } else {
            this.mDrawerLayout.openDrawer(GravityCompat.END);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Opened").setDetail("Filter_Options_Button").setArea("Main_Navigation")
                    .setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));
        }

    }

    @Override
    public final void onBackPressed() {
        if (this.isContentFilterable && this.mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.mDrawerLayout.closeDrawer(GravityCompat.END);
        } else if (this.mStatesStack.empty()) {
            super.onBackPressed();
        } else {
            NavigationData state = this.mStatesStack.pop();
            restoreOldGridState(state);
        }
    }

    protected void restoreOldGridState(NavigationData oldState) {
        // The previous label must be captured before mCurrentNavigationData changes, because
        // getAnalyticsLabel reads that field.
        String previousAnalytics = getAnalyticsLabel();
        mCurrentNavigationData = oldState;
        mFilterController = FilterFragment.newInstance(getCurrentThemeColor());
        mGridController = ItemResultFragment.newGridInstance(mCurrentNavigationData, getCurrentThemeColor());

        // Custom animations only apply to operations added after setCustomAnimations, so only the
        // grid replace slides in from the right, the reverse of the left slide used on submit.
        // commitAllowingStateLoss lets this run even after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.filter_fragment_container, mFilterController, "FILTER")
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.main_fragment_container, mGridController, "ITEMRESULT").commitAllowingStateLoss();

        forceNewAnalyticsTrack(getAnalyticsLabel(), previousAnalytics, null, StringUtils.join(getCurrentTagSet(), ","),
                "ItemResult", mGridController.getCurrentSorting());
    }
    
    @Override
    public String getAnalyticsLabel() {
        // Builds labels such as ItemResult: "Shoes (3,7)" for category "Shoes" with tag set {3,7},
        // or ItemResult: "red" for a search for red; other navigation data gives just ItemResult.
        StringBuilderPooled analyticsLabel = StringBuilderPooled.obtein().append("ItemResult");

        if (this.mCurrentNavigationData instanceof NavigationItemResultData) {
            final NavigationItemResultData navData = (NavigationItemResultData) this.mCurrentNavigationData;
            if (ArrayUtils.isNotEmptyOrNull(navData.getCategoryPlusFilterTagSet())) {
                analyticsLabel.append(": \"").append(navData.getCategoryTitle());

                int[] tagSet = navData.getCategoryPlusFilterTagSet();
                if (ArrayUtils.size(tagSet) > 0) {
                    analyticsLabel.append(" (");

                    // A comma goes before every tag except the first, so {3,7} becomes "3,7".
                    for (int i = 0; i < tagSet.length; i++)
                        analyticsLabel.append(i != 0 ? "," : "").append(tagSet[i]);

                    analyticsLabel.append(")\"");
                }

            } else if (StringUtils.isNotEmptyOrNull(navData.getSearchQuery())) {
                analyticsLabel.append(": \"").append(navData.getSearchQuery()).append("\"");
            }
        }
        // Every branch falls through to this one return, which converts the pooled builder and
        // releases it in a single call.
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
        menu.clear();
        getMenuInflater().inflate(R.menu.actionbar_base, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        createSearchItem(searchItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // While the filter drawer is open, any action bar item only closes the drawer and consumes
        // the event, so the item's own action does not run.
        if (this.mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.mDrawerLayout.closeDrawer(GravityCompat.END);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onItemResultDataLoad(String itemResultTitle, FilterHolder filterData) {
        ActionBarHelper.setActionBarTitle(this, itemResultTitle, getCurrentThemeColor());
        // The grid fragment owns the navigation data it loaded, so the activity's copy is
        // refreshed from it here.
        mCurrentNavigationData = mGridController.getNavigationData();
        // This method only turns filtering on; it takes filter data and item-result navigation
        // data together to unlock the drawer and fill the filter fragment.
        if (filterData != null && mCurrentNavigationData instanceof NavigationItemResultData) {
            isContentFilterable = true;
            mFilterController.populateData(filterData);
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
            showTutorialIfNeeded();
        }

    }

    @Override
    public void onErrorReceived(String message) {
        if (message != null) {
            // A server message is shown as given; a null message falls back to the generic
            // connection error dialog.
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
    public void onItemResultAction(int action, Object data, int position) {
        switch (action) {
        case ItemResultListener.Action.SUGGESTION_SELECTED: {
            if (data instanceof Suggestion) {
                onSuggestionSelected((Suggestion) data);
            }
            break;
        }
        case ItemResultListener.Action.EMPTY_CONTENT: {
            // The empty fragment replaces the grid under the same "ITEMRESULT" tag, so a later
            // replace of the main container removes it, and the filter drawer is locked closed
            // because nothing can be filtered.
            this.isContentFilterable = false;
            this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, EmptyItemResultFragment.newInstance(getCurrentThemeColor()), "ITEMRESULT").commitAllowingStateLoss();
            break;
        }
        case ItemResultListener.Action.TOGGLE_FILTER: {
            toggleFilter();
            break;
        }
        case ItemResultListener.Action.SORTTYPE_SELECTED: {
            if (data instanceof SortType) {
                // The sort choice goes through the filter fragment together with the current tag
                // set and the position of the chosen option.
                mFilterController.applySortType((SortType) data, position, getCurrentTagSet());
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    private void onSuggestionSelected(Suggestion suggestion) {
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("itemResultSuggestion"));
        // A suggestion becomes a category and opens a new grid activity instead of changing the
        // state of this one, so the state stack is not touched.
        sendIntentNavigation(
                new NavigationItemResultData(DomainConverter.asCategory(suggestion)),
                NavigationHelper.getGridActivityClass(this));
    }

    @Override
    public void onItemSelected(NavigationListStateData navData, boolean isDirectClickout) {
        // A direct click-out opens the item's shop URL: in the in-app web activity on Honeycomb
        // and later, otherwise in an external browser. Any other tap opens the detail screen with
        // the whole list state.
        if (isDirectClickout) {
            final Item item = ArrayUtils.getItemOrNull(navData.getItems(), navData.getSelectedItemPositionInList());
            TrackingService.ecommerceTracking(item, "gridList");
            if (Utils.hasHoneycomb()) {
                sendIntentNavigation(
                        new NavigationUrlData(item.getShopUrl(), item.isShopUrlNonMobile(), String.valueOf(item.getId())),
                        NavigationHelper.getWebActivityClass(this));
            } else {
                startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
            }
        } else {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemDetail").setLabel("gridList"));
            sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));
        }
        // The sub-area is 1-based, so position 0 is tracked as "Item1". The tag id cast requires
        // the current navigation data to be item-result data.
        ConfigurationService.trackClickEvent(ClickTracking
                .getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Item_Image_")
                .setArea("Item_Grid")
                .setSubArea("Item" + (navData.getSelectedItemPositionInList() + 1))
                .setTagId(
                        ((NavigationItemResultData) this.mCurrentNavigationData)
                                .getCategoryPlusFilterTagSet()).setItemId(String.valueOf(navData.getSelectedItem().getId()))
                .setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));
    }

    @Override
    public void onItemSelected(NavigationListStateData navData, boolean isDirectClickout, View iv) {
        // Unlike the two-argument overload, this version always opens the detail screen and never
        // does a direct click-out.
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemDetail").setLabel("gridList"));

        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP)
            sendIntentNavigation(navData,NavigationHelper.getDetailActivityClass(this));
        else
            sendIntentNavigation(navData,NavigationHelper.getDetailActivityClass(this));

        // Tracks the click with the same fields as the two-argument overload: "Item" plus the
        // 1-based position, the current tag set and the selected item id.
        ConfigurationService.trackClickEvent(ClickTracking
                .getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Item_Image_")
                .setArea("Item_Grid")
                .setSubArea("Item" + (navData.getSelectedItemPositionInList() + 1))
                .setTagId(
                        ((NavigationItemResultData) this.mCurrentNavigationData)
                                .getCategoryPlusFilterTagSet()).setItemId(String.valueOf(navData.getSelectedItem().getId()))
                .setCurrentView(getmCurrentView()).setTime(System.currentTimeMillis()));
    }

    @Override
    public final void onFilterSubmit(NavigationItemResultData navigationData) {
        this.mCurrentNavigationData = navigationData;
        // The old grid state is pushed so Back can return to it; at 16 entries the stack is
        // trimmed to 10.
        final NavigationData previousNavigationData = mGridController.getNavigationData();
        if (previousNavigationData != null) {
            mStatesStack.push(previousNavigationData);
            if (mStatesStack.size() > 15) {
                resizeStack();
            }
        }
        mFilterController = FilterFragment.newInstance(getCurrentThemeColor());
        mGridController = ItemResultFragment.newGridInstance(mCurrentNavigationData, getCurrentThemeColor());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.filter_fragment_container, mFilterController, "FILTER")
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                .replace(R.id.main_fragment_container, mGridController, "ITEMRESULT").commitAllowingStateLoss();
        // Closes the filter drawer once the new grid and filter fragments are committed.
        onFilterDidSubmit();
    }

    // Keeps the newest 9 states plus the very first one
    protected final void resizeStack() {
        // With 16 entries s0 (bottom) through s15 (top), the nine newest s15 down to s7 are popped
        // into tempStack, which reverses them.
        final Stack<NavigationData> tempStack = new Stack<NavigationData>();
        while (tempStack.size() < 9) {
            tempStack.push(mStatesStack.pop());
        }
        NavigationData fist = null;
        // This drains s6 to s0; the last pop leaves the bottom entry s0 in the variable.
        while (!mStatesStack.isEmpty()) {
            fist = mStatesStack.pop();
        }
        // Pushing s0 onto tempStack and then popping everything back rebuilds s0, s7 … s15 from
        // bottom to top: 10 entries in their old order.
        tempStack.push(fist);
        while (!tempStack.isEmpty()) {
            mStatesStack.push(tempStack.pop());
        }
    }

    @Override
    public final void onFilterReset() {
        if (!this.mStatesStack.isEmpty()) {
            NavigationData state = null;
            // Draining the whole stack leaves the bottom entry, the state from before the first
            // filter submit, and an empty stack after it is restored.
            while (!this.mStatesStack.isEmpty()) {
                state = mStatesStack.pop();
            }
            restoreOldGridState(state);
        }
        // The drawer is closed even when the stack was already empty and nothing was restored.
        onFilterDidSubmit();
    }

    @Override
    public int[] getCurrentTagSet() {
        // Casts without a check, so this needs item-result navigation data as the current state.
        return ((NavigationItemResultData) mCurrentNavigationData).getCategoryPlusFilterTagSet();
    }

    protected void onFilterDidSubmit() {
        if (this.mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.mDrawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    @Override
    public void closeFilterDrawer() {

    }
    
    @Override
    public void onDrawerClosed(View view) {
        // Closing the filter drawer is tracked as a view change from "Filter" back to the grid
        // label, in the order restoreOldGridState uses: new label first, previous second.
        if (view.getId() == R.id.filter_fragment_container)
            forceNewAnalyticsTrack(getAnalyticsLabel(), "Filter", null, null, null, null);
    }
    
    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the filter drawer is tracked the other way round: "Filter" as the new view and
        // the grid label as the previous one.
        if (drawerView.getId() == R.id.filter_fragment_container)
            forceNewAnalyticsTrack("Filter", getAnalyticsLabel(), null, null, null, null);
    }

    @Override
    public void onCategorySelected(Category category) {
        // Opens another grid only when the category has a tag set and doesn't prefer entries;
        // otherwise it opens the category list activity.
        final boolean isItemResultTarget = category.getTagSet() != null && ! category.isPreferEntries();
        sendIntentNavigation(
                new NavigationItemResultData(category),
                isItemResultTarget ?
                        NavigationHelper.getGridActivityClass(this) :
                        NavigationHelper.getCategoryListActivityClass(this));
        // Two events are sent: the UI action from the empty-result screen, then the navigation
        // target, labelled itemResult or navigation to match the chosen activity.
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("categoryItem")
                .setLabel("emptyResult"));
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation")
                .setAction(isItemResultTarget ?
                        "itemResult" :
                        "navigation")
                .setLabel("emptyResult"));
    }

    @Override
    public void onSearchSubmit(SearchTerm term) {
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("emptyResult")
                .setLabel("search"));
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult")
                .setLabel("emptyResult"));
        // The search is saved asynchronously before navigating, and the new grid gets only the
        // term's title as its query.
        PersistenceService.getInstance().addSearchAsync(term);
        sendIntentNavigation(
                new NavigationItemResultData(term.getTitle()),
                NavigationHelper.getGridActivityClass(this));
    }

}

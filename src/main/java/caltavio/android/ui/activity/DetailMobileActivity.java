/*
 * Shows a list of items one at a time in a swipeable ViewPager and lets the user move back through
 * earlier item lists opened from similar-item links. mNavigationData holds the current item list
 * and selected position, and mStatesStack holds the earlier states. Pager updates go through
 * mHandler messages, so adapter refreshes and page selection run after the current call returns.
 * An ItemResultFragment with no view, tagged ITEMRESULT, reports list changes through
 * onItemResultAction. The activity also handles full-screen images, favorites through an option
 * picker, sharing, shop links and click tracking.
 */
package caltavio.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import caltavio.android.R;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.model.ItemImages;
import caltavio.android.model.ShareableContent;
import caltavio.android.model.TrackingData;
import caltavio.android.model.VmList;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.ShareHelper;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.dialog.OptionPickerDialog;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.itemdetail.ItemDetailFragment;
import caltavio.android.ui.fragment.itemdetail.ItemDetailFullScreenFragment;
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;
import caltavio.android.ui.fragment.itemresult.ItemResultFragment;
import caltavio.android.ui.fragment.itemresult.ItemResultListener;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class DetailMobileActivity extends AbstractBaseActivity implements ItemResultListener, ItemDetailListener, OptionPickerDialog.Listener,
        ViewPager.OnPageChangeListener {

    /**
     * Message codes for mHandler: INIT_ADAPTER loads items and jumps to a page, and UPDATE_ADAPTER
     * reloads items without moving the selection.
     */
    private static final int INIT_ADAPTER = 0;
    private static final int UPDATE_ADAPTER = 1;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_FULL_SCREEN_MODE = "SAVE_FULL_SCREEN_MODE";
    private static final String SAVE_FROM_FAVORITES = "FROM_FAVS";

    /**
     * The bundle list saved under this key has the current state at index 0, followed by the stack
     * entries from bottom to top.
     */
    private static final String SAVE_STACK = "_STACK";

    /**
     * Created once in populatePagerAdapter and reused when the activity switches to another
     * navigation state.
     */
    protected ItemDetailPagerAdapter mDetailPagerAdapter;

    protected TextView mDetailPageCounter;
    /**
     * When true, the pager is hidden and a full-screen image fragment is shown; onBackPressed
     * leaves this mode before anything else.
     */
    protected boolean mIsInFullScreenMode;

    // navigation back support
    protected NavigationListStateData mNavigationData;
    /**
     * Earlier navigation states, with the most recently left one on top; onSimilarItemSelected
     * pushes, onBackPressed pops, and resizeStack trims the stack.
     */
    protected Stack<NavigationListStateData> mStatesStack;
    /**
     * When true, the favorites navigation action finishes this activity instead of starting a new
     * favorites screen.
     */
    protected boolean mIsFromFavoriteActivity;


    /**
     * Message code that makes the cached fragment at the selected position load its data and
     * refresh its favorite state.
     */
    private static final int UPDATE_CURRENT = 2;
    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ADAPTER: {
                    // obj carries the pager and arg1 the position to select; the position is
                    // stored before updateCounter so the counter shows the new page.
                    ViewPager pager = (ViewPager) msg.obj;
                    if (mDetailPagerAdapter != null) {
                        mDetailPagerAdapter.setItems(mNavigationData.getItems());
                        mNavigationData.setSelectedItemPositionInList(msg.arg1);
                        updateCounter();
                        // Jumps straight to the page without a scroll animation, after setItems
                        // has given the adapter enough pages.
                        pager.setCurrentItem(msg.arg1, false);
                    }
                }
                break;
                // Sent after ItemResultFragment reports new data; it keeps the stored selected
                // position and only refreshes the items and the counter.
                case UPDATE_ADAPTER:
                    if (mDetailPagerAdapter != null) {
                        mDetailPagerAdapter.setItems(mNavigationData.getItems());
                        updateCounter();
                    }
                    break;

                case UPDATE_CURRENT:
                    if ((mDetailPagerAdapter != null) && mDetailPagerAdapter.hasItems()) {
                        // The cache has no entry until the pager has created that page, and in
                        // that case the message does nothing.
                        Fragment currentDetailFragment = mDetailPagerAdapter.getCacheItem(mNavigationData.getSelectedItemPositionInList());
                        if (currentDetailFragment != null) {
                            ((ItemDetailFragment) currentDetailFragment).requestOrPopulate();
                            ((ItemDetailFragment) currentDetailFragment).updateFavoriteState();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_FULL_SCREEN_MODE, mIsInFullScreenMode);
        outState.putBoolean(SAVE_FROM_FAVORITES, mIsFromFavoriteActivity);

        // navigation back support handling
        NavigationHelper.storeLinkedNavigationResources(mNavigationData);
        List<NavigationListStateData> states = new ArrayList<NavigationListStateData>(mStatesStack);
        states.add(0, mNavigationData);
        outState.putParcelableArrayList(SAVE_STACK, (ArrayList<NavigationListStateData>) states);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // navigation back support handling
        mStatesStack = new Stack<NavigationListStateData>();

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mNavigationData = (NavigationListStateData) super.handleIntentNavigation(intent);
            mIsFromFavoriteActivity = NavigationHelper.isFromFavoritesActivity(intent);
            showTutorialIfNeeded();
        } else {
            mIsInFullScreenMode = savedInstanceState.getBoolean(SAVE_FULL_SCREEN_MODE, false);
            mIsFromFavoriteActivity = savedInstanceState.getBoolean(SAVE_FROM_FAVORITES, false);

            // Index 0 is the state that was current; the rest were the stack, bottom first, so
            // addAll restores the same order and the same top.
            List<NavigationListStateData> states = savedInstanceState.getParcelableArrayList(SAVE_STACK);
            mNavigationData = states.get(0);

            // Only the restored current state is completed here; stack entries are completed when
            // onBackPressed pops them.
            NavigationHelper.completeNavigationList(mNavigationData);
            mStatesStack.addAll(states.subList(1, states.size()));
        }

        // Without navigation data or an item list, the activity finishes without ever inflating
        // its layout.
        if ((mNavigationData != null)
                && (mNavigationData.getItems() != null)) {
            super.initialize(R.layout.activity_detail);
        } else {
            finish();
        }
    }

    @Override
    protected void bindViews() {
        mDetailPageCounter = (TextView) findViewById(R.id.main_bottomdecorator_view);
        FontUtil.setCustomFont(getApplicationContext(), mDetailPageCounter);

        populatePagerAdapter();

        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag first reuses a fragment the manager restored after
        // re-creation instead of adding a second one.
        Fragment itemResult = fm.findFragmentByTag("ITEMRESULT");
        if (itemResult == null) {
            itemResult = ItemResultFragment.newNoViewInstance(mNavigationData);
            fm.beginTransaction().add(itemResult, "ITEMRESULT").commit();
        }

        bindNavigationMenu(R.id.navigation_fragment_container,
                new NavigationFragment.BundleBuilder().withMainBlockShowingHome().withCategoriesBlock(mCategoryIndexForNavigation).build());

    }

    @Override
    protected String getActionBarTitle() {
        return "";
    }

    /**
     * On the first call this creates and attaches the adapter. Later calls, after a state switch,
     * keep the adapter, give it the new tag set and clear its fragment cache. Either way the item
     * load and page jump are posted as INIT_ADAPTER.
     */
    protected final void populatePagerAdapter() {
        ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
        pager.setOnPageChangeListener(this);

        if (pager.getAdapter() == null) {
            // create a new adapter and set it
            mDetailPagerAdapter = new ItemDetailPagerAdapter(getSupportFragmentManager(),
                    Utils.isTablet(this),
                    getCurrentThemeColor(),
                    getIsNotFound(),
                    mNavigationData.getTagSet());

            pager.setAdapter(mDetailPagerAdapter);
        } else {
            // just refresh the current adapter
            mDetailPagerAdapter.setTagSet(mNavigationData.getTagSet());
            // With the cache empty, getItemPosition returns POSITION_NONE for every old page when
            // the posted setItems notifies the pager, so pages of the previous list are dropped
            // and built again.
            mDetailPagerAdapter.removeCacheFragments();
        }

        // arg2 is not read by the handler.
        mHandler.sendMessage(mHandler.obtainMessage(INIT_ADAPTER, mNavigationData.getSelectedItemPositionInList(), -1, pager));
    }

    /**
     * Rebuilds the pager and replaces the ITEMRESULT fragment with one bound to the new
     * mNavigationData; used after a state is pushed or popped.
     */
    protected void recreateContentFragments() {
        populatePagerAdapter();

        getSupportFragmentManager().beginTransaction()
                .remove(getFragmentByTag("ITEMRESULT"))
                .add(ItemResultFragment.newNoViewInstance(mNavigationData), "ITEMRESULT")
                .commitAllowingStateLoss();
    }

    /**
     * Undoes onFullScreenModeOn: shows the pager and counter again, removes the ITEMDETAILFULL
     * fragment, shows the action bar and logs the close.
     */
    protected void disableFullScreeMode() {
        mIsInFullScreenMode = false;

        ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
        pager.setVisibility(View.VISIBLE);
        mDetailPageCounter.setVisibility(View.VISIBLE);

        Fragment fullScreenFrg = getFragmentByTag("ITEMDETAILFULL");
        if (fullScreenFrg != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fullScreenFrg).commitAllowingStateLoss();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Closed")
                .setDetail("Full_Screen_Item_Image")
                .setArea("Item_Detail")
                .setSubArea("Image_" + (mNavigationData
                        .getSelectedItemPositionInList() + 1))
                .setTagId(mNavigationData.getTagSet())
                .setItemId(String.valueOf(mNavigationData.getSelectedItem().getId()))
                .setCurrentView("ItemDetail")
                .setTime(System.currentTimeMillis()));
    }

    @Override
    public void refreshData() {
        updateCurrentDetailItem();
    }

    @Override
    public String getAnalyticsLabel() {
        StringBuilderPooled analyticsLabel = StringBuilderPooled.obtein().append("ItemDetail");

        if (mNavigationData != null && mNavigationData.getSelectedItem() != null) {
            Item item = mNavigationData.getSelectedItem();
            analyticsLabel.append(": \"").append(item.getTitle()).append(" (").append(item.getId()).append(")\"");
        }

        return analyticsLabel.toStringAndRelease();
    }


    @Override
    public String getPageType() {
        return "ItemDetail";
    }


    @Override
    public String getItemId() {
        return String.valueOf(mNavigationData.getSelectedItem().getId());
    }

    @Override
    public String getTagSet() {
        // Joins the tag ids with commas; for example tags {3, 7} give "3,7".
        return StringUtils.join(mNavigationData.getTagSet(),",");
    }

    @Override
    public String getSortType() {
        return null;
    }

    @Override
    protected final void onResume() {
        super.onResume();

        updateCurrentDetailItem();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // Drops any pending messages so none of them reaches the pager or the views after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onNavigationAction(int action) {
        switch (action) {
            case NavigationListener.Action.FAVORITES:
                // Coming from the favorites screen, finishing returns to it instead of opening a
                // second favorites screen on top.
                if (mIsFromFavoriteActivity) {
                    finish();
                } else {
                    // launch favorites activity
                    sendIntentNavigation(null, NavigationHelper.getFavoritesActivityClass(this));

                    ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                            .setType("Click")
                            .setCategory("Navigated")
                            .setDetail("Favourites")
                            .setArea("Main_Navigation")
                            .setSubArea("Right")
                            .setCurrentView("ItemDetail")
                            .setTime(System.currentTimeMillis()));
                }
                break;

            default:
                // Every other action is handled by the base activity.
                super.onNavigationAction(action);
        }
    }

    protected final void updateCurrentDetailItem() {
        // Posted rather than run directly, so it runs after the current callback, once the pager
        // has updated its pages.
        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_CURRENT));
    }

    /**
     * The counter is one-based; selected position 2 with 10 items shows "3/10".
     */
    protected void updateCounter() {
        String counter = StringBuilderPooled.obtein()
                .append(mNavigationData.getSelectedItemPositionInList() + 1).append('/').append(ArrayUtils
                        .size(mNavigationData.getItems())).toStringAndRelease();
        mDetailPageCounter.setText(counter);
    }

    /**
     * Refreshes the navigation menu and the options menu after a change to the favorites.
     */
    protected void updateUI() {
        updateNavigationMenu();

        //re-create all menu callback > goes to onCreateOptionsMenu
        supportInvalidateOptionsMenu();
    }

    @Override
    public final void onBackPressed() {
        if (mIsInFullScreenMode) {
            disableFullScreeMode();
        } else {

            // navigation back support handling
            NavigationHelper.freeLinkedNavigationResources(mNavigationData);

            if (mStatesStack.empty()) {
                super.onBackPressed();
            } else {
                // The popped state is completed and becomes current, then the pager and ITEMRESULT
                // fragment are rebuilt for it.
                mNavigationData = mStatesStack.pop();
                NavigationHelper.completeNavigationList(mNavigationData);
                recreateContentFragments();
            }
        }
    }

    /**
     * Keeps the four most recent states and the oldest one, and frees the linked resources of the
     * states in between. Example: 11 states s0..s10 with s10 on top become s0, s7, s8, s9, s10. It
     * needs at least five entries; its only caller runs it once the size is over ten.
     */
    protected final void resizeStack() {
        Stack<NavigationListStateData> newStack = new Stack<NavigationListStateData>();
        while (newStack.size() < 4) {
            newStack.push(mStatesStack.pop());
        }
        NavigationListStateData firstState = null;
        while (!mStatesStack.isEmpty()) {
            // The last state popped here is the bottom one, which is not freed; it goes back
            // underneath the four recent states.
            firstState = mStatesStack.pop();
            if (!mStatesStack.isEmpty()) {
                NavigationHelper.freeLinkedNavigationResources(firstState);
            }
        }

        newStack.push(firstState);
        // Moving newStack back reverses it once more, so the oldest state ends at the bottom and
        // the newest on top.
        while (!newStack.isEmpty()) {
            mStatesStack.push(newStack.pop());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any menu items.
        return true;
    }


    @Override
    public final void onItemResultDataLoad(String title, FilterHolder holder) {
    }

    @Override
    public final void onGoToHome() {
    }

    @Override
    public void onItemResultAction(int action, Object object, int position) {
        switch (action) {
            case ItemResultListener.Action.ON_DATA_CHANGES:
                mNavigationData.setItems((List<Item>) object);
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_ADAPTER));
                break;
        }
    }

    @Override
    public void onItemSelected(NavigationListStateData navigationItemData,
                               boolean isDirectClickout) {
    }

    @Override
    public void onItemSelected(NavigationListStateData navigationItemData,
                               boolean isDirectClickout, View iv) {
    }

    @Override
    public final void onErrorReceived(String message) {
        if (message != null) {
            Dialogs.showDialog(message, this);
        } else {
            Dialogs.showConnectionErrorDialog(this);
        }
    }

    @Override
    public final void onNoNetworkConnection() {
        Dialogs.showErrorNoNetworkDialog(this);
    }


    @Override
    public void onGoToShop(Item item) {

        TrackingService.ecommerceTracking(item, "itemDetail");
        TrackingService.facebookEventTracking(item, "fb_mobile_purchase");
        new AppBoyEventDetails();

        if (Utils.hasHoneycomb()) {
            // launch web activity with specific navigation item url
            sendIntentNavigation(new NavigationUrlData(item.getShopUrl(), item.isShopUrlNonMobile(), String.valueOf(item.getId())),
                    NavigationHelper.getWebActivityClass(this));
        } else {
            // launch Browser for older versions of android
            startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
        }
    }

    @Override
    public final void onItemStarred(Item item) {
        if (item != null) {
            List<Item> items = new ArrayList<Item>();
            items.add(item);

            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("favoriteButton")
                    .setLabel("add"));

            List<VmList> availableLists = FavoritesService.getInstance().getFavoriteLists();
            boolean isListAvailable = false;
            String preferredFavListName = null;

            if (ArrayUtils.size(availableLists) <= 1) {
                VmList preferredList = FavoritesService.getInstance().getPreferredFavoriteList();
                if (preferredList != null) {
                    isListAvailable = true;
                    preferredFavListName = preferredList.getTitle();
                }
            }

            if (isListAvailable) {
                FavoritesService.getInstance().addFavorite(getApplicationContext(), item, preferredFavListName);
                ToastBuilder.showToast(this, getString(R.string.translations_app_android_favorites_action_add), Toast.LENGTH_SHORT);
                updateUI();
            } else {
                showFavoriteListSelector(items, availableLists, ArrayUtils.size(availableLists) <= 1);
            }
        }
    }


    @Override
    public final void onItemUnStarred(Item item) {
        if (item != null) {
            List<Item> items = new ArrayList<Item>();
            items.add(item);

            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("favoriteButton")
                    .setLabel("remove"));

            List<VmList> availableLists = FavoritesService.getInstance().getFavoriteLists();

            if (ArrayUtils.size(availableLists) > 1) {
                showFavoriteListSelector(items, availableLists, false);
            } else {
                VmList list = ArrayUtils.getItemOrNull(availableLists, 0);
                if (list != null) {
                    FavoritesService.getInstance().deleteFavorite(item.getId(), list.getTitle());
                    ToastBuilder.showToast(this, getString(R.string.translations_app_android_favorites_action_remove), Toast.LENGTH_SHORT);
                    updateUI();
                }
            }
        }
    }

    @Override
    public void onShopOrBrandLinkClicked(final NavigationData navigationData) {
        // Handles shop and brand links only by writing a debug log line.
        Log.d("ITEMDETAIL","Mobile not implemented");
    }


    @Override
    public void showDetailImages(ItemImages[] itemImages, long itemId, int[] tagSet) {}

    @Override
    public void showSimilarItemsAndMoreInfo(List<Item> items, Item currentItem) {}

    /**
     * Offers every favorite list by title and preselects each list that already holds one of the
     * items. Example: lists A and B with the item in B give options [A, B] and selected [B]. A
     * list holding several of the items is added once for each of them.
     */
    private void showFavoriteListSelector(List<Item> items, List<VmList> favoriteLists, boolean addCheckbox) {
        String[] listNames = new String[ArrayUtils.size(favoriteLists)];
        List<String> selectedListNames = new ArrayList<String>(listNames.length);

        for (int i = 0; i < listNames.length; i++) {
            VmList list = favoriteLists.get(i);
            listNames[i] = list.getTitle();

            for (int j = 0; j < items.size(); j++) {
                if (ArrayUtils.containsValue(list.getItemIds(), items.get(j).getId())) {
                    selectedListNames.add(list.getTitle());
                }
            }
        }

        OptionPickerDialog.Builder builder = OptionPickerDialog.newInstance()
                .setTitleResourceId(R.string.translations_app_share_favorites_itemsEditTitle)
                .setNewEntryResourceId(R.string.translations_app_share_favorites_listsAddTitle)
                .setHintPlaceholderResourceId(R.string.translations_app_share_favorites_listsAddPlaceholder)
                .setSelectedOptions(selectedListNames.toArray(new String[selectedListNames.size()]))
                .setOptions(listNames)
                .setObjectsListToRelocate(items);

        // addCheckbox is true only when there are zero or one lists.
        if (addCheckbox) {
            builder.withCheckboxOption(R.string.translations_app_share_button_defaultlist, true, true);
        }

        Dialogs.showOptionPickerDialog(this, builder.build());
    }

    @Override
    public final void onItemShared(ShareableContent shareableContent) {
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("shareButton")
                .setLabel("itemDetail"));

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("shareItem")
                .setAction("count")
                .setLabel(String.valueOf(1)));

        Intent intent = ShareHelper.buildShareIntent(this, shareableContent);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onFullScreenModeOn(ItemImages[] itemImages, int position) {
        mIsInFullScreenMode = true;

        ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
        pager.setVisibility(View.GONE);
        mDetailPageCounter.setVisibility(View.INVISIBLE);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_fullscreen_fragment_container,
                        ItemDetailFullScreenFragment.newInstance(itemImages, position), "ITEMDETAILFULL")
                .commitAllowingStateLoss();

        getSupportActionBar().hide();
    }

    @Override
    public final void onFullScreenModeOff(int position) {
        disableFullScreeMode();
    }

    @Override
    public final void onSimilarItemSelected(NavigationListStateData navData) {

        String previousAnalytics = getAnalyticsLabel();

        // navigation back support handling
        NavigationHelper.storeLinkedNavigationResources(mNavigationData);
        mStatesStack.push(mNavigationData);
        // Once the stack passes ten entries, resizeStack trims it to five.
        if (mStatesStack.size() > 10) {
            resizeStack();
        }

        mNavigationData = navData;

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("itemDetail")
                .setLabel("itemDetailSimilarList"));

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Item_Image_")
                .setArea("Suggested_Items_Grid")
                .setSubArea("Item" + (navData
                        .getSelectedItemPositionInList() + 1))
                .setTagId(navData.getTagSet())
                .setItemId(String.valueOf(navData.getSelectedItem().getId()))
                .setCurrentView("ItemDetail")
                .setTime(System.currentTimeMillis()));

        // This runs after mNavigationData is replaced, so the label, id and tags describe the new
        // selected item.
        forceNewAnalyticsTrack(getAnalyticsLabel(),previousAnalytics,
                String.valueOf(mNavigationData.getSelectedItem().getId()),
                StringUtils.join(mNavigationData.getTagSet(),","),
                "ItemDetail", null);

        recreateContentFragments();
    }

    @Override
    public final boolean canRequestOrPopulate(int itemPosition) {
        return mNavigationData != null && itemPosition == mNavigationData.getSelectedItemPositionInList();
    }

    @Override
    public TrackingData getTrackingData() {
        return mNavigationData.getTrackingData();
    }

    @Override
    public void onOptionListSubmit(List<VmObject> object, List<String> selectedOptions) {
        for (VmObject item : object) {
            boolean hasBeenAdded = FavoritesService.getInstance().updateFavoriteItemLocation(getApplicationContext(), (Item) item, selectedOptions);
            if (hasBeenAdded) {
                ToastBuilder.showToast(this, getString(R.string.translations_app_android_favorites_action_add), Toast.LENGTH_SHORT);
            }
        }

        Dialogs.dismissActiveDialogIfAny(this);
        updateUI();
    }

    @Override
    public final void onOptionCreated(String option) {
        FavoritesService.getInstance().addFavoriteList(option);

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("favoriteLists")
                .setLabel("add"));
    }

    @Override
    public final void onCancel() {
        Dialogs.dismissActiveDialogIfAny(this);
    }

    @Override
    public void onOptionCheckboxUpdated(boolean add, List<String> optionsList) {
        String itemOrNull = ArrayUtils.getItemOrNull(optionsList, 0);

        FavoritesService.getInstance().setPreferredFavoriteList(!add ? "" : itemOrNull);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {

        String previousAnalytics = getAnalyticsLabel();

        // Selecting the stored position again logs no swipe.
        if (position != mNavigationData.getSelectedItemPositionInList()) {
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Swiped")
                    .setDetail(position > mNavigationData
                            .getSelectedItemPositionInList() ? "Next Item Swipe"
                            : "Previous Item Swipe")
                    .setArea("Item_Detail")
                    .setSubArea("Item_Navigation")
                    .setTagId(mNavigationData.getTagSet())
                    .setItemId(String.valueOf(mNavigationData.getItems()
                            .get(position).getId()))
                    .setCurrentView("ItemDetail")
                    .setTime(System.currentTimeMillis()));
        }

        mNavigationData.setSelectedItemPositionInList(position);

        // The ITEMRESULT fragment is told the new position as well.
        ItemResultFragment itemResult = (ItemResultFragment) getFragmentByTag("ITEMRESULT");
        if (itemResult != null) {
            itemResult.setPosition(position);
        }

        updateCounter();
        updateCurrentDetailItem();

        String currentAnalyticsLabel = getAnalyticsLabel();

        // The label changes only when the newly selected item's title or id differs from the
        // previous one.
        if (StringUtils.notEquals(previousAnalytics,currentAnalyticsLabel)) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("navigation")
                    .setAction("itemDetail")
                    .setLabel("itemDetail"));
            forceNewAnalyticsTrack(currentAnalyticsLabel,previousAnalytics,
                    String.valueOf(mNavigationData.getSelectedItem().getId()),
                    StringUtils.join(mNavigationData.getTagSet(),","), "ItemDetail", null);
        }
    }

    /**
     * Pager adapter that keeps a cache of the created detail fragments by position.
     */
    public static class ItemDetailPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The adapter's own copy of the item list; setItems replaces its contents and the page
         * count comes from it.
         */
        private final List<Item> mItems = new ArrayList<Item>(50);
        /**
         * Fragments keyed by pager position: filled by getItem and instantiateItem, removed in
         * destroyItem and cleared by removeCacheFragments.
         */
        private final SparseArrayCompat<ItemDetailFragment> mFragments = new SparseArrayCompat<ItemDetailFragment>();
        private final boolean isTablet;
        private final int currentColor;
        private final int[] mIsNotFound;
        private int[] tagSet;

        public ItemDetailPagerAdapter(FragmentManager fm, boolean isTablet,
                                      int currentColor,
                                      int[] isNotFound, int[] tagSet) {
            super(fm);
            this.isTablet = isTablet;
            this.currentColor = currentColor;
            this.mIsNotFound = isNotFound;
            this.tagSet = tagSet;
        }

        public boolean hasItems() {
            return mItems.size() > 0;
        }

        /**
         * A new tag set only reaches fragments created after this call.
         */
        private void setTagSet(int[] tagSet) {
            this.tagSet = tagSet;
        }

        @Override
        public int getItemPosition(Object object) {
            ItemDetailFragment frg = (ItemDetailFragment) object;
            int count = mFragments.size();
            for (int index = 0; index < count; index++) {
                ItemDetailFragment itemFragment = mFragments.valueAt(index);
                if ((itemFragment != null) && (itemFragment.getItemId() == frg.getItemId())) {
                    return POSITION_UNCHANGED;
                }
            }

            return POSITION_NONE;
        }

        public void removeCacheFragments() {
            mFragments.clear();
        }

        /**
         * A null list leaves the adapter empty; either way the pager is told to refresh its pages.
         */
        public void setItems(List<Item> items) {
            mItems.clear();
            if (items != null) {
                mItems.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns null for a position whose page has not been created or has already been
         * destroyed.
         */
        public Fragment getCacheItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cache entry is removed before the base class destroys the page, so getCacheItem
            // never returns a destroyed fragment.
            mFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached fragment for the position if there is one; otherwise builds one
            // for the item there and caches it.
            Fragment cachedFragment = mFragments.get(position);

            if (cachedFragment == null) {
                Item item = mItems.get(position);
                long itemId = item.getId();

                ItemDetailFragment frg = ItemDetailFragment.newInstance(itemId,
                        currentColor,
                        !isTablet, position,
                        mIsNotFound, tagSet);
                // saving in cache pool before returning
                mFragments.put(position, frg);
                cachedFragment = frg;
            }
            return cachedFragment;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // give the fragment's saved state the fragment's class loader so it can be unparcelled
            try {
                // Reads the fragment's saved-state bundle by reflection and gives it the
                // fragment's class loader; any exception is caught and the fragment is still
                // cached and returned.
                Field saveFragmentStateField = Fragment.class.getDeclaredField("mSavedFragmentState");
                saveFragmentStateField.setAccessible(true);
                Bundle savedFragmentState = (Bundle) saveFragmentStateField.get(fragment);
                if (savedFragmentState != null) {
                    savedFragmentState.setClassLoader(fragment.getClass().getClassLoader());
                }
            } catch (Exception e) {

            }

            mFragments.put(position, (ItemDetailFragment) fragment);

            return fragment;
        }
    }
}

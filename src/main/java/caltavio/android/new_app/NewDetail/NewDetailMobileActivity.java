/*
 * Shows one item's detail screen on a phone, driven by a NavigationListStateData that holds the
 * item list, the selected position and tag and tracking data. onCreate reads that state from the
 * launching intent or from a saved bundle, and bindViews then mounts a view-less
 * ItemResultFragment plus a NewItemDetailFragment for the selected item. Child fragments call back
 * through the listener methods for full-screen images, favorites, sharing, shop clickouts and
 * paging, and most of these also send tracking events. Earlier navigation states sit on
 * mStatesStack, and the back button pops them before the activity itself closes.
 */
package caltavio.android.new_app.NewDetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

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
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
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
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;
import caltavio.android.ui.fragment.itemresult.ItemResultFragment;
import caltavio.android.ui.fragment.itemresult.ItemResultListener;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class NewDetailMobileActivity extends AppCompatAbstractBaseActivity implements ItemResultListener, ItemDetailListener,
        ViewPager.OnPageChangeListener, OptionPickerDialog.Listener {
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_FULL_SCREEN_MODE = "SAVE_FULL_SCREEN_MODE";
    private static final String SAVE_STACK = "_STACK";
    private static final String SAVE_FROM_FAVORITES = "FROM_FAVS";
    /**
     * Index of the item shown when the activity is built; it is set only in onCreate, and later
     * paging updates mNavigationData instead.
     */
    protected int selectedItemPosition = 0;
    /**
     * Current navigation state; everything the screen shows and tracks is read from it.
     */
    protected NavigationListStateData mNavigationData;
    /**
     * Earlier navigation states; the most recent one is on top, and onBackPressed pops it.
     */
    protected Stack<NavigationListStateData> mStatesStack;
    /**
     * True while the full-screen image fragment is shown, so the back button closes it first.
     */
    protected boolean mIsInFullScreenMode;
    protected boolean mIsFromFavoriteActivity;
    /**
     * Message codes for mHandler, posted by updateCurrentDetailItem and onItemResultAction.
     */
    private static final int INIT_ADAPTER = 0;
    private static final int UPDATE_ADAPTER = 1;
    private static final int UPDATE_CURRENT = 2;

    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ADAPTER:
                    break;

                case UPDATE_ADAPTER:
                    break;

                case UPDATE_CURRENT:
                    break;
            }
        }
    };

    /**
     * Saves the current state at index 0 of one list, followed by the stack entries in the stack's
     * iteration order (bottom to top). onCreate relies on that layout to rebuild both.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_FULL_SCREEN_MODE, mIsInFullScreenMode);
        outState.putBoolean(SAVE_FROM_FAVORITES, mIsFromFavoriteActivity);
        // Called before the state is written into the bundle.
        NavigationHelper.storeLinkedNavigationResources(mNavigationData);
        ArrayList<NavigationListStateData> states = new ArrayList<>(mStatesStack);
        states.add(0, mNavigationData);
        outState.putParcelableArrayList(SAVE_STACK, states);
    }

    /**
     * Builds state either from the intent (first launch) or from the saved bundle (recreation),
     * and finishes at once if no usable item list exists. Only after that check is the layout set
     * up, so the later code can assume mNavigationData and its items are present.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize fields
        mStatesStack = new Stack<>();
        // Restore state saved on configuration change
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            // The base class turns the intent into navigation data; a null result leads to
            // finish() below.
            mNavigationData = (NavigationListStateData) super.handleIntentNavigation(intent);
            selectedItemPosition = mNavigationData != null ? mNavigationData.getSelectedItemPositionInList() : 0;
            mIsFromFavoriteActivity = NavigationHelper.isFromFavoritesActivity(intent);
            // Display tutorial if required
            showTutorialIfNeeded();
        } else {
            mIsInFullScreenMode = savedInstanceState.getBoolean(SAVE_FULL_SCREEN_MODE, false);
            mIsFromFavoriteActivity = savedInstanceState.getBoolean(SAVE_FROM_FAVORITES, false);
            // Index 0 holds the state that was current; the remaining entries refill the stack in
            // their saved order, so the top of the stack is the same as before.
            final ArrayList<NavigationListStateData> states = savedInstanceState.getParcelableArrayList(SAVE_STACK);
            mNavigationData = states.get(0);
            selectedItemPosition = mNavigationData.getSelectedItemPositionInList();
            // Done on the restored state before it is used, just as onBackPressed does after a
            // pop.
            NavigationHelper.completeNavigationList(mNavigationData);
            mStatesStack.addAll(states.subList(1, states.size()));
        }
        // Check if provided data is valid.
        if (mNavigationData == null || mNavigationData.getItems() == null) {
            finish();
            return;
        } else {
            super.initialize(R.layout.new_activity_detail);
        }


        // Sends the "detail" event with the category, style and gender from the current tracking
        // data. This only runs when the state check above passed.
        AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
        TrackingData trackingData = getTrackingData();
        appBoyEventDetails
                .setCATEGORY(trackingData.getCategoryName())
                .setSTYLE(trackingData.getStyleName())
                .setGENDER(trackingData.getGenderName());
        TrackingService.appBoyEventTracking(this,appBoyEventDetails,"detail");


    }

    /**
     * The view-less ItemResultFragment is added only when the fragment manager doesn't already
     * hold one under "ITEMRESULT", so a fragment restored after recreation is reused. The detail
     * fragment is replaced every time with the item at selectedItemPosition.
     */
    @Override
    protected void bindViews() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment itemResult = fm.findFragmentByTag("ITEMRESULT");
        if (itemResult == null) {
            itemResult = ItemResultFragment.newNoViewInstance(mNavigationData);
            fm.beginTransaction()
                    .add(itemResult, "ITEMRESULT")
                    .commit();
        }


        fm.beginTransaction().replace(R.id.detail_fragment_container, NewItemDetailFragment.newInstance(mNavigationData.getItems().get(selectedItemPosition).getId(),mCurrentColor ,true, getIsNotFound(), mNavigationData.getTagSet()),"ITEMDETAIL").commit();


    }

    /**
     * Adds the Up arrow to the base toolbar, if the activity has an action bar.
     */
    @Override
    protected void displayToolBar() {
        super.displayToolBar();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Uses the position captured in onCreate, so the title follows the item the activity was
     * opened with.
     */
    @Override
    protected String getToolBarTitle() {
        return mNavigationData.getItems().get(selectedItemPosition).getTitle();
    }

    @Override
    protected void refreshNavigationItems() {
    }

    /**
     * Swaps the view-less result fragment for one built from the new mNavigationData after a
     * back-stack pop. commitAllowingStateLoss lets this run even after state has been saved.
     */
    protected void recreateContentFragments() {

        getSupportFragmentManager().beginTransaction()
                .remove(getFragmentByTag("ITEMRESULT"))
                .add(ItemResultFragment.newNoViewInstance(mNavigationData), "ITEMRESULT")
                .commitAllowingStateLoss();
    }

    /**
     * Leaves full-screen mode: clears the flag, removes the full-screen fragment if it is
     * attached, shows the action bar again and logs a close event.
     */
    protected void disableFullScreeMode() {
        mIsInFullScreenMode = false;
        final Fragment fullScreenFrg = getFragmentByTag("ITEMDETAILFULL");
        if (fullScreenFrg != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fullScreenFrg)

                    .commitAllowingStateLoss();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("close").setLabel("itemDetailFullScreen"));
        ConfigurationService.trackClickEvent(
                ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Closed")
                        .setDetail("Full_Screen_Item_Image")
                        .setArea("Item_Detail")
                        .setSubArea("Image_" + (mNavigationData.getSelectedItemPositionInList() + 1))
                        .setTagId(mNavigationData.getTagSet())
                        .setItemId(String.valueOf(mNavigationData.getSelectedItem() != null ? mNavigationData.getSelectedItem().getId() : ""))
                        .setCurrentView("ItemDetail")
                        .setTime(System.currentTimeMillis())
        );
    }

    @Override
    public void refreshData() {
        updateCurrentDetailItem();
    }

    /**
     * Builds a label such as ItemDetail: "Red Dress (42)" for a selected item titled Red Dress
     * with id 42, or just ItemDetail when there is none. The pooled builder is released by
     * toStringAndRelease, so it must not be used after the return.
     */
    @Override
    public String getAnalyticsLabel() {
        final StringBuilderPooled analyticsLabel = StringBuilderPooled.obtein()
                .append("ItemDetail");
        if (mNavigationData != null && mNavigationData.getSelectedItem() != null) {
            final Item item = mNavigationData.getSelectedItem();
            analyticsLabel
                    .append(": ")
                    .append('"')
                    .append(item.getTitle())
                    .append(" (")
                    .append(item.getId())
                    .append(")")
                    .append('"');
        }
        return analyticsLabel.toStringAndRelease();
    }

    @Override
    public String getPageType() {
        return "ItemDetail";
    }

    /**
     * Requires a selected item; it reads its id without a null check.
     */
    @Override
    public String getItemId() {
        return String.valueOf(mNavigationData.getSelectedItem().getId());
    }

    /**
     * Joins the tag ids with commas, so tags 3 and 7 give "3,7".
     */
    @Override
    public String getTagSet() {
        return StringUtils.join(mNavigationData.getTagSet(), ",");
    }

    @Override
    public String getSortType() {
        return null;
    }

    /**
     * Posts an update of the current detail item on every resume.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        updateCurrentDetailItem();
    }

    /**
     * Drops any messages still queued on mHandler so none is handled after the activity is
     * destroyed.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The favorites action returns to the favorites screen by finishing when this detail was
     * opened from there, so no second favorites activity is stacked. Otherwise it opens favorites
     * and logs the click. All other actions go to the base class.
     */
    @Override
    public final void onNavigationAction(final int action) {
        switch (action) {
            case NavigationListener.Action.FAVORITES:
                if (mIsFromFavoriteActivity) {
                    // Return to favorites
                    finish();
                } else {
                    sendIntentNavigation(null, NavigationHelper.getFavoritesActivityClass(this));
                    ConfigurationService.trackClickEvent(
                            ClickTracking.getClickTracking()
                                    .setType("Click")
                                    .setCategory("Navigated")
                                    .setDetail("Favourites")
                                    .setArea("Main_Navigation")
                                    .setSubArea("Right")
                                    .setCurrentView("ItemDetail")
                                    .setTime(System.currentTimeMillis())
                    );
                }
                break;
            default:
                super.onNavigationAction(action);
        }
    }

    /**
     * Posts UPDATE_CURRENT to mHandler, so the update runs on a later pass of the main looper
     * rather than inside the caller.
     */
    protected final void updateCurrentDetailItem() {
        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_CURRENT));
    }


    /**
     * Formats the one-based position over the list size: position 2 in a list of 10 items gives
     * "3/10".
     */
    protected void updateCounter() {
        StringBuilderPooled.obtein()
                .append(mNavigationData.getSelectedItemPositionInList() + 1)
                .append('/')
                .append(ArrayUtils.size(mNavigationData.getItems()))
                .toStringAndRelease();

    }

    /**
     * Refreshes the navigation menu and rebuilds the options menu, so favorite changes show up.
     */
    protected void updateUI() {
        updateNavigationMenu();
        supportInvalidateOptionsMenu();
    }

    /**
     * Back first leaves full-screen mode. Otherwise it frees the current state's linked resources,
     * then either restores the previous state from the stack and rebuilds the result fragment, or
     * falls through to the default back behaviour when the stack is empty.
     */
    @Override
    public final void onBackPressed() {

        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("backPressed").setLabel("itemDetail"));
        if (mIsInFullScreenMode) {
            disableFullScreeMode();
        } else {
            NavigationHelper.freeLinkedNavigationResources(mNavigationData);

            if (mStatesStack.empty()) {
                super.onBackPressed();
            } else {
                this.mNavigationData = mStatesStack.pop();
                NavigationHelper.completeNavigationList(mNavigationData);
                recreateContentFragments();
            }
        }
    }

    /**
     * Keeps the four newest states and the oldest one and drops every state in between, freeing
     * the dropped ones. It needs at least four entries, because pop on an empty Stack throws
     * EmptyStackException.
     */
    protected final void resizeStack() {
        final Stack<NavigationListStateData> newStack = new Stack<>();
        // Move 4 items to temporary stack
        while (newStack.size() < 4) {
            // Popping reverses the order, so the temporary stack ends with the fourth-newest state
            // on top.
            newStack.push(mStatesStack.pop());
        }
        // Destroy the rest of stack and copy the last item
        NavigationListStateData firstState = null;
        // For s1 to s6, bottom to top, s2 is freed and s1, the last one popped, is kept in
        // firstState without being freed.
        while (!mStatesStack.isEmpty()) {
            firstState = mStatesStack.pop();
            if (!mStatesStack.isEmpty()) {
                NavigationHelper.freeLinkedNavigationResources(firstState);
            }
        }
        // Push old state to temporary stack again
        newStack.push(firstState);

        // Copy items to stack again
        while (!newStack.isEmpty()) {
            // Popping the temporary stack back restores the original order: s1 goes back at the
            // bottom, then s3 to s6, so the result is s1, s3, s4, s5, s6.
            mStatesStack.push(newStack.pop());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public final void onItemResultDataLoad(final String analyticLabel, final FilterHolder filter) {
    }

    @Override
    public final void onGoToHome() {
    }

    /**
     * Only ON_DATA_CHANGES is handled: the data is cast to a list of items, replaces the current
     * list and posts UPDATE_ADAPTER. Every other action is ignored.
     */
    @Override
    public void onItemResultAction(int action, Object data, int position) {
        switch (action) {

            case ItemResultListener.Action.ON_DATA_CHANGES: {
                mNavigationData.setItems((List<Item>) data);
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_ADAPTER));
                break;
            }
        }
    }


    @Override
    public void onItemSelected(final NavigationListStateData navigationItemData, boolean isDirectClickout) {
        // Not used in the mobile detail view

    }

    @Override
    public void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout, View iv) {

    }

    /**
     * Shows the given message, or the generic connection error dialog when the message is null.
     */
    @Override
    public final void onErrorReceived(String errorMessage) {
        if (errorMessage != null) {
            Dialogs.showDialog(errorMessage, this);
        } else {
            Dialogs.showConnectionErrorDialog(this);
        }
    }

    @Override
    public final void onNoNetworkConnection() {
        Dialogs.showErrorNoNetworkDialog(this);
    }

    /**
     * Sends e-commerce, Facebook purchase and two clickout and purchase events for the item. It
     * then opens the shop URL in the in-app web activity on Honeycomb and later, or in an external
     * browser intent on older versions.
     */
    @Override
    public void onGoToShop(Item item) {
        TrackingService.ecommerceTracking(item,"itemDetail");
        TrackingService.facebookEventTracking(item,"fb_mobile_purchase");
        AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
        TrackingData trackingData = mNavigationData.getTrackingData();
        appBoyEventDetails
                .setCATEGORY(trackingData.getCategoryName())
                .setSTYLE(trackingData.getStyleName())
                .setGENDER(trackingData.getGenderName());
        appBoyEventDetails.setItem(item);
        TrackingService.appBoyEventTracking(getApplicationContext(),appBoyEventDetails,"clickout");
        TrackingService.appBoyEventTracking(getApplicationContext(),appBoyEventDetails, "purchase");
        if (Utils.hasHoneycomb()) {
            sendIntentNavigation(
                    new NavigationUrlData(item.getShopUrl(), item.isShopUrlNonMobile(), String.valueOf(item.getId())),
                    NavigationHelper.getWebActivityClass(this)
            );
        } else {
            startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
        }

    }

    /**
     * Adds the item to the default favorite list, confirms with a toast and refreshes the menus; a
     * null item is ignored.
     */
    @Override
    public final void onItemStarred(final Item item) {
        if (item != null) {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("favoriteButton").setLabel("add"));
            final VmList availableList = FavoritesService.getInstance().getDefaultFavoriteList();
            FavoritesService.getInstance().addFavorite(getApplicationContext(), item, availableList.getTitle());
            ToastBuilder.showToast(this, getString(R.string.translations_app_android_favorites_action_add), Toast.LENGTH_SHORT);
            updateUI();
        }
    }

    @Override
    public void onShopOrBrandLinkClicked(NavigationData navigationData) {
        Log.d("ITEMDETAIL", "Mobile not implemented");
    }

    /**
     * Logs the share and starts the chooser intent built by ShareHelper; if that intent is null,
     * nothing is started.
     */
    @Override
    public final void onItemShared(final ShareableContent content) {
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("shareButton").setLabel("itemDetail"));
        final Intent intent = ShareHelper.buildShareIntent(this, content);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows the images full screen, starting at the given index, and hides the action bar. The
     * flag set here makes the next back press call disableFullScreeMode.
     */
    @Override
    public void onFullScreenModeOn(ItemImages[] images, int currentImagePosition) {
        mIsInFullScreenMode = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_fullscreen_fragment_container, NewItemDetailFullScreenFragment.newInstance(images, currentImagePosition), "ITEMDETAILFULL").commitAllowingStateLoss();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();

        }
    }

    @Override
    public final void onFullScreenModeOff(final int currentImagePosition) {
        disableFullScreeMode();
    }

    /**
     * Opens the chosen similar item in a new detail activity and logs it with a one-based
     * sub-area, so position 0 gives "Item1".
     */
    @Override
    public final void onSimilarItemSelected(final NavigationListStateData navData) {
        sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("similarItems").setLabel("itemDetail"));
        ConfigurationService.trackClickEvent(
                ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Opened")
                        .setDetail("Item_Image_")
                        .setArea("Suggested_Items_Grid")
                        .setSubArea("Item" + (navData.getSelectedItemPositionInList() + 1))
                        .setTagId(navData.getTagSet())
                        .setItemId(String.valueOf(navData.getSelectedItem().getId()))
                        .setCurrentView("ItemDetail")
                        .setTime(System.currentTimeMillis())
        );
    }

    /**
     * Only the currently selected position may load or fill its content: with position 3 selected,
     * a request for 4 returns false. It always returns false before navigation data exists.
     */
    @Override
    public final boolean canRequestOrPopulate(final int itemPosition) {
        return mNavigationData != null && itemPosition == mNavigationData.getSelectedItemPositionInList();
    }

    @Override
    public TrackingData getTrackingData() {
        return mNavigationData.getTrackingData();
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    /**
     * Handles a page change in order: log a swipe if the position changed, store the new position,
     * tell the result fragment, refresh the counter and the detail item, then send analytics only
     * if the label changed. The label is read before the position is updated so the two labels can
     * be compared.
     */
    @Override
    public final void onPageSelected(final int position) {

        final String previousAnalytics = getAnalyticsLabel();
        if (position != mNavigationData.getSelectedItemPositionInList()) {
            ConfigurationService.trackClickEvent(
                    ClickTracking.getClickTracking()
                            .setType("Click")
                            .setCategory("Swiped")
                            .setDetail(position > mNavigationData.getSelectedItemPositionInList() ? "Next Item Swipe" : "Previous Item Swipe")
                            .setArea("Item_Detail")
                            .setSubArea("Item_Navigation")
                            .setTagId(mNavigationData.getTagSet())
                            .setItemId(String.valueOf(mNavigationData.getItems().get(position).getId()))
                            .setCurrentView("ItemDetail")
                            .setTime(System.currentTimeMillis())
            );
        }
        mNavigationData.setSelectedItemPositionInList(position);
        final ItemResultFragment itemResult = (ItemResultFragment) getFragmentByTag("ITEMRESULT");
        if (itemResult != null) {
            itemResult.setPosition(position);
        }
        updateCounter();
        updateCurrentDetailItem();
        final String currentAnalyticsLabel = getAnalyticsLabel();
        // The label holds the item title and id, so paging to a different item changes it; an
        // unchanged label sends no screen track.
        if (StringUtils.notEquals(previousAnalytics, currentAnalyticsLabel)) {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemDetail").setLabel("itemDetail"));
            forceNewAnalyticsTrack(currentAnalyticsLabel, previousAnalytics, String.valueOf(mNavigationData.getSelectedItem().getId()),
                    StringUtils.join(mNavigationData.getTagSet(), ","), "ItemDetail", null);
        }
    }

    /**
     * Replaces the image area with a pager for the given images, always starting at image 0.
     */
    @Override
    public void showDetailImages(ItemImages[] itemImages, long itemId, int[] tagSet) {

        getSupportFragmentManager().beginTransaction().replace(R.id.detail_images, NewItemDetailImagesFragment.newInstance(itemImages,0, itemId, tagSet), "ITEMDETAILIMAGES").commitAllowingStateLoss();
    }

    /**
     * Replaces the extra-info and similar-items area and passes the current theme color.
     */
    @Override
    public void showSimilarItemsAndMoreInfo(List<Item> items, Item item) {
        getSupportFragmentManager().beginTransaction().replace(R.id.item_details_info_similar_items, NewItemDetailExtraInfoSimilarItemsFragment.newInstance(items, item,getCurrentThemeColor() ), "NewItemDetailExtraInfoSimilarItemsFragment").commitAllowingStateLoss();
    }

    /**
     * With more than one favorite list, lets the user pick the lists to remove the item from. With
     * exactly one, removes it directly from that list. With none, getItemOrNull returns null and
     * nothing happens.
     */
    @Override
    public final void onItemUnStarred(final Item item) {
        if (item != null) {
            final List<Item> items = new ArrayList<>();
            items.add(item);
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("favoriteButton").setLabel("remove"));
            final List<VmList> availableLists = FavoritesService.getInstance().getFavoriteLists();
            if (ArrayUtils.size(availableLists) > 1) {
                showFavoriteListSelector(items, availableLists, false);
            } else {
                final VmList list = ArrayUtils.getItemOrNull(availableLists, 0);
                if (list != null) {
                    FavoritesService.getInstance().deleteFavorite(item.getId(), list.getTitle());
                    ToastBuilder.showToast(this, getString(R.string.translations_app_android_favorites_action_remove), Toast.LENGTH_SHORT);
                    updateUI();
                }
            }
        }
    }

    /**
     * listNames matches favoriteLists index for index. A list's title is marked as selected once
     * for each given item it contains, so two items in the same list add its title twice. Here it
     * is always called with one item and without the default-list checkbox.
     */
    private void showFavoriteListSelector(final List<Item> items, final List<VmList> favoriteLists, boolean addCheckbox) {
        final String[] listNames = new String[ArrayUtils.size(favoriteLists)];
        final List<String> selectedListNames = new ArrayList<String>(listNames.length);
        for (int i = 0; i < listNames.length; ++i) {
            final VmList list = favoriteLists.get(i);
            listNames[i] = list.getTitle();
            for (int j = 0; j < items.size(); ++j) {
                if (ArrayUtils.containsValue(list.getItemIds(), items.get(j).getId())) {
                    selectedListNames.add(list.getTitle());
                }
            }
        }
        final OptionPickerDialog.Builder builder = OptionPickerDialog.newInstance()
                .setTitleResourceId(R.string.translations_app_share_favorites_itemsEditTitle)
                .setNewEntryResourceId(R.string.translations_app_share_favorites_listsAddTitle)
                .setHintPlaceholderResourceId(R.string.translations_app_share_favorites_listsAddPlaceholder)
                .setSelectedOptions(selectedListNames.toArray(new String[selectedListNames.size()]))
                .setOptions(listNames)
                .setObjectsListToRelocate(items);
        if (addCheckbox) {
            builder.withCheckboxOption(R.string.translations_app_share_button_defaultlist, true, true);
        }
        Dialogs.showOptionPickerDialog(this, builder.build());
    }

    /**
     * For each item and each selected title, deletes the item from the first list whose title
     * matches; the break stops the search at that first match. The toast and menu refresh happen
     * once, and only if at least one deletion was made.
     */
    @Override
    public void onOptionListSubmit(List<VmObject> objects, List<String> selectedOptions) {
        boolean itemRemoved = false;
        final List<VmList> availableLists = FavoritesService.getInstance().getFavoriteLists();
        for (VmObject vmObject : objects) {
            Item item = (Item) vmObject;
            for (String selectedListTitle : selectedOptions) {
                for (VmList l : availableLists) {
                    if (l.getTitle().equals(selectedListTitle)) {
                        FavoritesService.getInstance().deleteFavorite(item.getId(), l.getTitle());
                        itemRemoved = true;
                        break;
                    }
                }
            }
        }
        if (itemRemoved) {
            ToastBuilder.showToast(this, getString(R.string.translations_app_android_favorites_action_remove), Toast.LENGTH_SHORT);
            updateUI();
        }
    }

    @Override
    public void onOptionCreated(String option) {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOptionCheckboxUpdated(boolean checked, List<String> selectedOptions) {

    }

}

/*
 * Presenter that connects a grid view of item results to an ItemResultDataProvider, which loads
 * items in batches. onCreateData builds the provider from the navigation arguments, the device
 * type, the Wi-Fi state and optional image pre-fetching. It must therefore run before any method
 * that dereferences mProvider, such as onActivityCreated, onResume, onScrollAlmost, onItemSelected
 * or onDetach. Scrolling near the end calls fetchData, and the provider answers through
 * onFirstDataFetched and onItemsFetched, which push items to the view and hand each batch back
 * with releaseBatch. mIsWaitingData and mIsMoreDataAvalaible decide whether another fetch may
 * start.
 */
package caltavio.android.new_app.NewGrid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.IndexActions;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.model.Tag;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.presenter.OnItemResultDataFinishedListener;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.GoogleIndexingService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.NetUtils;
import caltavio.android.util.Utils;

public class ItemResultPresenterImpl implements ItemResultMVP.Presenter, OnItemResultDataFinishedListener {

    /**
     * Set when onScrollAlmost requests a batch and cleared by onItemsFetched or a non-empty
     * onFirstDataFetched; while set, no further fetch starts and the menu shows the refresh state.
     */
    protected boolean mIsWaitingData;
    protected boolean mIsUsingDetailLayout;
    protected boolean mIsDirectClickout;
    /**
     * Copied from each batch's isMoreDataAvailable; it starts false, so onScrollAlmost fetches
     * nothing until a batch has set it.
     */
    protected boolean mIsMoreDataAvalaible;
    protected boolean mNotifyDataSetChanges;
    /**
     * Pixel widths read from dimension resources in onAttach; getGridColumnWidth picks one by
     * mIsUsingDetailLayout.
     */
    private int mNormalColumnWidth;
    private int mDetailColumnWidth;
    private ItemResultDataProvider mProvider;
    private ItemResultMVP.View itemResultView;
    private Context context;

    public ItemResultPresenterImpl(ItemResultMVP.View itemResultView, Context context) {
        this.itemResultView = itemResultView;
        this.context = context;
    }

    @Override
    public final void startIndexing(String oldQuery, String newQuery) {
        if (newQuery == null || newQuery.length() == 0) {
            return;
        }
        if (oldQuery != null) {
            endIndexing(oldQuery);
        }
        itemResultView.setCurrentSearchQuery(newQuery);
        GoogleIndexingService.connectGoogleApiClient(context);
        GoogleIndexingService.startIndexEvent(
                context, IndexActions.INDEX_SEARCH, newQuery);
    }

    @Override
    public final void endIndexing(String query) {
        if (query == null || query.length() == 0) {
            return;
        }
        GoogleIndexingService.endIndexEvent(
                context, IndexActions.INDEX_SEARCH, query);
        GoogleIndexingService.disconnectGoogleApiClient(
                context
        );
        itemResultView.setCurrentSearchQuery(null);
    }

    @Override
    public void onScrollAlmost(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mIsWaitingData && mIsMoreDataAvalaible) {
            int lastItemInScreen = visibleItemCount / 2 + firstVisibleItem;
            if (lastItemInScreen > totalItemCount - visibleItemCount) {

                // The action-bar refresh indicator appears only when the provider reports no data
                // ready yet.
                if (!mProvider.isDataAvailable()) {
                    itemResultView.setActionBarRefresh(true);
                }
                mIsWaitingData = true;
                mProvider.fetchData();
            }
        }
    }

    @Override
    public int getGridColumnWidth() {
        return mIsUsingDetailLayout ? mDetailColumnWidth : mNormalColumnWidth;
    }

    @Override
    public void onSmallImagesSelected(boolean isChecked) {
        if (isChecked) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction").setAction("imageSize").setLabel(""));
            itemResultView.showDetailLayout(false);
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Selected")
                    .setDetail("Small Items Button")
                    .setArea("Top_Page_Options")
                    .setCurrentView("ItemResult").setTime(System.currentTimeMillis()));
        }
    }

    @Override
    public void onFinished(@NonNull List<VmBaseResult> list) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onFirstDataFetched(ItemResultDataProvider.RequestBatch batch) {

        itemResultView.hideLoading();
        //Tracking
        final AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
        appBoyEventDetails.setCATEGORY(batch.trackingData.getCategoryName())
                .setCATEGORY_ID(batch.trackingData.getCategoryId())
                .setSTYLE(batch.trackingData.getStyleName())
                .setSTYLE_ID(batch.trackingData.getStyleId())
                .setGENDER(batch.trackingData.getGenderName());
        TrackingService.appBoyEventTracking(context, appBoyEventDetails, "category");
        // In the empty branch the paging flags keep their previous values and the view only shows
        // its empty state.
        if (ArrayUtils.isNotEmptyOrNull(batch.items)) {
            mIsMoreDataAvalaible = batch.isMoreDataAvailable;
            mIsWaitingData = false;
            // The title and filter data are read into locals because itemResultLoaded needs them
            // after the batch has been handed back by releaseBatch.
            final String gridTitle = batch.dataTitle;
            final FilterHolder filterData = batch.filterData;
            final Tag[] baseTagSet = batch.baseTagSet;
            if (filterData != null) {
                itemResultView.setSortingTypes(filterData.getSortTypes());
            }
            itemResultView.setHeaderTitle(gridTitle);
            itemResultView.setBreadcrumbs(baseTagSet);
            if (ArrayUtils.isNotEmptyOrNull(batch.suggestions)) {
                itemResultView.setSuggestions(batch.suggestions);
            }
            itemResultView.setItemsFirst(batch.items);
            ItemResultDataProvider.releaseBatch(batch);
            itemResultView.itemResultLoaded(gridTitle, filterData);
        } else {
            ItemResultDataProvider.releaseBatch(batch);
            itemResultView.itemResultEmpty();
        }
    }

    @Override
    public void onItemsFetched(ItemResultDataProvider.RequestBatch batch) {

        mIsWaitingData = false;
        mIsMoreDataAvalaible = batch.isMoreDataAvailable;

        mIsDirectClickout = batch.isDirectClickout;

        if (itemResultView.isScrolling()) {
            itemResultView.setItems(batch.items);
        } else {
            itemResultView.updateItems(batch.items, true);
        }
        ItemResultDataProvider.releaseBatch(batch);
    }

    @Override
    public void onScrollIdel(List<Item> items) {
        itemResultView.updateItems(items, true);
    }

    @Override
    public final void onErrorReceived(final String errorMessage) {
        itemResultView.showError(errorMessage);
    }

    @Override
    public final void onNoNetworkConnection() {
        itemResultView.showNoNetwork();
    }

    @Override
    public void setIsUsingDetailLayout(boolean isUsingDetailLayout) {
        mIsUsingDetailLayout = isUsingDetailLayout;
    }

    @Override
    public boolean getIsUsingDetailLayout() {
        return mIsUsingDetailLayout;
    }

    @Override
    public void onAttach(Context activity) {
        this.context = activity;
        mNormalColumnWidth = (int) activity.getResources().getDimension(R.dimen.itemresult_item_width);
        mDetailColumnWidth = (int) activity.getResources().getDimension(R.dimen.itemresult_itemdetail_width);
    }

    @Override
    public void onDetach() {
        context = null;
        mProvider.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsWaitingData = false;

    }

    @Override
    public void onCreateData(Bundle savedInstanceState, Bundle args) {
        final NavigationData navigationData = NavigationHelper.getNavigationData(args, "NAV");
        boolean wifiConnection = NetUtils.isConnectedWifi(context);
        boolean onTablet = Utils.isTablet(context);

        mIsUsingDetailLayout = PreferencesService.get(context).useDetailImages() && onTablet;

        boolean showFavRibbon = args.getBoolean("FAV_FLAG", true);
        mNotifyDataSetChanges = args.getBoolean("NOT", false);
        int themColor = args.getInt("COLOR");

        itemResultView.setThemeColor(themColor);

        ItemResultDataProvider.Builder itemProviderBuilder = new ItemResultDataProvider.Builder(navigationData, this)
                .tablet(onTablet)
                .wifiConnection(wifiConnection)
        .provideSuggestions(itemResultView.supportSuggestions());

        boolean usePreCache = itemResultView.usePreCaching();
        if (usePreCache) {
            // Wi-Fi alone is enough to select detail-size images. Example: on a phone with Wi-Fi
            // the flag is false but Wi-Fi is true, so itemresult_itemdetail_image is prefetched.
            boolean isDetailSize = mIsUsingDetailLayout || wifiConnection;
            int preFetchingDimension = isDetailSize ? R.dimen.itemresult_itemdetail_image : R.dimen.itemresult_item_image;
            int imageDimen = (int) context.getResources().getDimension(preFetchingDimension);
            itemProviderBuilder.enablePreFetching(isDetailSize, imageDimen);
        }

        mProvider = itemProviderBuilder.build(context);

        mProvider.onAttach(context);
        mProvider.onCreate(savedInstanceState);
        itemResultView.initializeOnCreate(navigationData,showFavRibbon);
    }

    @Override
    public void onItemSelected(List<Item> items, int position) {
        // The items are copied into a new list, so the navigation state holds its own list rather
        // than the caller's.
        List<Item> itemList  = new ArrayList<>();
        itemList.addAll(items);
        final NavigationListStateData listData = NavigationHelper.buildNavigationList(mProvider.getApiSourceData(),
                mProvider.getNavigationData(),
                mProvider.getTotalItemsOnServer(),
                position,
                itemList,
                mProvider.getTrackingData());
        itemResultView.itemSelected(listData);
    }

    @Override
    public void reloadData() {
        if (mProvider != null) {
            mProvider.fetchData();
        }
    }

    @Override
    public NavigationData getNavigationData() {
        // Returns null until onCreateData has built the provider.
        return mProvider != null ? mProvider.getNavigationData() : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        itemResultView.populateRefreshIcon(menu, mIsWaitingData);
    }

    @Override
    public void onResume() {
        mProvider.onResume();
    }

    @Override
    public void onDestroy() {
        mProvider.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mProvider.onActivityCreated(savedInstanceState);
        itemResultView.setNewAdapter(getIsUsingDetailLayout());
    }

    @Override
    public void onPause() {
        mProvider.onPause();

    }
}

package caltavio.android.ui.fragment.itemresult;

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

public class ItemResultPresenterImpl implements ItemResultMVP.Presenter, OnItemResultDataFinishedListener
{
    /**
     * column width for big image mode
     */
    private int mDetailColumnWidth;

    /**
     * column width for small image mode
     */
    private int mNormalColumnWidth;

    /**
     * a flag, that shows, if the activity is waiting for data from the server
     */
    protected boolean mIsWaitingData;

    /**
     * a flag that shows, if more data is available on the server
     */
    protected boolean mIsMoreDataAvalaible;

    /**
     * a flag that shows if the current view is set to directCLickout or non-directClickout.
     * In directClickout-Mode no item details will be requested when clicking on an item.
     */
    protected boolean mIsDirectClickout;

    /**
     * decides whether to use details layout or normal layout
     */
    protected boolean mIsUsingDetailLayout;

    /**
     * user clients interface, will be used for callback purposes
     */
    ItemResultMVP.View itemResultView;

    /**
     * decides whether to notify the data on dataset changes or not
     */
    protected boolean mNotifyDataSetChanges;

    /**
     * fragments context
     */
    Context context;
    private ItemResultDataProvider mProvider;

    public ItemResultPresenterImpl(ItemResultMVP.View view, Context context)
    {
        itemResultView = view;
        this.context = context;
    }

    /**
     * starts the indexing of a Google search request on the users phone.
     *
     * @param previousQuery the previous query
     * @param query         the current query
     */
    @Override
    public final void startIndexing(String previousQuery, String query)
    {
        // A null or empty query does nothing, and the previous indexing is not ended in that case
        // either.
        if (query != null && query.length() != 0)
        {
            // end any existing indexing
            if (previousQuery != null)
            {
                endIndexing(previousQuery);
            }
            // The view keeps the active query so it can be passed to endIndexing later.
            itemResultView.setCurrentSearchQuery(query);

            // start indexing
            GoogleIndexingService.connectGoogleApiClient(context);
            GoogleIndexingService.startIndexEvent(context, IndexActions.INDEX_SEARCH, query);
        }
    }

    /**
     * ends the indexing of a Google search request on the users phone
     *
     * @param query the query of the request
     */
    @Override
    public final void endIndexing(String query)
    {
        if (query != null && query.length() != 0)
        {
            // end previous indexing
            GoogleIndexingService.endIndexEvent(context, IndexActions.INDEX_SEARCH, query);
            // disconnect Google API client
            GoogleIndexingService.disconnectGoogleApiClient(context);
            // Cleared so a later startIndexing does not end this query a second time.
            itemResultView.setCurrentSearchQuery(null);
        }
    }


    /**
     * Loads the next page once the midpoint of the visible window passes the start of the last
     * screenful. With 100 items and 10 visible, the test is first + 5 > 90, so loading starts once
     * the first visible item is 86. Does nothing while a request is pending or when the server
     * reported no more data.
     */
    @Override
    public void onScrollAlmost(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // if not already waiting for data and if more data is available
        if (!mIsWaitingData && mIsMoreDataAvalaible)
        {
            // if the end if the list is almost reached, get more data
            if ((firstVisibleItem + (visibleItemCount / 2)) > (totalItemCount - visibleItemCount))
            {
                //show progess bar in action bar only if loading via spinner is not possible
                if (!mProvider.isDataAvailable())
                {
                    // The action bar spinner is shown only when the provider has no data ready.
                    // Otherwise the list's own loading indicator covers the wait.
                    itemResultView.setActionBarRefresh(true);
                }

                //set waiting data indicator to true
                mIsWaitingData = true;

                //tell provider to get data
                mProvider.fetchData();
            }
        }
    }

    @Override
    public void onFinished(@NonNull List<VmBaseResult> result)
    {
    }

    @Override
    public int getGridColumnWidth()
    {
        // Both widths stay 0 until onAttach has read them from resources.
        return mIsUsingDetailLayout ? mDetailColumnWidth : mNormalColumnWidth;
    }

    @Override
    public void onSmallImagesSelected(boolean isSmallImages)
    {
        // Only selecting small images is handled here. Passing false changes nothing.
        if (isSmallImages)
        {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiAction").setAction("imageSize").setLabel(""));

            itemResultView.showDetailLayout(false);

            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Selected")
                    .setDetail("Small Items Button")
                    .setArea("Top_Page_Options")
                    .setCurrentView("ItemResult")
                    .setTime(System.currentTimeMillis()));
        }
    }


    @Override
    public void onError(String errorMessage)
    {

    }

    @Override
    public void onFirstDataFetched(ItemResultDataProvider.RequestBatch requestBatch)
    {
        //hide loading
        itemResultView.hideLoading();

        /**
         * Tracking the AppBoy event with fetched Parameters
         */
        AppBoyEventDetails details = new AppBoyEventDetails();
        // This runs for empty and non-empty results alike.
        details.setCATEGORY(requestBatch.trackingData.getCategoryName())
                .setCATEGORY_ID(requestBatch.trackingData.getCategoryId())
                .setSTYLE(requestBatch.trackingData.getStyleName())
                .setSTYLE_ID(requestBatch.trackingData.getStyleId())
                .setGENDER(requestBatch.trackingData.getGenderName());

        TrackingService.appBoyEventTracking(context, details, "category");

        //check if the data is not null and not empty
        if (ArrayUtils.isNotEmptyOrNull(requestBatch.items))
        {
            //set flag that more data is available or not
            mIsMoreDataAvalaible = requestBatch.isMoreDataAvailable;
            //set wating and loading indicator false
            mIsWaitingData = false;
            //set title, filers, breadcrumbs
            String title = requestBatch.dataTitle;
            FilterHolder filterData = requestBatch.filterData;
            Tag[] breadcrumbs = requestBatch.baseTagSet;
            //set sorting options - suggestions
            if (filterData != null)
            {
                // Sort types are passed on only when the batch has filter data.
                itemResultView.setSortingTypes(filterData.getSortTypes());
            }

            //set dynamic header title
            itemResultView.setHeaderTitle(title);
            //set breadcrumbs
            itemResultView.setBreadcrumbs(breadcrumbs);
            //if suggestions were requested first and are available
            if (ArrayUtils.isNotEmptyOrNull(requestBatch.suggestions))
            {
                //set them so they can be displayed
                itemResultView.setSuggestions(requestBatch.suggestions);
            }
            //set items
            itemResultView.setItemsFirst(requestBatch.items);
            // Title and filter data were copied into locals above, so the batch can go back to the
            // provider before the view callback runs.
            ItemResultDataProvider.releaseBatch(requestBatch);
            itemResultView.itemResultLoaded(title, filterData);
        }
        else
        {
            ItemResultDataProvider.releaseBatch(requestBatch);
            itemResultView.itemResultEmpty();
        }
    }

    @Override
    public void onItemsFetched(ItemResultDataProvider.RequestBatch requestBatch)
    {
        // Both flags are set before the view is updated, so the next scroll callback can request
        // the following page.
        mIsWaitingData = false;
        mIsMoreDataAvalaible = requestBatch.isMoreDataAvailable;
        mIsDirectClickout = requestBatch.isDirectClickout;
        //set new data
        if (itemResultView.isScrolling())
        {
            // While the list is scrolling, items are only handed over. The buffer is applied with
            // a notify in onScrollIdel once scrolling stops.
            itemResultView.setItems(requestBatch.items);
        }
        else
        {
            itemResultView.updateItems(requestBatch.items, true);
        }

        //recycle request
        ItemResultDataProvider.releaseBatch(requestBatch);
    }

    @Override
    public void onScrollIdel(List<Item> itemsBuffer)
    {
        itemResultView.updateItems(itemsBuffer, true);
    }

    @Override
    public final void onErrorReceived(String errorMessage)
    {
        itemResultView.showError(errorMessage);
    }

    @Override
    public final void onNoNetworkConnection()
    {
        itemResultView.showNoNetwork();
    }

    @Override
    public void setIsUsingDetailLayout(boolean useAdapterType)
    {
        mIsUsingDetailLayout = useAdapterType;
    }

    @Override
    public boolean getIsUsingDetailLayout()
    {
        return mIsUsingDetailLayout;
    }

    /**
     * Replaces the context given in the constructor and reads the column widths used by
     * getGridColumnWidth.
     */
    @Override
    public void onAttach(Context context)
    {
        //set context
        this.context = context;
        //read out column dimensions
        mNormalColumnWidth = ((int) context.getResources().getDimension(R.dimen.itemresult_item_width));
        mDetailColumnWidth = ((int) context.getResources().getDimension(R.dimen.itemresult_itemdetail_width));
    }

    /**
     * The context is null from here on, so the indexing calls and onCreateData cannot run after
     * detaching.
     */
    @Override
    public void onDetach()
    {
        //dispose context
        context = null;
        //deatch from provider
        mProvider.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //set all flags to default values
        mIsWaitingData = false;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState, Bundle arguments)
    {
        NavigationData nav = NavigationHelper.getNavigationData(arguments, "NAV");
        //readout tablet and wifi config
        boolean isWifi = NetUtils.isConnectedWifi(context);

        boolean isTablet = Utils.isTablet(context);
        // set the default mode (detail or regular) depending on the item details flag and whether it is a tablet
        mIsUsingDetailLayout = PreferencesService.get(context).useDetailImages() && isTablet;

        //set if we show or hide the ribbon on heart icon for the category
        boolean showFavoriteRibbon = arguments.getBoolean("FAV_FLAG", true);

        //read out boolean if dataset should be notified on dataSetChanges
        mNotifyDataSetChanges = arguments.getBoolean("NOT", false);
        //set theme color for spinner
        itemResultView.setThemeColor(arguments.getInt("COLOR"));

        //create a new provider for items
        ItemResultDataProvider.Builder builder = new ItemResultDataProvider.Builder(nav, this)
                .tablet(isTablet).wifiConnection(isWifi).provideSuggestions(itemResultView.supportSuggestions());

        if (itemResultView.usePreCaching())
        {
            // On wifi, pre-fetching uses the larger detail image size even when the regular layout
            // is active.
            boolean isDetail = mIsUsingDetailLayout || isWifi;
            int size = ((int) context.getResources().getDimension(isDetail ? R.dimen.itemresult_itemdetail_image : R.dimen.itemresult_item_image));
            builder.enablePreFetching(isDetail, size);
        }

        // The order matters: build the provider, attach it to the context, then restore its saved
        // state. onResume, onPause, onDestroy, onDetach and onActivityCreated use mProvider
        // without a null check, so onCreateData must run before any of them.
        mProvider = builder.build(context);
        //attach new provider
        mProvider.onAttach(context);
        //pass the saved state to the provider
        mProvider.onCreate(savedInstanceState);

        //trigger init on the view
        itemResultView.initializeOnCreate(nav, showFavoriteRibbon);
    }

    @Override
    public void onItemSelected(List<Item> items, int position)
    {
        // copy the items to prevent them from changing - in case that scrolling during details are shown
        List<Item> localItems = new ArrayList<>();
        // The items are copied so the navigation list does not change if more items are loaded
        // while details are shown.
        localItems.addAll(items);

        // build the navigation list with api source data, navigation data, total count, choosen position, all items and tracking data.
        NavigationListStateData navList = NavigationHelper.buildNavigationList(mProvider.getApiSourceData(), mProvider.getNavigationData(), mProvider.getTotalItemsOnServer(), position, localItems, mProvider.getTrackingData());
        itemResultView.itemSelected(navList);
    }

    @Override
    public void reloadData()
    {
        // Unlike the lifecycle methods, this tolerates being called before onCreateData.
        if (mProvider != null)
        {
            mProvider.fetchData();
        }
    }

    @Override
    public NavigationData getNavigationData()
    {
        return mProvider != null ? mProvider.getNavigationData() : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu)
    {
        // The refresh icon follows the waiting flag, so it reflects a page request that is still
        // in progress.
        itemResultView.populateRefreshIcon(menu, mIsWaitingData);
    }

    @Override
    public void onResume()
    {
        mProvider.onResume();
    }

    @Override
    public void onDestroy()
    {
        mProvider.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        mProvider.onActivityCreated(savedInstanceState);

        // The adapter type follows the layout mode chosen in onCreateData or set later through
        // setIsUsingDetailLayout.
        itemResultView.setNewAdapter(getIsUsingDetailLayout());
    }

    @Override
    public void onPause()
    {
        mProvider.onPause();
    }
}

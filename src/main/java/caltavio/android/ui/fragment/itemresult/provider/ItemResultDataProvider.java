/*
 * Feeds paged item results to a UI listener and keeps the paging state for one navigation source.
 * Fragment lifecycle calls and fetchData send messages to a background HandlerThread, where
 * ProviderHandler runs performRequest and performDataReceived. Network requests go out through
 * RequestServiceUiHelper, and their results come back through handleDataFromRequest. Received
 * items are buffered by a ProviderPolicy, which hands them out in smaller batches. Each delivery
 * is a pooled RequestBatch posted to the main thread; releaseBatch returns it to the pool.
 * mItemsDownloaded, mTotalItemsOnServer and the waiting and requested flags are shared across
 * these steps, so one page request is in flight at a time.
 */
package caltavio.android.ui.fragment.itemresult.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.model.Suggestion;
import caltavio.android.model.Tag;
import caltavio.android.model.TrackingData;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmFilterResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationFavoritesData;
import caltavio.android.model.navigation.NavigationFilterData;
import caltavio.android.model.navigation.NavigationItemData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.NetUtils;
import caltavio.android.util.Pools;
import caltavio.android.util.StringUtils;

public final class ItemResultDataProvider implements RequestServiceUiHelper.Receiver {

    private static final int MSG_REQUEST = 0;
    private static final int MSG_RECEIVED = 1;

    private static final String TAG = "ItemResultProvider#";
    private static final AtomicInteger COUNT = new AtomicInteger(1);

    /**
     * Shared by every provider instance and holds up to 10 batches; batches return here through
     * releaseBatch.
     */
    static final Pools.SynchronizedPool<RequestBatch> sPool = new Pools.SynchronizedPool<>(new RequestBatchPoolFactory(), 10);

    private final Handler mMainUiHandler;
    private final HandlerThread mProviderThread;
    private final Handler mWorkerHandler;

    private final RequestServiceUiHelper mRequestServiceHelper;
    private Context mAttachedActivity;

    private final int mApiSourceData;
    private final NavigationData mNavigationSourceData;

    /**
     * The server total reported by the last item response; it stays 0 until the first response
     * arrives.
     */
    private int mTotalItemsOnServer;
    /**
     * A running count of the items received, and the start index for the next page request.
     */
    private int mItemsDownloaded;

    private boolean mIsDataRequestedAtLeastOnce;
    private boolean mIsWaitingData;
    /**
     * Set when the UI asks for data and cleared on delivery, so a response is delivered at once
     * only if someone is waiting for it.
     */
    private boolean mIsDataRequested;
    /**
     * True until the first batch is delivered; it also makes isMoreDataAvailableOnServer report
     * true while the total is still unknown.
     */
    private boolean mIsFirstDownload;

    private boolean mShouldRequestSuggestions;
    private final ProviderPolicy mProviderPolicy;

    private final ItemResultDataProviderListener mCallBack;
    private TrackingData trackingData;
    private boolean mIsDirectClickout;

    public static class RequestBatch implements Pools.PoolObject {
        public int totalItemsCount;
        public int totalShopsCount;
        public boolean isMoreDataAvailable;
        public String dataTitle;
        public final List<Item> items = new ArrayList<>();
        public List<Suggestion> suggestions;
        public FilterHolder filterData;
        public Tag[] baseTagSet;
        public boolean isDirectClickout;
        public TrackingData trackingData;

        @Override
        public void reset() {
            totalItemsCount = 0;
            totalShopsCount = 0;
            isMoreDataAvailable = false;
            dataTitle = null;
            items.clear();
            suggestions = null;
            filterData = null;
            baseTagSet = null;
            isDirectClickout = false;
            trackingData = null;
        }
    }

    public static class Builder {
        final NavigationData navigationData;

        final ItemResultDataProviderListener callback;
        boolean provideSuggestions;
        ProviderPolicy providerPolicy;

        private boolean precachingEnable;
        private boolean downloadDetailImages;
        private int imageSize;

        private boolean isTablet;
        private boolean isWifiConnection;

        /**
         * Wi-Fi defaults to true, and pre-caching stays off unless enablePreFetching is called.
         */
        public Builder(NavigationData navigationData, ItemResultDataProviderListener callback) {
            this.navigationData = navigationData;
            this.callback = callback;

            provideSuggestions = false;
            precachingEnable = false;
            isTablet = false;
            isWifiConnection = true;
        }

        public Builder wifiConnection(boolean wifiConnection) {
            isWifiConnection = wifiConnection;
            return this;
        }

        public Builder tablet(boolean tablet) {
            isTablet = tablet;
            return this;
        }

        public Builder provideSuggestions(boolean value) {
            provideSuggestions = value;
            return this;
        }

        public Builder enablePreFetching(boolean downloadDetailImages, int imageSize) {
            precachingEnable = true;
            this.downloadDetailImages = downloadDetailImages;
            this.imageSize = imageSize;
            return this;
        }

        /**
         * Chooses the pre-caching policy only when enablePreFetching was called, and otherwise the
         * plain paging policy sized by connection and device type.
         */
        public ItemResultDataProvider build(Context context) {
            providerPolicy = (precachingEnable) ?
                    new PagingWithPreCachingPolicyImpl(downloadDetailImages, imageSize, isWifiConnection, isTablet, context) :
                    new PagingPolicyImpl(isWifiConnection, isTablet);
            return new ItemResultDataProvider(this);
        }
    }

    private ItemResultDataProvider(Builder builder) {
        // Restoring from saved list state takes over its counters and source. For example, 40
        // restored items make mIsFirstDownload false, so the next delivery goes to onItemsFetched.
        if (builder.navigationData instanceof NavigationListStateData) {
            NavigationListStateData listData = (NavigationListStateData) builder.navigationData;
            mTotalItemsOnServer = listData.getTotalItemsOnServer();
            mItemsDownloaded = ArrayUtils.size(listData.getItems());
            mApiSourceData = listData.getApiSourceData();
            mNavigationSourceData = listData.getNavigationData();
        } else {
            mNavigationSourceData = builder.navigationData;
            mItemsDownloaded = 0;
            mTotalItemsOnServer = 0;

            // Any other navigation type gets source 0 here, but it can also take the values 7 or 8
            // when restored from list state.
            if (mNavigationSourceData instanceof NavigationItemResultData) {
                // items by filter
                mApiSourceData = 6;
            } else if (mNavigationSourceData instanceof NavigationFavoritesData) {
                // items by ids
                mApiSourceData = 5;
            } else {
                mApiSourceData = 0;
            }
        }

        mIsFirstDownload = mItemsDownloaded == 0;
        mShouldRequestSuggestions = builder.provideSuggestions;
        mProviderPolicy = builder.providerPolicy;

        mMainUiHandler = new Handler(Looper.getMainLooper());
        // Each provider gets its own background thread, named with an increasing counter such as
        // "ItemResultProvider#1".
        mProviderThread = new HandlerThread(TAG + COUNT.getAndIncrement(), Process.THREAD_PRIORITY_BACKGROUND);
        mProviderThread.start();
        mWorkerHandler = new ProviderHandler(mProviderThread.getLooper(), this);

        mCallBack = builder.callback;

        mIsWaitingData = false;
        mIsDataRequested = false;

        mRequestServiceHelper = new RequestServiceUiHelper(this);
    }

    public void onAttach(Context activity) {
        mAttachedActivity = activity;
        mRequestServiceHelper.onAttach(activity);
    }

    public void onDetach() {
        mAttachedActivity = null;
        mRequestServiceHelper.onDetach();
    }

    public void onCreate(Bundle savedInstanceState) {
        mRequestServiceHelper.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Sends the first request only once per instance, so recreating the activity does not
        // request the first page again.
        if (!mIsDataRequestedAtLeastOnce && !mIsWaitingData) {
            mIsDataRequestedAtLeastOnce = true;
            mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(MSG_REQUEST));
        }
    }

    public void onResume() {
        mRequestServiceHelper.onResume();
        mProviderPolicy.onResume();
    }

    public void onPause() {
        mProviderPolicy.onPause();
    }

    public void onDestroy() {
        // Once the looper has quit, the worker handler cannot process messages. Clearing both
        // handlers also drops any deliveries already posted to the main thread.
        mProviderThread.quit();
        mWorkerHandler.removeCallbacksAndMessages(null);
        mMainUiHandler.removeCallbacksAndMessages(null);
        mRequestServiceHelper.onDestroy();
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> results) {
        if (mWorkerHandler != null) {
            // Moves processing of the results onto the provider thread, where all paging state is
            // updated.
            mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(MSG_RECEIVED, results));
        }
    }

    @Override
    public void handleErrorOnRequest(String message) {
        // Clearing the waiting flag lets a later fetchData send a new request after a failure.
        mIsWaitingData = false;
        mCallBack.onErrorReceived(message);
    }

    public void fetchData() {
        if (mWorkerHandler != null) {
            mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(MSG_REQUEST));
        }
    }

    public int getTotalItemsOnServer() {
        return mTotalItemsOnServer;
    }

    public TrackingData getTrackingData() {
        return trackingData;
    }

    public int getApiSourceData() {
        return mApiSourceData;
    }

    public NavigationData getNavigationData() {
        return mNavigationSourceData;
    }

    public boolean isDataAvailable() {
        return mProviderPolicy.areItemsAvailable();
    }

    private void performRequest() {
        // Marks that the UI is waiting. If a request is already in flight, nothing more happens
        // here, and the response will be delivered on arrival because this flag is set.
        mIsDataRequested = true;

        if (mProviderPolicy.areItemsAvailable()) {
            // Buffered items are served first. A new page is requested only when nothing is
            // buffered and no request is pending. When the server has nothing left, an empty batch
            // tells the UI that the list has ended.
            dispatchData();
        } else if (!mIsWaitingData) {
            if (isMoreDataAvailableOnServer()) {
                mIsWaitingData = true;
                requestData(mItemsDownloaded, mProviderPolicy.getItemsPerPage());
            } else {
                deliverBatchItems(Collections.<Item>emptyList());
            }
        }
    }

    // could be called on worker thread
    private void requestData(int startIndex, int pageSize) {
        // With no network, the waiting flag is cleared so the request can be retried, and the
        // listener is told on the main thread.
        if (!NetUtils.isNetworkConnected(mAttachedActivity)) {
            mIsWaitingData = false;
            mMainUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onNoNetworkConnection();
                }
            });
        } else {
            final Request.Builder requestBuilder = Request.newBuilder();
            // The request type follows mApiSourceData, and each case casts the navigation data to
            // the type that source requires. Each page starts at startIndex, which is the count
            // downloaded so far.
            switch (mApiSourceData) {
                // most wanted items by category
                case 8:
                    NavigationItemResultData mostWantedNavData = (NavigationItemResultData) mNavigationSourceData;
                    requestBuilder.withMostWantedItems(startIndex, pageSize, mostWantedNavData.getCategory());
                    break;

                // similar items by item id
                case 7:
                    NavigationItemData similarityNavData = (NavigationItemData) mNavigationSourceData;
                    requestBuilder.withItemsBySimilarity(startIndex, pageSize, similarityNavData.getItem().getId());
                    break;

                // items by ids
                case 5:
                    NavigationFavoritesData byIdsNavData = (NavigationFavoritesData) mNavigationSourceData;
                    if (byIdsNavData.getItemIds() != null) {
                        // The page size is the number of ids, so all requested ids are fetched in
                        // one call.
                        requestBuilder.withItemsByIds(startIndex, byIdsNavData.getItemIds().length, byIdsNavData.getItemIds());
                    } else {
                        mMainUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Without ids, an empty pooled batch is posted as the first data
                                // and no request is sent.
                                mCallBack.onFirstDataFetched(sPool.acquire());
                            }
                        });
                        return;
                    }
                    break;

                // items by filter
                case 6:
                    NavigationItemResultData itemResultNavData = (NavigationItemResultData) mNavigationSourceData;
                    PriceRange priceRange = null;
                    SortType sortType = null;

                    // Price range and sort type stay null when the navigation carries no filter
                    // data.
                    if (itemResultNavData.getFilterData() != null) {
                        NavigationFilterData navFilterData = itemResultNavData.getFilterData();
                        priceRange = navFilterData.getPriceRange();
                        sortType = navFilterData.getSortType();
                    }

                    requestBuilder.withItemsByFilter(startIndex, pageSize, itemResultNavData.getCategoryPlusFilterTagSet(), itemResultNavData.getSearchQuery(), priceRange, sortType);
                    // Suggestions ride along with the item request only while
                    // mShouldRequestSuggestions is set and a query exists. The flag is cleared
                    // once suggestion results arrive.
                    if (mShouldRequestSuggestions && StringUtils.isNotEmptyOrNull(itemResultNavData.getSearchQuery())) {
                        requestBuilder.withSuggestionsByQuery(0, 6, itemResultNavData.getSearchQuery());
                    }
                    break;
            }

            mIsWaitingData = true;
            mRequestServiceHelper.sendRequest(requestBuilder.build());
        }
    }

    private void performDataReceived(List<VmBaseResult> resultArray) {
        List<Item> items = null;
        List<Suggestion> suggestions = null;

        VmFilterResult filterData = null;
        String validatedQuery = null;
        final RequestBatch batch = sPool.acquire();

        // Item-list results update the server total and the running download count and fill the
        // batch metadata. If several item results arrive, the last one wins. Tracking data and the
        // direct-clickout flag are also kept in fields for later batches built from the buffer.
        for (VmBaseResult result : resultArray) {
            if (result instanceof VmListResult) {
                switch (result.getMethod()) {
                    // item list results
                    case 6:
                    case 5:
                    case 8:
                    case 7:
                        VmListResult<Item> listResult = (VmListResult<Item>) result;
                        mTotalItemsOnServer = listResult.getTotalItemsCount();
                        mItemsDownloaded += ArrayUtils.size(listResult.getItemsDownloaded());

                        filterData = listResult.getFilterData();

                        batch.dataTitle = listResult.getTitle();
                        items = listResult.getItemsDownloaded();
                        batch.baseTagSet = listResult.getValidatedBaseTagSet();
                        validatedQuery = listResult.getValidatedQuery();

                        batch.totalItemsCount = listResult.getTotalItemsCount();
                        batch.totalShopsCount = listResult.getTotalShopsCount();
                        batch.isDirectClickout = listResult.isDirectClickout();
                        mIsDirectClickout = batch.isDirectClickout;
                        batch.trackingData = listResult.getTrackingData();
                        trackingData = listResult.getTrackingData();
                        break;

                    // suggestions by search query
                    case 13:
                        VmListResult<Suggestion> listSuggestionResult = (VmListResult<Suggestion>) result;
                        mShouldRequestSuggestions = false;
                        suggestions = ArrayUtils.removeRange(listSuggestionResult.getItemsDownloaded(), 0, 6);
                        break;
                }
            }
        }

        // A filter holder is built only when the response carried filter data. It gets an empty
        // tag-id array when no base tags came back, and subcategories only when the navigation has
        // a category.
        if (filterData != null) {
            int[] tagIds;
            if (ArrayUtils.isNotEmptyOrNull(batch.baseTagSet)) {
                tagIds = DomainConverter.toIntArray(batch.baseTagSet);
            } else {
                tagIds = ArrayUtils.EMPTY_INT_ARRAY;
            }
            Category[] subCategories = null;
            if(((NavigationItemResultData) mNavigationSourceData).getCategory() != null){
                subCategories = ((NavigationItemResultData) mNavigationSourceData).getCategory().getSubcategories();
            }
            batch.filterData = FilterHolder.newBuilder(filterData.getFilterBlocks(), filterData.getSortTypes())
                    .setBaseSourceData(batch.dataTitle, tagIds)
                    .setSubcategories(subCategories)
                    .setSearchQuery(validatedQuery)
                    .build();
        }

        mIsWaitingData = false;
        // Received items always go into the policy buffer. Delivery below happens only for the
        // first download or when the UI is waiting; otherwise the items stay buffered for the next
        // fetchData.
        mProviderPolicy.processReceivedItems(items);

        if (mIsFirstDownload || mIsDataRequested) {
            // More data remains if the server still has items or the buffer is not empty. For
            // example, 60 of 200 downloaded gives true.
            batch.isMoreDataAvailable = mItemsDownloaded < mTotalItemsOnServer || isDataAvailable();
            batch.suggestions = suggestions;
            batch.items.addAll(mProviderPolicy.getBatchOfItems());
            deliverBatchItems(batch);
            // Pre-fetches the next page right after delivery while the buffer is under the policy
            // limit. For example, on a Wi-Fi phone, 60 received items leave 30 buffered after the
            // first 15 are delivered; since 30 < 30 is false, nothing is pre-fetched.
            if (mProviderPolicy.areItemsUnderLimit() && mItemsDownloaded < mTotalItemsOnServer) {
                requestData(mItemsDownloaded, mProviderPolicy.getItemsPerPage());
            }
        }
    }

    private void dispatchData() {
        final List<Item> itemsToDeliver = mProviderPolicy.getBatchOfItems();
        deliverBatchItems(itemsToDeliver);
        // After serving from the buffer, the next page is requested only if none is pending, the
        // buffer has fallen below its limit and the server has more.
        if (!mIsWaitingData && mProviderPolicy.areItemsUnderLimit() && isMoreDataAvailableOnServer()) {
            requestData(mItemsDownloaded, mProviderPolicy.getItemsPerPage());
        }
    }

    private boolean isMoreDataAvailableOnServer() {
        // Before the first response the total is 0, so mIsFirstDownload keeps this true and the
        // first page can be requested.
        return mItemsDownloaded < mTotalItemsOnServer || mIsFirstDownload;
    }

    /**
     * Wraps a bare item list in a pooled batch. The direct-clickout flag comes from the last
     * response, because batches built here carry no response metadata.
     */
    private void deliverBatchItems(List<Item> data) {
        final RequestBatch batch = sPool.acquire();
        batch.items.addAll(data);
        // Clears the caller's list after copying it, so those items are not kept anywhere else.
        data.clear();
        batch.isDirectClickout = mIsDirectClickout;
        batch.isMoreDataAvailable = isMoreDataAvailableOnServer() || isDataAvailable();
        deliverBatchItems(batch);
    }

    /**
     * Posted to the main thread. The first delivery goes to onFirstDataFetched and every later one
     * to onItemsFetched. mIsDataRequested is reset here, on the worker thread.
     */
    private void deliverBatchItems(final RequestBatch batch) {
        mIsDataRequested = false;
        mMainUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsFirstDownload) {
                    mIsFirstDownload = false;
                    mCallBack.onFirstDataFetched(batch);
                } else {
                    mCallBack.onItemsFetched(batch);
                }
            }
        });
    }

    public static boolean hasExtraData(RequestBatch requestBatch) {
        // Only batches built in performDataReceived can carry a title or filter data; batches
        // built from a bare list never set them.
        return requestBatch != null && (requestBatch.filterData != null || requestBatch.dataTitle != null);
    }

    /**
     * A null batch is ignored. Once released, a batch may be handed out again, so it must not be
     * used afterwards.
     */
    public static void releaseBatch(RequestBatch requestBatch) {
        if (requestBatch != null) {
            sPool.release(requestBatch);
        }
    }

    static class RequestBatchPoolFactory implements Pools.PoolObjectFactory<RequestBatch> {
        @Override
        public Pools.PoolObject createPoolObject() {
            return new RequestBatch();
        }
    }

    static class ProviderHandler extends Handler {
        /**
         * Holds the provider weakly, and drops messages that arrive after the provider has been
         * collected.
         */
        private final WeakReference<ItemResultDataProvider> mProviderRef;

        public ProviderHandler(Looper looper, ItemResultDataProvider instance) {
            super(looper);
            mProviderRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            final ItemResultDataProvider provider = mProviderRef.get();

            if (provider != null) {
                switch (msg.what) {
                    case MSG_REQUEST:
                        provider.performRequest();
                        break;

                    case MSG_RECEIVED:
                        provider.performDataReceived((List<VmBaseResult>) msg.obj);
                        break;
                }
            }
        }
    }
}

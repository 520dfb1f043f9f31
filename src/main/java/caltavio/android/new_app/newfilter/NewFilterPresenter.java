/*
 * Manages the filter screen. It applies each user change to the shared FilterHolder, and then
 * deliverFilterData builds navigation data from the holder and passes it to the FilterListener,
 * logging tracking events before and after. The interactor fetches suggestions and reports back
 * through onSuccess and onError, which forward the outcome to the view. Until setFilterHolder
 * supplies a holder, the filter-changing handlers do nothing and refreshContent shows the loading
 * state. Lifecycle calls are passed on to the interactor, and onDetach swaps the listener for
 * FilterListener.sDummyCallbacks.
 */
package caltavio.android.new_app.newfilter;

import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.enums.FilterTemplate;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.filter.FilterListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.LabelUtils;

public class NewFilterPresenter implements NewFilterMVP.presenter, NewFilterMVP.onFinishedListener {
    private NewFilterMVP.view view;
    private NewFilterMVP.model interactor;
    /**
     * Null until setFilterHolder is called; every handler that reads or changes filter state
     * checks it first.
     */
    private FilterHolder       mFilterHolder;
    /**
     * Receives submitted navigation data, resets and drawer closing; replaced on detach, so later
     * events never reach the detached listener.
     */
    private FilterListener     filterListener;


    public NewFilterPresenter(NewFilterMVP.model interactor, NewFilterMVP.view view, FilterListener listener) {
        this.interactor = interactor;
        this.view = view;
        this.filterListener = listener;
        // Registers this presenter as the interactor's result callback, so suggestion results come
        // back to onSuccess or onError.
        this.interactor.setOnFinishedListener(this);
    }


    @Override
    public void setFilterHolder(FilterHolder filterHolder) {
        mFilterHolder = filterHolder;
    }


    @Override
    public void getSuggestions(final String query, FilterBlock block) {
        // With no holder, no request is sent and no suggestions appear; otherwise the block type
        // and query go out with the current tag set and price range.
        if (null != mFilterHolder) {
            interactor.getFilterSuggestionsByQuery(block.getType(), query, mFilterHolder.buildCurrentTagSet(), mFilterHolder.getPriceRange());
        }
    }


    @Override
    public void onSuccess(VmListResult<VmObject> result) {
        // A null result leaves the view untouched.
        if (result != null) {
            view.showSuggestionsListFilter(result.getItemsDownloaded());
        }
    }


    @Override
    public void onClearFilterClick() {
        // The tag id falls back to an empty array when there is no holder; the actual reset is
        // left to the listener below, and the holder is not cleared here.
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Filtered")
                .setDetail("Filter_Clear_Button")
                .setArea("Filter")
                .setSubArea("Right")
                .setTagId((null != mFilterHolder) ? mFilterHolder.buildCurrentTagSet() : new int[0])
                .setCurrentView("Filter")
                .setTime(System.currentTimeMillis()));
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiView")
                .setAction("clearButton")
                .setLabel("filter")
        );
        filterListener.onFilterReset();
    }


    @Override
    public void onError(String errorMsg) {
        view.showError(errorMsg);

    }


    @Override
    public void onFilterEntrySelected(FilterBlock filter, FilterEntry valueSelected, int itemIndex, int valueSelectedIndex) {
        // Order matters: log the change, update the holder, deliver the rebuilt data, then log the
        // click with detail built from the block type's label plus itemIndex.
        if (null != mFilterHolder) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("filterChange")
                    .setLabel(filter.getType())
            );
            // Must run before deliverFilterData, which reads the holder to build navigation data.
            mFilterHolder.addFilterEntry(filter, valueSelected);
            deliverFilterData();
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setArea("Filter")
                    .setCategory("Filtered")
                    .setDetail(LabelUtils.getEventDetailFromFilterBlockType(filter.getType()) + itemIndex)
                    .setSubArea(getEventSubAreaFromBlockFilterType(filter.getType(), valueSelectedIndex))
                    .setType("Click")
                    .setTagId(valueSelected.getTagSet())
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        }
    }


    @Override
    public void onFilterEntryRemoved(FilterBlock filter, FilterEntry valueUnselected, int itemIndex, int valueUnselectedIndex) {
        if (null != mFilterHolder) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("filterChange")
                    .setLabel(filter.getType())
            );
            // Removes the entry before delivery so the submitted data no longer contains it.
            mFilterHolder.removeFilterEntry(filter, valueUnselected);
            deliverFilterData();
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Removed")
                    .setDetail(LabelUtils.getEventDetailFromFilterBlockType(filter.getType()))
                    .setArea("Filter" + itemIndex)
                    .setSubArea("Top")
                    .setTagId(valueUnselected.getTagSet())
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        }
    }


    @Override
    public void onFilterBlockRemoved(FilterBlock filter, int itemIndex) {
        if (null != mFilterHolder) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("filterChange")
                    .setLabel(filter.getType())
            );
            // Drops the whole block's values; the click event that follows has no tag id, unlike
            // entry removal.
            mFilterHolder.removeFilterBlock(filter);
            deliverFilterData();
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Removed")
                    .setDetail(LabelUtils.getEventDetailFromFilterBlockType(filter.getType()))
                    .setArea("Filter" + itemIndex)
                    .setSubArea("Top")
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
        }
    }


    @Override
    public void onFilterPriceSelected(PriceRange priceRange) {
        if (null != mFilterHolder) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("filterChange")
                    .setLabel("price")
            );
            // Price changes are delivered right away but, unlike entry changes, log no click
            // event.
            mFilterHolder.setPriceRange(priceRange);
            deliverFilterData();
        }
    }


    @Override
    public void onFilterPriceRemoved(FilterBlock filter) {
        if (null != mFilterHolder) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("filterChange")
                    .setLabel("price")
            );
            // Both the price block and the stored price range are cleared before delivery, so the
            // navigation data is built without either.
            mFilterHolder.removeFilterBlock(filter);
            mFilterHolder.removePriceRange();
            deliverFilterData();
        }
    }


    /**
     * Reads mFilterHolder without a check, so callers must have confirmed it is non-null, as every
     * caller here does; the decorator string is used only as a tracking label.
     */
    private void deliverFilterData() {
        NavigationItemResultData navData = mFilterHolder.buildFilterableNavigationData();
        String decoString = mFilterHolder.buildActiveFilterDecoratorString();
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiAction")
                .setAction("filterActive")
                .setLabel(decoString));
        filterListener.onFilterSubmit(navData);
    }


    @Override
    public void onSubCategorySelected(Category category) {
        if (null != mFilterHolder) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("filterActive")
                    .setLabel("navigation"));
            // Swaps the holder's base source for the chosen category before the data is rebuilt
            // and delivered.
            mFilterHolder.replaceBaseSource(category);
            deliverFilterData();
        }
    }


    @Override
    public void onSortSelected(SortType type, int i, boolean isTablet) {
        if (null != mFilterHolder) {
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiAction")
                    .setAction("filterChange")
                    .setLabel("sortTypes"));
            mFilterHolder.setSortType(type);
            deliverFilterData();
            // The sub area is 1-based while the later action is 0-based: i = 2 gives "Option_3"
            // here and "sort2" below; the area also depends on isTablet.
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setArea((isTablet) ? "Sort Options Dropdown" : "Filter")
                    .setCategory("Selected")
                    .setDetail("Sort_Option_Button")
                    .setSubArea("Option_" + (i + 1))
                    .setType("Click")
                    .setTagId((null != mFilterHolder) ? mFilterHolder.buildCurrentTagSet() : new int[0])
                    .setCurrentView("Filter")
                    .setTime(System.currentTimeMillis()));
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiView")
                    .setAction("sort" + i)
                    .setLabel("filter")
            );
        }

    }


    @Override
    public void refreshContent() {
        if (null != mFilterHolder) {
            //Clear Cta
            if (shouldShowClearBtn()) {
                view.showResetFilter();
            } else {
                view.hideResetFilter();
            }
            //Clear all fragments
            view.removeOldFragments();
            boolean hasCategoryTree = false;
            //make category list
            if (ArrayUtils.size(mFilterHolder.getCategoryTreeEntries()) > 0) {
                hasCategoryTree = true;
                view.populateSubCategoriesFromCategoryTree(mFilterHolder.getCategoryTreeEntries());
            }
            //fill filter blocks
            if (ArrayUtils.size(mFilterHolder.getFilterBlocks()) > 0) {
                // Numbering starts at 1 and advances for every non-null, non-HIDDEN block, even a
                // style block skipped because a category tree is shown. For A (normal), B (style),
                // C (normal) with a tree, A gets 1, B is skipped but uses 2, and C gets 3.
                int index = 1;
                for (FilterBlock filter : mFilterHolder.getFilterBlocks()) {
                    if (null != filter && filter.getTemplate() != FilterTemplate.HIDDEN) {
                        // Equivalent to "not a style block, or no category tree": style blocks
                        // appear only when no category tree was shown.
                        if (!filter.isFilterStyle() ||
                                (filter.isFilterStyle() && !hasCategoryTree)) {
                            view.populateFragments(filter, index);
                        }
                        index++;
                    }
                }
            }
            // Indexed without a null check, so the holder must return a non-null array.
            SortType[] types = mFilterHolder.getSortTypes();
            // Falls back to position 0 when no type is selected; the first selected type wins.
            int posSelected = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i].isSelected()) {
                    posSelected = i;
                    break;
                }
            }
            view.populateSortOptions(types, posSelected);

            view.hideLoading();
        } else {
            view.showLoading();
        }
    }


    @Override
    public void onDoneButtonClick() {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Filtered")
                .setDetail("Filter_Apply_Button")
                .setArea("Filter")
                .setSubArea("Center")
                .setTagId((null != mFilterHolder) ? mFilterHolder.buildCurrentTagSet() : new int[0])
                .setCurrentView("Filter")
                .setTime(System.currentTimeMillis()));
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiView")
                .setAction("doneButton")
                .setLabel("filter")
        );
        // Only closes the drawer; nothing is delivered, because each change was already submitted
        // when it was made.
        filterListener.closeFilterDrawer();
    }


    @Override
    public void onAttach() {
        interactor.onAttach();
    }


    @Override
    public void onDetach() {
        // After detach, listener calls go to the dummy callbacks rather than the old listener.
        filterListener = FilterListener.sDummyCallbacks;
        interactor.onDetach();
    }


    @Override
    public void onCreate(RequestResultReceiver requestResultReceiver) {
        interactor.onCreate(requestResultReceiver);
    }


    @Override
    public void onResume() {
        interactor.onResume();
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }


    @Override
    public void onDestroy() {
        interactor.onDestroy();
    }


    @Override
    public void onActivityCreated() {
        interactor.onActivityCreated();
        // Refreshes right after the interactor call; with no holder yet, this shows loading.
        refreshContent();

    }


    @Override
    public void onPause() {
        interactor.onPause();
    }


    private boolean shouldShowClearBtn() {
        // Expects a non-null holder; its only caller, refreshContent, checks that first.
        return mFilterHolder.hasNonStyleTagSelected();
    }


    /**
     * For type "size" and index 2 this gives "Filter_Option_2"; type "shop" always gives "Search
     * Suggestions", whatever the index.
     */
    public String getEventSubAreaFromBlockFilterType(String type, int index) {
        String eventFilterSubArea = "Filter_Option_" + index;
        if ("shop".equals(type)) {
            eventFilterSubArea = "Search Suggestions";
        }
        return eventFilterSubArea;
    }


    public String getSortTypeTitle() {
        // Returns "UNKNOWN" when no holder has been set.
        return (null != mFilterHolder) ? mFilterHolder.getSortType().getTitle() : "UNKNOWN";
    }

}

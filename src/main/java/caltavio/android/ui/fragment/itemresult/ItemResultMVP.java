package caltavio.android.ui.fragment.itemresult;

import android.os.Bundle;
import android.view.Menu;

import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.SortType;
import caltavio.android.model.Suggestion;
import caltavio.android.model.Tag;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.GoogleIndexingInterface;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.UiLifecycle;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProviderListener;

/**
 * Contracts between the view, presenter and model of the item result screen.
 */
public interface ItemResultMVP {

    interface View extends UiLifecycle {

        void setHeaderTitle(String headerTitle);
        void setSortingTypes(SortType[] sortingTypes);
        void setBreadcrumbs(Tag[] breadcrumbs);
        void setActionBarRefresh(boolean refreshOn);

        void setThemeColor(int color);
        /**
         * Both fragment implementations return false here.
         */
        boolean usePreCaching();
        boolean supportSuggestions();

        boolean isScrolling();

        void itemResultEmpty();
        void itemResultLoaded(String rootCategoryName, FilterHolder cFilters);

        void showError(String errorMessage);
        void showNoNetwork();

        void setCurrentSearchQuery(String newSearchQuery);
        void setSuggestions(List<Suggestion> suggestions);

        void setNewAdapter(boolean isSmallImages);
        void showDetailLayout(boolean show);
        void initializeOnCreate(NavigationData navigationItemData, boolean showfavoriteFlag);

        void setItemsFirst(List<Item> items);
        void updateItems(List<Item> items, boolean emptyItems);
        void setItems(List<Item> items);

        void showLoading();
        void hideLoading();

        void itemSelected(NavigationListStateData navigationItemData);

        void populateRefreshIcon(Menu menu, boolean show);

    }

    /**
     * Receives data provider callbacks and indexing calls in addition to lifecycle events.
     */
    interface Presenter extends ItemResultDataProviderListener, GoogleIndexingInterface, UiLifecycle {

        /**
         * @return true if a detail layout is used.
         */
        boolean getIsUsingDetailLayout();

        /**
         * @return the grid column width
         */
        int getGridColumnWidth();

        /**
         * Set if a detail layout is used.
         *
         * @param isUsingDetailLayout true if a detail layout is used.
         */
        void setIsUsingDetailLayout(boolean isUsingDetailLayout);

        /**
         * Ask for a new data set.
         */
        void reloadData();
        /**
         * Fill navigation data with current bundle values.
         */
        void onCreateData(Bundle instance, Bundle args);

        /**
         * Takes the whole current list, not only the visible items.
         */
        void onScrollIdel(List<Item> currentData);

        /**
         * Called when the scroll position gets near the end of the list.
         * @param firstVisibleItem is the top visible item
         * @param visibleItemCount is the total visible items on screen
         * @param totalItemCount is the total items in the list
         */
        void onScrollAlmost(int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onCreateOptionsMenu(Menu menu);

        /**
         * position is an index into currentData.
         */
        void onItemSelected(List<Item> currentData, int position);

        void onSmallImagesSelected( boolean isSmallImages);

        NavigationData getNavigationData();
    }

    /**
     * Request results reach the model through the RequestServiceUiHelper.Receiver callbacks.
     */
    interface Model extends RequestServiceUiHelper.Receiver, UiLifecycle {

        /**
         * @return true if a detail layout is used.
         */
        boolean getIsUsingDetailLayout();

        /**
         * Set if a detail layout is used.
         *
         * @param isUsingDetailLayout true if a detail layout is used.
         */
        void setIsUsingDetailLayout(boolean isUsingDetailLayout);


        void performDataReceived(List<VmBaseResult> result);

        /**
         * Called with a fetched batch of items.
         *
         * @param batch is the fetched batch
         */
        void onItemsFetched(ItemResultDataProvider.RequestBatch batch);
        /**
         * Differs from the lifecycle onCreate by taking two bundles and a category value.
         */
        void onCreate(Bundle sinceBundle, Bundle currentBundle, String categoryId);
    }
}

/*
 * Model, View and Presenter contracts for the item-result screen, as three nested interfaces that
 * all extend UiLifecycle so each side receives the same lifecycle calls. The View is initialised
 * from navigation data and then shows loading, no-network and error states and receives items,
 * suggestions, sort types, breadcrumbs, titles and theme color. The Model also receives request
 * results and errors as a RequestServiceUiHelper.Receiver and holds the detail-layout flag. The
 * Presenter listens to the data provider, implements GoogleIndexingInterface, and turns menu
 * creation, item selection, near-end scrolling and idle scrolling into work.
 */
package caltavio.android.new_app.NewGrid;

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

public interface ItemResultMVP {
    interface View extends UiLifecycle {
        /**
         * Fragments in this package call this before their view exists and use it to copy items
         * and the selected position.
         */
        void initializeOnCreate(NavigationData navigationData, boolean showFavoriteRibbon);

        boolean usePreCaching();

        boolean supportSuggestions();

        boolean isScrolling();

        void showLoading();

        void hideLoading();

        void showNoNetwork();

        void itemSelected(NavigationListStateData navigationData);

        void updateItems(List<Item> data, boolean notifyDataSetChanged);

        void setItems(List<Item> data);

        void setItemsFirst(List<Item> data);

        void setSuggestions(List<Suggestion> suggestions);

        void setSortingTypes(SortType[] sortingTypes);

        void setBreadcrumbs(Tag[] breadcrumbs);

        void setCurrentSearchQuery(String currentSearchQuery);

        void setActionBarRefresh(boolean actionBarRefresh);

        /**
         * Receives the detail-layout choice, which the Model and Presenter each expose through
         * their own setter and getter.
         */
        void setNewAdapter(boolean isUsingDetailLayout);

        void setHeaderTitle(String title);

        void itemResultLoaded(String title, FilterHolder filterData);

        void itemResultEmpty();

        void showError(String error);

        void showDetailLayout(boolean shouldShow);

        void populateRefreshIcon(Menu menu, boolean isWaitingData);

        void setThemeColor(int color);
    }

    interface Model extends RequestServiceUiHelper.Receiver, UiLifecycle {

        /**
         * Sits beside the UiLifecycle onCreate(Bundle) as an overload that also takes an initial
         * type bundle and a key, so an implementation provides both.
         */
        void onCreate(Bundle savedInstanceState, Bundle initialType, String key);

        void onItemsFetched(ItemResultDataProvider.RequestBatch batch);

        void setIsUsingDetailLayout(boolean isUsingDetailLayout);

        boolean getIsUsingDetailLayout();

        void performDataReceived(List<VmBaseResult> collect);
    }

    interface Presenter extends ItemResultDataProviderListener, GoogleIndexingInterface, UiLifecycle {
        int getGridColumnWidth();

        NavigationData getNavigationData();

        void onCreateData(Bundle savedInstanceState, Bundle initialType);

        void reloadData();

        /**
         * The same flag pair appears on the Model, so a Presenter can keep the value itself or
         * pass it on.
         */
        void setIsUsingDetailLayout(boolean isUsingDetailLayout);

        boolean getIsUsingDetailLayout();

        void onSmallImagesSelected(boolean checked);

        void onCreateOptionsMenu(Menu menu);

        void onItemSelected(List<Item> items, int position);

        /**
         * Parameters follow the AbsListView onScroll order: first visible index, visible count,
         * total count.
         */
        void onScrollAlmost(int firstVisibleItem, int visibleItemCount, int totalItemCount);

        /**
         * Receives the item list rather than positions once scrolling stops.
         */
        void onScrollIdel(List<Item> items);
    }
}

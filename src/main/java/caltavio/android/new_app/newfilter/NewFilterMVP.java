/*
 * Contracts for the filter screen. The presenter takes UI events and lifecycle calls, the model
 * sends requests and answers through onFinishedListener, and the view renders what the presenter
 * decides.
 */
package caltavio.android.new_app.newfilter;

import android.widget.AdapterView;

import java.util.List;

import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmListResult;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.MVPUiLifecycle;
import caltavio.android.ui.fragment.filter.FilterHolder;

public interface NewFilterMVP {


	/**
	 * The view also acts as the sort spinner's item listener.
	 */
	interface view extends AdapterView.OnItemSelectedListener {

		void showLoading();

		void hideLoading();

		void showResetFilter();

		void hideResetFilter();

		void removeOldFragments();

		void populateSubCategoriesFromCategoryTree(Category[] categoryTree);

		void populateFragments(FilterBlock baseFilterGroup, int index);

		/**
		 * selectedPosition is the index preselected in the Spinner.
		 */
		void populateSortOptions(SortType[] sortTypes, int selectedPosition);

		void showSuggestionsListFilter(List<VmObject> list);

		void showError(String message);
	}

	/**
	 * The model is also a RequestServiceUiHelper.Receiver, so request results and errors are
	 * delivered straight to it.
	 */
	interface model extends MVPUiLifecycle, RequestServiceUiHelper.Receiver {

		void setOnFinishedListener(onFinishedListener listener);

		void getFilterSuggestionsByQuery(String key, String query, int[] tagSet, PriceRange priceRange);
	}

	/**
	 * The callback through which the model reports a suggestion list or an error message.
	 */
	interface onFinishedListener {
		void onSuccess(VmListResult<VmObject>object);
		void onError(String errorMessage);
	}

	interface presenter extends MVPUiLifecycle{

		void setFilterHolder(FilterHolder filterHolder);

		void onClearFilterClick();

		void onDoneButtonClick();

		void onSortSelected(SortType sortType, int position, boolean isTablet);

		void onSubCategorySelected(Category category);

		void refreshContent();

		/**
		 * The fragment passes its position as tagsetPosition and its index as parentIndex.
		 */
		void onFilterEntrySelected(FilterBlock parent, FilterEntry current, int tagsetPosition, int parentIndex);

		void onFilterEntryRemoved(FilterBlock parent, FilterEntry match, int pos, int position);

		void onFilterBlockRemoved(FilterBlock base, int position);

		void onFilterPriceSelected(PriceRange priceRange);

		void onFilterPriceRemoved(FilterBlock filterBlock);

		/**
		 * The block identifies which filter the query belongs to; the view later matches the
		 * answer to it by the block title.
		 */
		void getSuggestions(String query, FilterBlock block);

	}
}

package caltavio.android.new_app.newfilter.blocks;

import android.view.View;

import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;

/**
 * defines a listener
 */
public interface FilterBlockListener {
    /**
     * dummy implementation of the {@link FilterBlockListener} interface that does nothing. Used only when this fragment is not attached.
     */
    FilterBlockListener sDummyCallbacks = new FilterBlockListener() {
        // Every method is empty, so calls made while the fragment is not attached are simply
        // dropped; none returns a value.
        @Override
        public void onRequiredSuggestions(String query, FilterBlock filter) {}


        @Override
        public void onFilterEntrySelected(FilterBlock filter, FilterEntry valueSelected, int itemIndex, int valueSelectedIndex) {}


        @Override
        public void onFilterEntryRemoved(FilterBlock filter, FilterEntry valueUnselected, int itemIndex, int valueUnselectedIndex) {}


        @Override
        public void onFilterBlockRemoved(FilterBlock filter, int itemIndex) {}


        @Override
        public void onFilterPriceApplied(PriceRange priceRange) {}


        @Override
        public void onFilterPriceRemoved(FilterBlock filter) {}


        @Override
        public void onSubcategorySelected(Category category) {}


        // The view callbacks are empty too, so a collapse or a posted expansion that runs after
        // detach does nothing.
        @Override
        public void onContentExpanded(View v) {}


        @Override
        public void onContentClosed(View v) {}
    };


    /**
     * called by the fragment to notify that a content has to be expanded
     */
    void onContentExpanded(View v);


    /**
     * called by the fragment to notify that a content has to be collapsed
     */
    void onContentClosed(View v);


    /**
     * called by the fragment to notify that a category has been selected. If a subcategory is selected (a category that is not from the main Category Tree) the
     * {@link NavigationItemResultData}has to be replaced
     */
    void onSubcategorySelected(Category category);


    /**
     * called by the fragment to notify that a content filter should be applied. The main {@link FilterEntry} list should be merged with the new FilterEntry.
     */
    void onFilterEntrySelected(FilterBlock filter, FilterEntry valueSelected, int itemIndex, int valueSelectedIndex);


    /**
     * called by the fragment to notify that a content filter should be removed. the {@link FilterEntry} must be removed to the main {@link FilterEntry} list
     */
    void onFilterEntryRemoved(FilterBlock filter, FilterEntry valueUnselected, int itemIndex, int valueUnselectedIndex);


    /**
     * called by the fragment to notify that a {@link FilterBlock}'s values should be cleared from tags/query in the {@link NavigationItemResultData}
     */
    void onFilterBlockRemoved(FilterBlock filter, int itemIndex);


    /**
     * called by the fragment to notify that a price range content filter should be applied. The main {@link FilterEntry} list should be merged with the new
     * FilterEntry.
     */
    void onFilterPriceApplied(PriceRange priceRange);


    /**
     * called by the fragment to notify that a {@link FilterBlock}'s values should be cleared from tags/query in the {@link NavigationItemResultData}
     */
    void onFilterPriceRemoved(FilterBlock filterBlock);


    /**
     * called by the fragment whenever suggestions have to be loaded for a query
     */
    void onRequiredSuggestions(String query, FilterBlock filter);

}

/*
 * Callback contract between a filter block fragment and the parent fragment that hosts it; the
 * parent is cast to this type on attach. Its methods cover entry selection and removal,
 * subcategory choice, suggestion queries, price changes, clearing a whole block, and the block
 * content opening or closing. sDummyCallbacks is a no-op implementation that a block switches to
 * when detached, so callbacks that fire afterwards are dropped.
 */
package caltavio.android.ui.fragment.filter.blocks;

import android.view.View;

import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;

public interface FilterBlockListener {
	
    /**
     * Shared stateless instance; every method body is empty.
     */
    FilterBlockListener sDummyCallbacks = new FilterBlockListener() {

        @Override
        public void onFilterEntrySelected(FilterBlock block, FilterEntry entry, int blockIndex, int entryIndex) {
        }

        @Override
        public void onFilterEntryRemoved(FilterBlock block, FilterEntry entry, int blockIndex, int entryIndex) {
        }

        @Override
        public void onSubcategorySelected(Category category) {
        }

        @Override
        public void onRequiredSuggestions(String query,  FilterBlock block) {
        }

        @Override
        public void onFilterPriceRemoved(FilterBlock block) {
        }

        @Override
        public void onFilterPriceApplied(PriceRange priceRange) {
        }

        @Override
        public void onContentExpanded(View view) {
        }

        @Override
        public void onContentClosed(View view) {
        }
        
        @Override
        public void onFilterBlockRemoved(FilterBlock block,int blockIndex) {}
    };

    /**
     * entryIndex is 1-based in the grid blocks below: the first entry is 1.
     */
    public void onFilterEntrySelected(FilterBlock block, FilterEntry entry, int blockIndex, int entryIndex);

    public void onFilterEntryRemoved(FilterBlock block, FilterEntry entry, int blockIndex, int entryIndex);

    public void onSubcategorySelected(Category category);

    /**
     * Passes the typed query together with the block it should be resolved against.
     */
    public void onRequiredSuggestions(String query,FilterBlock block);

    public void onFilterPriceRemoved(FilterBlock block);

    public void onFilterPriceApplied(PriceRange priceRange);

    /**
     * Called from a posted runnable after the block content becomes visible, with the header view
     * as argument.
     */
    public void onContentExpanded(View view);

    public void onContentClosed(View view);
    
    /**
     * Used by the remove icon to clear every selection in the block at once.
     */
    public void onFilterBlockRemoved(FilterBlock block,int blockIndex);
}

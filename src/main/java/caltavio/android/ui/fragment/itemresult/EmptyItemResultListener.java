/*
 * Callbacks from the empty-result fragment to its host: a submitted search term and a selected
 * category. sDummyCallbacks supplies no-op versions for use once the fragment is detached.
 */
package caltavio.android.ui.fragment.itemresult;

import caltavio.android.model.Category;
import caltavio.android.model.SearchTerm;

public interface EmptyItemResultListener {

	public void onSearchSubmit(SearchTerm searchTerm);

	public void onCategorySelected(Category category);

	/**
	 * Empty implementation of the {@link EmptyItemResultListener} callbacks
	 */
	public static final EmptyItemResultListener sDummyCallbacks = new EmptyItemResultListener() {
		@Override
		public void onSearchSubmit(SearchTerm searchTerm) {
			// Nothing
		}

		@Override
		public void onCategorySelected(Category category) {
			// Nothing
		}
	};
}

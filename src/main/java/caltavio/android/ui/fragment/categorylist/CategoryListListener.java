/*
 * Callbacks a host activity implements to hear about category taps, item taps and which navigation
 * entry is on screen; the fragment casts its activity to this type on attach.
 */
package caltavio.android.ui.fragment.categorylist;

import caltavio.android.model.Category;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;

/**
 * Interface that has to be implemented by Activities that use
 * {@link CategoryListFragment}.
 */
public interface CategoryListListener {

	/**
	 * A shared no-op implementation that the fragment installs after detach, so calls made after
	 * that are dropped silently.
	 */
	CategoryListListener sDummyCallbacks = new CategoryListListener() {

		public void onCategorySelected(final Category category, final int position) {
		}

		public void onViewUpdated(final NavigationItemResultData navigationData) {
		}

		@Override
		public void onItemSelected(final NavigationListStateData navData, final boolean isDirectClickout) {
		}
	};

	void onCategorySelected(final Category category, final int position);

	void onItemSelected(final NavigationListStateData navData, final boolean isDirectClickout);

	void onViewUpdated(final NavigationItemResultData navigationData);
}

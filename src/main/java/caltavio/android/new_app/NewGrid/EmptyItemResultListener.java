package caltavio.android.new_app.NewGrid;

import caltavio.android.model.Category;
import caltavio.android.model.SearchTerm;

public interface EmptyItemResultListener {

    /**
     * A no-op listener installed on detach, so the fragment can call back without checking for
     * null.
     */
    public static EmptyItemResultListener sDummyCallbacks = new EmptyItemResultListener() {

        @Override
        public void onCategorySelected(final Category category) {
        }

        @Override
        public void onSearchSubmit(final SearchTerm searchTerm) {
        }

    };

    /**
     * Call back when a category is selected from the list
     *
     * @param category
     *            Category
     */
    void onCategorySelected(final Category category);

    /**
     * Call back to submit a search from search view
     *
     * @param searchTerm
     *            SearchTerm
     */
    void onSearchSubmit(final SearchTerm searchTerm);

}

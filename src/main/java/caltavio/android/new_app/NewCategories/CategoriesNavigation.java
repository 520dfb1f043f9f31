/*
 * Callbacks a host activity provides to the categories fragments: opening a category, colouring
 * the toolbar and editing the breadcrumb row.
 */
package caltavio.android.new_app.NewCategories;

import caltavio.android.model.Category;

public interface CategoriesNavigation {
    void onCategorySelected(Category category, boolean isItemResult, int categoryPosition, int subcategoryDebt);

    void colorizeToolbar(int position);

    void addBreadCrumb(String title);

    void removeBreadCrumb(int positionChild);
}

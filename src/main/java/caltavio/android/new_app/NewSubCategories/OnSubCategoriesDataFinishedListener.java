/*
 * Callback pair for subcategory results: either a non-null list of categories or an error message
 * string.
 */
package caltavio.android.new_app.NewSubCategories;

import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.model.Category;

public interface OnSubCategoriesDataFinishedListener {

    void onFinished(@NonNull List<Category> data);

    void onFinished(String errorMessage);
}

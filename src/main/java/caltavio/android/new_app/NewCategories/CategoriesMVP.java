/*
 * Contract of the categories screen: the Model fetches the category tree and receives request
 * results, and the View shows data, errors and subcategory navigation. The Presenter sits between
 * them, receiving lifecycle calls and user choices.
 */
package caltavio.android.new_app.NewCategories;

import java.util.List;

import caltavio.android.model.Category;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.UiLifecycle;

public interface CategoriesMVP {

    interface Model extends UiLifecycle, RequestServiceUiHelper.Receiver {
        void fetchCategoryTree();
    }

    interface View {
        void showData(List<VmBaseResult> data);

        void showErrorMessage(String errorMessage);

        void onCategorySelected(Category category, int categoryPosition, int categoryColor, String trackingLabel);

        void populateData();

        /**
         * categoryPosition is the top-category position, also used to colour the toolbar.
         */
        void showSubCategories(Category category, boolean isItemResult, int categoryPosition, int  subcategoryDebt);
    }

    interface Presenter extends UiLifecycle {
        void getCategories();

        /**
         * subcategoryDebt is 0 for choices made from the root grid.
         */
        void categorySelected(Category category, int categoryPosition, String trackingLabel, int subcategoryDebt);
    }

}

/*
 * Contract that ties the subcategory screen together. The View shows data, errors and a loading
 * state and supplies the navigation data. The Presenter reacts to start and to taps, and the
 * Model, like the Presenter, receives lifecycle callbacks through UiLifecycle.
 */
package caltavio.android.new_app.NewSubCategories;

import caltavio.android.model.Category;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.ui.fragment.UiLifecycle;

public interface SubCategoriesMVP {

    interface View {

        void populateData();

        void showErrorMessage(String errorMessage);

        void showData(Category[] data);

        /**
         * isItemResult tells the receiver whether the tapped category is treated as leading to
         * item results rather than to further navigation.
         */
        void showSubCategories(Category category, boolean isItemResult, int categoryPosistion, int subCategoryDebt);

        void onCategorySelected(Category category, int categoryPosition, int categoryColor, String fromWhereTrackingLabel);

        NavigationItemResultData getNavigationData();

        void showLoading();

        void hideLoading();
    }

    interface Presenter extends UiLifecycle {

        void onStart();

        void onSubCategorySelected(Category category, int categoryPosition, int subCategoryDebt);


    }

    interface Model extends UiLifecycle {

    }
}

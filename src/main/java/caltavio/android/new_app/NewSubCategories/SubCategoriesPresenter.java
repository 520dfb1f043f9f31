/*
 * Drives the subcategory screen. On start it reads navigation data from the view and shows either
 * its subcategory array or an error message. On a tap it records tracking events and then asks the
 * view to navigate. It holds the view passed to its constructor and a model it creates itself, and
 * its data-finished listener callbacks are empty.
 */
package caltavio.android.new_app.NewSubCategories;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.model.Category;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;

public class SubCategoriesPresenter implements SubCategoriesMVP.Presenter, OnSubCategoriesDataFinishedListener {

    private SubCategoriesMVP.View view;
    private SubCategoriesMVP.Model model;

    public SubCategoriesPresenter(SubCategoriesMVP.View view) {
        this.view = view;
        this.model = new SubCategoriesModel();
    }

    @Override
    public void onFinished(@NonNull List<Category> data) {

    }

    @Override
    public void onFinished(String errorMessage) {

    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        // Loading is shown and hidden within this single synchronous call, because the data is
        // already held in the navigation object.
        view.showLoading();
        final NavigationItemResultData navigationItemResultData = view.getNavigationData();

        // Each missing link (navigation data, category or subcategories) gives its own error
        // message, and in those cases no data is shown.
        if (navigationItemResultData == null) {
            view.showErrorMessage("navData cannot be null");
        } else {
            if(navigationItemResultData.getCategory() != null) {
                final Category category = navigationItemResultData.getCategory();
                if (category.getSubcategories() != null) {
                    view.showData(category.getSubcategories());
                } else {
                    view.showErrorMessage("SubCategories should not be null");
                }
            } else {
                view.showErrorMessage("Category should not be null");
            }
        }
        view.hideLoading();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSubCategorySelected(Category category, int categoryPosition, int subCategoryDebt) {
        // True only when the category has a tag set and does not prefer entries; a category
        // without a tag set always counts as navigation.
        final boolean isItemResultTarget = category.getTagSet() != null && !category.isPreferEntries();

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction(isItemResultTarget ? "itemResult" : "navigation")
                .setLabel("")
        );

        // Click tracking names the tapped cell by its position: position 3 gives the detail
        // Sub_Category_Button_3, and the next event's action becomes categoryItem3.
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setArea("Sub_Category")
                .setCategory("Navigated")
                .setDetail("Sub_Category_Button_" + categoryPosition)
                .setSubArea("")
                .setType("Click")
                .setCurrentView("Category")
                .setTime(System.currentTimeMillis()));

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiView")
                .setAction("categoryItem" + categoryPosition)
                .setLabel("category")
        );
        // Navigation happens last, after all three tracking calls.
        view.showSubCategories(category, isItemResultTarget, categoryPosition, subCategoryDebt);
    }
}

/*
 * Presenter for the categories screen. It checks connectivity before asking
 * CategoryTreeDataInteractorImpl for the tree, and relays the interactor's data or error back to
 * the view. It turns a category choice into tracking events plus a showSubCategories call, and
 * passes lifecycle calls from the fragment straight through to the model.
 */
package caltavio.android.new_app.NewCategories;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.model.Category;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.NetUtils;

public class CategoriesPresenter implements CategoriesMVP.Presenter, OnCategoryTreeDataFinishedListener {
    private CategoriesMVP.View view;
    private CategoriesMVP.Model model;
    private Context context;

    public CategoriesPresenter(final CategoriesMVP.View view, final Context context) {
        this.view = view;
        this.context = context;
        // The interactor reports back to this presenter through
        // OnCategoryTreeDataFinishedListener.
        model = new CategoryTreeDataInteractorImpl(this);
    }

    @Override
    public void getCategories() {
        if (NetUtils.isNetworkConnected(context)) {
            model.fetchCategoryTree();
        } else {
            // A null message makes the fragment show its generic connection error dialog.
            view.showErrorMessage(null);
        }
    }

    @Override
    public void onFinished(@NonNull List<VmBaseResult> data) {
        view.showData(data);
    }

    @Override
    public void onFinished(String errorMessage) {
        view.showErrorMessage(errorMessage);
    }

    @Override
    public void categorySelected(final Category category, final int categoryPosition, final String trackingLabel, int subcategoryDebt) {
        // A tag set that is present with preferEntries false gives true, so item results open. A
        // null tag set, or preferEntries true, gives false and leads to subcategory navigation.
        final boolean isItemResultTarget = category.getTagSet() != null && !category.isPreferEntries();
        // Three events are sent before the view is told, and the click event and the last event
        // carry the position so the clicked slot can be told apart.
        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction((isItemResultTarget) ? "itemResult" : "navigation")
                .setLabel(trackingLabel));

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setArea("Category")
                .setCategory("Navigated")
                .setDetail("Category_" + categoryPosition)
                .setSubArea("")
                .setType("Click")
                .setCurrentView("Category")
                .setTime(System.currentTimeMillis()));

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("uiView")
                .setAction("categoryItem" + categoryPosition)
                .setLabel("category"));

        view.showSubCategories(category, isItemResultTarget, categoryPosition, subcategoryDebt);
    }


    @Override
    public void onAttach(Context context) {
        model.onAttach(context);
    }

    @Override
    public void onDetach() {
        model.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        model.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        model.onResume();
    }

    @Override
    public void onDestroy() {
        model.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        model.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        model.onPause();
    }

}

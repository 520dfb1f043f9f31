/*
 * Sits between a HomeView and a HomeFragmentInteractor that it creates with itself as the
 * interactor's result listener. Lifecycle calls are forwarded to the interactor. Home data is
 * requested only when the network is connected, and the two onFinished callbacks pass results or
 * errors back to the view. Search and category events are mostly handed to the view; a chosen
 * search suggestion also opens SearchActivity and queues a click event.
 */
package caltavio.android.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AdapterView;

import java.util.List;

import caltavio.android.interactor.HomeFragmentInteractor;
import caltavio.android.interactor.HomeFragmentInteractorImpl;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.persistence.SuggestionsContract;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.activity.SearchActivity;
import caltavio.android.util.NetUtils;
import caltavio.android.view.HomeView;

public class HomeFragmentPresenterImpl implements HomeFragmentPresenter, OnHomeDataFinishedListener {
    private HomeView homeView;
    private HomeFragmentInteractor homeInteractor;
    private Context context;

    /**
     * The interactor gets this presenter as its listener, which is how its results reach
     * onFinished. The context stored here is used for network checks and navigation; the one
     * passed later to onAttach goes only to the interactor.
     */
    public HomeFragmentPresenterImpl(HomeView homeView, Context context) {
        this.homeView = homeView;
        homeInteractor = new HomeFragmentInteractorImpl(this);
        this.context = context;
    }

    @Override
    public void onDetach() {
        homeInteractor.onDetach();
    }

    @Override
    public void onDestroy() {
        homeInteractor.onDestroy();
    }

    @Override
    public void onCreate(Bundle args) {
        homeInteractor.onCreate(args);
    }

    @Override
    public void onResume() {
        // A content-view tracking event is logged on every resume, before the interactor resumes.
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");

        homeInteractor.onResume();
    }

    @Override
    public void getHomeData() {
        if (NetUtils.isNetworkConnected(context)) {
            homeInteractor.getHomeData();
        } else {
            // no network connection
            homeView.showErrorMessage(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        homeInteractor.onAttach(context);
    }

    @Override
    public void onFinished(List<VmBaseResult> data) {
        homeView.showData(data);
    }

    @Override
    public void onFinished(String errorMessage) {
        homeView.showErrorMessage(errorMessage);
    }


    @Override
    public void onSearchSuggestionSelected(AdapterView<?> adapterView, int pos) {
        // Adapter items must be Cursors, because the cast throws for any other item type.
        Cursor c = (Cursor) adapterView.getItemAtPosition(pos);
        // With a null cursor or context, navigation and tracking are skipped, but the view is
        // still notified below.
        if (c != null && context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    SuggestionsContract.buildUriDataFromSuggestionCursor(c), context, SearchActivity.class);
            context.startActivity(intent);

            ClickTracking.ClickEvent evnet = ClickTracking.getClickTracking().setType("Click")
                    .setCategory("Navigated").setDetail("Lucene_Suggestion")
                    .setArea("Lucene").setSubArea("Suggestions")
                    .setCurrentView("Home").setTime(System.currentTimeMillis());
            // The event goes into ConfigurationService's static pending list and is only turned
            // into data later, when click-tracking data is built.
            ConfigurationService.trackClickEvent(evnet);

        }
        homeView.onSearchSuggestionSelected();
    }

    @Override
    public void trackSearchTextChanged(int length) {
        homeView.trackSearchTextChanged(length);
    }

    @Override
    public boolean onSearchBoxKeyboardAction(int actionId, KeyEvent event) {
        return homeView.onSearchBoxKeyboardAction(actionId, event);
    }

    @Override
    public void homeCategorySelected(AdapterView<?> parent, int position) {
        homeView.homeCategorySelected(parent, position);
    }

    @Override
    public void populateData() {
        homeView.populateData();
    }
}

/*
 * Forwards the fragment's lifecycle calls to an interactor that it creates with itself as the
 * listener, and requests data with the current favorite IDs.
 */
package caltavio.android.new_app.NewHome.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;

import caltavio.android.interactor.NewHomeFragmentInteractor;
import caltavio.android.interactor.NewHomeFragmentInteractorImpl;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.presenter.OnHomeDataFinishedListener;
import caltavio.android.services.FavoritesService;

/**
 * Connects the fragment view to the interactor. The interactor reports back through onFinished,
 * and results and error messages go to the view unchanged.
 */
public class NewHomeFragmentPresenterImpl implements NewHomeFragmentPresenter, OnHomeDataFinishedListener {

    private NewHomeFragmentInteractor newHomeFragmentInteractor;
    private NewHomeFragmentView newHomeFragmentView;

    public NewHomeFragmentPresenterImpl(NewHomeFragmentView newHomeView) {
        // Passing this lets the interactor report back through the two onFinished overloads.
        this.newHomeFragmentInteractor = new NewHomeFragmentInteractorImpl(this);
        this.newHomeFragmentView = newHomeView;
    }

    @Override
    public void getHomeData() {
        // Favorite IDs are read from FavoritesService on each request, so the response covers
        // favorites changed since the last load.
        newHomeFragmentInteractor.getHomeData(FavoritesService.getInstance().getFavoritesIds());
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        newHomeFragmentInteractor.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        newHomeFragmentInteractor.onResume();
        // Each resume fetches the favorite items again, and they return through onFinished to the
        // view's showData.
        newHomeFragmentInteractor.getFavoriteItems(FavoritesService.getInstance().getFavoritesIds());
    }

    @Override
    public void onDestroy() {
        newHomeFragmentInteractor.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        newHomeFragmentInteractor.onAttach(context);
    }



    /**
     * This is left empty, because the fragment's own populateData does the drawing.
     */
    @Override
    public void populateData() {

    }

    @Override
    public void onFinished(@NonNull List<VmBaseResult> data) {
        newHomeFragmentView.showData(data);
    }

    @Override
    public void onFinished(String errorMessage) {
        newHomeFragmentView.showErrorMessage(errorMessage);
    }
}

/*
 * Builds two kinds of request: getHomeData asks for home content, the items with the given
 * favorite ids, the category tree and device data, while getFavoriteItems asks only for those
 * items. Each request goes through a RequestServiceUiHelper that holds this object as its
 * receiver, and data or errors come back to the listener passed to the constructor. Lifecycle
 * calls are forwarded unchanged, with onAttach passing on only Activity contexts.
 */
package caltavio.android.interactor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;
import caltavio.android.presenter.OnHomeDataFinishedListener;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;

public class NewHomeFragmentInteractorImpl implements NewHomeFragmentInteractor,
        RequestServiceUiHelper.Receiver{

    private final RequestServiceUiHelper mRequestServiceHelper;
    private OnHomeDataFinishedListener onHomeDataFinishedListener;

    public NewHomeFragmentInteractorImpl(final OnHomeDataFinishedListener onHomeDataFinishedListener) {
        mRequestServiceHelper = new RequestServiceUiHelper(this);
        this.onHomeDataFinishedListener = onHomeDataFinishedListener;
    }

    @Override
    public void getHomeData(final long[] favoriteIds) {
        Request request = Request.newBuilder()
                .withHomeContent()
                .withItemsByIds(0, favoriteIds.length, favoriteIds)
                .withCategoryTree()
                .withDeviceData()
                .build();
        mRequestServiceHelper.sendRequest(request);
    }

    @Override
    public void getFavoriteItems(long[] favoriteIds) {
        // Same id range as in getHomeData, but with no other content, so only the items are
        // fetched.
        Request request = Request.newBuilder()
                .withItemsByIds(0, favoriteIds.length, favoriteIds)
                .build();
        mRequestServiceHelper.sendRequest(request);
    }

    @Override
    public void onDetach() {
        mRequestServiceHelper.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mRequestServiceHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mRequestServiceHelper.onResume();

    }

    @Override
    public void onDestroy() {
        mRequestServiceHelper.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        // Only Activity contexts reach the helper; any other context is ignored without notice.
        if (context instanceof Activity) {
            mRequestServiceHelper.onAttach(context);
        }
    }

    @Override
    public void handleErrorOnRequest(String errorMessage) {
        onHomeDataFinishedListener.onFinished(errorMessage);
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {
        onHomeDataFinishedListener.onFinished(data);
    }
}

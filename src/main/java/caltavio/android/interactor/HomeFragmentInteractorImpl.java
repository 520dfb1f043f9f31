/*
 * Builds one combined request for the category tree, imprint content and device data, and sends it
 * through a RequestServiceUiHelper that is created with this object as its receiver. The helper
 * later calls back handleDataFromRequest or handleErrorOnRequest, and both pass their value on to
 * the listener given at construction. The lifecycle methods only forward to the helper, and
 * onAttach skips any context that is not an Activity.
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

public class HomeFragmentInteractorImpl implements  HomeFragmentInteractor,
                                                    RequestServiceUiHelper.Receiver{

    private final RequestServiceUiHelper mRequestServiceHelper;
    private OnHomeDataFinishedListener onHomeDataFinishedListener;

    public HomeFragmentInteractorImpl(final OnHomeDataFinishedListener onHomeDataFinishedListener) {
        // Passing this makes the interactor the helper's Receiver, which is the only route by
        // which the two handle methods below get called.
        mRequestServiceHelper = new RequestServiceUiHelper(this);
        this.onHomeDataFinishedListener = onHomeDataFinishedListener;
    }

    @Override
    public void getHomeData() {
        Request request = Request.newBuilder()
                .withCategoryTree()
                .withImprintContent()
                .withDeviceData()
                .build();
        // Only sends the request; the result arrives later through handleDataFromRequest or
        // handleErrorOnRequest, not as a return value.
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
        // A context that is not an Activity is dropped without any error, so the helper is never
        // attached in that case.
        if (context instanceof Activity) {
            mRequestServiceHelper.onAttach(context);
        }
    }

    @Override
    public void handleErrorOnRequest(String errorMessage) {
        // Errors and data both go to the listener's overloaded onFinished, one with the error text
        // and one with the result list.
        onHomeDataFinishedListener.onFinished(errorMessage);
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {
        onHomeDataFinishedListener.onFinished(data);
    }
}

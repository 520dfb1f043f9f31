/*
 * Model that fetches the category tree: fetchCategoryTree builds a category-tree Request and sends
 * it through a RequestServiceUiHelper. The helper calls back handleDataFromRequest or
 * handleErrorOnRequest, and both pass the outcome to the listener given at construction. Attach,
 * detach, create, resume and destroy calls are forwarded to the helper.
 */
package caltavio.android.new_app.NewCategories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;

public class CategoryTreeDataInteractorImpl implements CategoriesMVP.Model {

    private OnCategoryTreeDataFinishedListener onCategoryTreeDataFinishedListener;
    /**
     * The helper is built with this object as its receiver, so its results arrive in the two
     * handle methods below.
     */
    private final RequestServiceUiHelper mRequestServiceHelper = new RequestServiceUiHelper(this);

    public CategoryTreeDataInteractorImpl(OnCategoryTreeDataFinishedListener onCategoryTreeDataFinishedListener) {
        this.onCategoryTreeDataFinishedListener = onCategoryTreeDataFinishedListener;
    }

    @Override
    public void fetchCategoryTree() {
        final Request request = Request.newBuilder()
                .withCategoryTree()
                .build();

        mRequestServiceHelper.sendRequest(request);
    }

    @Override
    public void onAttach(Context context) {
        // The helper is attached only when the context is an Activity; other contexts are ignored.
        if (context instanceof Activity) {
            mRequestServiceHelper.onAttach(context);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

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
    public void handleErrorOnRequest(String errorMessage) {
        onCategoryTreeDataFinishedListener.onFinished(errorMessage);
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {
        onCategoryTreeDataFinishedListener.onFinished(data);
    }
}

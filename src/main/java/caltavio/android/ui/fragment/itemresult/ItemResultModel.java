/*
 * Implements the model contract with empty bodies: every callback and lifecycle method does
 * nothing, and getIsUsingDetailLayout always returns false.
 */
package caltavio.android.ui.fragment.itemresult;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;

public class ItemResultModel implements ItemResultMVP.Model {

    @Override
    public void onCreate(Bundle sinceBundle, Bundle currentBundle, String mCurrentCategoryPath) {

    }

    @Override
    public void onItemsFetched(ItemResultDataProvider.RequestBatch batch) {

    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {

    }

    @Override
    public void handleErrorOnRequest(String message) {

    }

    @Override
    public boolean getIsUsingDetailLayout() {
        // Hardcoded to false, and the setter stores nothing, so setting the flag has no effect on
        // what this method returns.
        return false;
    }

    @Override
    public void setIsUsingDetailLayout(boolean isUsingDetailLayout) {

    }

    @Override
    public void performDataReceived(List<VmBaseResult> result) {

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
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }
}

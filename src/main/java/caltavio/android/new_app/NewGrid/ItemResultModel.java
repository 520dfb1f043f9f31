/*
 * Implements ItemResultMVP.Model with every lifecycle, request and data callback left as an empty
 * body. getIsUsingDetailLayout returns false regardless of any earlier setIsUsingDetailLayout
 * call, so no state is kept. The class defines both onCreate overloads, the three-argument one
 * from Model and the single-Bundle one from UiLifecycle.
 */
package caltavio.android.new_app.NewGrid;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;

public class ItemResultModel implements ItemResultMVP.Model {

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle initialType, String key) {

    }

    @Override
    public void handleErrorOnRequest(String error) {

    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> result) {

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
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onItemsFetched(ItemResultDataProvider.RequestBatch batch) {

    }

    @Override
    public void setIsUsingDetailLayout(boolean isUsingDetailLayout) {

    }

    @Override
    public boolean getIsUsingDetailLayout() {
        // Fixed at false because the setter above stores nothing.
        return false;
    }

    @Override
    public void performDataReceived(List<VmBaseResult> collect) {

    }
}

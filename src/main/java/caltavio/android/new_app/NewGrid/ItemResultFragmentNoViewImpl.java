/*
 * Headless variant of the item-result fragment: it creates no view, adapter or menu, and keeps
 * only the navigation items in the inherited mCurrentData plus a current position.
 * initializeOnCreate copies the selected position and any items from list-state navigation data.
 * setPosition then reports each new position to the inherited onScrollPositionChanged as though a
 * fixed page of items were visible, so the scroll handling runs with no list on screen.
 */
package caltavio.android.new_app.NewGrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.util.ArrayUtils;

public class ItemResultFragmentNoViewImpl extends ItemResultFragmentGridImpl {
    /**
     * Passed as the visible-item count. Position 10 with 30 items yields
     * onScrollPositionChanged(10, 6, 30).
     */
    private static final int ITEMS_PER_PAGE = 6;
    private int mCurrentPosition;

    @Override
    public ItemResultMVP.Presenter getPresenter() {
        return new ItemResultPresenterImpl(this, this.getContext());
    }

    @Override
    public void initializeOnCreate(NavigationData data, boolean showFavoriteRibbon) {
        if(data instanceof NavigationListStateData) {
            NavigationListStateData navigationData = (NavigationListStateData) data;
            mCurrentPosition = navigationData.getSelectedItemPositionInList();
            int size = ArrayUtils.size(navigationData.getItems());
            if(size > 0) {
                mCurrentData.addAll(navigationData.getItems());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means the fragment has no view hierarchy, so the lifecycle and layout
        // hooks below have nothing to act on.
        return null;
    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void updateUnderlyingDataSet() {

    }

    @Override
    public void viewDetailLayout() {
    }

    @Override
    public void viewNormalLayout() {
    }

    @Override
    public void setPosition(int position) {
        mCurrentPosition = position;
        // Every call reports, even for an unchanged position, unlike the list variant.
        onScrollPositionChanged(mCurrentPosition, ITEMS_PER_PAGE, ArrayUtils.size(mCurrentData));
    }

    @Override
    public boolean usePreCaching() {
        return false;
    }

    @Override
    public boolean supportSuggestions() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}

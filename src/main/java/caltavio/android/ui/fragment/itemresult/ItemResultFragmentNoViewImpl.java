/*
 * Keeps result data and the current position without any view, so paging is driven only through
 * setPosition. Each new position is reported to onScrollPositionChanged as if a fixed page of
 * items were on screen. The first batch replaces mCurrentData and later batches are appended. When
 * enabled, the host is notified of the whole list after each batch.
 */
package caltavio.android.ui.fragment.itemresult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;
import caltavio.android.util.ArrayUtils;

public class ItemResultFragmentNoViewImpl extends ItemResultFragment {

    /**
     * Visible-item count reported to onScrollPositionChanged, standing in for a real screen page.
     */
    private static final int ITEMS_PER_PAGE = 6;

    private int mCurrentPosition;


    @Override
    protected void initializeOnCreate(NavigationData navigationItemData, boolean showfavoriteFlag) {
        if (navigationItemData instanceof NavigationListStateData) {
            NavigationListStateData navData = (NavigationListStateData) navigationItemData;

            mCurrentPosition = navData.getSelectedItemPositionInList();

            // Assume more data can be loaded
            mIsMoreDataAvalaible = true;

            if (ArrayUtils.size(navData.getItems()) > 0) {
                mCurrentData.addAll(navData.getItems());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing here
        return null;
    }

    @Override
    public void onActivityCreated() {
        // Nothing here
    }

    @Override
    protected boolean supportSuggestions() {
        return false;
    }

    @Override
    protected boolean usePreCaching() {
        return false;
    }

    @Override
    public void updateUnderlyingDataSet() {
        // Not needed
    }

    @Override
    public void viewDetailLayout() {
        // Not needed
    }

    @Override
    public void viewNormalLayout() {
        // Not needed
    }

    @Override
    public void setPosition(int position) {
        mCurrentPosition = position;
        // Example: position 10 with 18 stored items reports (10, 6, 18), the same as a list
        // showing items 10 to 15 of 18.
        onScrollPositionChanged(mCurrentPosition, ITEMS_PER_PAGE, ArrayUtils.size(mCurrentData));
    }

    @Override
    public void onFirstDataFetched(ItemResultDataProvider.RequestBatch batch) {
        mIsWaitingData = false;

        mCurrentData.clear();
        // Unlike onItemsFetched, this discards earlier items, so it must come before any appended
        // batch.
        mCurrentData.addAll(batch.items);
        mIsMoreDataAvalaible = batch.isMoreDataAvailable;

        ItemResultDataProvider.releaseBatch(batch);

        // Notify the host only when data set changes should be reported
        if (mNotifyDataSetChanges) {
            mCallBack.onItemResultAction(ItemResultListener.Action.ON_DATA_CHANGES, mCurrentData, 0);
        }
    }

    @Override
    public void onItemsFetched(ItemResultDataProvider.RequestBatch batch) {
        mIsWaitingData = false;
        mIsMoreDataAvalaible = batch.isMoreDataAvailable;
        // Items are appended after existing ones; the host receives the whole list, not just the
        // new items.
        mCurrentData.addAll(batch.items);

        ItemResultDataProvider.releaseBatch(batch);

        // Notify the host only when data set changes should be reported
        if (mNotifyDataSetChanges) {
            mCallBack.onItemResultAction(ItemResultListener.Action.ON_DATA_CHANGES, mCurrentData, 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing here
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing here
        return false;
    }
}

/*
 * Shows fetched result items in a single-row RecyclerView list that keeps one item permanently
 * highlighted. State restored in initializeOnCreate (selected position, already-loaded items and
 * whether the spinner shows) is applied in onCreateView and onActivityCreated, where the adapter
 * is built over the shared mCurrentData list. Scroll events are turned into the superclass's
 * list-style callbacks. New data from onFirstDataFetched, clicks and setPosition all update
 * mCurrentSelectedPosition and the adapter highlight. The adapter exists only after
 * onActivityCreated, so every later update checks it for null.
 */
package caltavio.android.ui.fragment.itemresult;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.ui.adapter.ItemRecyclerAdapter;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.UiUtil;

public class ItemResultFragmentListImpl extends ItemResultFragment implements ItemRecyclerAdapter.ClickListener {

    private RecyclerView mRecyclerListView;
    private ItemRecyclerAdapter mAdapter;
    private ProgressBar mLoadingProgressBar;

    /**
     * Index of the highlighted item; it serves both as the adapter's permanent selection and as
     * the scroll target.
     */
    private int mCurrentSelectedPosition;
    // Whether the loading progress bar is shown
    private boolean mIsProgressBarVisible;
    // the adapter might show or not the fav sign
    private boolean mShowFavoriteFlag;


    @Override
    protected void initializeOnCreate(NavigationData navigationItemData, boolean showFavoriteFlag) {
        mShowFavoriteFlag = showFavoriteFlag;

        // Only list navigation state restores position and items; for any other type only the
        // favorite flag is kept and the spinner stays hidden, since the boolean defaults to false.
        if (navigationItemData instanceof NavigationListStateData) {
            NavigationListStateData navData = (NavigationListStateData) navigationItemData;

            mCurrentSelectedPosition = navData.getSelectedItemPositionInList();

            // Restored items are shown at once, so no spinner is needed; without them the spinner
            // shows until onFirstDataFetched hides it.
            if (ArrayUtils.size(navData.getItems()) > 0) {
                mIsProgressBarVisible = false;
                mCurrentData.addAll(navData.getItems());
            } else {
                // No data has been already loaded
                mIsProgressBarVisible = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.itemresult_list, container, false);

        mRecyclerListView = (RecyclerView) rootView.findViewById(R.id.itemresult_list);
        mRecyclerListView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Portrait lays the list out sideways; every other orientation lays it out top to bottom.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        mRecyclerListView.setLayoutManager(layoutManager);

        // RecyclerView scroll states are mapped to the AbsListView constants so the superclass can
        // handle them; a state outside the three cases is not forwarded.
        mRecyclerListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ItemResultFragmentListImpl.this.onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ItemResultFragmentListImpl.this.onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ItemResultFragmentListImpl.this.onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: 4 attached children, 20 adapter items and first visible position 16
                // give onScrollPositionChanged(16, 4, 20). The child count includes only the views
                // currently attached, not the full list size.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                ItemResultFragmentListImpl.this.onScrollPositionChanged(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // Bottom line color
        View decoratorLine = rootView.findViewById(R.id.itemresult_decorator_view);
        if (decoratorLine != null) {
            decoratorLine.setBackgroundColor(mCurrentThemeColor);
        }

        // Loading icon
        mLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.itemresult_progressBar);
        UiUtil.viewVisibility(mLoadingProgressBar, mIsProgressBarVisible);

        // Handle the case when we do not have any result
        if (mCurrentData.size() == 1 && mCurrentData.get(0).getTitle() == null) {
            rootView.setLayoutParams(new FrameLayout.LayoutParams(0, rootView.getHeight()));
            getActivity().findViewById(R.id.list_fragment_container).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated() {
        // The adapter is created here rather than in onCreateView, which is why the update methods
        // below guard against a null adapter.
        mAdapter = new ItemRecyclerAdapter(getActivity(), R.layout.itemresult_list_item, mCurrentThemeColor, this);
        mAdapter.setShowFavoriteFlag(mShowFavoriteFlag);
        mAdapter.setPermanentSelectedPosition(mCurrentSelectedPosition);
        mAdapter.setItems(mCurrentData);
        mRecyclerListView.setAdapter(mAdapter);
        // The scroll is queued on the view's message queue so that it runs after the adapter has
        // just been attached.
        mRecyclerListView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerListView.scrollToPosition(mCurrentSelectedPosition);
            }
        });
    }

    @Override
    public void updateUnderlyingDataSet() {
        // Data that arrives before onActivityCreated is kept only in mCurrentData and is handed to
        // the adapter when it is created.
        if (mAdapter != null) {
            mAdapter.setItems(mCurrentData);
        }
    }

    @Override
    protected boolean usePreCaching() {
        return false;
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
        // A repeated position is ignored, so after onItemClick has already stored a position, a
        // matching setPosition neither redraws nor scrolls.
        if (mCurrentSelectedPosition != position) {
            // We received a selected position change
            if (mAdapter != null) {
                mAdapter.setPermanentSelectedPositionAndNotifyChanges(position);
            }

            mCurrentSelectedPosition = position;

            // Scroll to the new position
            if (mRecyclerListView != null) {
                mRecyclerListView.scrollToPosition(mCurrentSelectedPosition);
            }
        }
    }

    @Override
    protected boolean supportSuggestions() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_itemresult_list, menu);
        populateRefreshIcon(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onFirstDataFetched(ItemResultDataProvider.RequestBatch batch) {
        mIsWaitingData = false;
        mIsMoreDataAvalaible = batch.isMoreDataAvailable;
        mIsDirectClickout = batch.isDirectClickout;
        mIsProgressBarVisible = false;
        UiUtil.viewGone(mLoadingProgressBar);
        // The first batch replaces all current items, including any restored from navigation state
        // or an empty-result marker.
        mCurrentData.clear();
        mCurrentData.addAll(batch.items);
        updateUnderlyingDataSet();

        // The items have been copied into mCurrentData before the batch is released, and nothing
        // below reads the batch.
        ItemResultDataProvider.releaseBatch(batch);

        // Notify the host only when data set changes should be reported
        if (mNotifyDataSetChanges) {
            mCallBack.onItemResultAction(ItemResultListener.Action.ON_DATA_CHANGES, mCurrentData, 0);
        }
    }

    @Override
    public void onItemClick(Item item, int position, View v) {
        // The position is stored before onItemSelected runs, so the highlight and later
        // setPosition calls see the clicked item.
        mCurrentSelectedPosition = position;
        if (mAdapter != null) {
            mAdapter.setPermanentSelectedPositionAndNotifyChanges(position);
        }
        onItemSelected(position, item, v);
    }


}

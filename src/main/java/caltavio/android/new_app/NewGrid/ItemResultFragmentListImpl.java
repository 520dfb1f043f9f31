/*
 * Shows the navigated items in a RecyclerView that scrolls horizontally in portrait and vertically
 * otherwise, reusing the inherited fragment's mCurrentData, theme color and scroll and selection
 * hooks. The steps rely on their order: initializeOnCreate stores the selected position, copies
 * any items and decides whether the progress bar shows, then onCreateView builds the list and maps
 * RecyclerView scroll events onto AbsListView constants, then onActivityCreated attaches the
 * adapter and scrolls to the selection. The highlighted position lives in mCurrentSelectedPosition
 * and is copied into the adapter on every click and on every real change through setPosition.
 */
package caltavio.android.new_app.NewGrid;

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
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.UiUtil;

public class ItemResultFragmentListImpl extends ItemResultFragmentGridImpl implements ItemRecyclerAdapter.ClickListener {
    private ItemRecyclerAdapter mAdapter;
    /**
     * Index into mCurrentData of the permanently highlighted item. It starts from the navigation
     * data, changes on clicks and setPosition, and drives the initial scroll.
     */
    private int mCurrentSelectedPosition;
    private ProgressBar mLoadingProgressBar;
    /**
     * Decided in initializeOnCreate before any view exists and applied in onCreateView. It is true
     * only when list-state navigation data arrived with no items.
     */
    private boolean mIsProgressBarVisible;
    private boolean mShowFavoriteFlag;
    private RecyclerView mRecyclerListView;

    @Override
    public ItemResultMVP.Presenter getPresenter() {
        // Each call builds a new presenter bound to this view and its context.
        return new ItemResultPresenterImpl(this, this.getContext());
    }

    @Override
    public void initializeOnCreate(NavigationData data, boolean showFavoriteRibbon) {
        mShowFavoriteFlag = showFavoriteRibbon;

        // Any other NavigationData type leaves the position at 0, the progress bar hidden and
        // mCurrentData untouched.
        if(data instanceof NavigationListStateData) {
            NavigationListStateData navigationData = (NavigationListStateData) data;
            mCurrentSelectedPosition = navigationData.getSelectedItemPositionInList();
            int size = ArrayUtils.size(navigationData.getItems());
            // With items, they are appended to the inherited list so the adapter has data at once;
            // with none, the progress bar is shown instead.
            if(size > 0) {
                mIsProgressBarVisible = false;
                mCurrentData.addAll(navigationData.getItems());
            } else {
                mIsProgressBarVisible = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.itemresult_list, container, false);

        mRecyclerListView = (RecyclerView) rootView.findViewById(R.id.itemresult_list);
        mRecyclerListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Portrait gives one horizontal row of items; landscape and any other orientation value
        // give a vertical column.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        else
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerListView.setLayoutManager(layoutManager);
        mRecyclerListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Translates RecyclerView states into the AbsListView constants that the inherited
                // onScrollStateChanged takes: idle to idle, dragging to touch scroll, settling to
                // fling. Other values are ignored.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ItemResultFragmentListImpl.this.onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ItemResultFragmentListImpl.this.onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ItemResultFragmentListImpl.this.onScrollStateChanged(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The three values follow the AbsListView onScroll shape. visibleItemCount counts
                // attached child views, so partly visible items are included; with items 4 to 7 on
                // screen out of 20, the call is (4, 4, 20).
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                ItemResultFragmentListImpl.this.onScrollPositionChanged(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        View decoratorLine = rootView.findViewById(R.id.itemresult_decorator_view);
        // The layout may lack this view, so its absence is tolerated.
        if(decoratorLine != null)
            decoratorLine.setBackgroundColor(mCurrentThemeColor);

        mLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.itemresult_progressBar);
        UiUtil.viewVisibility(mLoadingProgressBar, mIsProgressBarVisible);

        // A lone item with a null title hides the activity's list container and gives the root
        // view zero width. It is the only case that changes layout outside this fragment.
        if(mCurrentData.size() == 1 && mCurrentData.get(0).getTitle() == null) {
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, rootView.getHeight());
            rootView.setLayoutParams(layoutParams);
            getActivity().findViewById(R.id.list_fragment_container).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated() {
        // The adapter is created here rather than in onCreateView, so mAdapter stays null until
        // this runs; updateUnderlyingDataSet and setPosition check for that.
        mAdapter = new ItemRecyclerAdapter(getActivity(), R.layout.itemresult_list_item, mCurrentThemeColor, this);
        mAdapter.setShowFavoriteFlag(mShowFavoriteFlag);
        mAdapter.setPermanentSelectedPosition(mCurrentSelectedPosition);
        mAdapter.setItems(mCurrentData);
        mRecyclerListView.setAdapter(mAdapter);
        // Posting defers the scroll until the RecyclerView has handled the newly attached adapter,
        // instead of scrolling before any items are laid out.
        mRecyclerListView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerListView.scrollToPosition(mCurrentSelectedPosition);
            }
        });
    }

    @Override
    public void updateUnderlyingDataSet() {
        // Calls before onActivityCreated are dropped. The adapter created later still reads
        // mCurrentData, so no items are lost.
        if(mAdapter != null)
            mAdapter.setItems(mCurrentData);
    }

    @Override
    public void viewDetailLayout() {
    }

    @Override
    public void viewNormalLayout() {
    }

    @Override
    public void setPosition(int position) {
        // Repeating the current position does nothing, which avoids redundant adapter
        // notifications and scrolls. The adapter highlight changes before the field, and the
        // scroll then uses the new value.
        if(mCurrentSelectedPosition != position) {
            if(mAdapter != null) {
                mAdapter.setPermanentSelectedPositionAndNotifyChanges(position);
            }

            mCurrentSelectedPosition = position;

            if(mRecyclerListView != null) {
                mRecyclerListView.scrollToPosition(mCurrentSelectedPosition);
            }
        }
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
        // The list-specific menu is inflated first so that the presenter can adjust its items.
        inflater.inflate(R.menu.actionbar_itemresult_list, menu);
        itemResultPresenter.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu selection to other handlers.
        return false;
    }

    @Override
    public void onItemClick(Item item, int position, View v) {
        // The highlight is updated locally before the click is forwarded to the inherited
        // onItemSelected together with the item and the clicked view.
        mCurrentSelectedPosition = position;
        if(mAdapter != null) {
            mAdapter.setPermanentSelectedPositionAndNotifyChanges(position);
        }
        onItemSelected(position, item, v);
    }
}

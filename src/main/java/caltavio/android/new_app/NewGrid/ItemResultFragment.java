/*
 * Base fragment for an item results screen that passes its lifecycle to a presenter supplied by
 * the subclass, keeps the list of items on display, and relays presenter results to the hosting
 * activity through ItemResultListener. The factory methods store navigation data and flags as
 * arguments, which the presenter reads in onCreate. Items arrive in three ways: as a first page
 * that replaces the list, as later pages appended to it, or through setItems, which holds them in
 * a buffer until scrolling goes idle and then hands them back to the presenter. Subclasses supply
 * the presenter, layout and menu, and redraw from mCurrentData in updateUnderlyingDataSet. The
 * lifecycle methods are final, so the presenter is always created in onAttach before onCreate uses
 * it.
 */
package caltavio.android.new_app.NewGrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.util.ArrayUtils;

public abstract class ItemResultFragment extends Fragment implements ItemResultMVP.View {

    public static final String TAG = "ITEMRESULT";
    public static final int ACTION_DETAIL = 0;
    public static final int ACTION_FAVORITE = 1;
    public static final int ACTION_SUGGESTION = 2;

    protected static final String EXTRA_NOTIFY = "NOT";
    protected static final String EXTRA_NAVIGATION = "NAV";
    protected static final String EXTRA_THEME_COLOR = "COLOR";
    protected static final String EXTRA_FAV_FLAG = "FAV_FLAG";

    /**
     * Items currently shown. updateItems appends to this list, setItemsFirst replaces its
     * contents, and the presenter receives it on item selection.
     */
    protected final List<Item> mCurrentData = new ArrayList<>(80);
    /**
     * Buffer for items that arrive through setItems. It is emptied only when scrolling reaches the
     * idle state.
     */
    private final List<Item> mNewAdapterContent = new ArrayList<>(80);
    /**
     * Assigned in onAttach. Every lifecycle method after that calls into it, so getPresenter must
     * return a non-null instance.
     */
    ItemResultMVP.Presenter itemResultPresenter;


    protected ItemResultListener mActivityCallBack;
    protected boolean mIsScrolling;
    protected int mCurrentThemeColor;
    protected String currentSorting;
    protected String currentSearchQuery;
    /**
     * Stays null until populateRefreshIcon runs, which is why setActionBarRefresh checks it first.
     */
    private MenuItem mLoadingItem;

    /**
     * Grid variant: the favorite flag is on and data-change notifications are off.
     */
    public static ItemResultFragmentGridImpl newGridInstance(NavigationData navigationData, int themeColor) {
        Bundle bdl = new Bundle(4);
        bdl.putParcelable(EXTRA_NAVIGATION, navigationData);
        bdl.putInt(EXTRA_THEME_COLOR, themeColor);
        bdl.putBoolean(EXTRA_FAV_FLAG, true);
        bdl.putBoolean(EXTRA_NOTIFY, false);
        ItemResultFragmentGridImpl f = new ItemResultFragmentGridImpl();
        f.setArguments(bdl);
        return f;
    }

    /**
     * The no-view variant stores no theme color, turns notifications on and hides the favorite
     * flag.
     */
    public static ItemResultFragmentNoViewImpl newNoViewInstance(NavigationData navigationData) {
        Bundle bdl = new Bundle(3);
        bdl.putParcelable(EXTRA_NAVIGATION, navigationData);
        bdl.putBoolean(EXTRA_NOTIFY, true);
        bdl.putBoolean(EXTRA_FAV_FLAG, false);
        ItemResultFragmentNoViewImpl f = new ItemResultFragmentNoViewImpl();
        f.setArguments(bdl);
        return f;
    }


    /**
     * Takes list-state navigation data but stores it under the same EXTRA_NAVIGATION key as the
     * other factories.
     */
    public static ItemResultFragmentListImpl newListInstance(NavigationListStateData navigationData, int themeColor,
                                                             boolean notifyDataChanges, boolean showFavoriteFlag) {
        Bundle bdl = new Bundle(4);
        bdl.putParcelable(EXTRA_NAVIGATION, navigationData);
        bdl.putInt(EXTRA_THEME_COLOR, themeColor);
        bdl.putBoolean(EXTRA_NOTIFY, notifyDataChanges);
        bdl.putBoolean(EXTRA_FAV_FLAG, showFavoriteFlag);
        ItemResultFragmentListImpl f = new ItemResultFragmentListImpl();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Init required for the presenter layer
     */

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A retained fragment gets onAttach again for each new activity, so getPresenter runs on
        // every reattach and not only once.
        itemResultPresenter = getPresenter();
        try {
            // If the activity does not implement the listener, the cast fails and the exception is
            // thrown again with the activity's name added.
            mActivityCallBack = (ItemResultListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(e.getMessage() + ": " + getActivity().toString()
                    + " must implement ItemResultListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        itemResultPresenter.onDetach();
        // Uses the listener's dummy callbacks instead of null, so calls through mActivityCallBack
        // after detach still have a target.
        mActivityCallBack = ItemResultListener.sDummyCallbacks;
    }

    @Override
    public abstract void initializeOnCreate(NavigationData data, boolean notifyDataChanges);

    public abstract ItemResultMVP.Presenter getPresenter();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with mCurrentData and the buffer, when the activity is recreated.
        // onCreate is therefore not repeated for that instance.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mIsScrolling = false;
        itemResultPresenter.onCreate(savedInstanceState);
        // Hands the presenter the arguments written by the factory method that created this
        // fragment.
        itemResultPresenter.onCreateData(savedInstanceState, getArguments());
    }

    @Override
    public abstract View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                      Bundle savedInstanceState);

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        itemResultPresenter.onActivityCreated(savedInstanceState);
        // Subclass hook that runs only after the presenter has handled the same event.
        onActivityCreated();
    }

    protected abstract void onActivityCreated();

    @Override
    public final void onResume() {
        super.onResume();
        itemResultPresenter.onResume();
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
        // Redraws from mCurrentData on every resume, so the view shows items that arrived while
        // the fragment was paused.
        updateUnderlyingDataSet();
    }

    @Override
    public final void onPause() {
        super.onPause();
        itemResultPresenter.onPause();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        itemResultPresenter.onDestroy();
    }


    protected abstract void viewDetailLayout();

    protected abstract void viewNormalLayout();

    /**
     * Checks whether the current item list is null or empty
     */

    public final boolean isContentEmpty() {
        return ArrayUtils.isEmptyOrNull(mCurrentData);
    }

    protected final void onScrollStateChanged(final int scrollState) {

        // 2: fling, 0: idle
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            mIsScrolling = true;
        } else {
            mIsScrolling = false;
            // The touch-scroll state clears the flag but does not flush the buffer. For example,
            // if 20 items are buffered during a fling, the presenter gets all 20 only once the
            // list goes idle. The presenter receives the buffer object itself, which is cleared
            // right after the call.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mNewAdapterContent.isEmpty()) {
                itemResultPresenter.onScrollIdel(mNewAdapterContent);
                mNewAdapterContent.clear();
            }
        }
    }

    protected final void onScrollPositionChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The scroll position is passed on unchanged; whether it is close enough to the end to
        // load more is decided by the presenter.
        itemResultPresenter.onScrollAlmost(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public abstract void setPosition(int visiblePosition);

    public final void onItemSelected(int position, Item element, View v) {
        // The element and view are ignored; the presenter looks the item up by position in the
        // full list.
        itemResultPresenter.onItemSelected(mCurrentData, position);
    }

    @Override
    public void itemSelected(NavigationListStateData listData) {
        mActivityCallBack.onItemSelected(listData, false);
    }

    public final void onSuggestionSelected(Suggestion element, final int position) {
        mActivityCallBack.onItemResultAction(ItemResultListener.Action.SUGGESTION_SELECTED, element, position);
    }

    public final void onGoToHome() {
        mActivityCallBack.onGoToHome();
    }

    @Override
    public void itemResultLoaded(String itemResultTitle, FilterHolder filterData) {
        mActivityCallBack.onItemResultDataLoad(itemResultTitle, filterData);
    }

    @Override
    public void itemResultEmpty() {
        // An empty result is reported with no element and position 0.
        mActivityCallBack.onItemResultAction(ItemResultListener.Action.EMPTY_CONTENT, null, 0);
    }

    public abstract void updateUnderlyingDataSet();

    public final void reloadData() {
        itemResultPresenter.reloadData();
    }

    public final NavigationData getNavigationData() {
        return itemResultPresenter.getNavigationData();
    }

    public String getCurrentSorting() {
        return currentSorting;
    }

    public interface ItemResultEvent {
        void onItemClick(int position, VmObject element, int action);
    }


    @Override
    public final void showDetailLayout(boolean value) {

        if (value) {
            viewDetailLayout();
        } else {
            viewNormalLayout();
        }
    }

    @Override
    public final void populateRefreshIcon(Menu menu, boolean mIsWaitingData) {
        // Expects the inflated menu to contain menu_refresh. The progress bar layout becomes its
        // action view, and the item is visible only while data is awaited.
        mLoadingItem = menu.findItem(R.id.menu_refresh);
        MenuItemCompat.setActionView(mLoadingItem, R.layout.progressbar);
        mLoadingItem.setVisible(mIsWaitingData);
    }

    @Override
    public void setActionBarRefresh(boolean visible) {
        // Calls setVisible only when the visibility actually changes.
        if (mLoadingItem != null && mLoadingItem.isVisible() != visible) {
            mLoadingItem.setVisible(visible);
        }
    }


    @Override
    public abstract void onCreateOptionsMenu(Menu menu, MenuInflater inflater);

    protected final void sendIntentNavigation(NavigationData data, Class<?> receptor) {

        // Passes "Home" along with the target class and navigation data when the helper builds the
        // intent.
        Intent intent = NavigationHelper.buildIntentNavigation(getContext(), receptor, data, "Home");
        startActivity(intent);

    }

    @Override
    public void showNoNetwork() {
        mActivityCallBack.onNoNetworkConnection();
    }

    @Override
    public void showError(String message) {
        mActivityCallBack.onErrorReceived(message);
    }

    @Override
    public void updateItems(List<Item> items, boolean notifyDataSetChanged) {
        // Appends the page instead of replacing the list, then hides the loading indicator because
        // the awaited data has arrived.
        mCurrentData.addAll(items);
        this.updateUnderlyingDataSet();
        setActionBarRefresh(false);
        if (notifyDataSetChanged) {
            // Sent with the whole accumulated list rather than just the new items.
            mActivityCallBack.onItemResultAction(ItemResultListener.Action.ON_DATA_CHANGES, mCurrentData, 0);
        }
    }

    @Override
    public void setItems(List<Item> items) {
        // Only buffers the items; nothing is shown until onScrollStateChanged hands them to the
        // presenter.
        mNewAdapterContent.addAll(items);
    }

    @Override
    public void setItemsFirst(List<Item> items) {
        // Clears the list first so the first page replaces any earlier results instead of being
        // added to them.
        mCurrentData.clear();
        mCurrentData.addAll(items);
        updateUnderlyingDataSet();
    }

    @Override
    public boolean isScrolling() {
        return mIsScrolling;
    }

    @Override
    public void setCurrentSearchQuery(String query) {
        currentSearchQuery = query;
    }


}

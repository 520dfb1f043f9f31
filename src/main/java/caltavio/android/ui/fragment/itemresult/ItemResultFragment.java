/*
 * Abstract base for item result screens. The factories pick the grid, list or no-view subclass and
 * store navigation, color and flag arguments. onCreate builds an ItemResultDataProvider and
 * forwards each lifecycle call to it. The provider reports batches back through the listener
 * methods, and their items are appended to mCurrentData. Scroll positions trigger further fetches,
 * and batches arriving during a fling are buffered until scrolling stops. Subclasses supply the
 * view, the menu, the layout switches and the redraw in updateUnderlyingDataSet.
 */
package caltavio.android.ui.fragment.itemresult;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.Suggestion;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProvider;
import caltavio.android.ui.fragment.itemresult.provider.ItemResultDataProviderListener;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.NetUtils;
import caltavio.android.util.Utils;
import caltavio.android.view.ItemResultView;

public abstract class ItemResultFragment extends Fragment implements ItemResultView, ItemResultDataProviderListener {

	public static final String TAG = "ITEMRESULT";

	/**
	 * Argument keys shared by the factories below and read back in onCreate.
	 */
	static final String EXTRA_NAVIGATION = "NAV";
	static final String EXTRA_THEME_COLOR = "COLOR";
	static final String EXTRA_FAV_FLAG = "FAV_FLAG";
	static final String EXTRA_NOTIFY = "NOT";

	/**
	 * mIsWaitingData blocks new fetch requests until a batch is applied; mIsMoreDataAvalaible
	 * comes from the last batch; mIsScrolling is true only during a fling.
	 */
	protected boolean mIsWaitingData;
	protected boolean mIsMoreDataAvalaible;
	protected boolean mNotifyDataSetChanges;
	protected boolean mIsUsingDetailLayout;
	protected boolean mIsDirectClickout;
	protected boolean mIsScrolling;

	protected int mCurrentThemeColor;
	protected String currentSorting;
	protected String currentSearchQuery;
	protected ItemResultListener mCallBack;
	protected final List<Item> mCurrentData;
	private final List<Item> mNewAdapterContent;
	private ItemResultDataProvider mProvider;
	private MenuItem mLoadingItem;

	{
		// Both lists are final and created before any constructor runs; 80 is only the initial
		// capacity. mCurrentData keeps every delivered item in order, while mNewAdapterContent
		// buffers items that arrive during a fling.
		mCurrentData = new ArrayList<Item>(80);
		mNewAdapterContent = new ArrayList<Item>(80);
	}

	/**
	 * Grid instances always show the favorite flag and never notify the host of data changes.
	 */
	public static ItemResultFragmentGridImpl newGridInstance(NavigationData navigationData, int themeColor) {
		final Bundle bdl = new Bundle(4);

		bdl.putParcelable(EXTRA_NAVIGATION, navigationData);
		bdl.putInt(EXTRA_THEME_COLOR, themeColor);
		// default
		bdl.putBoolean(EXTRA_FAV_FLAG, true);
		bdl.putBoolean(EXTRA_NOTIFY, false);

		final ItemResultFragmentGridImpl f = new ItemResultFragmentGridImpl();
		f.setArguments(bdl);

		return f;
	}

	/**
	 * No theme color is stored, so onCreate reads 0 for it. Data changes are always reported to
	 * the host.
	 */
	public static ItemResultFragmentNoViewImpl newNoViewInstance(NavigationData navigationData) {
		final Bundle bdl = new Bundle(3);

		bdl.putParcelable(EXTRA_NAVIGATION, navigationData);
		bdl.putBoolean(EXTRA_NOTIFY, true);
		bdl.putBoolean(EXTRA_FAV_FLAG, false);

		final ItemResultFragmentNoViewImpl f = new ItemResultFragmentNoViewImpl();
		f.setArguments(bdl);

		return f;
	}

	/**
	 * The list instance takes NavigationListStateData and lets the caller choose both flags.
	 */
	public static ItemResultFragmentListImpl newListInstance(NavigationListStateData navigationData, int themeColor,
															 boolean notifyDataChanges, boolean showFavoriteFlag) {
		final Bundle bdl = new Bundle(4);

		bdl.putParcelable(EXTRA_NAVIGATION, navigationData);
		bdl.putInt(EXTRA_THEME_COLOR, themeColor);
		bdl.putBoolean(EXTRA_NOTIFY, notifyDataChanges);
		bdl.putBoolean(EXTRA_FAV_FLAG, showFavoriteFlag);

		final ItemResultFragmentListImpl f = new ItemResultFragmentListImpl();
		f.setArguments(bdl);

		return f;
	}

	abstract protected boolean supportSuggestions();

	abstract protected boolean usePreCaching();

	abstract protected void onActivityCreated();

	abstract protected void initializeOnCreate(NavigationData navigationData, boolean shouldShowFavoriteFlag);

	abstract protected void viewDetailLayout();

	abstract protected void viewNormalLayout();

	public String getCurrentSorting() {
		return currentSorting;
	}

	@Override
	final public void onAttach(Context activity) {
		// The listener is taken from getActivity() rather than from the context parameter; a host
		// that does not implement ItemResultListener fails here.
		super.onAttach(activity);

		try {
			mCallBack = (ItemResultListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement ItemResultListener");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// The provider gets its detach before the callbacks are swapped for no-ops, mirroring the
		// attach done on it in onCreate.
		mProvider.onDetach();
		mCallBack = ItemResultListener.sDummyCallbacks;
	}

	@Override
	final public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// Retaining the instance keeps mCurrentData and the provider across configuration changes,
		// while only the view is rebuilt.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		final NavigationData navigationData = NavigationHelper.getNavigationData(args, EXTRA_NAVIGATION);
		mCurrentThemeColor = args.getInt(EXTRA_THEME_COLOR);
		mNotifyDataSetChanges = args.getBoolean(EXTRA_NOTIFY, false);

		final boolean shouldShowFavoriteFlag = args.getBoolean(EXTRA_FAV_FLAG, true);
		final Activity activity = getActivity();
		final boolean isTablet = Utils.isTablet(activity);
		final boolean wifiConnection = NetUtils.isConnectedWifi(activity);

		// The detail layout needs both the user preference and a tablet; a phone never uses it.
		mIsUsingDetailLayout = PreferencesService.get(activity).useDetailImages() && isTablet;
		mIsWaitingData = false;
		mIsScrolling = false;
		mIsDirectClickout=false;
		final ItemResultDataProvider.Builder builder = new ItemResultDataProvider.Builder(navigationData, this).tablet(isTablet)
				.wifiConnection(wifiConnection).provideSuggestions(supportSuggestions());

		if (usePreCaching()) {
			// Determine if detail images will be used on higher resolution devices
			final boolean downloadDetailImages = mIsUsingDetailLayout || wifiConnection;
			// Example: a phone on wifi has downloadDetailImages true, so images are pre-cached at
			// the itemresult_itemdetail_image width; off wifi and without detail layout, at the
			// smaller item width.
			int preCacheWidth = (int) getResources().getDimension(downloadDetailImages ? R.dimen.itemresult_itemdetail_image : R.dimen.itemresult_item_image);

			builder.enablePreFetching(downloadDetailImages, preCacheWidth);
		}

		// Order matters: build, attach, then create, so the provider is ready before the subclass
		// hook initializeOnCreate runs.
		mProvider = builder.build(getActivity());
		mProvider.onAttach(getActivity());
		mProvider.onCreate(savedInstanceState);

		initializeOnCreate(navigationData, shouldShowFavoriteFlag);
	}

	@Override
	final public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The provider is prepared first, then the subclass hook runs.
		mProvider.onActivityCreated(savedInstanceState);
		onActivityCreated();
	}

	@Override
	final public void onResume() {
		super.onResume();
		mProvider.onResume();

		// Facebook tracker
		TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
		// Redraws with any items that were appended while the fragment was paused.
		updateUnderlyingDataSet();
	}

	@Override
	final public void onPause() {
		super.onPause();
		mProvider.onPause();
	}

	@Override
	final public void onDestroy() {
		super.onDestroy();

		mProvider.onDestroy();
	}

	@Override
	abstract public void onCreateOptionsMenu(Menu menu, MenuInflater inflater);

	@Override
	abstract public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	abstract public void onFirstDataFetched(final ItemResultDataProvider.RequestBatch batch);

	@Override
	public void onItemsFetched(ItemResultDataProvider.RequestBatch batch) {
		// The more-data flag gates the next fetch in onScrollPositionChanged.
		mIsMoreDataAvalaible = batch.isMoreDataAvailable;
		mIsDirectClickout = batch.isDirectClickout;

		if (mIsScrolling) {
			// We will update the view adapter only after the scroll finalizes
			mNewAdapterContent.addAll(batch.items);
		} else {
			updateAdapter(batch.items);
		}

		// The batch is released only after its items have been copied into this fragment's lists.
		ItemResultDataProvider.releaseBatch(batch);
	}

	@Override
	final public void onErrorReceived(String message) {
		mCallBack.onErrorReceived(message);
	}

	@Override
	final public void onNoNetworkConnection() {
		mCallBack.onNoNetworkConnection();
	}

	final public boolean isContentEmpty() {
		return ArrayUtils.isEmptyOrNull(mCurrentData);
	}

	final protected void onScrollStateChanged(int scrollState) {
		// A fling buffers new items. Any other state clears the flag, but only IDLE flushes the
		// buffer, so items still wait during a touch scroll.
		if (OnScrollListener.SCROLL_STATE_FLING == scrollState) {
			mIsScrolling = true;
		} else {
			mIsScrolling = false;

			if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
				if (!mNewAdapterContent.isEmpty()) {
					updateAdapter(mNewAdapterContent);
					mNewAdapterContent.clear();
				}
			}
		}
	}

	final protected void onScrollPositionChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Default pre-fetching visible rows before getting to the bottom
		if (!mIsWaitingData && mIsMoreDataAvalaible && ((visibleItemCount / 2 + firstVisibleItem) > totalItemCount - visibleItemCount)) {
			// The loading icon is shown only when the provider has nothing ready; mIsWaitingData
			// stops repeated requests until updateAdapter clears it.
			if (!mProvider.isDataAvailable()) {
				setActionBarRefresh(true);
			}
			mIsWaitingData = true;

			mProvider.fetchData();
		}
	}

	final protected void updateAdapter(List<Item> items) {
		// Clearing the flag allows the next scroll-triggered fetch.
		mIsWaitingData = false;
		mCurrentData.addAll(items);

		updateUnderlyingDataSet();
		setActionBarRefresh(false);

		if (mNotifyDataSetChanges) {
			// The host receives the whole accumulated list, not just the new items, with position
			// 0.
			mCallBack.onItemResultAction(ItemResultListener.Action.ON_DATA_CHANGES, mCurrentData, 0);
		}
	}

	public abstract void updateUnderlyingDataSet();

	final public void onItemSelected(int position, Item element, View v) {
		// A copy is passed so that items appended later do not change the list handed to the host.
		final List<Item> items = new ArrayList<Item>();
		items.addAll(mCurrentData);
		
		final NavigationListStateData listData = NavigationHelper.buildNavigationList(
				mProvider.getApiSourceData(),
				mProvider.getNavigationData(),
				mProvider.getTotalItemsOnServer(),
				position, items,
				mProvider.getTrackingData());
		
		mCallBack.onItemSelected(listData, mIsDirectClickout);
	}

	final public void onSuggestionSelected(Suggestion element, int position) {
		mCallBack.onItemResultAction(ItemResultListener.Action.SUGGESTION_SELECTED, element, position); // Suggestion
															// selected
	}

	final public void onGoToHome() {
		mCallBack.onGoToHome();
	}

	final public void reloadData() {
		// Does nothing before onCreate has built the provider.
		if (mProvider != null) {
			mProvider.fetchData();
		}
	}

	final public NavigationData getNavigationData() {
		return mProvider != null ? mProvider.getNavigationData() : null;
	}

	abstract public void setPosition(int position);

	@Override
	public final void showDetailLayout(boolean state) {
		if (state) {
			viewDetailLayout();
		} else {
			viewNormalLayout();
		}
	}

	@Override
	public void setCurrentSearchQuery(String query) {
		this.currentSearchQuery = query;
	}

	final protected void populateRefreshIcon(Menu menu) {
		mLoadingItem = menu.findItem(R.id.menu_refresh);
		MenuItemCompat.setActionView(mLoadingItem, R.layout.progressbar);
		// The loading icon starts visible only if a fetch is already pending when the menu is
		// built.
		mLoadingItem.setVisible(mIsWaitingData);
	}

	private void setActionBarRefresh(boolean visible) {
		// Before the menu is populated there is no item, and the call does nothing.
		if (mLoadingItem != null) {
			if (mLoadingItem.isVisible() != visible) {
				mLoadingItem.setVisible(visible);
			}
		}
	}
}

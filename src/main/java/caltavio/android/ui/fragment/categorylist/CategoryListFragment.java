/*
 * Shows a horizontal strip of most wanted items in the list header, with the category list below
 * it, both tinted with a theme color passed in the arguments. Subcategories come from the
 * navigation data when present. Missing data is fetched through the request helper, whose results
 * arrive in handleDataFromRequest, and populateData pushes them into the adapters. The instance is
 * retained, so lists that are already loaded are not fetched again. Clicks are reported to the
 * host activity, which must implement CategoryListListener; after detach, a no-op listener takes
 * its place.
 */
package caltavio.android.ui.fragment.categorylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.CategoryAdapter;
import caltavio.android.ui.adapter.MostWantedAdapter;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.widget.CustomListView;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

/**
 * Fragment that shows the most wanted items and the subcategories
 * of a navigation entry, tinted with the current theme color.
 */
public class CategoryListFragment extends Fragment
		implements AdapterView.OnItemClickListener, RequestServiceUiHelper.Receiver, MostWantedAdapter.ClickListener {

	private static final String EXTRA_NAVIGATION = "NAVIGATION";

	private static final String EXTRA_THEME_COLOR = "COLOR";

	public static final String TAG = "CATEGORYLIST";

	private CategoryListListener mCallBack;

	private CustomListView mCategoriesListView;

	private RecyclerView mMostWantedListView;

	/**
	 * Data
	 */
	private NavigationItemResultData mNavigationData;

	private List<Category> mCategoryList;

	private List<Item> mMostWantedItems;

	private int mCurrentThemeColor;

	private boolean mIsDirectClickout;

	/**
	 * Progress bars
	 */
	private ProgressBar mMostWantedProgressBar;

	private ProgressBar mCategoriesViewProgressBar;

	/**
	 * Each lifecycle call below (attach, create, resume, detach, destroy) is forwarded to this
	 * helper, which delivers request results back to this fragment as its Receiver.
	 */
	private final RequestServiceUiHelper mRequestServiceHelper = new RequestServiceUiHelper(this);

	/**
	 * onCreate reads both argument keys back and expects them to be present, so the fragment
	 * relies on being built through this method.
	 */
	public static CategoryListFragment newInstance(final NavigationItemResultData navigationData, final int themeColor) {

		final CategoryListFragment f = new CategoryListFragment();

		final Bundle bdl = new Bundle(2);
		bdl.putParcelable(EXTRA_NAVIGATION, navigationData);
		bdl.putInt(EXTRA_THEME_COLOR, themeColor);

		f.setArguments(bdl);

		return f;
	}

	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);

		mRequestServiceHelper.onAttach(activity);

		// The cast fails fast, with a clearer message, when the host activity does not implement
		// the listener.
		try {
			mCallBack = (CategoryListListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CategoryListListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mRequestServiceHelper.onDetach();

		// Using the no-op listener instead of null means later calls through mCallBack do nothing
		// instead of throwing.
		mCallBack = CategoryListListener.sDummyCallbacks;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps mCategoryList and mMostWantedItems across configuration
		// changes, so onActivityCreated can skip loadData when both are set.
		setRetainInstance(true);

		mRequestServiceHelper.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		mNavigationData = args.getParcelable(EXTRA_NAVIGATION);
		mCurrentThemeColor = args.getInt(EXTRA_THEME_COLOR);

		mIsDirectClickout = false;

		// When the root category already has subcategories, they become the category list, and
		// only the most wanted items still need fetching; otherwise the list stays null and
		// loadData requests the category tree.
		final Category rootCategory = mNavigationData.getCategory();
		if (rootCategory != null && rootCategory.getSubcategories() != null) {
			mCategoryList = ArrayUtils.asArrayList(rootCategory.getSubcategories());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.categorylist, container, false);

		/**
		 * Create and apply ListViewHeader
		 */
		mCategoriesListView = (CustomListView) v.findViewById(R.id.categorylist_list);

		// The header is inflated with the list as parent so it gets layout params, but it is not
		// attached; addHeaderView below makes it the list's first row.
		final View headerView = inflater.inflate(R.layout.categorylist_header, mCategoriesListView, false);

		mMostWantedListView = (RecyclerView) headerView.findViewById(R.id.categorylist_mostwanted);
		mMostWantedListView.setHasFixedSize(true);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		mMostWantedListView.setLayoutManager(layoutManager);
		mMostWantedProgressBar = (ProgressBar) headerView.findViewById(R.id.categorylist_mostwanted_progressbar);

		final View triangleView = headerView.findViewById(R.id.categorylist_decorator);
		DrawableUtils.setColorDrawableShape(triangleView.getBackground(), R.id.shape_triangle, mCurrentThemeColor);

		final View triangleCategoriesView = headerView.findViewById(R.id.categorylist_decorator2);
		DrawableUtils.setColorDrawableShape(triangleCategoriesView.getBackground(), R.id.shape_triangle, mCurrentThemeColor);

		// Before Honeycomb, both triangles are given the same 180-degree rotation animation.
		if (!Utils.hasHoneycomb()) {
			final Animation rotation = UiUtil.createRotateAnimation(180);
			triangleCategoriesView.setAnimation(rotation);
			triangleView.setAnimation(rotation);
		}

		/**
		 * Apply theme color on heading text labels
		 */
		final TextView mostWantedText = (TextView) headerView.findViewById(R.id.categorylist_mostwanted_text);
		mostWantedText.setBackgroundColor(mCurrentThemeColor);
		mostWantedText.setTextColor(Color.WHITE);

		final TextView categoriesHeaderText = (TextView) headerView.findViewById(R.id.categorylist_categoryheader_text);
		categoriesHeaderText.setBackgroundColor(mCurrentThemeColor);
		categoriesHeaderText.setTextColor(Color.WHITE);

		FontUtil.setCustomFont(inflater.getContext(), headerView);

		// The header is added here, before onActivityCreated sets the adapter, because older
		// ListView versions require headers first.
		mCategoriesListView.addHeaderView(headerView);

		mCategoriesViewProgressBar = (ProgressBar) v.findViewById(R.id.categorylist_list_progressbar);

		mCategoriesListView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = getActivity();

		final CategoryAdapter categoriesAdapter = new CategoryAdapter(activity, mCurrentThemeColor);

		final MostWantedAdapter mostWantedAdapter = new MostWantedAdapter(activity, mCurrentThemeColor, this);

		mMostWantedListView.setAdapter(mostWantedAdapter);
		mCategoriesListView.setAdapter(categoriesAdapter);

		/**
		 * Load items data from network if it is not available yet.
		 */
		if (mCategoryList == null || mMostWantedItems == null) {
			loadData();
		}

		// This runs in both cases, showing what is already loaded and spinners for what is
		// pending; the request's results call it again later.
		populateData();
	}

	/**
	 * Moves the loaded lists into the views. For each list, null shows its progress bar; otherwise
	 * the bar is hidden and the adapter is filled only while it is still empty, so repeated calls
	 * do not reset data already shown.
	 */
	private void populateData() {

		final Activity activity = getActivity();

		// Results can arrive while the fragment is detached, and then nothing is touched.
		if (activity != null) {
			if (mMostWantedItems != null) {
				mMostWantedProgressBar.setVisibility(View.GONE);

				final MostWantedAdapter adapter = (MostWantedAdapter) mMostWantedListView.getAdapter();

				if (adapter != null && adapter.getItemCount() == 0) {
					adapter.setData(mMostWantedItems);
				}

			} else {
				mMostWantedProgressBar.setVisibility(View.VISIBLE);
			}

			if (mCategoryList != null) {
				mCategoriesViewProgressBar.setVisibility(View.GONE);

				// The list view wraps its adapter to add the header, so the CategoryAdapter is
				// unwrapped before use.
				final CategoryAdapter adapter = (CategoryAdapter) UiUtil.getUnderlyingBaseAdapter(mCategoriesListView);

				if (adapter != null && adapter.getCount() == 0) {
					adapter.setData(mCategoryList);
				}
			} else {
				mCategoriesViewProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mRequestServiceHelper.onResume();

		// Both adapters are told to redraw on resume; the listener then learns which navigation
		// entry is showing, and a content-view event goes to tracking.
		UiUtil.notifyDataSetChangedIfAny(mCategoriesListView);

		RecyclerView.Adapter adapter = mMostWantedListView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		mCallBack.onViewUpdated(mNavigationData);

		TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Builds one request for only what is missing: the most wanted items (arguments 0 and 10) for
	 * the navigation's category when none are loaded, and the category tree when no category list
	 * exists. Without an activity or a network connection, nothing is sent and the spinners stay
	 * visible.
	 */
	public void loadData() {
		final Activity activity = getActivity();

		if (activity != null && NetUtils.isNetworkConnected(activity)) {
			final Request.Builder requestBuilder = Request.newBuilder();
			if (mMostWantedItems == null) {
				requestBuilder.withMostWantedItems(0, 10, mNavigationData.getCategory());
			}

			// A category list that is already present is shown right away instead of being
			// requested.
			if (mCategoryList != null) {
				populateData();
			} else {
				requestBuilder.withCategoryTree();
			}

			mRequestServiceHelper.sendRequest(requestBuilder.build());
		}
	}

	@Override
	public void handleErrorOnRequest(final String message) {
		// A non-empty message is shown as is; otherwise a generic connection error dialog appears.
		if (StringUtils.isNotEmptyOrNull(message)) {
			Dialogs.showDialog(message, getActivity());
		} else {
			Dialogs.showConnectionErrorDialog(getActivity());
		}
	}

	@Override
	public void handleDataFromRequest(final List<VmBaseResult> results) {

		// Results are matched by method code: 8 fills the most wanted items and the
		// direct-clickout flag, 12 fills the category list, and other codes are ignored. Either
		// list may arrive alone, and populateData then fills whichever one is ready.
		for (final VmBaseResult abs : results) {
			switch (abs.getMethod()) {
				// most wanted items
				case 8:
					final VmListResult<Item> listResult = (VmListResult<Item>) abs;
					mMostWantedItems = listResult.getItemsDownloaded();
					mIsDirectClickout = listResult.isDirectClickout();
					break;
				// category tree
				case 12:
					final VmCategoryTreeResult tree = (VmCategoryTreeResult) abs;
					mCategoryList = ArrayUtils.asArrayList(tree.getTree());
					break;
				default:
					break;
			}
		}

		populateData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestServiceHelper.onDestroy();
	}

	@Override
	public void onItemClick(final Item item, final int position) {
		// The items are copied into a new list before they are handed to the navigation helper.
		final List<Item> items = new ArrayList<Item>(20);
		items.addAll(mMostWantedItems);

		// Method code 8 marks the list as most wanted items; the third argument is twice the item
		// count (10 items give 20), and position is the tapped item's index in the strip.
		final NavigationListStateData listData = NavigationHelper.buildNavigationList(8,
				mNavigationData, ArrayUtils.size(mMostWantedItems) * 2, position, items, new TrackingData());

		mCallBack.onItemSelected(listData, mIsDirectClickout);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

		// Positions include the header row; getItemAtPosition resolves them through the wrapping
		// adapter, and the instanceof check skips the header, which is not a Category, so the
		// position passed on still counts the header.
		final Object obj = parent.getItemAtPosition(position);
		if (obj instanceof Category) {
			final Category category = (Category) obj;

			mCallBack.onCategorySelected(category, position);
		}
	}
}

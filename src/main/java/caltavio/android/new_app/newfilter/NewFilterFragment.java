/*
 * Runs the filter screen. It inflates a layout with a sort spinner, a scrolling container for
 * child block fragments, a progress bar and clear/done buttons, then hands button clicks, spinner
 * picks and FilterBlockListener callbacks to the presenter it builds in onAttach. The presenter
 * drives the screen back through the view methods: it toggles loading, adds one child fragment per
 * filter block or one for the category tree, fills the spinner and delivers suggestions. The tags
 * of the child fragments and the current FilterHolder are kept so they can be saved and restored.
 * onAttach has to run before onCreate, because onCreate already calls the presenter.
 */
package caltavio.android.new_app.newfilter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SortType;
import caltavio.android.model.VmObject;
import caltavio.android.new_app.newfilter.blocks.FilterBlockListener;
import caltavio.android.new_app.newfilter.blocks.NewFilterBaseBlockFragment;
import caltavio.android.new_app.newfilter.blocks.NewFilterSearchableListImpl;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.fragment.filter.FilterListener;
import caltavio.android.util.FontUtil;
import caltavio.android.util.L;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class NewFilterFragment extends Fragment implements NewFilterMVP.view, View.OnClickListener, FilterBlockListener {
	/**
	 * Bundle keys for saved state: SAVE_TAGS holds the child fragment tags and SAVE_HOLDER the
	 * filter holder.
	 */
	private static final String SAVE_HOLDER = "HOLDER";
	private static final String SAVE_TAGS = "TAGS";
	/**
	 * Argument key for the theme color; newInstance writes it and onCreate reads it.
	 */
	private static final String _COLOR = "_COLOR";
	/**
	 * A fixed tag for the category tree fragment, unlike block fragments, whose tags come from
	 * their titles.
	 */
	private static final String SUBCAT_TAG = "SUBCAT_TAG";
	public static final String TAG = "FILTER";
	/**
	 * Built in onAttach; before that it is null.
	 */
	NewFilterMVP.presenter presenter;
	private Spinner mSpinner;
	private Button mClearBtn;
	private Button mDoneBtn;
	private ScrollView mMainScroll;
	private View mMainLayout;
	private ProgressBar mLoadingLayout;
	private TextView mTextSortBy;
	/**
	 * Tags of the child fragments added by the populate methods. removeOldFragments uses them to
	 * find and remove those fragments, and they are saved and restored with the state. Since this
	 * is a set, equal tags are stored only once.
	 */
	private HashSet<String> mFragmentTags;
	private int mColorForText;
	private ColorStateList mColorStateListForText;
	private int mThemeColor;
	/**
	 * The holder last passed to populateData or restored from saved state; onSaveInstanceState
	 * writes it out.
	 */
	private FilterHolder filterHolder;
	/**
	 * Tag of the block that last asked for suggestions; showSuggestionsListFilter uses it to find
	 * the fragment that receives the list.
	 */
	private String mRequestedSuggestionsTag;

	public NewFilterFragment() {
	}

	/**
	 * This factory is the path that sets the arguments; onCreate reads them without a null check.
	 */
	public static NewFilterFragment newInstance(int color) {
		Bundle args = new Bundle(2);
		args.putInt(_COLOR, color);

		NewFilterFragment fragment = new NewFilterFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		FilterListener mCallBack;

		// The host context has to implement FilterListener, otherwise attach fails with a rethrown
		// ClassCastException. The cast callback, a new interactor and this view are then wired
		// into the presenter.
		try {
			mCallBack = (FilterListener) context;
		} catch (ClassCastException e) {
			L.e(e.getMessage());
			throw new ClassCastException(e + " must implement FilterListener");
		}
		presenter = new NewFilterPresenter(new NewFilterInteractor(getContext()), this, mCallBack);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		presenter.onDetach();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Bundle stores string lists as an ArrayList, so the set is copied into one.
		final ArrayList<String> tags = new ArrayList<>(mFragmentTags);
		outState.putStringArrayList(SAVE_TAGS, tags);
		outState.putParcelable(SAVE_HOLDER, filterHolder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// A retained instance survives configuration changes, so onCreate and this restore path do
		// not run again for it.
		setRetainInstance(true);

		mThemeColor = args.getInt(_COLOR);
		mColorForText = mThemeColor;
		mFragmentTags = new HashSet<>();
		// On restore, the holder reaches the presenter before presenter.onCreate, and the old tags
		// are kept so removeOldFragments can still remove the child fragments the child
		// FragmentManager re-creates.
		if (savedInstanceState != null) {
			final ArrayList<String> tags = savedInstanceState
					.getStringArrayList(SAVE_TAGS);
			filterHolder = savedInstanceState
					.getParcelable(SAVE_HOLDER);
			presenter.setFilterHolder(filterHolder);
			mFragmentTags.addAll(tags);
		}

		// A RequestResultReceiver saved under "_receiver" is handed to the presenter; without one
		// the presenter gets null.
		if(savedInstanceState != null && savedInstanceState.containsKey("_receiver"))
			presenter.onCreate((RequestResultReceiver) savedInstanceState.getParcelable("_receiver"));
		else
			presenter.onCreate(null);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {


		// Passing false leaves attaching the view to the fragment manager.
		final View view = inflater.inflate(R.layout.new_filter, container, false);

		//main scroll layout
		mMainScroll = (ScrollView) view.findViewById(R.id.filter_mainscroll);
		//text datas for sortings
		mTextSortBy = (TextView) view.findViewById(R.id.textViewSortBy);
		// The sort label gets ": " appended, e.g. "Sort by" becomes "Sort by: ".
		mTextSortBy.setText(getResources().getString(R.string.translations_app_android_pad_resultlist_sortlabel) + ": ");
		//the fragments will be added to this
		mMainLayout = view.findViewById(R.id.filter_mainlayout);
		mLoadingLayout = (ProgressBar) view.findViewById(R.id.filter_progressBar);

		mSpinner = (Spinner)view.findViewById(R.id.sorting_options);

		//filter buttons
		mClearBtn = (Button) view.findViewById(R.id.filter_clear_btn);
		mDoneBtn = (Button) view.findViewById(R.id.filter_done_btn);
		mClearBtn.setOnClickListener(this);
		mDoneBtn.setOnClickListener(this);
		FontUtil.setCustomFont(inflater.getContext(), mClearBtn);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();
		// The presenter is told only while an activity is present.
		if (activity != null) {
			presenter.onActivityCreated();
		}
	}

	@Override
	public void showLoading() {
		mMainLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		// The swap is posted so it runs after work already queued on the main thread, and the
		// scroll back to the top sees the laid-out content.
		mMainLayout.post(new Runnable() {
			@Override
			public void run() {
				mMainLayout.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				mMainScroll.smoothScrollTo(0, 0);
			}
		});
	}


	@Override
	public final void onResume() {
		super.onResume();
		presenter.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}



	@Override
	public void onClick(View v) {
		// Only the clear and done buttons register this listener; any other id is ignored.
		switch (v.getId()) {
			case R.id.filter_clear_btn:
				presenter.onClearFilterClick();
				break;
			case R.id.filter_done_btn:
				presenter.onDoneButtonClick();
				break;
		}
	}


	@Override
	public void showResetFilter() {
		// Enabled state and text color change together, so the clear button looks active only when
		// it can be pressed.
		mClearBtn.setEnabled(true);
		mClearBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
	}

	@Override
	public void hideResetFilter() {
		mClearBtn.setEnabled(false);
		mClearBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_light));
	}

	@Override
	public void removeOldFragments() {
		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment;
		//remove old fragments
		for (String tag : mFragmentTags) {
			fragment = fm.findFragmentByTag(tag);
			if (fragment != null) {
				ft.remove(fragment);
			}
		}
		mFragmentTags.clear();
		ft.commitAllowingStateLoss();
	}

	@Override
	public void populateSubCategoriesFromCategoryTree(Category[] categoryTree) {
		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		// The category tree gets its own block fragment under SUBCAT_TAG, so removeOldFragments
		// removes it along with the rest.
		final Fragment newFilterBaseBlockFragment = NewFilterBaseBlockFragment.newInstance(categoryTree);
		ft.add(R.id.filter_mainlayout, newFilterBaseBlockFragment, SUBCAT_TAG);

		mFragmentTags.add(SUBCAT_TAG);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void populateFragments(FilterBlock baseFilterGroup, int index) {
		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();

		// The block title doubles as the fragment tag, and onRequiredSuggestions finds the block
		// again by that title, so each block needs a distinct title to be found.
		final String tag = getFragmentTag(baseFilterGroup);
		final Fragment newFilterBaseBlockFragment = NewFilterBaseBlockFragment.newInstance(baseFilterGroup, index);
		ft.add(R.id.filter_mainlayout, newFilterBaseBlockFragment, tag);

		mFragmentTags.add(tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void populateSortOptions(SortType[] sortTypes, int selectedPosition) {
		// The app's own adapter is written out in full because its name clashes with the imported
		// android.widget.SpinnerAdapter.
		SpinnerAdapter spinnerAdapter = new caltavio.android.ui.adapter.SpinnerAdapter(getContext(), R.layout.new_sort_spinner_text, sortTypes);

		mSpinner.setAdapter(spinnerAdapter);
		// Preselects the entry at index selectedPosition; the item check in onItemSelected keeps the
		// Spinner's own callback for it from re-applying that sort.
		mSpinner.setSelection(selectedPosition);
		mSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void showSuggestionsListFilter(List<VmObject> list) {
		// The list reaches the block only if that fragment is a NewFilterSearchableListImpl;
		// otherwise, or if no tag was requested yet, it is dropped.
		Fragment f = getChildFragmentManager().findFragmentByTag(mRequestedSuggestionsTag);
		if(f instanceof NewFilterSearchableListImpl)
			((NewFilterSearchableListImpl) f).setSuggestions(list);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		if(mSpinner != null) {
			// The SortType is read from the adapter at the picked position. The presenter is told
			// only when that type is not already marked selected, and it also receives whether the
			// device is a tablet.
			SortType type = (SortType) mSpinner.getAdapter().getItem(position);
			if(!type.isSelected())
				presenter.onSortSelected(type, position, Utils.isTablet(getContext()));

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		//nop
	}

	@Override
	public void onFilterEntrySelected(FilterBlock parent, FilterEntry current, int position, int index) {
		presenter.onFilterEntrySelected(parent, current, position, index);
	}

	@Override
	public void onFilterEntryRemoved(FilterBlock parent, FilterEntry match, int pos, int position) {
		presenter.onFilterEntryRemoved(parent, match, pos, position);
	}

	@Override
	public void onFilterBlockRemoved(FilterBlock base, int position) {
		presenter.onFilterBlockRemoved(base, position);
	}

	@Override
	public void onFilterPriceApplied(PriceRange priceRange) {
		presenter.onFilterPriceSelected(priceRange);
	}

	@Override
	public void onFilterPriceRemoved(FilterBlock filterBlock) {
		presenter.onFilterPriceRemoved(filterBlock);
	}


	@Override
	public void onRequiredSuggestions(String query,FilterBlock fb) {
		final Activity activity = getActivity();
		if(activity != null) {
			presenter.getSuggestions(query, fb);
			mRequestedSuggestionsTag = NewFilterFragment.getFragmentTag(fb);
		}
	}

	@Override
	public void onSubcategorySelected(Category category) {
		presenter.onSubCategorySelected(category);
	}

	@Override
	public void onContentExpanded(View itemView) {
		// getDrawingRect gives the visible part of the scroll content. If the expanded item's
		// parent reaches below it, the view scrolls so the parent's top sits at the top. Example:
		// scrollY 300 and height 800 give a bottom of 1100, so a parent ending at 1200 makes the
		// view scroll to that parent's top.
		Rect scrHitRect = new Rect();
		mMainScroll.getDrawingRect(scrHitRect);
		int y;
		if(((View) itemView.getParent()).getBottom() > scrHitRect.bottom) {
			if (((View) itemView.getParent()).getHeight() + 216 > (getActivity().findViewById(R.id.filter_fragment_container).getHeight())) {
				y = ((View) itemView.getParent()).getTop();
				mMainScroll.smoothScrollTo(0, y);
			} else {
				y = ((View) itemView.getParent()).getTop();
				mMainScroll.smoothScrollTo(0, y);
			}
		}
	}

	@Override
	public void onContentClosed(View itemView) {
		// nop
	}

	public int getTextColor() {
		return mColorForText;
	}

	public ColorStateList getColorStateListForText() {
		// Built once, on first use. The first matching state wins: pressed, then selected, both in
		// the theme color; the empty state list matches everything else and gives textcolor.
		if (mColorStateListForText == null) {
			mColorStateListForText = new ColorStateList(new int[][]{
					new int[]{android.R.attr.state_pressed},
					new int[]{android.R.attr.state_selected}, new int[]{}},
					new int[]{mThemeColor, mThemeColor, getResources().getColor(R.color.textcolor)});
		}

		return mColorStateListForText;
	}

	public void applySortType(SortType sortType, int position, int[] tagSet) {
		// Takes the same path as a spinner pick, but without the isSelected check.
		presenter.onSortSelected(sortType, position, Utils.isTablet(getContext()));
	}

	public void populateData(FilterHolder filterHolder) {
		final Activity activity = getActivity();

		// Does nothing while detached. Otherwise the presenter gets the holder before
		// refreshContent, the holder is kept for saving, and a view is tracked. Its tag set joins
		// the base and selected filter strings, and the sort type is empty when none is set.
		if (activity != null) {
			presenter.setFilterHolder(filterHolder);
			presenter.refreshContent();
			this.filterHolder = filterHolder;
			TrackingService.trackView(Tracking.acquireView()
					.setCurrentViewName("ItemResult")
					.setCurrentViewStartTime(System.currentTimeMillis())
					.setReferrerViewName("")
					.setItemId("")
					.setTagSet((filterHolder.getBaseTagSetString() + filterHolder.getSelectedFilterString()))
					.setPageType("Content")
					.setSortType(filterHolder.getSortType() != null ? filterHolder.getSortType().toString() : ""));
		}
	}



	private static String getFragmentTag(FilterBlock fb) {
		return fb.getTitle();
	}

	@Override
	public void showError(String message) {
		// A non-empty message is shown as is; a null or empty one shows the connection error
		// dialog.
		if(StringUtils.isNotEmptyOrNull(message))
			Dialogs.showDialog(message,getActivity());
		else
			Dialogs.showConnectionErrorDialog(getActivity());
	}

	public Spinner getmSpinner() {
		return mSpinner;
	}

	public FilterHolder getFilterHolder() {
		return filterHolder;
	}
}

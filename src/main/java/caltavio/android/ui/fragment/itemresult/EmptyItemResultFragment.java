/*
 * Shows the screen for an empty item result: a search field with suggestions above a list of
 * categories ordered by clickout count. onCreate builds the category list once, from the in-memory
 * category tree and the user's preferred gender. onCreateView builds the header and list, and
 * onActivityCreated attaches the adapters. Category taps and typed searches go to the host
 * activity through EmptyItemResultListener. A tapped suggestion starts SearchActivity directly.
 * The suggestion cursor is released when the view or the fragment is destroyed.
 */
package caltavio.android.ui.fragment.itemresult;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.persistence.SuggestionsContract;
import caltavio.android.ui.activity.SearchActivity;
import caltavio.android.ui.adapter.CategoryAdapter;
import caltavio.android.ui.adapter.SuggestionAdapter;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class EmptyItemResultFragment extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, View.OnClickListener {

	public static final String TAG = "EMPTY_ITEMRESULT";
	/**
	 * Key under which newInstance stores the theme color and onCreate reads it back.
	 */
	private static final String EXTRA_THEME_COLOR = "COLOR";

	private int mCurrentThemeColor;
	private ListView mCategoriesListView;
	private AutoCompleteTextView mSearchView;
	private EmptyItemResultListener mCallBack;
	private List<Category> mMostClickCategoryList;
	protected FrameLayout search_button;

	/**
	 * The color goes into the arguments bundle rather than a field, so a fragment re-created by
	 * the system gets it back in onCreate.
	 */
	public static EmptyItemResultFragment newInstance(int themeColor) {
		final Bundle bdl = new Bundle();
		bdl.putInt(EXTRA_THEME_COLOR, themeColor);

		final EmptyItemResultFragment f = new EmptyItemResultFragment();
		f.setArguments(bdl);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement EmptyItemResultListener; any other activity makes
			// attaching fail, with a message naming that activity.
			mCallBack = (EmptyItemResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement EmptyItemResultListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach the no-op callbacks replace the host, so a late click or editor action
		// calls nothing on a gone activity.
		mCallBack = EmptyItemResultListener.sDummyCallbacks;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained instance runs onCreate once, so the sorted category list is built once and
		// reused each time the view is rebuilt after a configuration change.
		setRetainInstance(true);
		// Needed so that onCreateOptionsMenu is called, where the menu is emptied.
		setHasOptionsMenu(true);

		final Bundle args = getArguments();
		mCurrentThemeColor = args.getInt(EXTRA_THEME_COLOR);

		// 15 is only the initial capacity; the list grows to hold every category added below.
		mMostClickCategoryList = new ArrayList<Category>(15);
		// When no tree is in memory the list stays empty, and onCreateView then hides the category
		// header and its triangle.
		VmCategoryTreeResult tree = ConfigurationService.get(getActivity()).getRequestService().getCategoryTreeFromMem();
		
		if (tree != null) {
			// MALE takes the subcategories of the male entry of the tree, and FEMALE those of the
			// female entry. Any other value, including null, takes the whole top-level tree.
			final Gender preferredGender = PreferencesService.get(getActivity()).getSelectedUserGenderOrDefault();
			if (Gender.MALE.equals(preferredGender)) {
				mMostClickCategoryList.addAll(Arrays.asList(tree.getTree()[tree.getMaleCategoryPosition()].getSubcategories()));
			} else if (Gender.FEMALE.equals(preferredGender)) {
				mMostClickCategoryList.addAll(Arrays.asList(tree.getTree()[tree.getFemaleCategoryPosition()].getSubcategories()));
			} else {
				mMostClickCategoryList.addAll(Arrays.asList(tree.getTree()));
			}
			
			// Orders by descending clickout count: for counts 5 (lhs) and 12 (rhs), compare
			// returns 12 - 5 = 7, so the category with 12 comes first.
			Collections.sort(mMostClickCategoryList, new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					return rhs.getClickoutsCount() - lhs.getClickoutsCount();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.itemresult_empty, container, false);

		mCategoriesListView = (ListView) v.findViewById(R.id.itemresult_empty_list);

		// Inflated with the list as parent only for its layout params (attach is false); it is
		// added to the list later with addHeaderView.
		final View headerView = inflater.inflate(R.layout.itemresult_empty_header, mCategoriesListView, false);
		search_button = (FrameLayout) headerView.findViewById(R.id.search_buton);
		search_button.setOnClickListener(this);
		mSearchView = (AutoCompleteTextView) headerView.findViewById(R.id.search_header_autocomplete);
		mSearchView.setHint(R.string.translations_app_android_search_hint);
		mSearchView.setOnEditorActionListener(this);
		mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Suggestion rows are cursor rows. The URI built from the row opens SearchActivity
				// with ACTION_VIEW, bypassing the host callback.
				Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
				Activity activity = getActivity();

				if (cursor != null && activity != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, SuggestionsContract.buildUriDataFromSuggestionCursor(cursor), activity, SearchActivity.class);
					startActivity(intent);
				}

				// Focus is switched off while the text is cleared and then switched back on, so
				// the field is left empty and focusable for the next search.
				mSearchView.setFocusable(false);
				mSearchView.setFocusableInTouchMode(false);
				mSearchView.setText("");
				mSearchView.setFocusable(true);
				mSearchView.setFocusableInTouchMode(true);
			}
		});
		
		final View triangleView = headerView.findViewById(R.id.itemresult_empty_decorator);
		// Both triangle backgrounds are tinted with the theme color, matching the header texts
		// below.
		DrawableUtils.setColorDrawableShape(triangleView.getBackground(), R.id.shape_triangle, mCurrentThemeColor);
		
		final View triangleCategoriesView = headerView.findViewById(R.id.itemresult_empty_decorator2);
		DrawableUtils.setColorDrawableShape(triangleCategoriesView.getBackground(), R.id.shape_triangle, mCurrentThemeColor);

		// Only before Honeycomb do both triangles get a 180-degree rotation animation; on newer
		// versions no animation is set here.
		if (!Utils.hasHoneycomb()) {
			final Animation rotation = UiUtil.createRotateAnimation(180f);
			triangleCategoriesView.setAnimation(rotation);
			triangleView.setAnimation(rotation);
		}

		final TextView mostWantedText = (TextView) headerView.findViewById(R.id.itemresult_empty_search_text);
		mostWantedText.setBackgroundColor(mCurrentThemeColor);
		mostWantedText.setTextColor(Color.WHITE);

		final TextView categoriesHeaderText = (TextView) headerView.findViewById(R.id.itemresult_empty_categoryheader_text);
		// With no categories, the categories header and its triangle are hidden, leaving only the
		// search part of the header.
		if (ArrayUtils.isNotEmptyOrNull(mMostClickCategoryList)) {
			categoriesHeaderText.setBackgroundColor(mCurrentThemeColor);
			categoriesHeaderText.setTextColor(Color.WHITE);
		} else {
			UiUtil.viewGone(categoriesHeaderText);
			UiUtil.viewGone(triangleCategoriesView);
		}

		//set fonts
		FontUtil.setCustomFont(inflater.getContext(), headerView);
		
		// Add the headerView to the ListView
		mCategoriesListView.addHeaderView(headerView);
		// The header sits at position 0 of the list, so positions passed to onItemClick include
		// it.
		mCategoriesListView.setOnItemClickListener(this);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is filled with the list built in onCreate; since the instance is retained,
		// the same list backs every rebuilt view.
		CategoryAdapter adapter = new CategoryAdapter(getActivity(), mCurrentThemeColor);
		adapter.setData(mMostClickCategoryList);
		mCategoriesListView.setAdapter(adapter);

		// The suggestion adapter starts with a null cursor; whatever cursor it holds later is
		// closed in onDestroyView or onDestroy.
		SuggestionAdapter suggestionsAdapter = new SuggestionAdapter(getActivity(), null, "Lucene Searchbox");
		mSearchView.setAdapter(suggestionsAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the category list when the fragment comes back to the foreground.
		UiUtil.notifyDataSetChangedIfAny(mCategoriesListView);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The view and its adapter are rebuilt on recreation, so the current cursor is closed here.
		SuggestionAdapter adapter = (SuggestionAdapter) mSearchView.getAdapter();
		if (adapter != null) {
			// swapCursor(null) leaves the adapter without a cursor, and the cursor it returns is
			// closed so it is not left open after the view goes.
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The same release runs again on destroy, for a cursor the adapter may still hold at that
		// point.
		SuggestionAdapter adapter = (SuggestionAdapter) mSearchView.getAdapter();
		Cursor oldCursor = null;
		if (adapter != null) {
			oldCursor = adapter.swapCursor(null);
		}

		if (oldCursor != null) {
			oldCursor.close();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu, so this screen shows no options menu entries.
		if (menu != null) {
			menu.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header row is not a Category, so a tap on it is ignored by the instanceof check.
		Object obj = parent.getItemAtPosition(position);
		if (obj instanceof Category) {
			mCallBack.onCategorySelected((Category) obj);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Reacts to an enter key event, IME_NULL or IME_ACTION_DONE. Other actions return false,
		// so the default handling of the editor still runs.
		if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
			String query = String.valueOf(mSearchView.getText());
			// A blank query is not submitted, but the field is still cleared and the action counts
			// as handled.
			if (StringUtils.isNotEmptyOrNull(query)) {
				mCallBack.onSearchSubmit(new SearchTerm(query));
			}

			mSearchView.setFocusable(false);
			mSearchView.setFocusableInTouchMode(false);
			mSearchView.setText("");
			mSearchView.setFocusable(true);
			mSearchView.setFocusableInTouchMode(true);
			
			handled = true;
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		// Only the search button is handled. Unlike the editor action, the text is left in the
		// field after submitting.
		switch (v.getId()) {
		case R.id.search_buton:
			String query = String.valueOf(mSearchView.getText());
			if (StringUtils.isNotEmptyOrNull(query)) {
				mCallBack.onSearchSubmit(new SearchTerm(query));
			}
			break;

		default:
			break;
		}
	}
}

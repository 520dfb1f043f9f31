/*
 * Shows a search box header above a list of categories sorted by click count. onCreate builds the
 * category list once, because the instance is retained. onCreateView builds the header and its
 * search box, and onActivityCreated then attaches the adapters, so the list exists before any
 * adapter reads it. Category taps and submitted queries go to the host activity through the
 * EmptyItemResultListener callback, while a picked suggestion starts SearchActivity directly.
 * Suggestion cursors are closed when the view or the fragment is destroyed.
 */
package caltavio.android.new_app.NewGrid;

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
    /**
     * Bundle key under which newInstance stores the theme color that onCreate reads back.
     */
    private static final String EXTRA_THEME_COLOR = "COLOR";

    /**
     * Host activity callback, set in onAttach and swapped for the no-op sDummyCallbacks in
     * onDetach, so list or search events after detach are ignored instead of reaching an old
     * activity.
     */
    private EmptyItemResultListener mCallBack;

    /**
     * Theme color taken from the arguments, used to tint the header texts, the triangle decorators
     * and the category adapter.
     */
    private int mCurrentThemeColor;

    private ListView mCategoriesListView;
    protected FrameLayout search_button;

    private AutoCompleteTextView mSearchView;

    /**
     * Categories that applicable to the user
     */
    private List<Category> mMostClickCategoryList;

    public static final String TAG = "EMPTY_ITEMRESULT";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters, if any.
     *
     * @param themeColor
     * @return A new instance of fragment EmptyItemResultFragment.
     */
    public static EmptyItemResultFragment newInstance(final int themeColor) {
        // Puts the theme color into the arguments, where onCreate expects to find it.
        final Bundle bdl = new Bundle();
        bdl.putInt(EXTRA_THEME_COLOR, themeColor);
        final EmptyItemResultFragment f = new EmptyItemResultFragment();
        f.setArguments(bdl);
        return f;
    }

    public EmptyItemResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallBack = (EmptyItemResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EmptyItemResultListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = EmptyItemResultListener.sDummyCallbacks;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mMostClickCategoryList across configuration changes, so the
        // loading and sorting below run once, while onCreateView and onActivityCreated run again
        // for each new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Get arguments
        final Bundle bdl = getArguments();
        mCurrentThemeColor = bdl.getInt(EXTRA_THEME_COLOR);

        // Get most clicked categories
        mMostClickCategoryList = new ArrayList<>(15);

        // The tree is only read from memory; when none is loaded the list stays empty and
        // onCreateView hides the categories header.
        final VmCategoryTreeResult tree = ConfigurationService.get(getActivity()).getRequestService().getCategoryTreeFromMem();
        if (tree != null) {

            final Gender preferredGender = PreferencesService.get(getActivity()).getSelectedUserGenderOrDefault();

            // Only get a subset of the categories depending on the gender
            if (Gender.MALE.equals(preferredGender)) {
                // For a chosen gender the list holds the subcategories of that gender's top-level
                // node, found by its index in the tree array; for any other value it holds the
                // top-level nodes themselves.
                mMostClickCategoryList.addAll(Arrays.asList(tree.getTree()[tree.getMaleCategoryPosition()].getSubcategories()));

            } else if (Gender.FEMALE.equals(preferredGender)) {
                mMostClickCategoryList.addAll(Arrays.asList(tree.getTree()[tree.getFemaleCategoryPosition()].getSubcategories()));

            } else {
                // Add all available categories
                mMostClickCategoryList.addAll(Arrays.asList(tree.getTree()));
            }

            // Sort by click out counts
            Collections.sort(mMostClickCategoryList, new Comparator<Category>() {
                @Override
                public int compare(final Category lhs, final Category rhs) {
                    // Sorts in descending order: with 3 clickouts on lhs and 10 on rhs this
                    // returns 7, so the category with 10 clickouts comes first.
                    return rhs.getClickoutsCount() - lhs.getClickoutsCount();
                }
            });

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.itemresult_empty, container, false);

        // The header below is inflated against the list so its layout params fit the list, but it
        // is not attached yet; addHeaderView adds it further down.
        mCategoriesListView = (ListView) v.findViewById(R.id.itemresult_empty_list);

        // Header view is always there to show the search header
        final View headerView = inflater.inflate(R.layout.itemresult_empty_header, mCategoriesListView, false);

        search_button = (FrameLayout) headerView.findViewById(R.id.search_buton);
        search_button.setOnClickListener(this);

        mSearchView = (AutoCompleteTextView) headerView.findViewById(R.id.search_header_autocomplete);
        mSearchView.setHint(R.string.translations_app_android_search_hint);
        mSearchView.setOnEditorActionListener(this);
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // Suggestion rows are cursor rows: the chosen row is turned into a data URI and
                // opened in SearchActivity with ACTION_VIEW. Nothing starts if the fragment has no
                // activity.
                final Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                final Activity activity = getActivity();
                if (cursor != null && activity != null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, SuggestionsContract.buildUriDataFromSuggestionCursor(cursor), activity, SearchActivity.class);
                    startActivity(intent);
                }
                //On suggestion click delete searched text
                mSearchView.setFocusable(false);
                // Making the field unfocusable drops its focus while the text is cleared;
                // focusability is restored right after so the user can tap it again.
                mSearchView.setFocusableInTouchMode(false);
                mSearchView.setText("");
                mSearchView.setFocusable(true);
                mSearchView.setFocusableInTouchMode(true);
            }

        });

        final View triangleView = headerView.findViewById(R.id.itemresult_empty_decorator);
        // Both triangle decorators get the theme color on their shape_triangle layer.
        DrawableUtils.setColorDrawableShape(triangleView.getBackground(), R.id.shape_triangle, mCurrentThemeColor);

        final View triangleCategoriesView = headerView.findViewById(R.id.itemresult_empty_decorator2);
        DrawableUtils.setColorDrawableShape(triangleCategoriesView.getBackground(), R.id.shape_triangle, mCurrentThemeColor);

        // Rotate triangles if the app is running on less than Android 3.0
        if (!Utils.hasHoneycomb()) {
            // Platforms before Honeycomb get a 180 degree rotation animation instead, and one
            // Animation object is shared by both triangles.
            final Animation rotation = UiUtil.createRotateAnimation(180);
            triangleCategoriesView.setAnimation(rotation);
            triangleView.setAnimation(rotation);
        }

        final TextView mostWantedText = (TextView) headerView.findViewById(R.id.itemresult_empty_search_text);
        mostWantedText.setBackgroundColor(mCurrentThemeColor);
        mostWantedText.setTextColor(Color.WHITE);

        final TextView categoriesHeaderText = (TextView) headerView.findViewById(R.id.itemresult_empty_categoryheader_text);
        // When no categories were loaded, the categories header and its triangle are hidden, so
        // only the search part of the header shows.
        if (ArrayUtils.isNotEmptyOrNull(mMostClickCategoryList)) {
            categoriesHeaderText.setBackgroundColor(mCurrentThemeColor);
            categoriesHeaderText.setTextColor(Color.WHITE);
        } else {
            UiUtil.viewGone(categoriesHeaderText);
            UiUtil.viewGone(triangleCategoriesView);
        }

        FontUtil.setCustomFont(inflater.getContext(), headerView);

        // The header goes in before the adapter that onActivityCreated sets, since older ListView
        // versions reject addHeaderView after setAdapter. It also moves every category row down by
        // one position.
        mCategoriesListView.addHeaderView(headerView);

        mCategoriesListView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is built for each view from the list prepared in onCreate, so after
        // rotation the retained, already sorted list is reused.
        final CategoryAdapter adapter = new CategoryAdapter(getActivity(), mCurrentThemeColor);
        adapter.setData(mMostClickCategoryList);

        mCategoriesListView.setAdapter(adapter);

        // Starts with no cursor. The cursor it holds later is closed in onDestroyView.
        final SuggestionAdapter suggestionsAdapter = new SuggestionAdapter(getActivity(), null, "Lucene Searchbox");
        mSearchView.setAdapter(suggestionsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the category rows when the screen comes back, if the list has an adapter.
        UiUtil.notifyDataSetChangedIfAny(mCategoriesListView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance keeps living across rotation, so the suggestion cursor of the
        // view being torn down is closed here; onActivityCreated sets up a new adapter.
        final SuggestionAdapter adapter = (SuggestionAdapter) mSearchView.getAdapter();
        if (adapter != null) {
            final Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any cursor the suggestion adapter still holds when the fragment itself ends.
        final SuggestionAdapter adapter = (SuggestionAdapter) mSearchView.getAdapter();
        Cursor oldCursor = null;
        if (adapter != null) {
            oldCursor = adapter.swapCursor(null);
        }
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (menu != null) {
            // Clearing removes every item already in the menu, so no options show while this
            // fragment is active.
            menu.clear();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Position 0 is the search header, whose item is not a Category, so header taps are
        // ignored and only category rows reach the callback.
        final Object obj = parent.getItemAtPosition(position);

        if (obj instanceof Category) {
            mCallBack.onCategorySelected((Category) obj);
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        // Accepts a hardware Enter key, the null IME action sent for Enter, or the Done action;
        // any other action returns false and is left to the system.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            final String query = String.valueOf(mSearchView.getText());
            // Empty text is not submitted, but the field is still cleared and the event still
            // counts as handled.
            if (StringUtils.isNotEmptyOrNull(query)) {
                mCallBack.onSearchSubmit(new SearchTerm(query));
            }

            // Clear the searched text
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
        // The search button submits the same way as the keyboard action, but it leaves the typed
        // text in the field.
        switch (v.getId()) {
            case R.id.search_buton:
                final String query = String.valueOf(mSearchView.getText());
                if (StringUtils.isNotEmptyOrNull(query)) {
                    mCallBack.onSearchSubmit(new SearchTerm(query));
                }
                break;
        }
    }
}

/*
 * Phone layout of the home screen: a list of top categories with a search box as its header row,
 * and a progress layout shown in place of the list while data is missing. onCreateView builds the
 * views, onActivityCreated attaches the suggestion and category adapters and requests data if no
 * tree is held, and populateData switches between list and progress layout. Clicks, editor actions
 * and text changes are forwarded to the presenter, while the HomeView methods here act on the
 * views and listeners. The fragment is retained across configuration changes, so a loaded tree
 * survives rotation while the views are rebuilt.
 */
package caltavio.android.ui.fragment.home;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.SearchTerm;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.ui.adapter.HomeListAdapter;
import caltavio.android.ui.adapter.SuggestionAdapter;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

/**
 * Home.
 */
public class HomeFragmentMobileImpl extends HomeFragment implements
        ListView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher, View.OnClickListener  {


    private ListView mCategoriesListView;
    private View mMainHomeLayout, mProgressBarLayout;
    private AutoCompleteTextView mSearchView;
    /**
     * Allows one typing click event per search session; a keyboard submit sets it back to true.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // so fragment persists orientation changes
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home, container, false);
        mCategoriesListView = (ListView) v.findViewById(R.id.home_categories_list);
        // Inflated with the list as parent only for layout params; it is added below as a header,
        // which shifts every category row down by one position.
        View header = inflater.inflate(R.layout.search_header, mCategoriesListView, false);

        search_button = (FrameLayout) header.findViewById(R.id.search_buton);
        search_button.setOnClickListener(this);
        mSearchView = (AutoCompleteTextView)
                header.findViewById(R.id.search_header_autocomplete);
        mSearchView.setHint(R.string.translations_app_share_search_placeholder);
        mSearchView.setOnEditorActionListener(this);

        // Picking a suggestion is passed to the presenter with the adapter view and position.
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                homePresenter.onSearchSuggestionSelected(adapterView, position);

            }
        });

        mSearchView.addTextChangedListener(this);

        mCategoriesListView.addHeaderView(header);

        FontUtil.setCustomFont(inflater.getContext(), header);

        mCategoriesListView.setOnItemClickListener(HomeFragmentMobileImpl.this);

        // The list itself is the view swapped with the progress layout in populateData.
        mMainHomeLayout = mCategoriesListView;
        mProgressBarLayout = v.findViewById(R.id.main_loading_layout);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

         // The adapter starts without a cursor; any cursor it later holds is closed in onDestroyView.
         SuggestionAdapter mSuggestionsAdapter = new SuggestionAdapter(getActivity(), null, "Lucene Searchbox");
        mSearchView.setAdapter(mSuggestionsAdapter);
         HomeListAdapter mAdapter = new HomeListAdapter(getActivity());

        mCategoriesListView.setAdapter(mAdapter);

        // This request does not check mIsWaitingData; after rotation a retained tree skips it.
        if (mCategoriesTree == null) {
            // if data was not loaded, get it now
            homePresenter.getHomeData();
            mIsWaitingData.set(true);
        }
        populateData();
    }

    @Override
    public void populateData() {
        if ( mCategoriesTree != null) {
            // With a header added, the list wraps its adapter, so the HomeListAdapter is taken
            // from underneath; it is null before onActivityCreated sets it, and then only the
            // visibility changes.
            HomeListAdapter adapter = (HomeListAdapter) UiUtil.getUnderlyingBaseAdapter(mCategoriesListView);
            if (adapter != null) {
                adapter.setData(mCategoriesTree);
            }
            UiUtil.viewGone(mProgressBarLayout);
            UiUtil.viewVisible(mMainHomeLayout);
        } else {
            UiUtil.viewGone(mMainHomeLayout);
            UiUtil.viewVisible(mProgressBarLayout);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list rows on every resume so they reflect the adapter's current data.
        UiUtil.notifyDataSetChangedIfAny(mCategoriesListView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Cursor oldCursor = null;
        // Swapping in a null cursor detaches the last suggestions cursor so it can be closed here;
        // nothing is closed if no adapter or cursor was set.
        SuggestionAdapter suggestionsAdapter = (SuggestionAdapter) mSearchView.getAdapter();
        if (suggestionsAdapter != null){
            oldCursor = suggestionsAdapter.swapCursor(null);
        }
        if (oldCursor != null) oldCursor.close();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if ( menu != null ) {
            // Removes whatever items the menu holds at this point, so the home screen shows no
            // option items of its own.
            menu.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        homePresenter.homeCategorySelected(adapterView, position);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return homePresenter.onSearchBoxKeyboardAction(actionId,keyEvent);
    }

    @Override
    public void homeCategorySelected(AdapterView<?> adapterView, int position) {
        // Only clicks from the categories list are handled; the header row was added without data,
        // so getItemAtPosition returns null for it and the instanceof test skips it.
        if (adapterView.getId() == R.id.home_categories_list) {
            Object obj = adapterView.getItemAtPosition(position);
            if (obj instanceof Category) {
                // position - 1 skips the search header row
                mCallBack.onCategorySelected((Category) obj, position - 1, ColorizeService.getTopCategoryColor(position - 1), "home");
            }
        }

    }

    @Override
    public void onSearchSuggestionSelected() {
        // The field is made unfocusable while its text is cleared and then focusable again, the
        // same sequence used after a keyboard submit.
        mSearchView.setFocusable(false);
        mSearchView.setFocusableInTouchMode(false);
        mSearchView.setText("");
        mSearchView.setFocusable(true);
        mSearchView.setFocusableInTouchMode(true);
    }

    @Override
    public void trackSearchTextChanged(int cout) {
        // The event is logged when an edit inserts exactly one character (count 1) and isFirst is
        // still true; the flag then blocks further events until a keyboard submit resets it.
        if (cout == 1 && isFirst) {
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Text")
                .setCategory("Entered")
                .setDetail("Lucene Searchbox")
                .setArea("Lucene")
                .setSubArea("Center")
                .setCurrentView("Home")
                .setTime(System.currentTimeMillis()));
            isFirst = false;
        }
    }

    @Override
    public boolean onSearchBoxKeyboardAction(int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Submit fires on an Enter key event, on IME_ACTION_DONE, or on an actionId of 0, the
        // value of KEYCODE_UNKNOWN; the text is cleared and isFirst reset even when the box was
        // blank and nothing was sent.
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == KeyEvent.KEYCODE_UNKNOWN || actionId == EditorInfo.IME_ACTION_DONE) {
            String searchTerm = String.valueOf(mSearchView.getText());
            if (StringUtils.isNotEmptyOrNull(searchTerm)) {
                mSearchCallBack.onSearchSubmit(new SearchTerm(searchTerm));
            }
            mSearchView.setFocusable(false);
            mSearchView.setFocusableInTouchMode(false);
            mSearchView.setText("");
            mSearchView.setFocusable(true);
            mSearchView.setFocusableInTouchMode(true);
            handled = true;
            isFirst = true;
        }else if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)
         && String.valueOf(mSearchView.getText()).length() == 1) {
        // Otherwise a KEYCODE_UNKNOWN key event with exactly one character in the box logs a
        // separate site-search typing event, and handled stays false.
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Text")
                .setCategory("Entered")
                .setDetail("Site Search Box")
                .setArea("Category Navigation - Top Page Options")
                .setSubArea("Searchbox")
                .setCurrentView("Home")
                .setTime(System.currentTimeMillis()));
    }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Every edit forwards the number of characters it inserted to the presenter for tracking.
        homePresenter.trackSearchTextChanged(count);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The search button submits the current text like the keyboard path but leaves the
            // text, focus and isFirst unchanged; a blank term sends nothing.
            case R.id.search_buton:
                String searchTerm = String.valueOf(mSearchView.getText());
                if (StringUtils.isNotEmptyOrNull(searchTerm)) {
                    mSearchCallBack.onSearchSubmit(new SearchTerm(searchTerm));
                }
                break;
        }
    }
}

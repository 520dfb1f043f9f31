/*
 * Shows a search box with a suggestion list, passing typing, keyboard submits, voice input and
 * suggestion taps to a presenter and displaying the cursors it returns. onCreate builds the
 * presenter and reads whether to start voice input. onCreateView registers this fragment as the
 * click, editor-action and text listener. onResume focuses the box, shows the keyboard, asks for
 * suggestions for an empty query and starts speech recognition once if requested. Speech results
 * are written into the box, so the text watcher fetches new suggestions; navigation goes through
 * the hosting activity, and the adapter's cursor is closed in onDestroy.
 */
package caltavio.android.new_app.NewSearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import caltavio.android.R;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.new_app.NewHome.activity.HomeFragmentsNavigation;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.persistence.SuggestionsContract;
import caltavio.android.ui.NewBaseFragment;
import caltavio.android.ui.activity.SearchActivity;
import caltavio.android.ui.adapter.SuggestionRVAdapter;
import caltavio.android.ui.adapter.SuggestionSelected;
import caltavio.android.util.L;

public class NewSearchFragment extends NewBaseFragment implements SearchMVP.View, SuggestionSelected {
    public static final int REQ_CODE_SPEECH_INPUT = 100;
    private EditText mSearchView;
    private RecyclerView searchSuggestions;
    private ImageView backImage, micImage;
    private Context context;
    /**
     * Gates the one-time onUserStartedSearching report: it becomes false after the first
     * single-character change and becomes true again after a keyboard submit, so each new search
     * reports once.
     */
    private boolean isFirst = true;
    private HomeFragmentsNavigation homeFragmentsNavigation;
    private SearchMVP.Presenter newSearchPresenter;
    InputMethodManager imm;
    private static final String EXTRA_FROM_MIC = "EXTRA_FROM_MIC";
    /**
     * Consumed in onResume and cleared there, so voice input starts automatically at most once per
     * instance.
     */
    private boolean isFromMic = false;

    /**
     * Stores the flag in the fragment arguments, which Android restores when it recreates the
     * fragment; onCreate reads it back.
     */
    public static NewSearchFragment newInstance(boolean isFromMic) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_FROM_MIC, isFromMic);
        NewSearchFragment fragment = new NewSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NewSearchFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter builds its interactor here with the context's main looper, so suggestion
        // results reach showSuggestions on the UI thread.
        newSearchPresenter = new NewSearchPresenterImpl(this, getContext());
        Bundle bundle = getArguments();
        if (bundle != null)
            isFromMic = bundle.getBoolean(EXTRA_FROM_MIC);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.new_search_fragment_layout, container, false);
        mSearchView = (EditText) v.findViewById(R.id.search_header_autocomplete);
        backImage = (ImageView) v.findViewById(R.id.back_icon);
        micImage = (ImageView) v.findViewById(R.id.mic_icon);
        searchSuggestions = (RecyclerView) v.findViewById(R.id.search_suggestions);
        backImage.setOnClickListener(this);
        micImage.setOnClickListener(this);
        mSearchView.setOnEditorActionListener(this);
        mSearchView.addTextChangedListener(this);

        // The adapter starts without a cursor; showSuggestions later gives it each result cursor
        // by casting this same adapter back out of the RecyclerView.
        SuggestionRVAdapter suggestionRVAdapter = new SuggestionRVAdapter(null, this);
        searchSuggestions.setLayoutManager(new LinearLayoutManager(getContext()));
        searchSuggestions.setAdapter(suggestionRVAdapter);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSearchView.requestFocus();
        // The manager is kept in a field so onPause can hide the keyboard; it uses the context
        // saved in onAttach.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
        // Requests suggestions for an empty query; count 0 keeps the presenter's first-input
        // tracking from firing.
        newSearchPresenter.onUserInput("", 0);

        if (isFromMic) {
            // Cleared before launching because returning from the recognizer resumes this fragment
            // again, which would otherwise start another recognition.
            isFromMic = false;
            showSpeechToText();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Fails when the host activity does not implement HomeFragmentsNavigation; the
            // exception is logged and rethrown, so such a host crashes here rather than later on a
            // back tap.
            homeFragmentsNavigation = (HomeFragmentsNavigation) getActivity();
        } catch (ClassCastException cce) {
            L.d(cce.getMessage());
            throw cce;
        }
    }

    @Override
    public void showSuggestions(Cursor cursor) {
        SuggestionRVAdapter adapter = ((SuggestionRVAdapter) searchSuggestions.getAdapter());
        adapter.setData(cursor);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes only the cursor the adapter holds at destruction.
        Cursor cursor = ((SuggestionRVAdapter) searchSuggestions.getAdapter()) != null ? ((SuggestionRVAdapter) searchSuggestions.getAdapter()).getCursor() : null;
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                // Returns to the home screen and calls toggleBlockDrawer with false.
                homeFragmentsNavigation.showHomeFragment();
                homeFragmentsNavigation.toggleBlockDrawer(false);
                break;
            case R.id.mic_icon:
                showSpeechToText();
                break;
        }
    }

    @Override
    public void showSpeechToText() {
        // Clearing the box triggers onTextChanged, which reloads suggestions for an empty query
        // before the recognizer opens.
        mSearchView.setText("");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        try {
            // The recognizer's answer comes back to onActivityResult under REQ_CODE_SPEECH_INPUT;
            // devices without a recognizer show a short toast.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first transcription is used. setText fires onTextChanged with count
                    // equal to the text length, so "pizza" gives count 5 and loads suggestions
                    // without the single-character start event.
                    mSearchView.setText(result.get(0));
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(Cursor cursor, int position) {
        // A null cursor means there is nothing to open, so the tap is ignored.
        if (cursor != null) {
            newSearchPresenter.onSearchSuggestionSelected();
            // The URI is built from the cursor's current row, so the cursor must first be moved to
            // the tapped position.
            cursor.moveToPosition(position);
            Intent intent = new Intent(Intent.ACTION_VIEW, SuggestionsContract.buildUriDataFromSuggestionCursor(cursor), getContext(), SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public final void onSearchSubmit(SearchTerm term) {
        // Only the term's title is sent, to the grid activity class chosen by NavigationHelper.
        sendIntentNavigation(new NavigationItemResultData(term.getTitle()), NavigationHelper.getGridActivityClass(context));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is 1 only when a single character is inserted; pasting "ab" into an empty box
        // gives count 2, so the start event waits for a later single-character insert.
        if (count == 1 && isFirst) {
            newSearchPresenter.onUserStartedSearching();
            isFirst = false;
        }
        newSearchPresenter.onUserInput(s, count);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return onSearchBoxKeyboardAction(actionId, event);
    }

    @Override
    public boolean onSearchBoxKeyboardAction(int actionId, KeyEvent event) {
        boolean handled = false;
        // An Enter key event, IME_NULL or the Done action submits the current text; other actions
        // are left unhandled so the keyboard's default behavior still applies.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            newSearchPresenter.onKeyboardSubmitPressed(String.valueOf(mSearchView.getText()));
            handled = true;
            isFirst = true;
        } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN && String.valueOf(mSearchView.getText()).length() == 1) {
            newSearchPresenter.onUserStartedTyping();
        }
        return handled;
    }

    @Override
    public void onSearchSuggestionSelectedUiCleanup() {
        // Focus is disabled while the text is cleared and then restored; the clearing still fires
        // onTextChanged, which reloads suggestions for an empty query.
        mSearchView.setFocusable(false);
        mSearchView.setFocusableInTouchMode(false);
        mSearchView.setText("");
        mSearchView.setFocusable(true);
        mSearchView.setFocusableInTouchMode(true);
    }


}

/*
 * Contracts for the search screen: the Model fetches suggestions and reports them through
 * OnSearchSuggestionsFinished, the Presenter receives user actions, and the View shows results.
 * The View also extends the click, text-change and editor-action listener interfaces so one
 * fragment can register itself for all of them.
 */
package caltavio.android.new_app.NewSearch;

import android.database.Cursor;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import caltavio.android.model.SearchTerm;

public interface SearchMVP {
    interface Model {
        void getSuggestions(String s);
    }

    /**
     * The interactor calls onFinished with a non-null cursor and onError when the query returned
     * null.
     */
    interface OnSearchSuggestionsFinished {
        void onFinished(Cursor cursor);

        void onError();
    }

    interface Presenter {
        void onUserInput(CharSequence s, int count);

        void onSearchSuggestionSelected();

        void onUserStartedSearching();

        void onKeyboardSubmitPressed(String query);

        void onUserStartedTyping();
    }

    /**
     * onSearchBoxKeyboardAction holds the submit logic that onEditorAction delegates to.
     */
    interface View extends android.view.View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
        void showSuggestions(Cursor cursor);

        void onSearchSuggestionSelectedUiCleanup();

        void onSearchSubmit(SearchTerm term);

        boolean onSearchBoxKeyboardAction(int actionId, KeyEvent event);

        void showSpeechToText();
    }
}

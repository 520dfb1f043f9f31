/*
 * Connects the search fragment to the suggestion interactor and records tracking events for user
 * actions. Every text change goes to the interactor as a suggestion query, and finished cursors
 * are passed straight to the view. Keyboard submits save non-empty queries, tell the view to
 * navigate, and always send a navigation event and clean up the search box. Suggestion taps are
 * tracked and then trigger the same view cleanup.
 */
package caltavio.android.new_app.NewSearch;

import android.content.Context;
import android.database.Cursor;

import caltavio.android.model.SearchTerm;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.StringUtils;

public class NewSearchPresenterImpl implements SearchMVP.Presenter, SearchMVP.OnSearchSuggestionsFinished {
    private SearchMVP.View newSearchView;
    private SearchMVP.Model newSearchInteractor;
    /**
     * Separate from the fragment's flag and never reset, so the "Submitted" event is sent at most
     * once per presenter.
     */
    private boolean isFirst = true;

    public NewSearchPresenterImpl(SearchMVP.View newSearchView, Context context) {
        this.newSearchView = newSearchView;
        newSearchInteractor = new NewSearchInteractorImpl(this, context);
    }

    @Override
    public void onSearchSuggestionSelected() {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click")
                .setCategory("Navigated")
                .setDetail("Lucene_Suggestion")
                .setArea("Lucene")
                .setSubArea("Suggestions")
                .setCurrentView("Home").setTime(System.currentTimeMillis()));
        newSearchView.onSearchSuggestionSelectedUiCleanup();
    }


    @Override
    public void onUserInput(CharSequence s, int count) {
        // Fires on the first single-character insert only; the onResume call with count 0 does not
        // count.
        if (count == 1 && isFirst) {
            isFirst = false;
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text")
                    .setCategory("Submitted")
                    .setDetail("Lucene Searchbox")
                    .setArea("Lucene")
                    .setSubArea("Center")
                    .setCurrentView("Search").setTime(System.currentTimeMillis())
            );
        }
        // Every change queries, including empty text, so clearing the box reloads the default
        // suggestions.
        newSearchInteractor.getSuggestions(s.toString());
    }

    @Override
    public void onUserStartedSearching() {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text")
                .setCategory("Entered")
                .setDetail("Lucene Searchbox")
                .setArea("Lucene")
                .setSubArea("Center")
                .setCurrentView("Home").setTime(System.currentTimeMillis())
        );
    }


    @Override
    public void onKeyboardSubmitPressed(String query) {
        // Empty or null queries are neither saved nor submitted, but the tracking event and box
        // cleanup below still run.
        if (StringUtils.isNotEmptyOrNull(query)) {
            SearchTerm searchTerm = new SearchTerm(query);
            PersistenceService.getInstance().addSearchAsync(searchTerm);
            newSearchView.onSearchSubmit(searchTerm);
        }

        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("search"));

        newSearchView.onSearchSuggestionSelectedUiCleanup();
    }

    @Override
    public void onUserStartedTyping() {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Text")
                .setCategory("Entered")
                .setDetail("Site Search Box")
                .setArea("Category Navigation - Top Page Options")
                .setSubArea("Searchbox")
                .setCurrentView("Home")
                .setTime(System.currentTimeMillis())
        );
    }

    @Override
    public void onFinished(Cursor cursor) {
        newSearchView.showSuggestions(cursor);
    }

    @Override
    public void onError() {

    }
}

/*
 * Callbacks for search actions: submitting a term, choosing a suggestion with its position and a
 * tracking label, or resubmitting a recent term. sDummyCallbacks ignores every call and can serve
 * as a placeholder listener.
 */
package caltavio.android.ui.fragment.home;

import caltavio.android.model.SearchTerm;
import caltavio.android.model.Suggestion;

public interface SearchListener {
  /**
   * a search term was submitted
   */
  void onSearchSubmit(SearchTerm searchTerm);

  /**
   * a suggestion was selected
   */
  void onSuggestionSelected(Suggestion suggestion, String fromWhereTrackingLabel, int suggestionPosition);

  /**
   * a recent search term was submitted
   */
  void onRecentSearchSubmit(SearchTerm searchTerm);

  SearchListener sDummyCallbacks = new SearchListener() {
    @Override
    public void onSuggestionSelected(Suggestion suggestion, String fromWhereTrackingLabel, int suggestionPosition) {

    }

    @Override
    public void onSearchSubmit(SearchTerm searchTerm) {

    }

    @Override
    public void onRecentSearchSubmit(SearchTerm searchTerm) {

    }
  };
}

/*
 * Contract for the home-screen presenter: fragment lifecycle hooks, a request for home data, and
 * handlers for search suggestions, search text, keyboard actions, category selection and data
 * population.
 */
package caltavio.android.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AdapterView;

public interface HomeFragmentPresenter {
    void onDestroy();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onDetach();

    void getHomeData();

    void onAttach(Context context);

    void onSearchSuggestionSelected(AdapterView<?> adapterView, int position);

    void trackSearchTextChanged(int count);

    boolean onSearchBoxKeyboardAction(int actionId, KeyEvent event);

    void homeCategorySelected(AdapterView<?> parent, int position);

    void populateData();
}

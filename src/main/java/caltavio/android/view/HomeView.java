/*
 * Declares callbacks that a view implements: loading and showing result lists, showing errors,
 * search-box text and keyboard actions, choosing a suggestion or a category, and updating an
 * external ID.
 */
package caltavio.android.view;

import android.view.KeyEvent;
import android.widget.AdapterView;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;

public interface HomeView {
	void populateData();

	void showErrorMessage(String message);

	void showData(List<VmBaseResult> viewModelNew);

	void trackSearchTextChanged(int length);

	boolean onSearchBoxKeyboardAction(int actionID, KeyEvent event);

	void onSearchSuggestionSelected();

	void homeCategorySelected(AdapterView<?> listView, int index);

	void updateAppBoyExternalId();

}

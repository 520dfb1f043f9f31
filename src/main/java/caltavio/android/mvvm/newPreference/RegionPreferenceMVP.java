/*
 * Contract for the language-and-country selection screen, split into a View, a Presenter and a
 * Model. The View forwards presses to the Presenter, the Presenter asks the Model to save, and the
 * Model reports the outcome through onFinished. The Presenter then updates the View.
 */
package caltavio.android.mvvm.newPreference;

import caltavio.android.mvvm.MVPUiLifecycle;

public interface RegionPreferenceMVP {

	interface View {
		void showLoading();

		void hideLoading();

		void showLanguagesAndCountries(CountryAndLanguageDataSets countryAndLanguageDataSets);

		void languageAndCountrySaved();

		void showMessage(String message);

		void highlightLanguageAndCountry(String languageAndCountryCode);

		void enableMainButton(boolean makeItSticky);

		void updateButtonText(String text);

	}

	interface Presenter extends MVPUiLifecycle {

		void onStart();

		void onLanguageAndCountrySaved();

		void onLanguageAndCountrySavedPressed(String languageAndCountryCode, String host, String server);

		void moveToNextScreen();

		void updateButtonText(String text);

	}

	interface Model extends MVPUiLifecycle {
		/**
		 * The presenter passes null and treats a null result as no stored selection.
		 */
		String getLanguageAndCountryCode(String defaultLanguageAndCountry);

		void saveLanguageAndCountryCode(String languageAndCountryCode, String host, String server);

		CountryAndLanguageDataSets getCountryAndLanguageDataSet();

		/**
		 * Receives the object that save results are sent to; the presenter registers itself here
		 * in its constructor.
		 */
		void setOnFinished(onFinished onFinished);

	}

	interface onFinished {

		void onSaveError(String error);

		void onSaveSuccess(Boolean isSaved);

	}

}

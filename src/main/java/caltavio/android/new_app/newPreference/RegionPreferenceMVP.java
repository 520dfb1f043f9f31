/*
 * Contracts that wire the region-selection screen together. The View renders the country and
 * language lists and the loading state, the Presenter reacts to start and save presses, and the
 * Model loads the data sets and saves a choice. Saving is asynchronous, so results return through
 * onFinished, which the Model receives via setOnFinished. Presenter and Model both follow the
 * MVPUiLifecycle calls, and the Model also receives request results.
 */
package caltavio.android.new_app.newPreference;

import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.MVPUiLifecycle;

public interface RegionPreferenceMVP {

    interface View {
        void showMessage(String message);

        void showLoading();

        void hideLoading();

        void showLanguagesAndCountries(CountryAndLanguageDataSets countryAndLanguageDataSets);

        void highlightLanguageAndCountry(String languageAndCountryCode);

        void enableMainButton(boolean enable);

        void languageAndCountrySaved();
        void updateButtonText(String text);
    }

    interface Presenter extends MVPUiLifecycle {
        void onStart();

        void onLanguageAndCountrySaved();

        void onLanguageAndCountrySavedPressed(String languageAndCountryCode, String host, String serverurl);
        void updateButtonText(String buttonValue);
        void moveToNextScreen();
    }

    interface Model extends MVPUiLifecycle, RequestServiceUiHelper.Receiver {
        void saveLanguageAndCountryCode(String languageAndCountryCode, String host, String serverurl);
        String getLanguageAndCountryCode(String defaultValue);
        CountryAndLanguageDataSets getCountryAndLanguageDataSet();
        void setOnFinished(onFinished onFinished);
    }

    interface onFinished {
        void onSaveSuccess(Boolean result);
        void onSaveError(String error);
    }

}

/*
 * Drives the region-selection screen. On start it fills the view with the interactor's data sets,
 * highlights any saved language and country code, and asks the host to hide its action bar. A save
 * press with all three values non-null shows loading and disables the main button. The interactor
 * then saves asynchronously and calls back onSaveSuccess or onSaveError, and both re-enable the
 * button and hide loading. The constructor registers this presenter as the interactor's
 * onFinished, so results arrive without further setup.
 */
package caltavio.android.new_app.newPreference;

import caltavio.android.services.request.RequestResultReceiver;

public class RegionPreferencePresenter implements RegionPreferenceMVP.Presenter, RegionPreferenceMVP.onFinished {


    private RegionPreferenceMVP.Model regionPreferenceInteractor;
    private RegionPreferenceMVP.View regionPreferenceView;
    private RegionPreferenceListener regionPreferenceListener;

    public RegionPreferencePresenter(RegionPreferenceMVP.View regionPreferenceView, RegionPreferenceMVP.Model regionPreferenceInteractor, RegionPreferenceListener regionPreferenceListener) {
        this.regionPreferenceInteractor = regionPreferenceInteractor;
        this.regionPreferenceView = regionPreferenceView;
        this.regionPreferenceListener = regionPreferenceListener;
        // This must happen before any save, or the save task would have no callback.
        this.regionPreferenceInteractor.setOnFinished(this);
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onCreate(RequestResultReceiver requestReceiver) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityCreated() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
        regionPreferenceView.showLanguagesAndCountries(regionPreferenceInteractor.getCountryAndLanguageDataSet());
        // A null result means no language is stored, and highlighting is then skipped.
        String savedLanguageAndCountryCode = regionPreferenceInteractor.getLanguageAndCountryCode(null);
        if(savedLanguageAndCountryCode != null) {
            regionPreferenceView.highlightLanguageAndCountry(savedLanguageAndCountryCode);
        }
        regionPreferenceListener.hideActionBar(true);
    }

    @Override
    public void onLanguageAndCountrySaved() {
        regionPreferenceView.enableMainButton(true);
    }

    @Override
    public void onLanguageAndCountrySavedPressed(String languageAndCountryCode, String host, String serverurl) {
        // If any value is null the press is ignored, with no loading and no message.
        if (languageAndCountryCode != null && host != null && serverurl != null ) {
            regionPreferenceView.showLoading();
            // The button stays disabled so it cannot start a second save before the result
            // arrives.
            regionPreferenceView.enableMainButton(false);
            regionPreferenceInteractor.saveLanguageAndCountryCode(languageAndCountryCode, host, serverurl);
        }
    }

    @Override
    public void moveToNextScreen() {
        regionPreferenceListener.regionSaved();
    }

    @Override
    public void updateButtonText(String buttonValue) {
        regionPreferenceView.updateButtonText(buttonValue);
    }

    @Override
    public void onSaveError(String error) {
        regionPreferenceView.enableMainButton(true);
        regionPreferenceView.hideLoading();
        regionPreferenceView.showMessage(error);
    }

    @Override
    public void onSaveSuccess(Boolean result) {
        regionPreferenceView.enableMainButton(true);
        regionPreferenceView.hideLoading();
        regionPreferenceView.languageAndCountrySaved();
    }

}

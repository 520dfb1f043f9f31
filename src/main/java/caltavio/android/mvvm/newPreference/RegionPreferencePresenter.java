/*
 * Drives the region selection screen. On start it fills the view with the model's country and
 * language data and highlights any stored code. A save press is handed to the model, and its
 * result callbacks clear the loading state and re-enable the button. moveToNextScreen passes
 * control on to the listener.
 */
package caltavio.android.mvvm.newPreference;

public class RegionPreferencePresenter implements RegionPreferenceMVP.Presenter, RegionPreferenceMVP.onFinished {

	private RegionPreferenceMVP.View regionPreferenceView;
	private RegionPreferenceMVP.Model regionPreferenceInteractor;
	private RegionPreferenceListener regionPreferenceListener;

	public RegionPreferencePresenter(RegionPreferenceMVP.View regionPreferenceView, RegionPreferenceMVP.Model regionPreferenceInteractor, RegionPreferenceListener regionPreferenceListener) {
		this.regionPreferenceInteractor = regionPreferenceInteractor;
		this.regionPreferenceView = regionPreferenceView;
		this.regionPreferenceListener = regionPreferenceListener;

		// Registering here routes the model's save results into onSaveError and onSaveSuccess
		// below.
		this.regionPreferenceInteractor.setOnFinished(this);
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onStart() {
		regionPreferenceView.showLanguagesAndCountries(regionPreferenceInteractor.getCountryAndLanguageDataSet());
		// With null as the default, no stored code comes back as null, and then nothing is
		// highlighted.
		String currentLanguageAndCountryCode = regionPreferenceInteractor.getLanguageAndCountryCode(null);
		if (currentLanguageAndCountryCode != null) {
			regionPreferenceView.highlightLanguageAndCountry(currentLanguageAndCountryCode);
		}
	}

	@Override
	public void onActivityCreated() {

	}

	@Override
	public void onLanguageAndCountrySaved() {
		regionPreferenceView.enableMainButton(true);
	}

	@Override
	public void onLanguageAndCountrySavedPressed(String languageAndCountryCode, String host, String server) {
		// All three values must be non-null; if any is missing the press is ignored, with no
		// loading indicator and no message.
		if (languageAndCountryCode != null && host != null && server != null) {
			regionPreferenceView.showLoading();
			// The button stays disabled until one of the two save callbacks re-enables it.
			regionPreferenceView.enableMainButton(false);
			regionPreferenceInteractor.saveLanguageAndCountryCode(languageAndCountryCode, host, server);
		}
	}

	@Override
	public void moveToNextScreen() {
		regionPreferenceListener.regionSaved();
	}

	@Override
	public void updateButtonText(String text) {
		regionPreferenceView.updateButtonText(text);
	}

	@Override
	public void onSaveError(String error) {
		// The error path restores the button and loading state just as success does; only the
		// final view call differs.
		regionPreferenceView.enableMainButton(true);
		regionPreferenceView.hideLoading();
		regionPreferenceView.showMessage(error);
	}

	@Override
	public void onSaveSuccess(Boolean isSaved) {
		regionPreferenceView.enableMainButton(true);
		regionPreferenceView.hideLoading();
		regionPreferenceView.languageAndCountrySaved();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onAttach() {

	}

	@Override
	public void onDetach() {

	}
}

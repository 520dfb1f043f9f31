/*
 * Connects the configuration screen's view, its model and the hosting listener. The constructor
 * registers this presenter with the model as its save callback. onStart copies the stored
 * notification flag, country and language, and gender from the model into the view. Toggling
 * notification disables the switch until the model answers; the switch is then re-enabled and
 * shows either the new value, or the original value plus an error message. Country and gender taps
 * are passed to the listener, which switches screens.
 */
package caltavio.android.new_app.newConfiguration;

import caltavio.android.model.enums.Gender;
import caltavio.android.services.request.RequestResultReceiver;

public class ConfigurationPresenter implements ConfigurationMVP.Presenter, ConfigurationMVP.onFinished {

    private ConfigurationMVP.View configurationView;
    private ConfigurationMVP.Model configurationInteractor;

    private ConfigurationListener configurationListener;

    public ConfigurationPresenter(ConfigurationMVP.View configurationView, ConfigurationMVP.Model configurationInteractor, ConfigurationListener configurationListener) {
        this.configurationView = configurationView;
        this.configurationInteractor = configurationInteractor;
        this.configurationListener = configurationListener;
        // Registers this presenter as the model's completion callback, which is how onSaveSuccess
        // and onSaveError below get called.
        this.configurationInteractor.setOnFinished(this);
    }

    @Override
    public void onStart() {
        boolean currentNotification = configurationInteractor.getNotification();
        configurationView.setNotification(currentNotification);
        configurationView.setCountrySummary(configurationInteractor.getDisplayCountry(), configurationInteractor.getDisplayLanguage());

        Gender currentGender = configurationInteractor.getGender();
        // NOT_SPECIFIED leaves the gender summary as the view already has it; any other value is
        // pushed to the view.
        if (!Gender.NOT_SPECIFIED.equals(currentGender)) {
            setGender(currentGender);
        }

        // Passing false asks the listener to show the action bar; NewConfigurationActivity shows
        // it, while NewPreferencesActivity ignores the call.
        configurationListener.hideActionBar(false);
    }

    @Override
    public void setGender(Gender gender) {
        configurationView.setGenderSummary(gender);
    }

    @Override
    public void onCountrySelectedPressed() {
        configurationListener.showCountryPreferences();
    }

    @Override
    public void onGenderSelectedPressed() {
        configurationListener.showGenderPreferences();
    }

    @Override
    public void showNotification(boolean notification) {
        configurationView.setNotification(notification);
    }

    @Override
    public void onNotificationPresenterPressed(boolean notification) {
        // The switch is disabled while the save runs, so the user cannot toggle again mid-save.
        // onSaveSuccess or onSaveError re-enables it.
        configurationView.enableNotification(false);
        configurationInteractor.saveNotification(notification);
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onCreate(RequestResultReceiver receiver) {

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
    public void onSaveError(String error, boolean originalSubscriptionValue) {
        // Rolls the switch back to the value from before the failed save, re-enables it, then
        // shows the error text.
        showNotification(originalSubscriptionValue);
        configurationView.enableNotification(true);
        configurationView.showMessage(error);
    }

    @Override
    public void onSaveSuccess(boolean newSubscriptionValue) {
        showNotification(newSubscriptionValue);
        configurationView.enableNotification(true);
    }
}

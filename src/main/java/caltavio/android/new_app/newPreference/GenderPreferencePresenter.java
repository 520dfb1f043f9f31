/*
 * Drives the gender choice screen. On start it reads the stored gender from the model, highlights
 * it and enables the main button. On save it disables the button, shows the loading indicator and
 * hands the gender to the model. The constructor registers this presenter as the model's
 * completion listener, so save results come back through onSaveError and onSaveSuccess, which
 * restore the button and indicator. Only a true success asks the host listener to move on, and
 * onCreate is the only lifecycle call that does anything.
 */
package caltavio.android.new_app.newPreference;

import caltavio.android.model.enums.Gender;
import caltavio.android.services.request.RequestResultReceiver;

/**
 * Presenter of Gender Preference screen MVP
 */
public class GenderPreferencePresenter implements GenderPreferenceMVP.Presenter, GenderPreferenceMVP.onFinished {

    //region Members

    private GenderPreferenceMVP.View genderPreferenceView;
    private GenderPreferenceMVP.Model genderPreferenceInteractor;
    private GenderPreferenceListener genderPreferenceListener;

    //endregion

    //region Constructor

    public GenderPreferencePresenter(GenderPreferenceMVP.View genderPreferenceView, GenderPreferenceMVP.Model genderPreferenceInteractor, GenderPreferenceListener genderPreferenceListener) {
        this.genderPreferenceInteractor = genderPreferenceInteractor;
        this.genderPreferenceView = genderPreferenceView;
        this.genderPreferenceListener = genderPreferenceListener;
        // Registers this presenter so the model's save results arrive in onSaveError and
        // onSaveSuccess below.
        this.genderPreferenceInteractor.setOnFinished(this);
    }

    //endregion

    //region Preference MVP.Presenter overrides

    @Override
    public void onStart() {
        genderPreferenceView.showLoading();
        genderPreferenceView.hideLoading();
        Gender currentGender = genderPreferenceInteractor.getGender();
        // With the constant on the left, a null gender does not throw here. Null, like any value
        // other than NOT_SPECIFIED, is passed on to be highlighted.
        if (!Gender.NOT_SPECIFIED.equals(currentGender)) {
            onGenderSelectedPressed(currentGender);
        }
        genderPreferenceListener.hideActionBar(true);
    }

    @Override
    public void onGenderSelectedPressed(Gender genderSelected) {
        genderPreferenceView.highlightGender(genderSelected);
        genderPreferenceView.enableMainButton(true);
    }

    @Override
    public void onGenderSavedPressed(Gender genderSelected) {
        // Disabling the button before saving stops a second tap from starting another save while
        // the first is running. Both result callbacks enable it again.
        genderPreferenceView.enableMainButton(false);
        genderPreferenceView.showLoading();
        genderPreferenceInteractor.saveGender(genderSelected);
    }

    @Override
    public void updateButtonText(String buttonValue) {
        genderPreferenceView.updateButtonText(buttonValue);
    }

    @Override
    public void moveToNextScreen() {
        genderPreferenceListener.genderSaved();
    }

    //endregion

    //region Preference MVP.onFinished overrides

    @Override
    public void onSaveError(String error) {
        genderPreferenceView.enableMainButton(true);
        genderPreferenceView.hideLoading();
        genderPreferenceView.showMessage(error);
    }

    @Override
    public void onSaveSuccess(Boolean saved) {
        genderPreferenceView.enableMainButton(true);
        genderPreferenceView.hideLoading();
        // A false result leaves the user on this screen with the button usable again and no
        // message shown.
        if(saved){
            moveToNextScreen();
        }
    }

    //endregion

    //region MVPUiLifecycle overrides

    @Override
    public void onAttach() {
    //not necessary
    }

    @Override
    public void onDetach() {
    //not necessary
    }

    @Override
    public void onCreate(RequestResultReceiver requestResultReceiver) {
        // The result receiver is forwarded to the model, which is itself a request result
        // receiver.
        genderPreferenceInteractor.onCreate(requestResultReceiver);
    }

    @Override
    public void onResume() {
    //not necessary
    }

    @Override
    public void onDestroy() {
    //not necessary
    }

    @Override
    public void onActivityCreated() {
    //not necessary
    }

    @Override
    public void onPause() {
    //not necessary
    }

    //endregion
}

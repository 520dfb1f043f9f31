package caltavio.android.new_app.newPreference;

import caltavio.android.model.enums.Gender;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.MVPUiLifecycle;

/**
 * MVP for the Gender preference screen
 */
public interface GenderPreferenceMVP {

    /**
     * Model interface
     */
    interface Model extends MVPUiLifecycle, RequestServiceUiHelper.Receiver {

        //region Methods

        Gender getGender();

        /**
         * The result of a save comes back through the listener given to setOnFinished, not as a
         * return value.
         */
        void saveGender(Gender gender);

        /**
         * The presenter registers itself here from its constructor.
         */
        void setOnFinished(onFinished listener);

        //endregion
    }

    /**
     * View Interface
     */
    interface View {

        //region Methods

        void showLoading();

        void hideLoading();

        void showMessage(String error);

        void enableMainButton(boolean enable);

        void highlightGender(Gender gender);

        void updateButtonText(String buttonText);

        //endregion
    }

    /**
     * Presenter Interface
     */
    interface Presenter extends MVPUiLifecycle {

        //region Methods

        void onStart();

        void onGenderSelectedPressed(Gender genderSelected);

        void onGenderSavedPressed(Gender genderSelected);

        void updateButtonText(String buttonValue);

        void moveToNextScreen();

        //endregion
    }

    /**
     * on finished listener for the responses
     */
    interface onFinished {

        //region Methods

        void onSaveError(String error);

        /**
         * The presenter moves to the next screen only when saved is true. Otherwise it stays on
         * the current screen.
         */
        void onSaveSuccess(Boolean saved);


        //endregion
    }
}

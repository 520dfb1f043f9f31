package caltavio.android.new_app.newConfiguration;

import caltavio.android.model.enums.Gender;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.MVPUiLifecycle;

/**
 * MVP contract for the configuration screen.
 */
public interface ConfigurationMVP {

    interface View {

        void showLoading();
        void hideLoading();
        void enableNotification(boolean enable);
        void setNotification(boolean enable);
        void showMessage(final String message);
        void setGenderSummary(final Gender selectedUserGenderOrDefault);
        void setCountrySummary(final String displayCountry, final String displayLanguage);
    }
    /**
     * The presenter is a mediator that holds the communication separated
     * from any raw business logic.
     */
    interface Presenter extends MVPUiLifecycle {
        void showNotification(boolean showNotification);
        /**
         * Called with the value the user switched to. The view keeps its old state until
         * setNotification is called.
         */
        void onNotificationPresenterPressed(boolean notification);
        void onGenderSelectedPressed();
        void onCountrySelectedPressed();
        void onStart();
        void setGender(final Gender gender);
    }

    /** INTERACTOR
     * receives requests from presenters and
     * prepares responses to them by fetching data from local data
     * */
    interface Model extends MVPUiLifecycle, RequestServiceUiHelper.Receiver {
        String getDisplayCountry();
        String getDisplayLanguage();
        /**
         * Boxed, so the stored subscription state is returned as a Boolean object.
         */
        Boolean getNotification();
        /**
         * Saves asynchronously, and the outcome arrives through onFinished.
         */
        void saveNotification(boolean newValue);
        void setOnFinished(final onFinished pOnFinished);

        Gender getGender();
    }

    /**
     * Listening to this onFinished method, we will notify the caller when the task is complete and pass any data or message
     * */
    interface onFinished {
        /**
         * originalSubscriptionValue is the opposite of the value that was requested.
         */
        void onSaveError(String noConnectionMessage, boolean originalSubscriptionValue);
        void onSaveSuccess(boolean newValue);
    }

}

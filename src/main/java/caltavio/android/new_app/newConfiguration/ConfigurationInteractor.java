/*
 * Supplies the configuration screen with stored settings and saves the push-notification choice.
 * Country and language names come from the app language code in PreferencesService, turned into a
 * Locale. Gender and the subscription flag are read from the same preferences. Saving runs a task
 * that updates the Appboy user's subscription type, stores the new value only when that update
 * succeeds, and reports success or error to the onFinished listener. The lifecycle and
 * request-receiver methods are empty.
 */
package caltavio.android.new_app.newConfiguration;

import android.content.Context;

import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;

import java.util.List;
import java.util.Locale;

import caltavio.android.R;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.Utils;

public class ConfigurationInteractor implements ConfigurationMVP.Model {

    /**
     * Set by setOnFinished; saveNotification copies it into each task at creation, so it must be
     * set before the first save.
     */
    private ConfigurationMVP.onFinished onFinished;
    private Context context;

    public ConfigurationInteractor(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onCreate(RequestResultReceiver mReceiver) {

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

    /**
     * Passes the argument to getAppLanguage; both callers pass null and treat a null result as no
     * stored code, which gives empty display names.
     */
    private String getLanguageAndCountryCode(String defaultCountryCode) {
        String countryCode = defaultCountryCode;
        countryCode = PreferencesService.get(context).getAppLanguage(countryCode);
        return countryCode;
    }

    @Override
    public String getDisplayCountry() {

        String country = "";
        String countryCode = getLanguageAndCountryCode(null);
        if (countryCode != null) {
            // Utils splits the language and country parts out of the code; getDisplayCountry names
            // the country in the default display locale.
            Locale myLocale = new Locale(Utils.getLocaleLanguage(countryCode), Utils.getLocaleCountry(countryCode));
            country = myLocale.getDisplayCountry();
        }

        return country;
    }

    @Override
    public String getDisplayLanguage() {
        String language = "";

        String countryCode = getLanguageAndCountryCode(null);
        if (countryCode != null) {
            Locale myLocale = new Locale(Utils.getLocaleLanguage(countryCode), Utils.getLocaleCountry(countryCode));
            // Built the same way as in getDisplayCountry, but this names the language instead of
            // the country.
            language = myLocale.getDisplayLanguage();
        }

        return language;

    }

    /**
     * return true if is a subscribe notification and false otherwise
     */
    @Override
    public Boolean getNotification() {
        // Reads the locally stored flag, which the save task writes only after Appboy accepted the
        // change.
        return PreferencesService.get(context).getSubscribePushNotification();
    }

    @Override
    public void saveNotification(boolean newValue) {
        // A new task is made for each save and captures the current listener and the requested
        // value.
        UpdateConfigurationInteractorAppBoyPushNotificationAsync task = new UpdateConfigurationInteractorAppBoyPushNotificationAsync(context, onFinished, newValue);
        task.execute();
    }

    class UpdateConfigurationInteractorAppBoyPushNotificationAsync extends AsyncTask<Void, Integer, Boolean> {
        ConfigurationMVP.onFinished onFinish;
        boolean newSubscriptionValue;
        private Context context;

        public UpdateConfigurationInteractorAppBoyPushNotificationAsync(Context context, ConfigurationMVP.onFinished onFinish, Boolean newSubscriptionValue) {
            this.context = context;
            this.onFinish = onFinish;
            this.newSubscriptionValue = newSubscriptionValue;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Appboy appboy = Appboy.getInstance(context);
            // The type is SUBSCRIBED for true and UNSUBSCRIBED for false; the call's boolean
            // result decides both the preference write and the callback.
            boolean appBoyUpdatedSuccessfully = appboy.getCurrentUser().setPushNotificationSubscriptionType(newSubscriptionValue ? NotificationSubscriptionType.SUBSCRIBED : NotificationSubscriptionType.UNSUBSCRIBED);
            if (appBoyUpdatedSuccessfully) {
                // The preference is written only after Appboy accepts the change.
                PreferencesService.get(context).setSubscribePushNotification(newSubscriptionValue);
            }
            return appBoyUpdatedSuccessfully;
        }

        @Override
        protected void onPostExecute(Boolean appBoyUpdatedSuccessfully) {
            if (appBoyUpdatedSuccessfully) {
                // Success reports the value that was requested and stored.
                onFinish.onSaveSuccess(newSubscriptionValue);
            } else {
                String noConnectionMessage = context.getResources().getString(R.string.translations_app_android_net_noconnection_message);
                // The error carries !newSubscriptionValue, which the onFinished contract calls the
                // original value; e.g. a failed attempt to subscribe reports false.
                onFinished.onSaveError(noConnectionMessage, !newSubscriptionValue);
            }
        }
    }

    @Override
    public void setOnFinished(final ConfigurationMVP.onFinished pOnFinished) {
        onFinished = pOnFinished;
    }

    @Override
    public void handleErrorOnRequest(final String pErrorMessage) {

    }

    @Override
    public Gender getGender() {
        // Returns the stored gender, or its default, from PreferencesService.
        return PreferencesService.get(context).getSelectedUserGenderOrDefault();
    }

    @Override
    public void handleDataFromRequest(final List<VmBaseResult> pVmBaseResults) {

    }
}

/*
 * Supplies the region-selection screen with country, language, flag, host and server lists read
 * from string and typed-array resources, reads the stored app language, and saves a new choice
 * through UpdateAsync. Saving writes the country code and language to PreferencesService, runs
 * ConfigurationService.makeStandardSetup with the chosen server and host, then sets the Appboy
 * user's country. The boolean result of that last call picks onSaveSuccess or onSaveError.
 * setOnFinished must be called before saving, because the task receives the callback when it is
 * built. The lifecycle and request-result methods are empty.
 */
package caltavio.android.new_app.newPreference;

import android.content.Context;
import android.content.res.TypedArray;

import com.appboy.Appboy;

import java.util.List;
import java.util.Locale;

import caltavio.android.R;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.Utils;

public class RegionPreferenceInteractor implements RegionPreferenceMVP.Model {

    private Context context;
    /**
     * Receiver of save results; null until setOnFinished, which the presenter calls from its
     * constructor.
     */
    private RegionPreferenceMVP.onFinished onFinished;

    public RegionPreferenceInteractor(Context context) {
        this.context = context;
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
    public void saveLanguageAndCountryCode(String languageAndCountryCode, String host, String serverurl) {
        // A new task is built for each save, and each instance captures the current callback and
        // the three values.
        UpdateAsync updateAsync = new UpdateAsync(context, onFinished, languageAndCountryCode, host, serverurl);
        updateAsync.execute();
    }

    @Override
    public String getLanguageAndCountryCode(String defaultValue) {
        // Passing null as the default lets callers tell that no language has been stored yet.
        return PreferencesService.get(context).getAppLanguage(defaultValue);
    }

    private String[] getArrayOfCountries() {
        return context.getResources().getStringArray(R.array.translations_app_android_countries);
    }

    private String[] getArrayOfLanguageAndCountryCodes() {
        return context.getResources().getStringArray(R.array.translations_app_android_countries_langcode);
    }

    private String[] getArrayOfHosts() {
        return context.getResources().getStringArray(R.array.translations_app_android_countries_hosts);
    }

    private String[] getArrayOfServers() {
        return context.getResources().getStringArray(R.array.translations_app_android_countries_serverurls);
    }

    private String[] getArrayOfCountryLanguages() {

        // Display names come from the same langcode array as getArrayOfLanguageAndCountryCodes, so
        // both arrays always have the same length and order.
        String[] languageCountryCode = context.getResources().getStringArray(R.array.translations_app_android_countries_langcode);
        String[] countryLanguage = new String[languageCountryCode.length];
        Locale loc;
        for (int i = 0; i < languageCountryCode.length; i++) {
            loc = new Locale(Utils.getLocaleLanguage(languageCountryCode[i]), Utils.getLocaleCountry(languageCountryCode[i]));
            // getDisplayLanguage uses the device's default locale, so a Locale with language "de"
            // reads "German" on an English device and "Deutsch" on a German one.
            countryLanguage[i] = loc.getDisplayLanguage();
        }

        return countryLanguage;
    }

    private int[] getArrayOfFlagResourceIDs() {

        TypedArray flagImages = context.getResources().obtainTypedArray(R.array.translation_app_android_countries_flags);
        int[] flagResources = new int[flagImages.length()];
        for (int i = 0; i < flagImages.length(); i++) {
            // Entries that are not resource references yield -1.
            flagResources[i] = flagImages.getResourceId(i, -1);
        }
        // The TypedArray is released only after all IDs are copied out, since it must not be read
        // after recycle.
        flagImages.recycle();
        return flagResources;
    }

    @Override
    public CountryAndLanguageDataSets getCountryAndLanguageDataSet() {
        // Each array is loaded fresh from resources on every call; nothing is cached.
        CountryAndLanguageDataSets countryAndLanguageDataSets = new CountryAndLanguageDataSets();
        countryAndLanguageDataSets.setArrayOfCountries(getArrayOfCountries());
        countryAndLanguageDataSets.setArrayOfLanguageAndCountryCodes(getArrayOfLanguageAndCountryCodes());
        countryAndLanguageDataSets.setArrayOfCountryLanguages(getArrayOfCountryLanguages());
        countryAndLanguageDataSets.setArrayOfFlagResourceIDs(getArrayOfFlagResourceIDs());
        countryAndLanguageDataSets.setArrayOfHosts(getArrayOfHosts());
        countryAndLanguageDataSets.setArrayOfServers(getArrayOfServers());
        return countryAndLanguageDataSets;
    }

    @Override
    public void setOnFinished(RegionPreferenceMVP.onFinished onFinished) {
        this.onFinished = onFinished;
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> results) {
    }

    @Override
    public void handleErrorOnRequest(String error) {
    }

    class UpdateAsync extends AsyncTask<Void, Integer, Boolean> {

        private RegionPreferenceMVP.onFinished onFinish;
        private Context context;
        private String languageAndCountryCode;
        private String host;
        private String server;

        public UpdateAsync(Context context, RegionPreferenceMVP.onFinished onFinish, String languageAndCountryCode, String host, String server) {
            this.context = context;
            this.onFinish = onFinish;
            this.languageAndCountryCode = languageAndCountryCode;
            this.host = host;
            this.server = server;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only the country part goes into the country-code preference, while setAppLanguage
            // keeps the full code.
            PreferencesService.get(context).setAppCountryCode(Utils.getLocaleCountry(languageAndCountryCode));
            PreferencesService.get(context).setAppLanguage(languageAndCountryCode);
            // Reconfiguration runs with the chosen server and host after both preferences are
            // written.
            ConfigurationService.makeStandardSetup(context, server, languageAndCountryCode, host);
            // The Appboy setCountry result becomes the task result, and false is reported as a
            // no-connection error in onPostExecute.
            return Appboy.getInstance(context).getCurrentUser().setCountry(Utils.getLocaleCountry(languageAndCountryCode));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both branches hand control back to the presenter, which re-enables the save button
            // and hides loading.
            if(result) {
                onFinish.onSaveSuccess(result);
            }else {
                onFinished.onSaveError(context.getResources().getString(R.string.translations_app_android_net_noconnection_message));
            }
        }
    }
}

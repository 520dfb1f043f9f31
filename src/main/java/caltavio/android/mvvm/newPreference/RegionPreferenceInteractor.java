/*
 * Supplies the region data and performs the save for the presenter. getCountryAndLanguageDataSet
 * reads string, typed and derived arrays from resources into one CountryAndLanguageDataSets.
 * getLanguageAndCountryCode reads the stored choice through PreferencesService.
 * saveLanguageAndCountryCode starts an UpdateAsync that writes the country code, the full code and
 * the server URL through PreferencesService, then reports to the onFinished callback. That
 * callback must be set through setOnFinished before saving, because the task takes it at
 * construction.
 */
package caltavio.android.mvvm.newPreference;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Locale;

import caltavio.android.R;
import caltavio.android.services.PreferencesService;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.Utils;

public class RegionPreferenceInteractor implements RegionPreferenceMVP.Model {

    private Context context;
    private RegionPreferenceMVP.onFinished onFinished;

    public RegionPreferenceInteractor(Context context) {
        this.context = context;
    }

    @Override
    public void saveLanguageAndCountryCode(String languageAndCountryCode, String host, String server) {

        // The callback is captured now, so a later setOnFinished call does not reach a task that
        // has already started.
        UpdateAsync updateAsync = new UpdateAsync(this.context, onFinished, languageAndCountryCode, host, server);
        updateAsync.execute();
    }

    @Override
    public String getLanguageAndCountryCode(String defaultLanguageAndCountryCode) {
        return PreferencesService.get(this.context).getAppLanguage(defaultLanguageAndCountryCode);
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

        //Get ArrayOfLanguageAndCountryCodes
        String arrayOfCountryCodes[] = this.context.getResources().getStringArray(R.array.translations_app_android_countries_langcode);

        //Declare languages array
        String[] arrayOfCountryLanguages = new String[arrayOfCountryCodes.length];

        //Set it
        for(int i = 0; i < arrayOfCountryCodes.length; i++) {
            Locale locale = new Locale(Utils.getLocaleLanguage(arrayOfCountryCodes[i]), Utils.getLocaleCountry(arrayOfCountryCodes[i]));
            // getDisplayLanguage names the language in the device's default locale; for example, a
            // locale with language "fr" shows as "French" on an English device.
            arrayOfCountryLanguages[i] = locale.getDisplayLanguage();
        }

        return arrayOfCountryLanguages;
    }

    private int[] getArrayOfFlagResourceIDs() {

        //TypedArray
        TypedArray typedArrayForFlags = context.getResources().obtainTypedArray(R.array.translation_app_android_countries_flags);

        //Declare flags array
        int  arrayOfFlagResources[] = new int[typedArrayForFlags.length()];

        //Set it
        for(int i = 0; i < typedArrayForFlags.length(); i++) {
            // An entry that is not a resource yields the default -1.
            arrayOfFlagResources[i] = typedArrayForFlags.getResourceId(i, -1);
        }

        // The TypedArray must be recycled after use; its values are copied into the int array
        // first, so nothing reads it afterwards.
        typedArrayForFlags.recycle();

        return arrayOfFlagResources;
    }

    @Override
    public CountryAndLanguageDataSets getCountryAndLanguageDataSet() {
        // The six arrays come from separate resources, so their lengths match only if those
        // resources list the regions in the same order and number.
        CountryAndLanguageDataSets countryAndLanguageDataSets = new CountryAndLanguageDataSets();
        countryAndLanguageDataSets.setArrayOfCountries(this.getArrayOfCountries());
        countryAndLanguageDataSets.setArrayOfLanguageAndCountryCodes(this.getArrayOfLanguageAndCountryCodes());
        countryAndLanguageDataSets.setArrayOfCountryLanguages(this.getArrayOfCountryLanguages());
        countryAndLanguageDataSets.setArrayOfFlagResourceIDs(this.getArrayOfFlagResourceIDs());
        countryAndLanguageDataSets.setArrayOfHosts(this.getArrayOfHosts());
        countryAndLanguageDataSets.setArrayOfServers(this.getArrayOfServers());
        return countryAndLanguageDataSets;
    }

    @Override
    public void setOnFinished(RegionPreferenceMVP.onFinished onFinished) {
        // Must be called before saveLanguageAndCountryCode.
        this.onFinished = onFinished;
    }

    /**
     * These lifecycle hooks are required by the model interface and do nothing here.
     */
    @Override
    public void onAttach() {}

    @Override
    public void onDetach() {}

    @Override
    public void onCreate() {}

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

    class UpdateAsync extends AsyncTask<Void, Integer, Boolean> {

        private Context context;
        private RegionPreferenceMVP.onFinished onFinish;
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
        protected Boolean doInBackground(Void... params) {

            // The country part is taken from the full code by Utils.getLocaleCountry, then the
            // whole code and the server URL are stored.
            PreferencesService.get(context).setAppCountryCode(Utils.getLocaleCountry(languageAndCountryCode));
            PreferencesService.get(context).setAppLanguage(languageAndCountryCode);
            PreferencesService.get(context).setServerUrl(server);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A true result goes to onSaveSuccess with that value; false sends the no-connection
            // string to onSaveError.
            if(result) {
                onFinish.onSaveSuccess(result);
            } else {
                onFinished.onSaveError(context.getResources().getString(R.string.translations_app_android_net_noconnection_message));
            }
        }
    }
}

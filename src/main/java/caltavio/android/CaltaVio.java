package caltavio.android;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import caltavio.android.constants.Config;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.GoogleIndexingService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.RatingService;
import caltavio.android.util.L;
import caltavio.android.util.Utils;

public class CaltaVio extends MultiDexApplication {
    static PreferencesService prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        // preload AsyncTask while we're still on UI thread
        try {
            Class.forName("caltavio.android.util.AsyncTask");
        } catch (ClassNotFoundException e) {
            Log.e(CaltaVio.class.getName(), e.getMessage());
        }
        L.setDebug(false);

        if (Config.ENABLE_STRICT_MODE) {
            Utils.enableStrictMode();
        }

        // count run for rating session
        RatingService.getInstance(context).countRatingSessionIfNeeded();

        // load user preferences
        prefs = PreferencesService.get(context);

        // if the app has been updated, reset rating condition
        clearRateConditionAndCrash(prefs);

        // if the app has been updated, check that the selected language is still available
        checkForUnreachableLang(prefs);

        // build configuration and setup it
        ConfigurationService.Setup setup = new ConfigurationService.Setup()
                .newInitializeSetup()
                .testProject(false)
                .setAppLanguageAndCountry(prefs.getAppLanguage())
                .setServerUrl(prefs.getServerUrl())
                .setCountryHost(prefs.getCountryHost())
                .initTracking()
                .initGCM()
                .initDatabases()
                .initUncaughtExceptionHandler()
                .initVmLifeCookie()
                .build().build();
        ConfigurationService.get(getBaseContext()).setup(setup);


        GoogleIndexingService.initialize(context);
    }

    /**
     * Check if we've obtained translations for the language the user has selected during the last app launch
     */
    private void checkForUnreachableLang(PreferencesService prefs) {

        String currentAppVersion = Utils.getCurrentAppVersion(getApplicationContext());
        String lastAppVersion = prefs.getAppVersion();
        boolean firstEverAppLaunch = prefs.isFirstAppLaunch();

        if (!firstEverAppLaunch && !currentAppVersion.equalsIgnoreCase(lastAppVersion)) {

            String langCode = prefs.getAppLanguage();

            String[] countriesLangCode = getResources().getStringArray(R.array.translations_app_android_countries_langcode);

            boolean languageFound = false;

            if (countriesLangCode != null) {
                for (String lg : countriesLangCode) {
                    if (lg.equalsIgnoreCase(langCode)) {
                        languageFound = true;
                        break;
                    }
                }
            }

            if (languageFound) {
                prefs.setAppVersion(currentAppVersion);
            } else {
                // this language is no longer available, so the preferences are cleared
                prefs.clearPreferences();
            }
        }
    }


    /**
     * If the app has been updated, reset the crash flag and, if the app has been rated, the rating conditions
     */
    private void clearRateConditionAndCrash(PreferencesService prefs) {

        String currentAppVersion = Utils.getCurrentAppVersion(getApplicationContext());
        String lastAppVersion = prefs.getAppVersion();
        boolean firstEverAppLaunch = prefs.isFirstAppLaunch();

        if (!firstEverAppLaunch && !currentAppVersion.equalsIgnoreCase(lastAppVersion)) {

            // Crashing and rating feature (reset)
            prefs.setAppCrashed(false);
            if (prefs.hasAppBeenRated()) {
                RatingService.getInstance(getApplicationContext()).resetRatingConditions();
            }
        }
    }
}

/*
 * Process-wide singleton that owns the application context, preferences, persistence, favorites,
 * and a RequestService built with this object as its device-stats builder. A Setup object built
 * from nested CleaningSetup and InitializeSetup builders is applied by setup(), which cleans first
 * and then initializes. Click events are buffered in a static list by trackClickEvent, turned into
 * maps by buildClickTrackingData, and dropped by resetClickTrackingData. buildDeviceStatusSnapshot
 * fills one DeviceStats object once, refreshes its changing fields on every call, and reads the
 * request statistics and usually resets them.
 */
package caltavio.android.services;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import caltavio.android.constants.API;
import caltavio.android.model.DeviceStats;
import caltavio.android.services.gcm.GcmService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.net.CookieService;
import caltavio.android.services.net.HttpDownloader;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.report.ReportUncaughtExceptionHandler;
import caltavio.android.services.request.RequestService;
import caltavio.android.services.request.RequestStats;
import caltavio.android.services.stats.DeviceStatsBuilder;
import caltavio.android.services.stats.Stats;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class ConfigurationService implements DeviceStatsBuilder {
    private final Context context;
    private boolean isTestProject;


    private final PreferencesService preferencesService;
    private final PersistenceService persistenceService;
    private final FavoritesService favoriteService;

    private final RequestService requestService;

    private DeviceStats deviceStatus;

    // to keep the data added between the flush time
    private static List<ClickTracking.ClickEvent> sPendingTrackedClickEvents;

    /**
     * The list is created lazily with an initial capacity of 20 and grows as needed. Events are
     * kept in arrival order, and duplicates are kept too.
     */
    public static void trackClickEvent(ClickTracking.ClickEvent event) {
        if (sPendingTrackedClickEvents == null) {
            sPendingTrackedClickEvents = new ArrayList<>(20);
        }
        sPendingTrackedClickEvents.add(event);
    }



    private static ConfigurationService sInstance;

    /**
     * The instance is created on the first call only. Later calls ignore their context argument.
     */
    public static ConfigurationService get(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigurationService(context);
        }
        return sInstance;
    }

    /**
     * Storing the application context rather than the passed context keeps the singleton from
     * holding on to an activity. The request service uses the persistence service for caching and
     * is given this object as its device-stats builder.
     */
    private ConfigurationService(Context ctx) {
        context = ctx.getApplicationContext();
        isTestProject = false;

        preferencesService = PreferencesService.get(context);
        persistenceService = PersistenceService.getInstance();
        favoriteService = FavoritesService.getInstance();

        HttpDownloader httpDownloader = HttpDownloader.createOkHttp(context);
        requestService = RequestService.with(context).httpDownloader(httpDownloader).useCaches(persistenceService)
                .deviceStatsBuilder(this).build();
    }

    /**
     * Cleaning runs before initialization. For example, cookies cleared in clean() are not
     * restored by init(), because init() checks the now-empty stored header. A null part is
     * skipped.
     */
    public void setup(Setup setup) {
        if (setup.cleanSetup != null) {
            clean(setup.cleanSetup);
        }

        if (setup.initSetup != null) {
            init(setup.initSetup);
        }
    }

    /**
     * isTestProject must be set before the first snapshot is built, because the app type is
     * written only once there. The language is stored before the databases are initialized, and
     * favorites use the country derived from the same language string.
     */
    private void init(InitializeSetup setup) {
        isTestProject = setup.isTestProject;

        if (setup.initUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(new ReportUncaughtExceptionHandler(context));
        }

        if (StringUtils.isNotEmptyOrNull(setup.serverUrl)) {
            preferencesService.setServerUrl(setup.serverUrl);
        }

        if (StringUtils.isNotEmptyOrNull(setup.countryHost)) {
            preferencesService.setAppCountryHost(setup.countryHost);
        }

        if (StringUtils.isNotEmptyOrNull(setup.appLang)) {
            preferencesService.setAppLanguage(setup.appLang);
            // The country code is derived from the language string, not taken from countryHost.
            preferencesService.setAppCountryCode(Utils.getLocaleCountry(setup.appLang));

            // The locale is applied to the application context's resources.
            updateLocaleConfiguration(context, setup.appLang);
        }

        if (setup.initTracking) {
            TrackingService.initialize(context);
        }

        if (setup.initDatabases) {
            persistenceService.initialize(context);
            favoriteService.initialize(context.getResources(), persistenceService, preferencesService,
                    Utils.getLocaleCountry(setup.appLang));
        }

        if (setup.initGCM) {
            // Background registration runs only when no registration id is stored yet.
            String regId = GcmService.getRegistrationId(context);
            if (StringUtils.isEmptyOrNull(regId)) {
                GcmService.registerBackground(context);
            }
        }

        // The cookie sync manager is initialized on every init, whatever flags are set.
        CookieService.initializeCookieSyncManager(context);
        // The VmLife cookie is reinstalled only when its flag is set and a stored header exists.
        if (setup.initVmLife && StringUtils.isNotEmptyOrNull(preferencesService.getVmLifeCookieHeader())) {
            CookieService.setupVmLifeCookie(context, preferencesService.getVmLifeCookieHeader());
        }
    }

    private void clean(CleaningSetup setup) {
        if (setup.clearCookies) {
            // The stored header is emptied as well as the cookie store, so a later init cannot
            // reinstall the old VmLife cookie.
            preferencesService.setVmLifeCookieHeader("");
            CookieService.clearCookies();
        }

        if (setup.clearRequestCaches) {
            requestService.clearAllCacheData();
        }

        if (setup.clearSearches) {
            persistenceService.clearSearchesSync();
        }

        if (setup.clearFavoritesInMemory) {
            favoriteService.clear();
            // In-memory favorites are cleared directly, while recently viewed items are cleared
            // asynchronously with a null callback.
            favoriteService.clearRecentViewedItemsAsync(null);
        }
    }

    public Configuration updateLocaleConfiguration(Activity act) {
        // Uses the language stored in preferences.
        return updateLocaleConfiguration(act, preferencesService.getAppLanguage());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Configuration updateLocaleConfiguration(Context ctx, String appLang) {
        final Resources resources = ctx.getResources();

        final Locale locale = new Locale(Utils.getLocaleLanguage(appLang), Utils.getLocaleCountry(appLang));
        Locale.setDefault(locale);

        // Copying the configuration means the resources' own configuration object is not changed
        // until updateConfiguration is called.
        final Configuration config = new Configuration(resources.getConfiguration());
        if (Utils.hasJellyBeanMR1()) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return config;
    }

    public String getServerUrl() {
        return preferencesService.getServerUrl();
    }

    public RequestService getRequestService() {
        return requestService;
    }

    @Override
    public boolean isUpdateUser() {
        // This returns false until the first snapshot has created deviceStatus.
        if (context == null || deviceStatus == null) {
            return false;
        }

        boolean updateUser = false;
        // Update if the GCM token has changed or the gender has been changed
        String registrationId = GcmService.getRegistrationId(context);
        String oldDeviceToken = deviceStatus.getDeviceToken();
        // Example: stored token "a" and current id "b" give true. An empty current id gives false
        // unless the gender-changed flag is set.
        if ((StringUtils.isNotEmptyOrNull(registrationId) && StringUtils.notEquals(registrationId, oldDeviceToken))
                || preferencesService.getGenderChanged()) {
            updateUser = true;
        }
        return updateUser;
    }

    @Override
    public DeviceStats buildDeviceStatusSnapshot() {

        // Values set here, including the app type from isTestProject, reflect the state at the
        // first call and are never refreshed afterwards.
        if (deviceStatus == null) {  // only need to be initialized once in the runtime. IMPORTANT!
            deviceStatus = new DeviceStats();
            deviceStatus.setApiVersion(API.json.values.API_VERSION);
            deviceStatus.setNotificationVersion(API.json.values.NOTIFICATION_VERSION);
            deviceStatus.setAppVersion(Utils.getCurrentAppVersion(context));
            deviceStatus.setDeviceType(Utils.isTablet(context) ? "tablet" : "phone");
            deviceStatus.setDeviceDetails(Build.MODEL);
            deviceStatus.setDeviceSystemVersion(Build.VERSION.RELEASE);
            deviceStatus.setUserType(NetUtils.isInternalNet() ? "intern" : "extern");
            deviceStatus.setAppType(isTestProject ? "development" : "final");
            deviceStatus.setAppStartTime(TrackingService.getAppStartTime());
        }


        // Gender and server URL are refreshed on every call.
        deviceStatus.setUserGender(preferencesService.getSelectedUserGenderOrDefault().getValue());
        deviceStatus.setServerUrl(preferencesService.getServerUrl());

        // The flag is computed before the new token is stored, as it compares the two.
        boolean updateUser = isUpdateUser();
        String registrationId = GcmService.getRegistrationId(context);
        deviceStatus.setDeviceToken(registrationId);

        if (updateUser) {
            // The force-update flag is written on every call, so it is true only for the snapshot
            // in which the token or gender changed.
            deviceStatus.setForceUserDataUpdate(true);
        } else {
            deviceStatus.setForceUserDataUpdate(false);
        }

        // Generate network condition and insert it into the status
        deviceStatus.setDeviceConnectionType(NetUtils.isConnectedWifi(context) ? "wifi" : "cellular");

        List<Tracking.View> trackedViews = TrackingService.getTrackedViews();
        deviceStatus.setTrackedViews(trackedViews);

        // The statistics cover requests since the last reset. Bytes fetched from cache are always
        // reported as 0.
        RequestStats.Snapshot requestStats = requestService.getStatsSnapshot();
        deviceStatus.setAverageJsonRequestTimeMs(requestStats.averageRequestDurationMs);
        deviceStatus.setTotalJsonDataBytesFetchFromCache(0L);
        deviceStatus.setTotalJsonDataBytesFetchFromNet(requestStats.totalRequestSizeBytes);

        // Clear the request stats
        if (!isTestProject) {
            // Test projects keep accumulating statistics across snapshots. Otherwise each snapshot
            // covers only the requests made since the previous one.
            requestService.resetStats();
        }


        // The same DeviceStats object is returned every time, so all callers share and see its
        // later updates.
        return deviceStatus;
    }

    @Override
    public List<Map<String, Object>> buildClickTrackingData() {

        List<Map<String, Object>> clickTrackingData = new ArrayList<>();

        if (sPendingTrackedClickEvents != null) {
            for (ClickTracking.ClickEvent clickEvent : sPendingTrackedClickEvents) {
                Map<String, Object> event = new HashMap<>();
                event.put("view", clickEvent.currentView);
                event.put("time", clickEvent.time);
                event.put("type", clickEvent.type);
                event.put("category", clickEvent.category);
                event.put("detail", clickEvent.detail);
                event.put("area", clickEvent.area);
                event.put("subarea", clickEvent.subArea);
                event.put("tagset", clickEvent.tagId == null ? null : StringUtils.join(clickEvent.tagId, ","));
                event.put("shopid", clickEvent.shopId);
                event.put("itemid", clickEvent.itemId);
                event.put("query", clickEvent.query);

                clickTrackingData.add(event);
            }
        }

        return clickTrackingData;
    }

    @Override
    public void resetClickTrackingData() {
        // Setting the list to null drops every pending event; the next trackClickEvent creates a
        // fresh list.
        sPendingTrackedClickEvents = null;
    }

    /**
     * Builds a readable report with separators: request statistics, image statistics, the device
     * id, and the two cookie values. It reads the statistics without resetting them.
     */
    public String dumpStats() {
        Stats.Snapshot requestSnapShot = requestService.getStatsSnapshot();

        String statsDump = "====================\n\n" + requestSnapShot.getTitle() + "\n====================\n\n"
                + requestSnapShot.dumpToString() + "\n====================\n\n"
                + ImageProvider.getPicassoStats() + "\n\n====================\n\n"
                + "Device ID: " + PreferencesService.get(context).getAppBoyExternalId() + "\n===================="
                + "\n\nVmTrackingCookieValue: " + CookieService.getVmTrackingCookieValue()
                + "\n====================\n\nVmLifeCookieValue: " + CookieService.getVmLifeCookieValue();
        return statsDump;
	}

    /**
     * The launch and app version are recorded in preferences first. Then request caches, cookies,
     * searches and in-memory favorites are cleared, and language, server URL, country host and
     * databases are initialized. Tracking, GCM, the exception handler and the VmLife cookie are
     * not enabled, and isTestProject stays false.
     */
    public static void makeStandardSetup(Context ctx, String serverlUrl, String langCode, String countryHost) {
        PreferencesService.get(ctx).beginTransaction().setAppLaunched().setAppVersion(Utils.getCurrentAppVersion(ctx))
                .commit();

        // @formatter:off
        Setup setup =
                new Setup()
                    .newCleaningSetup()
                        .clearRequestCaches()
                        .clearCookies()
                        .clearSearches()
                    	.clearFavoritesInMemory()
                    .build()

                    .newInitializeSetup()
                        .setAppLanguageAndCountry(langCode)
                        .setServerUrl(serverlUrl)
                        .setCountryHost(countryHost)
                            .initDatabases()
                    .build()
                .build();
        // @formatter:on

        ConfigurationService.get(ctx).setup(setup);
    }

    /**
     * Each sub-builder attaches itself only when its build() is called; a part whose build() is
     * never called is ignored by setup(). build() here returns the same object.
     */
    public static class Setup {
        CleaningSetup cleanSetup;
        InitializeSetup initSetup;

        public InitializeSetup newInitializeSetup() {
            return new InitializeSetup(this);
        }

        public CleaningSetup newCleaningSetup() {
            return new CleaningSetup(this);
        }

        public Setup build() {
            return this;
        }
    }

    /**
     * Flags default to false and strings to null. init() skips null or empty strings, so unset
     * values leave the stored preferences unchanged.
     */
    public static class InitializeSetup {
        final Setup builder;

        String appLang;
        String countryHost;
        String serverUrl;

        boolean isTestProject;
        boolean initTracking;
        boolean initDatabases;
        boolean initUncaughtExceptionHandler;
        boolean initGCM;
        boolean initVmLife;

        protected InitializeSetup(Setup builder) {
            this.builder = builder;
        }

        public InitializeSetup testProject(boolean isTestProject) {
            this.isTestProject = isTestProject;
            return this;
        }

        public InitializeSetup setAppLanguageAndCountry(String lang) {
            this.appLang = lang;
            return this;
        }

        public InitializeSetup setCountryHost(String countryHost) {
            this.countryHost = countryHost;
            return this;
        }

        public InitializeSetup setServerUrl(String url) {
            this.serverUrl = url;
            return this;
        }

        public InitializeSetup initTracking() {
            initTracking = true;
            return this;
        }

        public InitializeSetup initDatabases() {
            initDatabases = true;
            return this;
        }

        public InitializeSetup initUncaughtExceptionHandler() {
            initUncaughtExceptionHandler = true;
            return this;
        }

        public InitializeSetup initGCM() {
            initGCM = true;
            return this;
        }

        public InitializeSetup initVmLifeCookie() {
            initVmLife = true;
            return this;
        }

        public Setup build() {
            builder.initSetup = this;
            return builder;
        }
    }

    /**
     * Each flag independently enables one cleaning step in clean(); flags left false skip their
     * step.
     */
    public static class CleaningSetup {
        final Setup builder;

        boolean clearRequestCaches;
        boolean clearSearches;
        boolean clearFavoritesInMemory;
        boolean clearCookies;

        protected CleaningSetup(Setup builder) {
            this.builder = builder;
        }

        public CleaningSetup clearRequestCaches() {
            clearRequestCaches = true;
            return this;
        }

        public CleaningSetup clearSearches() {
            clearSearches = true;
            return this;
        }

        public CleaningSetup clearFavoritesInMemory() {
            clearFavoritesInMemory = true;
            return this;
        }

        public CleaningSetup clearCookies() {
            clearCookies = true;
            return this;
        }

        public Setup build() {
            builder.cleanSetup = this;
            return builder;
        }
    }

}

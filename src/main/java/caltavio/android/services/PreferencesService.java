/*
 * Keeps app settings, rating counters, tutorial progress and push registration data in the
 * application's default SharedPreferences, behind one shared instance. Getters read a stored value
 * or fall back to a fixed default. Most setters return the instance so calls can be chained. They
 * either write straight through with apply() or, after beginTransaction(), buffer into one pending
 * editor that commit() writes synchronously and then drops. clearPreferences, setSkiptTutorial,
 * markTutorialAsSeen and resetRatingConditions always apply at once, even inside a transaction,
 * and getters never see buffered writes until they are committed.
 */
package caltavio.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import caltavio.android.R;
import caltavio.android.model.enums.Gender;

public class PreferencesService {

	// Shared pref tags
	private static final String KEY_PREF_DETAIL_IMGS = "DETAIL_IMG";
	private static final String KEY_APP_VERSION = "PREFS_APP_VERSION";
	private static final String KEY_APP_SERVER_URL = "PREFS_SERVER";
	private static final String KEY_APP_CLICKOUTS = "RAT_APP_CLICKOUTS";
	private static final String KEY_APP_SESSIONS = "RAT_APP_SESSIONS";
	private static final String KEY_APP_LANG = "LANG";
	private static final String KEY_APP_COUNTRY_CODE= "COUNTRY";
	private static final String KEY_APP_COUNTRY_HOST = "COUNTRY_HOST";
	private static final String KEY_APP_HAS_CRASHED = "APP_HAS_CRASHED";
	private static final String KEY_RATING_FIRST_LAUNCH = "RAT_FIRST_LAUNCH";
	private static final String KEY_RATING_TIME_LAST_PROMPT = "RAT_LAST_PROMPT";
	private static final String KEY_APP_RATED = "RAT_APP_RATED";
	private static final String KEY_APP_FIRST_LAUNCH = "FIRST_TIME";
	private static final String KEY_APPBOY_EXTERNAL_ID_SET = "AB_EXT_ID_SET";
	private static final String KEY_APPBOY_EXTERNAL_ID = "AB_EXT_ID";
	private static final String KEY_PREFERRED_SUBSCRIBE_PUSH_NOTIFICATION = "SUBSCRIBE_PUSH_NOTIFICATION";
	private static final String TOTAL_APP_CLICKOUTS = "TOTAL_APP_CLICKOUTS";
	private static final String KEY_SKIP_TUTORIAL = "TUT_TUTORIAL";
	/**
	 * Appended to a tutorial page tag to form the key that stores that page's version, so tag
	 * "intro" keeps its version under "intro_V".
	 */
	private static final String KEY_TUTORIAL_VERSION_SUFFIX = "_V";
	private static final String KEY_USER_GENDER = "PREFS_USER_GENDER";
	private static final String KEY_USER_GENDER_CHANGED = "PREFS_USER_GENDER_CHANGED";
	/**
	 * Joined with a country code to give each country its own favorite-list entry, for example
	 * "pf_favlist_DE".
	 */
	private static final String KEY_PREFERRED_FAVORITE_LIST = "pf_favlist_";
	private static final String KEY_VM_LIFE = "vmLife";
	
	// GCM
	private static final String GCM__REG_ID = "GCM_REG_ID";
	private static final String GCM_ON_SERVER_EXPIRATION_TIME = "GCM_SERVER_EXP_TIME";
	
	private static final boolean VALUE_PREF_DETAIL_IMG_DEFAULT = false;
	private static final String VALUE_APP_VERSION_DEFAULT = "1.0";
	private static final String VALUE_APP_SERVER_DEFAULT = "https://www.shop.example/api/app";
	private static final String VALUE_APP_LANG_DEFAULT = "de_DE";
	private static final String VALUE_APP_COUNTRY_DEFAULT = "DE";
	private static final String VALUE_APP_COUNTRY_HOST_DEFAULT = "SampleShop";
	private static final String EMPTY = "";
	/**
	 * Version assumed for a page whose version key was never written, so a page flagged seen
	 * without a version counts as version 1.
	 */
	private static final int VALUE_TUTORIAL_DEFAULT_VERSION = 1;
	
	private final SharedPreferences sharePreferences;
	private static PreferencesService sInstance;
	private Context context;
	
	/**
	 * Pending editor of an open transaction, or null when none is open; every chaining setter
	 * checks it to decide between buffering and an immediate apply().
	 */
	private SharedPreferences.Editor preferencesEditor;
	
	/**
	 * The first call builds the instance from the given context's application context, and later
	 * calls return that same instance whatever context they pass.
	 */
	public static PreferencesService get(Context appContext) {
		if (sInstance == null) {
			sInstance = new PreferencesService(appContext);
		}
		return sInstance;
	}
	
	/**
	 * Preferences are bound to the application context, and the context field also keeps the
	 * application context and is used for resource lookups in getCountryHost().
	 */
	private PreferencesService(Context appContext) {
		this.sharePreferences = PreferenceManager
				.getDefaultSharedPreferences(appContext.getApplicationContext());
		this.preferencesEditor = null;
		this.context = appContext.getApplicationContext();
	}
	
	public boolean useDetailImages() {
		return this.sharePreferences.getBoolean(KEY_PREF_DETAIL_IMGS,
				VALUE_PREF_DETAIL_IMG_DEFAULT);
	}
	
	public PreferencesService setUseDetailImages(boolean value) {
		// Inside a transaction the value only joins the pending editor and is lost unless commit()
		// or a later beginTransaction() flushes it; outside one it is applied asynchronously right
		// away. The other chaining setters follow the same pattern.
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_PREF_DETAIL_IMGS, value);
		} else {
			this.sharePreferences.edit().putBoolean(KEY_PREF_DETAIL_IMGS, value).apply();
		}
		
		return this;
	}
	
	public String getAppVersion() {
		return this.sharePreferences
				.getString(KEY_APP_VERSION, VALUE_APP_VERSION_DEFAULT);
	}
	
	public PreferencesService setAppVersion(String version) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_APP_VERSION, version);
		} else {
			this.sharePreferences.edit().putString(KEY_APP_VERSION, version).apply();
		}
		
		return this;
	}
	
	/**
	 * Reads true until setAppLaunched() has stored false, so a fresh install or cleared
	 * preferences count as a first launch.
	 */
	public boolean isFirstAppLaunch() {
		return this.sharePreferences.getBoolean(KEY_APP_FIRST_LAUNCH, true);
	}
	
	public PreferencesService setAppLaunched() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_APP_FIRST_LAUNCH, false);
		} else {
			this.sharePreferences.edit().putBoolean(KEY_APP_FIRST_LAUNCH, false).apply();
		}
		
		return this;
	}
	
	public Boolean getSubscribePushNotification() {
		return this.sharePreferences.getBoolean(KEY_PREFERRED_SUBSCRIBE_PUSH_NOTIFICATION, false);
	}
	
	/**
	 * The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
	 */
	public PreferencesService setSubscribePushNotification(Boolean subscribePushNotification) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_PREFERRED_SUBSCRIBE_PUSH_NOTIFICATION, subscribePushNotification);
		} else {
			this.sharePreferences.edit().putBoolean(KEY_PREFERRED_SUBSCRIBE_PUSH_NOTIFICATION, subscribePushNotification).apply();
		}
		
		return this;
	}

	/**
	 * Stores the gender as its integer id; when nothing is stored, the default gender's id is read
	 * back, and Gender.getFromId maps the id to the returned value.
	 */
	public Gender getSelectedUserGenderOrDefault() {
		return Gender.getFromId(
				this.sharePreferences.getInt( KEY_USER_GENDER, Gender.getDefaultGender().getIntId() )
				);
	}
	
	/**
	 * The gender must be non-null because its id is read before anything is stored.
	 */
	public PreferencesService setUserGender(Gender gender) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putInt(KEY_USER_GENDER, gender.getIntId());
		} else {
			this.sharePreferences.edit().putInt( KEY_USER_GENDER, gender.getIntId() ).apply();
		}
		return this;
	}
	
	public boolean getGenderChanged() {
		return this.sharePreferences.getBoolean(KEY_USER_GENDER_CHANGED, false);
	}
	
	public PreferencesService setGenderChanged(boolean genderChanged) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_USER_GENDER_CHANGED, genderChanged);
		} else {
			this.sharePreferences.edit().putBoolean( KEY_USER_GENDER_CHANGED, genderChanged ).apply();
		}
		return this;
	}
	
	public String getAppLanguage() {
		return this.sharePreferences.getString(KEY_APP_LANG, VALUE_APP_LANG_DEFAULT);
	}
	
	/**
	 * Same key as the no-argument overload, but the caller chooses the fallback instead of
	 * "de_DE"; the country code overloads below work the same way.
	 */
	public String getAppLanguage(String defaultValue) {
		return this.sharePreferences.getString(KEY_APP_LANG, defaultValue);
	}
	
	public PreferencesService setAppLanguage(String lang) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_APP_LANG, lang);
		} else {
			this.sharePreferences.edit().putString(KEY_APP_LANG, lang).apply();
		}
		
		return this;
	}
	
	public String getAppCountryCode() {
		return this.sharePreferences
				.getString(KEY_APP_COUNTRY_CODE, VALUE_APP_COUNTRY_DEFAULT);
	}

	public String getAppCountryCode(String defaultValue) {
		return this.sharePreferences.getString(KEY_APP_COUNTRY_CODE, defaultValue);
	}
	
	public PreferencesService setAppCountryCode(String code) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_APP_COUNTRY_CODE, code);
		} else {
			this.sharePreferences.edit().putString(KEY_APP_COUNTRY_CODE, code).apply();
		}
		
		return this;
	}
	
	public PreferencesService setAppCountryHost(String host) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_APP_COUNTRY_HOST, host);
		} else {
			this.sharePreferences.edit().putString(KEY_APP_COUNTRY_HOST, host).apply();
		}
		
		return this;
	}
	
	public String getCountryHost() {
		String countryHost = this.sharePreferences
				.getString(KEY_APP_COUNTRY_HOST, null);
		
		// A missing host, or one equal to "sampleshop" in any letter case, is replaced by the
		// share domain string resource. Any other stored host, such as "shop.fr", is returned
		// unchanged.
		if ( countryHost == null || countryHost.equalsIgnoreCase("sampleshop") ) {
			countryHost = context.getResources().getString(R.string.translations_app_share_domainName);
		}
		
 		return countryHost;
	}
	
	public String getServerUrl() {
		return this.sharePreferences
				.getString(KEY_APP_SERVER_URL, VALUE_APP_SERVER_DEFAULT);
	}
	
	public PreferencesService setServerUrl(String serverUrl) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_APP_SERVER_URL, serverUrl);
		} else {
			this.sharePreferences.edit().putString(KEY_APP_SERVER_URL, serverUrl).apply();
		}
		
		return this;
	}
	
	/**
	 * Removes every key in the default preferences file, not only the keys named here, and applies
	 * at once without regard to an open transaction.
	 */
	public void clearPreferences() {
		this.sharePreferences.edit().clear().apply();
	}
	
	public boolean didAppCrash() {
		return this.sharePreferences.getBoolean(KEY_APP_HAS_CRASHED, false);
	}
	
	public PreferencesService setAppCrashed(boolean crashed) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_APP_HAS_CRASHED, crashed);
		} else {
			this.sharePreferences.edit().putBoolean(KEY_APP_HAS_CRASHED, crashed).apply();
		}
		
		return this;
	}
	
	/**
	 * Returns the empty string when this country has no list yet. A null country code is
	 * concatenated as the text "null".
	 */
	public String getPreferredFavoriteList(String countryCode) {
		return this.sharePreferences.getString( KEY_PREFERRED_FAVORITE_LIST + countryCode, EMPTY );
	}
	
	public PreferencesService setPreferredFavoriteList(String countryCode, String listId) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_PREFERRED_FAVORITE_LIST + countryCode, listId);
		} else {
			this.sharePreferences.edit().putString( KEY_PREFERRED_FAVORITE_LIST + countryCode, listId ).apply();
		}
		
		return this;
	}
	
	public String getVmLifeCookieHeader() {
		return this.sharePreferences.getString(KEY_VM_LIFE, EMPTY);
	}
	
	public PreferencesService setVmLifeCookieHeader(String vmLifeHeader) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_VM_LIFE, vmLifeHeader);
		} else {
			this.sharePreferences.edit().putString(KEY_VM_LIFE, vmLifeHeader).apply();
		}
		
		return this;
	}
	
	public String getGcmRegId() {
		return this.sharePreferences.getString(GCM__REG_ID, EMPTY);
	}
	
	/**
	 * Returns -1 when no expiration time has been stored.
	 */
	public long getGcmServerExpirationTimeMs() {
		return this.sharePreferences.getLong(GCM_ON_SERVER_EXPIRATION_TIME, -1);
	}
	
	public PreferencesService setGcmRegId(String registrationId) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(GCM__REG_ID, registrationId);
		} else {
			this.sharePreferences.edit().putString(GCM__REG_ID, registrationId).apply();
		}
		
		return this;
	}
	
	public PreferencesService setGcmServerExpirationTimeMs(long timeStampMs) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putLong(GCM_ON_SERVER_EXPIRATION_TIME, timeStampMs);
		} else {
			this.sharePreferences.edit().putLong(GCM_ON_SERVER_EXPIRATION_TIME, timeStampMs).apply();
		}
		
		return this;
	}
	
	public void setSkiptTutorial(boolean skipTutorial) {
		this.sharePreferences.edit().putBoolean(KEY_SKIP_TUTORIAL, skipTutorial).apply();
	}
	
	public boolean shouldSkiptTutorial() {
		return this.sharePreferences.getBoolean(KEY_SKIP_TUTORIAL, false);
	}
	
	/**
	 * Writes the seen flag and the version together in one apply(), so the two keys are never
	 * stored out of step by this call.
	 */
	public void markTutorialAsSeen(String tutorialPageTag, int tutorialVersion) {
		this.sharePreferences.edit()
			.putBoolean(tutorialPageTag, true)
			.putInt(tutorialPageTag + KEY_TUTORIAL_VERSION_SUFFIX, tutorialVersion)
			.apply();
	}

	/**
	 * Both checks must pass. After markTutorialAsSeen("intro", 2), asking for version 2 gives
	 * true, while asking for version 3 gives false, so raising the version shows the page again.
	 */
	public boolean isTutorialPageSeen(String tutorialPageTag, int tutorialVersion) {
		return this.sharePreferences.getBoolean(tutorialPageTag, false) &&
				this.sharePreferences.getInt(tutorialPageTag + KEY_TUTORIAL_VERSION_SUFFIX, VALUE_TUTORIAL_DEFAULT_VERSION) == tutorialVersion;
	}
	
	public boolean hasAppBeenRated() {
		return this.sharePreferences.getBoolean(KEY_APP_RATED, false);
	}
	
	/**
	 * Defaults to true, so the shorter first-prompt delay applies until the pending flag is
	 * cleared.
	 */
	public boolean isFirstRatingPromptPending() {
		return this.sharePreferences.getBoolean(KEY_RATING_FIRST_LAUNCH, true);
	}
	
	public PreferencesService setFirstRatingPromptPending(boolean pending) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_RATING_FIRST_LAUNCH, pending);
		} else {
			this.sharePreferences.edit().putBoolean(KEY_RATING_FIRST_LAUNCH, pending).apply();
		}
		
		return this;
	}
	
	public PreferencesService setAppRated(boolean rated) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_APP_RATED, rated);
		} else {
			this.sharePreferences.edit().putBoolean(KEY_APP_RATED, rated).apply();
		}
		
		return this;
	}
	
	/**
	 * Puts the rating state back to its starting values in a single immediate apply(), with the
	 * first prompt pending again. The total click-out counter is left untouched.
	 */
	public void resetRatingConditions() {
		this.sharePreferences.edit()
				.putBoolean(KEY_RATING_FIRST_LAUNCH, true)
				.putLong(KEY_RATING_TIME_LAST_PROMPT, 0)
				.putInt(KEY_APP_SESSIONS, 0)
				.putInt(KEY_APP_CLICKOUTS, 0)
				.apply();
	}

	public boolean appBoyExternalIdAlreadySet() {
		return this.sharePreferences.getBoolean(KEY_APPBOY_EXTERNAL_ID_SET, false);
	}
	
	public PreferencesService sethaveSetAppBoyExternalId(boolean appBoyExternalId) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putBoolean(KEY_APPBOY_EXTERNAL_ID_SET, appBoyExternalId);
		} else {
			this.sharePreferences.edit().putBoolean(KEY_APPBOY_EXTERNAL_ID_SET, appBoyExternalId).apply();
		}
		
		return this;
	}
	
	/**
	 * Returns the string "-1" when no external id has been stored.
	 */
	public String getAppBoyExternalId() {
		return this.sharePreferences.getString(KEY_APPBOY_EXTERNAL_ID, "-1");
	}
	
	public PreferencesService setAppBoyExternalId(String appBoyExternalId) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putString(KEY_APPBOY_EXTERNAL_ID, appBoyExternalId);
		} else {
			this.sharePreferences.edit().putString(KEY_APPBOY_EXTERNAL_ID, appBoyExternalId).apply();
		}
		
		return this;
	}
	
	public int getAppSessions() {
		return this.sharePreferences.getInt(KEY_APP_SESSIONS, 0);
	}
	
	public PreferencesService clearAppSessions() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putInt(KEY_APP_SESSIONS, 0);
		} else {
			this.sharePreferences.edit().putInt(KEY_APP_SESSIONS, 0).apply();
		}
		
		return this;
	}
	
	/**
	 * The count is read from the stored preferences, not from the pending editor. So two calls
	 * inside one transaction both store the stored value plus one: starting from 2, the result is
	 * 3, not 4.
	 */
	public PreferencesService countAppSessions() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putInt(KEY_APP_SESSIONS, this.sharePreferences.getInt(KEY_APP_SESSIONS, 0) + 1);
		} else {
			this.sharePreferences.edit().putInt(KEY_APP_SESSIONS, this.sharePreferences.getInt(KEY_APP_SESSIONS, 0) + 1).apply();
		}
		
		return this;
	}
		
	/**
	 * A stored 0 means no prompt time has been recorded yet.
	 */
	public long getRatingLastPromptedInMillis() {
		long timeInMillies = this.sharePreferences.getLong(KEY_RATING_TIME_LAST_PROMPT, 0);
		
		// On first read, the current time is stored, so the delay is measured from that moment.
		// Inside an open transaction this write only joins the pending editor.
		if ( timeInMillies == 0 ) {
			timeInMillies = System.currentTimeMillis();
			setRatingLastPromptedInMillis(timeInMillies); // initialize to an acceptable value
		}
		
		return timeInMillies;
	}
	
	public PreferencesService setRatingLastPromptedInMillis(long timeInMillis) {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putLong(KEY_RATING_TIME_LAST_PROMPT, timeInMillis);
		} else {
			this.sharePreferences.edit().putLong(KEY_RATING_TIME_LAST_PROMPT, timeInMillis).apply();
		}
		
		return this;
	}
	
	public int getAppClickOuts() {
		return this.sharePreferences.getInt(KEY_APP_CLICKOUTS, 0);
	}

	public PreferencesService clearAppClickOut() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putInt(KEY_APP_CLICKOUTS, 0);
		} else {
			this.sharePreferences.edit().putInt(KEY_APP_CLICKOUTS, 0).apply();
		}
		
		return this;
	}
	
	public PreferencesService countAppClickOut() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putInt(KEY_APP_CLICKOUTS, this.sharePreferences.getInt(KEY_APP_CLICKOUTS, 0) + 1);
		} else {
			this.sharePreferences.edit().putInt(KEY_APP_CLICKOUTS, this.sharePreferences.getInt(KEY_APP_CLICKOUTS, 0) + 1).apply();
		}
		
		return this;
	}

	public int getTotalAppClickOuts() {
		return this.sharePreferences.getInt(TOTAL_APP_CLICKOUTS, 0);
	}
	
	public PreferencesService clearTotalAppClickOut() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putInt(TOTAL_APP_CLICKOUTS, 0);
		} else {
			this.sharePreferences.edit().putInt(TOTAL_APP_CLICKOUTS, 0).apply();
		}
		
		return this;
	}
	
	public PreferencesService countTotalAppClickOut() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.putInt(TOTAL_APP_CLICKOUTS, this.sharePreferences.getInt(TOTAL_APP_CLICKOUTS, 0) + 1);
		} else {
			this.sharePreferences.edit().putInt(TOTAL_APP_CLICKOUTS, this.sharePreferences.getInt(TOTAL_APP_CLICKOUTS, 0) + 1).apply();
		}
		
		return this;
	}
	
	/**
	 * Any earlier transaction that was never committed is applied first, so its buffered writes
	 * are not dropped when the new editor replaces it.
	 */
	public PreferencesService beginTransaction() {
		if ( this.preferencesEditor != null ) {
			this.preferencesEditor.apply();
		}
		
		this.preferencesEditor = this.sharePreferences.edit();
		
		return this;
	}
	
	/**
	 * Writes synchronously on the calling thread. Returns false when no transaction is open, and
	 * the editor is cleared either way so later setters write straight through again.
	 */
	public boolean commit() {
		boolean success = false;
		
		if ( this.preferencesEditor != null ) {
			success = this.preferencesEditor.commit();
			this.preferencesEditor = null;
		}
		
		return success;
	}
}

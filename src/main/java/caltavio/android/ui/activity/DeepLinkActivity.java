/*
 * Turns an incoming VIEW link into an in-app destination. handleIntent reads the link's query
 * parameters and picks at most one target by a fixed precedence: screen name, then tag ids, then
 * item id, then search text. It records tracking for that target and builds a NavigationData
 * describing it. If the link names a country other than the stored one, the app is either set up
 * for that country on first launch or a CountryChangeFragment asks the user, who answers through
 * the ConfigListener callbacks onConfigChangesApplied or onCancel. onConfigChangesApplied starts
 * the activity matching the data's runtime type; every failed link reaches onCancel, which opens
 * home and finishes.
 */
package caltavio.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.model.SortType;
import caltavio.android.model.TrackingData;
import caltavio.android.model.navigation.NavigationCategoryData;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationFavoritesData;
import caltavio.android.model.navigation.NavigationFilterData;
import caltavio.android.model.navigation.NavigationItemData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.config.ConfigListener;
import caltavio.android.ui.fragment.config.CountryChangeFragment;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.Converter;
import caltavio.android.util.DomainConverter;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class DeepLinkActivity extends FragmentActivity implements ConfigListener {

    private static final Uri BASE_APP_URI = Uri
            .parse("android-app://caltavio.android/http/caltavio.de/caltavio/deeplink/de");

    /**
     * Upper bound on characters kept from the q parameter; the cut happens before '+' is replaced
     * and the text trimmed, so the final query can be shorter than this.
     */
    public static final int MAX_QUERY_SIZE = 40;

    public static final String TAG_IDS    = "tagset"; // order of ids
    public static final String ITEM_ID    = "iid";
    public static final String SEARCH_QUERY = "q";
    public static final String COUNTRY_CODE = "cc";

    /**
     * The raw utm value goes only to view tracking through setUTM, while source, medium and
     * campaign also feed the landing engagement event.
     */
    public static final String UTM = "utm";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_TERM = "utm_term";
    public static final String UTM_CONTENT = "utm_content";
    /**
     * utm_screen outranks every other parameter: when present, tag, item and search parameters are
     * ignored.
     */
    public static final String UTM_SCREEN = "utm_screen";
    /**
     * Only the tag ids branch reads this, turning it into an unselected SortType on the result's
     * filter data.
     */
    public static final String UTM_SORTTYPEVALUE = "utm_sorttypevalue";

    public static final String UTM_SCREEN_ACTIVITY_FAVOURITE = "favourite";
    public static final String UTM_SCREEN_CATEGORY = "category";
    public static final String UTM_SCREEN_RATEUS = "rateus";

    /**
     * Accepted utm_screen values; any other value makes the link fail and fall back to home, even
     * if tag, item or search parameters are present.
     */
    private static final List<String> UTM_SCREEN_LIST = new ArrayList<String>();
    static {
        UTM_SCREEN_LIST.add(UTM_SCREEN_ACTIVITY_FAVOURITE);
        UTM_SCREEN_LIST.add(UTM_SCREEN_CATEGORY);
        UTM_SCREEN_LIST.add(UTM_SCREEN_RATEUS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity runs the whole handling again; the tag lookup in bindViews keeps
        // this from adding a second CountryChangeFragment.
        handleIntent(getIntent(), savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A link delivered to an already running instance goes through the same handling, with no
        // saved state.
        handleIntent(intent, null);
    }

    /**
     * Collects the link parameters, chooses one branch, and leaves success and navigationData set
     * for the country check at the end; a false success ends in onCancel.
     */
    private void handleIntent(Intent intent, final Bundle savedInstanceState) {
        boolean success = false;
        String tagsetIds = null;
        String iid = null;
        String cc = null;
        int[] tagsetList = null;
        String searchQuery = null;
        String analyticsLabel = null;

        String UTM_source = null;
        String UTM_medium = null;
        String UTM_campaign = null;
        String UTM_term = null;
        String UTM_content = null;
        String utmScreen = null;
        String utmSorttypevalue = null;

        NavigationData navigationData = null;

        final String action = intent.getAction();
        // Any intent that is not a VIEW with data keeps success false and is sent home.
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            final Uri uri = intent.getData();

            final String referrerUrl = uri == null ? null : uri.toString();

            // getQueryParameter gives null for an absent key, so the branch tests below tell a
            // missing parameter apart from a present but empty one.
            tagsetIds = uri.getQueryParameter(TAG_IDS);
            iid = uri.getQueryParameter(ITEM_ID);
            cc = uri.getQueryParameter(COUNTRY_CODE);
            searchQuery = uri.getQueryParameter(SEARCH_QUERY);

            final String utm = uri.getQueryParameter(UTM);
            UTM_source = uri.getQueryParameter(UTM_SOURCE);
            UTM_medium = uri.getQueryParameter(UTM_MEDIUM);
            UTM_campaign = uri.getQueryParameter(UTM_CAMPAIGN);
            UTM_term = uri.getQueryParameter(UTM_TERM);
            UTM_content = uri.getQueryParameter(UTM_CONTENT);
            utmScreen = uri.getQueryParameter(UTM_SCREEN);
            utmSorttypevalue = uri.getQueryParameter(UTM_SORTTYPEVALUE);

            // Source, medium and campaign go into the "landing" engagement event, which each
            // accepting branch sends once.
            final AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
            appBoyEventDetails.setUTM_SOURCE(UTM_source).setUTM_MEDIUM(UTM_medium).setUTM_CAMPAIGN(UTM_campaign);
            // utm screen: open the specific screen

            if (utmScreen != null) {
                // An unknown screen value sends no landing event or tracking at all before falling
                // back to home.
                if(UTM_SCREEN_LIST.contains(utmScreen)){
                    if(UTM_SCREEN_ACTIVITY_FAVOURITE.equals(utmScreen)){
                        navigationData = new NavigationFavoritesData();
                    } else if(UTM_SCREEN_CATEGORY.contains(utmScreen)){
                        navigationData = new NavigationCategoryData();
                    } else {
                        // For "rateus", navigation becomes a market URL for this app's own
                        // package, opened later with ACTION_VIEW.
                        navigationData = new NavigationUrlData();

                        String rateApp = "market://details?id="+getPackageName();
                        ((NavigationUrlData) navigationData).setUrl(Uri.parse(rateApp).toString());
                    }
                    success = true;
                    TrackingService.appBoyEventTracking(getApplicationContext(), appBoyEventDetails, "landing");
                    TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("deepLink").setLabel("landingScreen"));
                } else {
                    success = false;
                }
            }

            // nothing to show or country missing: track the landing and fall back to home
            else if (tagsetIds == null && iid == null && searchQuery == null || cc == null) {
                TrackingService.appBoyEventTracking(getApplicationContext(), appBoyEventDetails, "landing");
                TrackingService.trackView(Tracking.acquireView()
                        .setCurrentViewStartTime(System.currentTimeMillis())
                        .setCurrentViewName(
                                StringBuilderPooled.obtein()
                                        .append("DeepLink").append(": \"")
                                        .append("home").append("\"").toStringAndRelease()
                        )
                        .setReferrerViewName("")
                        .setReferrerUrl(referrerUrl)
                        .setUTM(utm).setSource(UTM_source)
                        .setMedium(UTM_medium).setCampaign(UTM_campaign).setTerm(UTM_term).setContent(UTM_content)
                );
                success = false;
            }

            else if (tagsetIds != null) {
                TrackingService.appBoyEventTracking(getApplicationContext(), appBoyEventDetails, "landing");
                if (StringUtils.isNotEmptyOrNull(tagsetIds)) {
                    analyticsLabel = StringBuilderPooled.obtein()
                            .append("DeepLink").append(": \"")
                            .append(tagsetIds).append("\"").toStringAndRelease();
                    TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("deepLink").setLabel("tagIds"));
                    TrackingService.trackView(Tracking.acquireView()
                            .setCurrentViewStartTime(System.currentTimeMillis())
                            .setCurrentViewName(
                                    StringBuilderPooled.obtein()
                                            .append("DeepLink").append(": \"")
                                            .append("deepLink").append("\"").toStringAndRelease()
                            )
                            .setReferrerViewName("")
                            .setReferrerUrl(referrerUrl)
                            .setUTM(utm).setSource(UTM_source)
                            .setMedium(UTM_medium).setCampaign(UTM_campaign).setTerm(UTM_term).setContent(UTM_content)
                    );
                    // If the conversion yields null or an empty array, success stays false and the
                    // user goes home.
                    tagsetList = Converter.getFromString(tagsetIds);
                    if (tagsetList != null && ArrayUtils.size(tagsetList) > 0) {
                        success = true;
                        NavigationFilterData filterData = null;
                        // The sort filter is attached only when utm_sorttypevalue is present;
                        // otherwise the result carries no filter data.
                        if(utmSorttypevalue!= null){
                            filterData = new NavigationFilterData();
                            final SortType sortType = new SortType();
                            sortType.setValue(utmSorttypevalue);
                            sortType.setSelected(false);
                            filterData.setSortType(sortType);
                        }

                        final NavigationItemResultData res = new NavigationItemResultData(DomainConverter.asCategory("", tagsetList));
                        if(filterData != null){
                            res.setFilterData(filterData);
                        }
                        res.getCategory().setPreferEntries(true);
                        navigationData = res;
                    }
                }
            }


            else if (iid != null && iid.length() > 0) {
                TrackingService.appBoyEventTracking(getApplicationContext(), appBoyEventDetails, "landing");
                // success is set before parsing, but a parse failure returns through onCancel, so
                // the country check below never sees it.
                success = true;

                Item item = new Item();
                // A non-numeric iid makes parseLong throw NumberFormatException, which sends the
                // user home.
                try {
                    item.setId(Long.parseLong(iid));
                } catch (NumberFormatException e) {
                    onCancel();
                    return;
                }

                List<Item> itemList = new ArrayList<Item>();
                itemList.add(item);

                NavigationData navData = new NavigationItemData(item);

                // The single parsed item is wrapped in a one-element list; the returned object is
                // routed by its runtime type in onConfigChangesApplied.
                navigationData = NavigationHelper.buildNavigationList(0, navData, 1, 0, itemList, new TrackingData());

            } else if (searchQuery != null) {
                // An empty q leaves success false and sends the user home.
                if (searchQuery.length() > 0) {
                    TrackingService.appBoyEventTracking(getApplicationContext(), appBoyEventDetails, "landing");

                    // Limit the query to MAX_QUERY_SIZE characters to prevent big queries to search engine.
                    String query = searchQuery.substring(0, Math.min(searchQuery.length(), MAX_QUERY_SIZE));
                    // For example "red+shoes+" becomes "red shoes " and then "red shoes" after
                    // trim.
                    query = query.replaceAll("\\+", " ").trim();

                    // A query made only of plus signs or spaces is empty here and ends in home.
                    if (StringUtils.isNotEmptyOrNull(query)) {
                        analyticsLabel = StringBuilderPooled.obtein()
                                .append("DeepLink").append(": \"")
                                .append(query).append("\"").toStringAndRelease();
                        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("deepLink").setLabel("search"));
                        TrackingService.trackView(Tracking.acquireView()
                                .setCurrentViewStartTime(System.currentTimeMillis())
                                .setCurrentViewName(
                                        StringBuilderPooled.obtein()
                                                .append("DeepLink").append(": \"")
                                                .append("search").append("\"").toStringAndRelease()
                                )
                                .setReferrerViewName("")
                                .setReferrerUrl(referrerUrl)
                                .setUTM(utm).setSource(UTM_source)
                                .setMedium(UTM_medium).setCampaign(UTM_campaign)
                                .setContent(UTM_content).setTerm(UTM_term));
                        success = true;
                        navigationData = new NavigationItemResultData(query);
                    }
                }
            }
        }

        // analyticsLabel is null for the screen and item branches, so their view is tracked
        // without a name.
        if (success) {
            TrackingService.trackView(Tracking.acquireView()
                    .setCurrentViewStartTime(System.currentTimeMillis())
                    .setCurrentViewName(analyticsLabel)
                    .setReferrerViewName(""));

            final PreferencesService preferences = PreferencesService.get(this);
            final String countryCode = preferences.getAppCountryCode();

            // check whether the deep link targets the current country
            final boolean isSameScope = cc == null || StringUtils.equalsIgnoreCase(countryCode, cc);
            if (!isSameScope) {
                if (PreferencesService.get(this).isFirstAppLaunch()) {
                    // if first launch, use new country for setup
                    // Setup this app like the country requires it.
                    String mCountryServers[];
                    String mCountryLangCodes[];
                    String mCountryHosts[];
                    final Resources resources = getResources();
                    mCountryLangCodes = resources.getStringArray(R.array.translations_app_android_countries_langcode);
                    mCountryServers = resources.getStringArray(R.array.translations_app_android_countries_serverurls);
                    mCountryHosts = resources.getStringArray(R.array.translations_app_android_countries_hosts);
                    // Defaults to 0 when no language code's locale country matches cc, so the
                    // first configured country is used; the three resource arrays are read at the
                    // same index and must stay aligned entry by entry.
                    int idx = 0;
                    for (int i = 0, len = mCountryLangCodes.length; i < len; i++) {
                        // cc is non-null here because isSameScope is false only when cc is set and
                        // differs from the stored code.
                        if (cc.equalsIgnoreCase(Utils.getLocaleCountry(mCountryLangCodes[i]))) {
                            idx = i;
                            break;
                        }
                    }
                    ConfigurationService.makeStandardSetup(this, mCountryServers[idx], mCountryLangCodes[idx], mCountryHosts[idx]);
                    // On first launch navigation continues right after the setup, with no prompt
                    // to the user.
                    onConfigChangesApplied(navigationData);
                    return;
                }
                else {
                    // wrong country, ask user to switch
                    bindViews(navigationData, countryCode, cc);
                    return;
                }
            }

            // start intended activity (depend on list/item)
            onConfigChangesApplied(navigationData);

        } else {
            onCancel();
        }
    }

    /**
     * Shows a plain layout holding CountryChangeFragment, which carries the pending navigation and
     * both country codes; the user's choice comes back through onConfigChangesApplied or onCancel.
     */
    private void bindViews(NavigationData navigationData, String currentCountryCode, String newCountryCode) {
        // The label joins both codes with a comma, current first, e.g. "de,at".
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("deepLinkChange").setLabel(currentCountryCode+","+newCountryCode));

        // Clears the window background before the layout is set.
        getWindow().setBackgroundDrawable(null); // Make sure we don't show window background
        setContentView(R.layout.activity_simple);

        FragmentManager fm = getSupportFragmentManager();
        final String TAG = "COUNTRY_CHANGE";
        // Reuses a fragment already added under this tag, so handling the same link again does not
        // stack a second one.
        CountryChangeFragment fragment = (CountryChangeFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = CountryChangeFragment.newInstance(navigationData, currentCountryCode, newCountryCode);
            fm.beginTransaction()
                    .replace(R.id.main_fragment_container, fragment, TAG)
                    .commit();
        }

    }

    @Override
    public void onCancel() {
        // Also the ConfigListener cancel path; the user lands on home and this activity closes.
        startActivity(NavigationHelper.buildHomeIntent(this, "DeepLink", true));
        finish();
    }

    // Opens the screen matching the given navigation data
    @Override
    public void onConfigChangesApplied(NavigationData navigationData) {
        Intent intent;
        // The types are tested in this order, so the first matching check decides the target
        // activity.
        if (navigationData instanceof NavigationListStateData) {
            intent = NavigationHelper.buildIntentNavigation(this, NavigationHelper.getDetailActivityClass(this), navigationData, "DeepLink", ColorizeService.getDefault());
            // List state data opens the detail activity and, like the grid case, is marked as
            // coming from deep linking.
            NavigationHelper.addIsFromDeepLinking(intent);
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemDetail").setLabel("deepLink"));
            startActivity(intent);
            finish();
        } else if(navigationData instanceof NavigationFavoritesData){
            intent = NavigationHelper.buildIntentNavigation(this, NavigationHelper.getFavoritesActivityClass(this), navigationData, "DeepLink", ColorizeService.getDefault());
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("favourites").setLabel("deepLink"));
            startActivity(intent);
            finish();
        } else if(navigationData instanceof NavigationCategoryData){
            intent = NavigationHelper.buildIntentNavigation(this, NavigationHelper.getCategoriesActivity(this), navigationData, "DeepLink", ColorizeService.getDefault());
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("Category").setLabel("deepLink"));
            startActivity(intent);
            finish();
        } else if(navigationData instanceof NavigationUrlData){
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("rateus").setLabel("deepLink"));
            // The market URL is opened with a plain VIEW intent; unlike the other branches, finish
            // is not called here.
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((NavigationUrlData) navigationData).getUrl()));
            startActivity(viewIntent);
        } else {
            // Any remaining type, such as the NavigationItemResultData built from tag ids or a
            // search query, opens the grid activity.
            intent = NavigationHelper.buildIntentNavigation(this, NavigationHelper.getGridActivityClass(this), navigationData, "DeepLink", ColorizeService.getDefault());
            NavigationHelper.addIsFromDeepLinking(intent);
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("deepLink"));
            startActivity(intent);
            finish();
        }
    }


}

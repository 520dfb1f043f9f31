/*
 * Decides whether an activity should show its tutorial and builds the pages for it, keeping
 * seen-state in PreferencesService as a key and version per page group.
 * shouldLaunchTutorialForActivity maps the activity type to a key, and createTutorialIntent opens
 * the tutorial activity with the caller's analytics label as referrer.
 * createFragmentAndMarkTutorialAsVisited reads that referrer back to choose layouts and record the
 * same key and version as seen. The referrer labels matched there must correspond to the activity
 * types checked first, or a tutorial marked seen under one key keeps being requested under
 * another.
 */
package caltavio.android.services;

import android.app.Activity;
import android.content.Intent;

import caltavio.android.R;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.ui.activity.AbstractBaseActivity;
import caltavio.android.ui.activity.DetailMobileActivity;
import caltavio.android.ui.activity.FavoritesMobileActivity;
import caltavio.android.ui.activity.GridMobileActivity;
import caltavio.android.ui.activity.HomeTabletActivity;
import caltavio.android.ui.fragment.tutorial.TutorialFragment;
import caltavio.android.util.StringUtils;

/**
 * Service, um das Tutorial in einer zentralen Business-Komponente abzulegen.
 */
public class TutorialService {

    /**
     * Preference keys, each passed together with its version constant so that checks and marks for
     * a page group use the same pair.
     */
    private static final String KEY_PAGE_ALL = "TUT_ALL";
    private static final String KEY_PAGE_HOME = "TUT_HOME";
    private static final String KEY_PAGE_GRID = "TUT_GRID";
    private static final String KEY_PAGE_DETAIL = "TUT_DETAIL";
    private static final String KEY_PAGE_FAVORITES = "TUT_FAVS";

    /**
     * Version passed with each key both when marking a tutorial as seen and when asking whether it
     * was seen.
     */
    private static final int VALUE_PAGE_ALL_VERSION = 1;
    private static final int VALUE_PAGE_HOME_VERSION = 1;
    private static final int VALUE_PAGE_GRID_VERSION = 1;
    private static final int VALUE_PAGE_DETAIL_VERSION = 1;
    private static final int VALUE_PAGE_FAVORITES_VERSION = 1;

    /**
     * Fallback pages in order: logo first, then one page per screen.
     */
    private static final int[] PAGES_ALL_LAYOUT_RES_IDS = new int[] {
            R.layout.tutorial_page_logo,
            R.layout.tutorial_page_home,
            R.layout.tutorial_page_grid,
            R.layout.tutorial_page_detail,
            R.layout.tutorial_page_favorites
    };

    private static final int[] PAGES_HOME_LAYOUT_RES_IDS = new int[] {
            R.layout.tutorial_page_logo,
            R.layout.tutorial_page_home
    };

    private static final int[] PAGES_GRID_LAYOUT_RES_IDS = new int[] {
            R.layout.tutorial_page_grid
    };

    private static final int[] PAGES_DETAIL_LAYOUT_RES_IDS = new int[] {
            R.layout.tutorial_page_detail,
    };

    private static final int[] PAGES_FAVORITES_LAYOUT_RES_IDS = new int[] {
            R.layout.tutorial_page_favorites
    };

    /**
     * Created on the first getInstance call and shared afterwards; the instance holds no state of
     * its own.
     */
    private static TutorialService sInstance;

    public static TutorialService getInstance() {
        if (sInstance == null) {
            sInstance = new TutorialService();
        }

        return sInstance;
    }

    private TutorialService() {
    }

    public boolean shouldLaunchTutorialForActivity(Activity activity) {

        boolean shouldLaunchTutorial = false;

        // The global skip setting overrides every per-page check, so the result stays false
        // without reading any page key.
        boolean skipTutorial = PreferencesService.get(activity)
                .shouldSkiptTutorial();

        if (!skipTutorial) {

            // Bei unbekannten Activities bleiben Schlüssel "" und Version 0
            String key = "";
            // Activities matching none of the branches below keep these initial values and still
            // go to the seen check.
            int version = 0;

            // Home
            if (activity instanceof NewHomeActivity ||
                    activity instanceof HomeTabletActivity) {
                key = KEY_PAGE_HOME;
                version = VALUE_PAGE_HOME_VERSION;
            }

            // Detail-Tutorial
            else if (activity instanceof DetailMobileActivity) {
                key = KEY_PAGE_DETAIL;
                version = VALUE_PAGE_DETAIL_VERSION;
            }

            // Grid
            else if (activity instanceof GridMobileActivity) {
                key = KEY_PAGE_GRID;
                version = VALUE_PAGE_GRID_VERSION;
            }

            // Favoriten
            else if (activity instanceof FavoritesMobileActivity) {
                key = KEY_PAGE_FAVORITES;
                version = VALUE_PAGE_FAVORITES_VERSION;
            }

            PreferencesService prefs = PreferencesService.get(activity);
            // True only when PreferencesService reports this key and version as not yet seen; this
            // method never marks anything itself.
            if (!prefs.isTutorialPageSeen(key, version)) {
                shouldLaunchTutorial = true;
            }
        }

        return shouldLaunchTutorial;
    }

    public Intent createTutorialIntent(AbstractBaseActivity currentActivity) {

        // NavigationHelper chooses the target class, and the analytics label added as referrer is
        // what createFragmentAndMarkTutorialAsVisited later matches against.
        Intent tutorialIntent = new Intent(currentActivity,
                NavigationHelper.getTutorialActivityClass(currentActivity));
        NavigationHelper.addReferrerView(tutorialIntent,
                currentActivity.getAnalyticsLabel());

        return tutorialIntent;
    }

    /**
     * Picks layouts by substring of the referrer view, tested in the order Home, ItemResult,
     * FavoriteLists, ItemDetail, so a label containing "Home" plus another term gets the home
     * pages; each branch marks its group as seen before the fragment is built.
     */
    public TutorialFragment createFragmentAndMarkTutorialAsVisited(
            Activity activity, Intent intent) {

        int[] layoutResIds;
        String analyticsLabel;

        // Konkrete Layouts anhand des referrerViews bestimmen
        String referrerView = NavigationHelper.getNavigationReferrerView(intent);

        // Home
        if (StringUtils.contains(referrerView, "Home")) {
            layoutResIds = PAGES_HOME_LAYOUT_RES_IDS;
            analyticsLabel = "home";
            PreferencesService.get(activity).markTutorialAsSeen(
                    KEY_PAGE_HOME, VALUE_PAGE_HOME_VERSION);
        }
        // Grid
        else if (StringUtils.contains(referrerView, "ItemResult")) {
            layoutResIds = PAGES_GRID_LAYOUT_RES_IDS;
            analyticsLabel = "itemResult";
            PreferencesService.get(activity).markTutorialAsSeen(
                    KEY_PAGE_GRID, VALUE_PAGE_GRID_VERSION);
        }
        // Favoriten
        else if (StringUtils.contains(referrerView, "FavoriteLists")) {
            layoutResIds = PAGES_FAVORITES_LAYOUT_RES_IDS;
            analyticsLabel = "favoritesLists";
            PreferencesService.get(activity).markTutorialAsSeen(
                    KEY_PAGE_FAVORITES, VALUE_PAGE_FAVORITES_VERSION);
        }
        // Detail
        else if (StringUtils.contains(referrerView, "ItemDetail")) {
            layoutResIds = PAGES_DETAIL_LAYOUT_RES_IDS;
            analyticsLabel = "itemDetail";
            PreferencesService.get(activity).markTutorialAsSeen(
                    KEY_PAGE_DETAIL, VALUE_PAGE_DETAIL_VERSION);
        }
        // Anderer Fall - jede Seite ausspielen
        else {
            // A referrer matching none of the terms gets every page and marks KEY_PAGE_ALL, a key
            // this class never reads back.
            layoutResIds = PAGES_ALL_LAYOUT_RES_IDS;
            analyticsLabel = "all";
            PreferencesService.get(activity).markTutorialAsSeen(
                    KEY_PAGE_ALL, VALUE_PAGE_ALL_VERSION);
        }

        // The fragment receives the chosen layout array and analytics label.
        TutorialFragment tutorialFragment = TutorialFragment.newInstance(
                layoutResIds, analyticsLabel);

        return tutorialFragment;
    }
}

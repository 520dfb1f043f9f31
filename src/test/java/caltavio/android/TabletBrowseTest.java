/*
 * Robolectric tests of the tablet screens: settings, the home with its tabs, pages and user space,
 * the navigation drawer, the search view and the item grid. Each test stores a country and opens
 * its screen through NavigationHelper's intents. It drives the screen by tapping texts, drawer
 * rows or menu items, then checks the stored preferences and the navigation data carried by the
 * intents the screen started. The started helper consumes one queued intent per call, so the
 * checks follow the order of the taps. A SearchManager shadow builds SearchableInfo from the
 * manifest metadata so the search view gets its configuration, and windowVisible lets its window
 * count as visible.
 */
package caltavio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import caltavio.android.model.Item;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.VmObject;
import caltavio.android.model.enums.Gender;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationImprintData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.RatingService;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.ui.activity.CategoryListTabletActivity;
import caltavio.android.ui.activity.ConfigTabletActivity;
import caltavio.android.ui.activity.DetailTabletActivity;
import caltavio.android.ui.activity.FavoritesTabletActivity;
import caltavio.android.ui.activity.GridTabletActivity;
import caltavio.android.ui.activity.HomeTabletActivity;
import caltavio.android.ui.activity.ImprintTabletActivity;
import caltavio.android.ui.activity.SearchActivity;
import caltavio.android.ui.activity.TutorialTabletActivity;
import caltavio.android.ui.dialog.RatingDialog;
import caltavio.android.ui.fragment.home.HomeFragmentTabletImpl;
import caltavio.android.ui.fragment.home.HomeFragmentTabletPage;
import caltavio.android.ui.fragment.itemresult.EmptyItemResultFragment;
import caltavio.android.ui.fragment.user.UserSpaceFragment;
import caltavio.android.ui.widget.SlideHolder;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.DomainConverter;

/** Tablet jobs on the older screens: settings, home, drawer, search, grid. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-xhdpi", shadows = TabletBrowseTest.SearchablesShadow.class)
public class TabletBrowseTest extends AppTestBase {

    @Before
    public void appStarted() throws InterruptedException {
        // The app's start registers with GCM on AsyncTask.SERIAL_EXECUTOR, writing through PreferencesService's one
        // transaction editor; the app's own setup runs after it on that executor (ConfigFragment), so the test waits too.
        CountDownLatch before = new CountDownLatch(1);
        // The latch counts down only after every task queued on SERIAL_EXECUTOR before it has run;
        // the 15 second limit fails the test instead of hanging it.
        AsyncTask.SERIAL_EXECUTOR.execute(before::countDown);
        assertTrue(before.await(15, TimeUnit.SECONDS));
        // as after the tutorial's "don't show again": no tutorial screen opens in between
        PreferencesService.get(app()).setSkiptTutorial(true);
    }

    @Test
    public void settingsChangeCountryAndGender() {
        // setUpCountry(0) stores a country, so the home opens without the first-launch
        // configuration.
        setUpCountry(0);
        Activity home = startHome();
        // The drawer entry is matched by the localized settings label from resources.
        clickDrawer(home, app().getString(R.string.translations_app_share_button_settings));
        Activity config = next(home);
        assertEquals(ConfigTabletActivity.class, config.getClass());

        // United Kingdom is picked by its text, so the test does not depend on the list's order.
        clickText(config.findViewById(R.id.config_countrieslist), "United Kingdom");
        config.findViewById(R.id.config_female_option).performClick();
        config.findViewById(R.id.config_apply_btn).performClick();
        // Applying finishes the configuration screen; the saved values are checked once it is
        // finishing.
        assertTrue(await(config::isFinishing));

        PreferencesService prefs = PreferencesService.get(app());
        assertEquals("GB", prefs.getAppCountryCode());
        assertEquals("en_GB", prefs.getAppLanguage());
        // The stored host must equal entry 3 of the countries' host array, the entry that goes
        // with the row picked above.
        assertEquals(app().getResources().getStringArray(R.array.translations_app_android_countries_hosts)[3], prefs.getCountryHost());
        assertEquals(Gender.FEMALE, prefs.getSelectedUserGenderOrDefault());
        // getNextStartedActivity removes the intent from the queue, unlike peek; here it must name
        // HomeTabletActivity.
        assertEquals(HomeTabletActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTabsPagesAndUserSpaceAndOpensTheirTargets() {
        setUpCountry(0);
        // A stored search and a recently viewed item with id 10002 are added before the home
        // starts, so the user space can show them as jeans and 89.00 €.
        PersistenceService.getInstance().addSearchSync(new SearchTerm("jeans"));
        Item seen = new Item();
        seen.setId(10002);
        FavoritesService.getInstance().addRecentViewedItemAsync(seen);
        HomeTabletActivity home = startHome();

        // the tabs and pages of the top categories (Robolectric's TabHost keeps the specs, not views)
        TabHost tabHost = home.findViewById(android.R.id.tabhost);
        // Each tab's tag is its title, and the shadow of each spec gives the indicator label,
        // which must equal the tag.
        ShadowTabHost tabs = Shadow.extract(tabHost);
        for (String title : new String[] {"Women", "Men", "Kids"}) {
            assertEquals(title, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(title))).getIndicatorLabel());
        }
        // Page 0 belongs to the first tab, Women, and page 1 to Men, as the pager index check
        // below confirms.
        assertTrue(texts(page(home, 0)).containsAll(List.of("Dresses", "New season", "Clothing...", "Tops", "Bags...")));
        tabHost.setCurrentTabByTag("Men");
        // Selecting a tab moves the home's ViewPager to the same index: Men is tab 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.home_viewpager)).getCurrentItem());
        assertTrue(texts(page(home, 1)).containsAll(List.of("Jackets", "Ready for rain", "Shirts", "Watches...")));

        // the user space: recent searches, recently viewed items, most wanted items
        assertTrue(await(() -> texts(userSpace(home)).containsAll(List.of("jeans", "89.00 €", "Most wanted for men", "Most wanted for women"))));
        // Turned to text, the recorded server calls must include a request whose methodName is
        // getMostWantedItems.
        assertTrue(server.calls().toString().contains("\"methodName\":\"getMostWantedItems\""));
        // There is no rating prompt on this first home start, before the counters below are
        // raised.
        assertNull(fragment(home, RatingDialog.class));

        // taps: a banner, a subcategory, a recent search, a recent item, a most wanted item
        clickText(page(home, 0), "New season");
        // Each tap is checked through its started intent, taken in order: the banner leads to the
        // grid for tag set {111}, and Tops leads to {112}.
        assertArrayEquals(new int[] {111}, ((NavigationItemResultData) started(home, GridTabletActivity.class)).getCategoryPlusFilterTagSet());
        clickText(page(home, 0), "Tops");
        assertArrayEquals(new int[] {112}, ((NavigationItemResultData) started(home, GridTabletActivity.class)).getCategoryPlusFilterTagSet());
        clickText(userSpace(home), "jeans");
        assertEquals("jeans", ((NavigationItemResultData) started(home, GridTabletActivity.class)).getSearchQuery());
        clickText(userSpace(home), "89.00 €");
        // The recent item opens the detail screen on item 10002, and the most wanted item priced
        // 249.00 € opens it on the item with that price.
        assertEquals(10002, ((NavigationListStateData) started(home, DetailTabletActivity.class)).getSelectedItem().getId());
        clickText(userSpace(home), "249.00 €");
        assertEquals("249.00 €", ((NavigationListStateData) started(home, DetailTabletActivity.class)).getSelectedItem().getPrice());

        // the rating prompt, once sessions, clickouts and days are as the app counts them
        RatingService rating = RatingService.getInstance(app());
        // Each of the two rounds counts one session and one clickout, where the service's own
        // conditions allow it.
        for (int i = 0; i < 2; i++) {
            rating.countRatingSessionIfNeeded();
            rating.countRatingClickoutIfNeeded();
        }
        // 2 * 24 * 3600 * 1000L is 172,800,000 ms, two days; the last prompt is set that far back.
        PreferencesService.get(app()).setRatingLastPromptedInMillis(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // The prompt is checked on a fresh home start, so a new intent is started instead of
        // reusing the first home.
        HomeTabletActivity again = (HomeTabletActivity) start(NavigationHelper.buildHomeIntent(app(), null, false));
        DialogFragment prompt = (DialogFragment) fragment(again, RatingDialog.class);
        // The RatingDialog fragment must exist, and its dialog must be showing.
        assertTrue(prompt.getDialog().isShowing());
    }

    /**
     * Walks the child fragments of HomeFragmentTabletImpl for the page whose EXTRA_PAGE_INDEX
     * argument equals index, skipping other top-level fragments. An AssertionError stops the test
     * when no page has that index.
     */
    private static View page(HomeTabletActivity home, int index) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragmentTabletImpl) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p.getArguments().getInt(HomeFragmentTabletPage.EXTRA_PAGE_INDEX) == index) {
                        return p.getView();
                    }
                }
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static View userSpace(HomeTabletActivity home) {
        // This is the user space fragment's root view; its contents load asynchronously, hence the
        // await in the test.
        return fragment(home, UserSpaceFragment.class).getView();
    }

    /** Taps the text as a user does: the tap goes to the nearest clickable view or list row around it. */
    private static void clickText(View root, String text) {
        // When the text is missing, the error lists every text under root, to show what was there
        // instead.
        TextView label = findText(root, text);
        if (label == null) {
            throw new AssertionError("no text " + text + " in " + texts(root));
        }
        View v = label;
        // Climbs from the label towards the root until a clickable view is found. A list row is
        // not clickable itself, so when the parent is an AdapterView the tap becomes an item click
        // with the row's position and id, as a real tap on the row would.
        while (!v.isClickable()) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent;
        }
        v.performClick();
    }

    @Test
    public void drawerOpensItsScreens() {
        setUpCountry(0);
        HomeTabletActivity home = startHome();
        // The drawer's entries arrive later; waiting for Terms of use makes sure they are listed
        // before the clicks.
        assertTrue(await(() -> drawerTitles(home).contains("Terms of use")));

        clickDrawer(home, "My favorites");
        // Each click is followed by started, which checks and consumes that click's intent, so one
        // screen's intent never answers the next check.
        started(home, FavoritesTabletActivity.class);
        clickDrawer(home, "Men");
        assertEquals("Men", ((NavigationItemResultData) started(home, CategoryListTabletActivity.class)).getCategoryTitle());
        clickDrawer(home, "Settings");
        started(home, ConfigTabletActivity.class);
        clickDrawer(home, "Rate us");
        // Rate us starts a market view intent for the app's package and marks the app as rated.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=caltavio.android", store.getDataString());
        assertTrue(PreferencesService.get(app()).hasAppBeenRated());
        clickDrawer(home, "About us");
        // About us and Terms of use both open ImprintTabletActivity, and the imprint content's key
        // tells them apart.
        assertEquals("aboutUs", ((NavigationImprintData) started(home, ImprintTabletActivity.class)).getImprintContent().getKey());
        clickDrawer(home, "Terms of use");
        assertEquals("termsOfUse", ((NavigationImprintData) started(home, ImprintTabletActivity.class)).getImprintContent().getKey());
        clickDrawer(home, "Tutorial");
        started(home, TutorialTabletActivity.class);
    }

    private static List<String> drawerTitles(Activity activity) {
        // Rows are built from the adapter with no recycled view, so titles are read for every
        // entry, not only for those laid out on screen.
        ListView list = activity.findViewById(R.id.navigation_content);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return titles;
    }

    @Test
    public void searchViewSuggestsAndOpensTheGrid() {
        setUpCountry(0);
        HomeTabletActivity home = startHome();
        View decor = home.getWindow().getDecorView();
        // This must run before the search view opens; see windowVisible.
        windowVisible(decor);
        // the search of the user space page ("My space")
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        // The search menu item appears once page 1's menu is set up, so it is clicked only after
        // it exists.
        assertTrue(await(() -> decor.findViewById(R.id.menu_search) != null));
        decor.findViewById(R.id.menu_search).performClick();
        // find returns the first visible SearchView under the decor view.
        SearchView search = find(decor, SearchView.class);
        assertTrue(await(() -> search.getWindowVisibility() == View.VISIBLE));

        // typed text: the server's suggestions; a picked one opens the grid of its tag set
        assertEquals(List.of("Women > Clothing", "Jeans", "Men > Clothing", "Jeans"), suggestions(search, "jea"));
        // Calls the suggestion list's item listener for position 0, the first suggestion, which
        // starts SearchActivity; that activity then starts the grid for tag set {113}.
        find(search, SearchView.SearchAutoComplete.class).getOnItemClickListener().onItemClick(null, null, 0, 0);
        Activity picked = next(home);
        assertEquals(SearchActivity.class, picked.getClass());
        assertArrayEquals(new int[] {113}, ((NavigationItemResultData) started(picked, GridTabletActivity.class)).getCategoryPlusFilterTagSet());

        // one letter: the stored searches
        assertTrue(await(() -> PersistenceService.getInstance().getAllSearchesSync().size() == 1));
        // The picked suggestion is now the single stored search, so one letter lists only it.
        assertEquals(List.of("Women > Clothing", "Jeans"), suggestions(search, "j"));

        // a submitted query opens the grid of the query
        search.setQuery("dress", true);
        // Submitting with true as the second argument also goes through SearchActivity, this time
        // carrying the query text to the grid.
        Activity submitted = next(home);
        assertEquals(SearchActivity.class, submitted.getClass());
        assertEquals("dress", ((NavigationItemResultData) started(submitted, GridTabletActivity.class)).getSearchQuery());
    }

    /**
     * Robolectric adds the window without the window manager's "app visible" flag, so its views report a GONE window
     * and the SearchView asks for no suggestions; the window reports itself visible as on a device (it is still not drawn).
     */
    private static void windowVisible(View decor) {
        try {
            // Reads the decor view's private attach info and sets its mWindowVisibility to
            // VISIBLE; if a lookup fails, the test ends with an AssertionError.
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(decor);
            Field visibility = info.getClass().getDeclaredField("mWindowVisibility");
            visibility.setAccessible(true);
            visibility.setInt(info, View.VISIBLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the SearchView and returns the texts of the suggestion rows it shows. */
    private static List<String> suggestions(SearchView search, String text) {
        CursorAdapter adapter = search.getSuggestionsAdapter();
        // The cursor from before typing is kept, so the wait ends only once the adapter has a
        // cursor for this text; otherwise the rows of the previous query could be read.
        Cursor before = adapter.getCursor();
        // With false the text is typed but not submitted.
        search.setQuery(text, false);
        assertTrue(await(() -> adapter.getCursor() != before));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // All the texts of each row are collected, so a two-line row adds two strings, as in
            // Women > Clothing followed by Jeans.
            rows.addAll(texts(adapter.getView(i, null, search)));
        }
        return rows;
    }

    /** SearchManager as the system's Searchables has it: the activity's searchable, else the one its or the app's default_searchable names. */
    @Implements(SearchManager.class)
    public static class SearchablesShadow {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            PackageManager pm = app().getPackageManager();
            // Looks up the activity's metadata. When the activity names no searchable, the target
            // comes from android.app.default_searchable on the activity, or else on the
            // application.
            ActivityInfo activity = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            if (activity.metaData == null || !activity.metaData.containsKey("android.app.searchable")) {
                String name = activity.metaData != null ? activity.metaData.getString("android.app.default_searchable") : null;
                if (name == null) {
                    name = pm.getApplicationInfo(component.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
                }
                // A name starting with a dot is relative to the package:
                // .ui.activity.SearchActivity becomes caltavio.android.ui.activity.SearchActivity.
                // A full name is used as it is.
                component = new ComponentName(component.getPackageName(), name.startsWith(".") ? component.getPackageName() + name : name);
                activity = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            }
            // The searchable XML resource id is read from the resolved activity's metadata.
            XmlResourceParser xml = app().getResources().getXml(activity.metaData.getInt("android.app.searchable"));
            // Advances the parser to the root element's start tag, because the attribute set reads
            // the attributes of the current tag.
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            // This constructor is not public, so it is made accessible by reflection and given the
            // parsed attributes and the resolved component.
            Constructor<SearchableInfo> searchable = SearchableInfo.class.getDeclaredConstructor(Context.class, AttributeSet.class, ComponentName.class);
            searchable.setAccessible(true);
            return searchable.newInstance(app(), Xml.asAttributeSet(xml), component);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // A view that is not VISIBLE hides its whole subtree from the search, so hidden widgets
        // are never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first, and the first match in child order wins.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gridPagesSortsFiltersAndShowsTheEmptyResult() {
        setUpCountry(0);
        // The grid opens on the category Men with tag 200.
        GridTabletActivity grid = startGrid(new NavigationItemResultData(DomainConverter.asCategory("Men", new int[] {200})));
        // the first page of 10 shows, the next one follows as the grid reaches its end
        assertTrue(await(() -> items(grid).size() == 14));
        // The header's count matches the 14 items loaded.
        assertTrue(texts(grid).contains("14 products from 4 shops"));

        // sort from the action bar's sort menu
        SubMenu sorts = ((ActionMenuItemView) grid.getWindow().getDecorView().findViewById(R.id.menu_sort)).getItemData().getSubMenu();
        // Looks through the sort submenu for the entry titled Price: high to low and runs it as if
        // it were chosen.
        for (int i = 0; i < sorts.size(); i++) {
            if ("Price: high to low".contentEquals(sorts.getItem(i).getTitle())) {
                ((MenuBuilder) sorts).performItemAction(sorts.getItem(i), 0);
            }
        }
        // After sorting, the count stays at 14 and the first item must be Steel chronograph.
        assertTrue(await(() -> items(grid).size() == 14 && "Steel chronograph".equals(items(grid).get(0).getTitle())));

        // the filter panel opens from the action bar; a colour narrows the result
        grid.getWindow().getDecorView().findViewById(R.id.menu_filter).performClick();
        SlideHolder slider = grid.findViewById(R.id.slideHolder);
        // The filter panel slides in, and its contents are used only once the SlideHolder reports
        // it open.
        assertTrue(await(slider::isOpened));
        clickText(filterPanel(grid), "Black");
        // Picking the colour Black leaves 3 items.
        assertTrue(await(() -> items(grid).size() == 3));

        // filter suggestions: a brand typed into the brand block's search box, then picked
        AutoCompleteTextView brand = find(filterPanel(grid), AutoCompleteTextView.class);
        brand.setText("ur");
        // The brand box's adapter filters down to one suggestion, Urbanfield.
        assertTrue(await(() -> brand.getAdapter().getCount() == 1));
        assertEquals("Urbanfield", ((VmObject) brand.getAdapter().getItem(0)).getTitle());
        // No drop-down is shown, so a ListView on the brand adapter is passed to the item listener
        // as its AdapterView, and position 0 picks Urbanfield.
        ListView dropDown = new ListView(grid);
        dropDown.setAdapter(brand.getAdapter());
        brand.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertTrue(await(() -> items(grid).size() == 1));
        // The last recorded server call must carry tag set [200,3001,1003]: the category 200 given
        // to startGrid followed by two further tags.
        assertTrue(server.calls().get(server.calls().size() - 1).toString().contains("\"tagSet\":[200,3001,1003]"));

        // a query without items: the empty result
        GridTabletActivity empty = startGrid(new NavigationItemResultData("xyz"));
        // A query with no items puts EmptyItemResultFragment under the ITEMRESULT tag.
        assertTrue(await(() -> empty.getSupportFragmentManager().findFragmentByTag("ITEMRESULT") instanceof EmptyItemResultFragment));
    }

    private static GridTabletActivity startGrid(NavigationItemResultData data) {
        // Builds the grid intent through NavigationHelper, with the grid class it picks for the
        // app, the given data and the default colours.
        return (GridTabletActivity) start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()), data, null,
                ColorizeService.getDefault()));
    }

    private static View filterPanel(FragmentActivity grid) {
        return grid.getSupportFragmentManager().findFragmentByTag("FILTER").getView();
    }

    private static List<Item> items(FragmentActivity grid) {
        // Returns an empty list while the ITEMRESULT fragment, its view, the grid or its adapter
        // is missing, so awaits can poll it before the grid has loaded.
        Fragment result = grid.getSupportFragmentManager().findFragmentByTag("ITEMRESULT");
        List<Item> items = new ArrayList<>();
        if (result != null && result.getView() != null) {
            GridView view = result.getView().findViewById(R.id.itemresult_grid);
            for (int i = 0; view != null && view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
                items.add((Item) view.getAdapter().getItem(i));
            }
        }
        return items;
    }

    private static HomeTabletActivity startHome() {
        // The home counts as ready once Dresses, from the first page, shows.
        HomeTabletActivity home = (HomeTabletActivity) start(NavigationHelper.buildHomeIntent(app(), null, false));
        assertTrue(await(() -> texts(home).contains("Dresses")));
        return home;
    }

    /** Taps the row of the old drawer (NavigationFragment) that shows the title. */
    private static void clickDrawer(Activity activity, String title) {
        // Each row is built from the adapter and its texts are compared after trimming. The click
        // passes that row with its position and the adapter's id, and a missing title fails with
        // an AssertionError.
        ListView list = activity.findViewById(R.id.navigation_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).stream().anyMatch(t -> t.trim().equals(title))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The navigation data of the activity the given one started last, checking its class. */
    private static NavigationData started(Activity from, Class<?> screen) {
        // Takes the next queued started intent off the queue, asserts that it exists and targets
        // the screen's class, and returns the navigation data NavigationHelper reads from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return NavigationHelper.getNavigationData(intent);
    }
}

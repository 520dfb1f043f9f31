/*
 * Drives the app under Robolectric through jobs that start outside its own screens: deep links and
 * app-index links resolved through the manifest, push-opened and install-referrer broadcasts, the
 * crash handler, tracking delivery, push token updates and the content provider. Before each test
 * the server's call count is recorded and the start-up push registration is awaited; most tests
 * then set up the first country before acting. Checks go against the server's recorded calls and
 * stats, the hits and events the analytics libraries recorded, and the activities each step
 * starts, with next() following one started activity at a time.
 */
package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.appboy.Appboy;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import caltavio.android.model.Item;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.VmList;
import caltavio.android.model.api.VmResponse;
import caltavio.android.model.api.VmSingleResult;
import caltavio.android.mvvm.router.RouterActivity;
import caltavio.android.new_app.NewCategories.CategoriesActivity;
import caltavio.android.new_app.NewDetail.NewDetailMobileActivity;
import caltavio.android.new_app.NewGrid.GridMobileActivity;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.new_app.NewWeb.NewWebMobileActivity;
import caltavio.android.new_app.firebaseindexing.FirebaseIndexingActivity;
import caltavio.android.new_app.newPreference.NewPreferenceMobileActivity;
import caltavio.android.new_app.newfavorites.NewFavoritesMobileActivity;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.gcm.GcmService;
import caltavio.android.services.persistence.ItemsContract;
import caltavio.android.services.persistence.ListedItemsContract;
import caltavio.android.services.persistence.ListsContract;
import caltavio.android.services.persistence.RequestContract;
import caltavio.android.services.persistence.SearchesContract;
import caltavio.android.services.persistence.SuggestionsContract;
import caltavio.android.services.report.ReportUncaughtExceptionHandler;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestService;
import caltavio.android.ui.activity.DeepLinkActivity;

/** Jobs that start from a link, a receiver or the app itself: links, push, crash reports, tracking, the provider. */
public class LinksAndServicesTest extends AppTestBase {

    /** The calls the server had when this test began. */
    static int mark;

    @Before
    public void markCalls() {
        // The server is shared by the whole class, so calls from earlier tests are left out of
        // assertCall by starting from this index.
        mark = server.calls().size();
        startUpDone();
    }

    /**
     * Waits for the start-up's GCM registration: it writes its preferences in a transaction on a worker
     * thread, and PreferencesService shares one editor between threads, so a setup at the same moment loses writes.
     */
    static void startUpDone() {
        // await gives up after 15 seconds; the test then goes on without failing here.
        await(() -> !GcmService.getRegistrationId(app()).isEmpty());
    }

    // ---- deep links ----

    @Test
    public void tagsetLinkOpensTheSortedGrid() {
        // After this setup the cc=DE links act at once, while a cc=GB link brings up the country
        // prompt.
        setUpCountry(0);
        // next() starts what DeepLinkActivity started; the link's tagset and utm_sorttypevalue
        // must reach the server as tagSet [200] and sortType price_desc.
        Activity grid = next(open("caltavio://mdl?tagset=200&cc=DE&utm_sorttypevalue=price_desc", DeepLinkActivity.class));
        assertEquals(GridMobileActivity.class, grid.getClass());
        assertCall("getItemsByFilter", "tagSet", "[200]", "sortType", "price_desc");
    }

    @Test
    public void itemAndQueryLinksOpenDetailAndSearch() {
        setUpCountry(0);
        // iid maps to a getItemById call carrying the id as text.
        assertEquals(NewDetailMobileActivity.class, next(open("caltavio://mdl?iid=10002&cc=DE", DeepLinkActivity.class)).getClass());
        assertCall("getItemById", "itemId", "10002");

        // The plus signs around the query must not reach the search: the call's query is exactly
        // "jeans".
        assertEquals(GridMobileActivity.class, next(open("caltavio://mdl?q=+jeans+&cc=DE", DeepLinkActivity.class)).getClass());
        assertCall("getItemsByFilter", "query", "jeans");
    }

    @Test
    public void screenLinksOpenFavoritesCategoriesAndTheStore() {
        setUpCountry(0);
        assertEquals(NewFavoritesMobileActivity.class, next(open("caltavio://mdl?utm_screen=favourite&cc=DE", DeepLinkActivity.class)).getClass());
        // A screen link without cc still opens favorites.
        assertEquals(NewFavoritesMobileActivity.class, next(open("caltavio://mdl?utm_screen=favourite", DeepLinkActivity.class)).getClass());
        assertEquals(CategoriesActivity.class, next(open("caltavio://mdl?utm_screen=category&cc=DE", DeepLinkActivity.class)).getClass());
        // rateus starts no screen of the app but a VIEW intent for the store page; the intent is
        // only read, not started.
        Intent store = shadowOf(open("caltavio://mdl?utm_screen=rateus&cc=DE", DeepLinkActivity.class)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=caltavio.android", store.getDataString());
    }

    @Test
    public void linkForAnotherCountryAsksAndSwitches() {
        setUpCountry(0);
        // cc=GB differs from the set country, so the link first shows the COUNTRY_CHANGE fragment
        // and starts nothing.
        FragmentActivity link = (FragmentActivity) open("caltavio://mdl?tagset=230&cc=GB", DeepLinkActivity.class);
        Fragment ask = link.getSupportFragmentManager().findFragmentByTag("COUNTRY_CHANGE");
        assertTrue(ask != null && ask.isVisible());
        assertNull(shadowOf(link).peekNextStartedActivity());

        // Submitting the prompt switches the country; the following activity start comes later,
        // hence the await before the new preferences are read.
        ask.getView().findViewById(R.id.country_change_submit).performClick();
        assertTrue(await(() -> shadowOf(link).peekNextStartedActivity() != null));
        assertEquals("GB", PreferencesService.get(app()).getAppCountryCode());
        assertEquals("http://www.uk.shop.example/api/app", PreferencesService.get(app()).getServerUrl());
        // After the switch the link's own tagset 230 is still opened, now against the new
        // country's server.
        assertEquals(GridMobileActivity.class, next(link).getClass());
        assertCall("getItemsByFilter", "tagSet", "[230]");
    }

    @Test
    public void linkWithNothingUsableGoesHome() {
        setUpCountry(0);
        // A link with only tracking parameters, and one whose iid is not a number, both fall back
        // to the home screen.
        assertEquals(NewHomeActivity.class, next(open("caltavio://mdl?cc=DE&utm_source=mail", DeepLinkActivity.class)).getClass());
        assertEquals(NewHomeActivity.class, next(open("caltavio://mdl?iid=12ab&cc=DE", DeepLinkActivity.class)).getClass());
    }

    @Test
    public void firstStartTakesTheLinksCountry() {
        // No setUpCountry here: the app is still on its first launch, and the link's cc picks the
        // country instead of the country screen.
        assertTrue(PreferencesService.get(app()).isFirstAppLaunch());
        Activity grid = next(open("caltavio://mdl?tagset=111&cc=FR", DeepLinkActivity.class));
        assertEquals(GridMobileActivity.class, grid.getClass());
        assertFalse(PreferencesService.get(app()).isFirstAppLaunch());
        assertEquals("FR", PreferencesService.get(app()).getAppCountryCode());
        assertEquals("http://www.fr.shop.example/api/app", PreferencesService.get(app()).getServerUrl());
        assertCall("getItemsByFilter", "tagSet", "[111]");
    }

    // ---- app-index links ----

    @Test
    public void appIndexDeeplinkPathOpensTheGrid() {
        setUpCountry(0);
        // The deeplink path carries the tag ids in its query, so the grid opens without asking the
        // server to resolve the url.
        Activity grid = next(open("http://www.de.shop.example/deeplink?111,3004", FirebaseIndexingActivity.class));
        assertEquals(GridMobileActivity.class, grid.getClass());
        // Both comma-separated ids arrive as one tagSet array.
        assertCall("getItemsByFilter", "tagSet", "[111,3004]");
        assertTrue(callsSince(mark, "getTagSetFromUrl").isEmpty());
    }

    @Test
    public void appIndexPathIsResolvedByTheServer() {
        setUpCountry(0);
        // Any other path on the country's host is sent to getTagSetFromUrl; the grid opens only
        // after that answer, so its start is awaited.
        Activity link = open("http://www.de.shop.example/women/clothing/dresses/lumen", FirebaseIndexingActivity.class);
        assertCall("getTagSetFromUrl", "url", "http://www.de.shop.example/women/clothing/dresses/lumen");
        assertTrue(await(() -> shadowOf(link).peekNextStartedActivity() != null));
        assertEquals(GridMobileActivity.class, next(link).getClass());
        // These ids come from the server's answer for that url, not from the link itself.
        assertCall("getItemsByFilter", "tagSet", "[111,1002]");
    }

    @Test
    public void appIndexLinkOnFirstStartOrForAnotherCountry() {
        // On first launch an app-index link leads to the preference screen, where a country is
        // picked.
        assertEquals(NewPreferenceMobileActivity.class,
                next(open("http://www.de.shop.example/deeplink?200", FirebaseIndexingActivity.class)).getClass());
        setUpCountry(0);
        // Another country's host, and a path with a space in it, both go home instead of to the
        // grid.
        assertEquals(NewHomeActivity.class, next(open("http://www.uk.shop.example/deeplink?200", FirebaseIndexingActivity.class)).getClass());
        assertEquals(NewHomeActivity.class, next(open("http://www.de.shop.example/women dresses", FirebaseIndexingActivity.class)).getClass());
    }

    // ---- push and install referrer ----

    @Test
    public void gcmRegistersAtStartAndKeepsTheToken() {
        // markCalls already waited for the registration, so the id is set without any setup, and
        // its expiry lies in the future.
        assertFalse(GcmService.getRegistrationId(app()).isEmpty());
        PreferencesService prefs = PreferencesService.get(app());
        assertTrue(prefs.getGcmServerExpirationTimeMs() > System.currentTimeMillis());
        setUpCountry(0);
        // The device status sent to the server carries the same token the preferences hold.
        assertEquals(prefs.getGcmRegId(), ConfigurationService.get(app()).buildDeviceStatusSnapshot().getDeviceToken());
    }

    @Test
    public void openedPushNotificationOpensItsDeepLinkElseHome() {
        setUpCountry(0);
        // The broadcast's uri extra is a deep link, so the receiver starts DeepLinkActivity, which
        // then opens the item.
        app().sendBroadcast(new Intent("caltavio.android.intent.APPBOY_NOTIFICATION_OPENED").putExtra("uri", "caltavio://mdl?iid=10003&cc=DE"));
        Intent link = nextStarted();
        assertEquals(DeepLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(NewDetailMobileActivity.class, next(start(link)).getClass());
        assertCall("getItemById", "itemId", "10003");

        // A uri that is not an app deep link opens the home screen instead.
        app().sendBroadcast(new Intent("caltavio.android.intent.APPBOY_NOTIFICATION_OPENED").putExtra("uri", "http://www.de.shop.example/"));
        assertEquals(NewHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void installReferrerWithDeepLinkOpensIt() {
        setUpCountry(0);
        // The referrer extra holds the deep link with "|" between its parameters; tagset 122 must
        // still reach the item request.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "caltavio://mdl?tagset=122|cc=DE"));
        Intent link = nextStarted();
        assertEquals(DeepLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(GridMobileActivity.class, next(start(link)).getClass());
        assertCall("getItemsByFilter", "tagSet", "[122]");
    }

    // ---- crash report ----

    @Test
    public void uncaughtExceptionIsReportedAndMarked() throws Exception {
        setUpCountry(0);
        // The app installs its crash handler as the JVM default, so an exception escaping any
        // thread reaches it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ReportUncaughtExceptionHandler);
        int before = server.crashReports().size();
        // A plain thread whose run throws; join waits for it to end, and the report reaches the
        // server later, hence the await.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in test");
        });
        crashing.start();
        crashing.join();
        assertTrue(await(() -> server.crashReports().size() > before));
        // Index before is the first report this test caused; detail holds the message and report
        // the stack text.
        JsonObject report = server.crashReports().get(before);
        assertEquals("boom in test", report.get("detail").getAsString());
        assertTrue(report.get("report").getAsString().contains("IllegalStateException"));
        // The crash is also remembered in the preferences.
        assertTrue(PreferencesService.get(app()).didAppCrash());
    }

    // ---- tracking and stats ----

    @Test
    public void viewsEventsAndClicksReachTrackersAndTheStats() {
        setUpCountry(0);
        // Sizes before the link, so each check below looks only at what this test added.
        int gaBefore = hits().size();
        int appboy = appboyEvents().size();
        int stats = server.stats().size();
        Activity detail = next(open("caltavio://mdl?iid=10002&cc=DE", DeepLinkActivity.class));
        // The detail is ready once its title text shows; the title comes from the server's item
        // 10002.
        assertTrue(await(() -> texts(detail).contains("Little black dress")));
        // the link's event and the detail's view: in the stats of the detail's request, then sent to Google Analytics
        assertTrue(await(() -> since(hits(), gaBefore).stream().anyMatch(h -> "itemDetail".equals(h.get("ea")) && "deepLink".equals(h.get("el")))));
        // The screen view hit names the item in cd.
        assertTrue(since(hits(), gaBefore).stream().anyMatch(h -> "screenview".equals(h.get("t")) && String.valueOf(h.get("cd")).contains("10002")));
        // The request stats carry a history entry with the item id as a quoted string.
        assertTrue(since(server.stats(), stats).stream().anyMatch(s -> s.get("history").toString().contains("\"itemId\":\"10002\"")));
        assertTrue(since(appboyEvents(), appboy).stream().anyMatch(e -> e.startsWith("landing")));

        // Counts taken again, so the click is judged on its own.
        int ga = hits().size();
        appboy = appboyEvents().size();
        int facebook = AppEventsLogger.getLoggedEvents().size();
        int calls = server.calls().size();
        stats = server.stats().size();
        // Clicking the shop link logs the clickout and purchase events to Appboy at once, before
        // the shop page runs.
        detail.findViewById(R.id.detail_link).performClick();
        List<String> clickout = since(appboyEvents(), appboy);
        assertTrue(clickout.toString(), clickout.stream().anyMatch(e -> e.startsWith("clickout")));
        assertTrue(clickout.toString(), clickout.stream().anyMatch(e -> e.startsWith("purchase 10002")));

        // the shop page starts the tracking delivery: a request with the stats only, then the hits
        assertEquals(NewWebMobileActivity.class, next(detail).getClass());
        // Hands the started tracking service its intent; it sends the pending stats without any
        // new method call.
        runStartedServices();
        // Exactly one more stats upload and no new call, so the stats travel alone.
        assertEquals(stats + 1, server.stats().size());
        assertEquals(calls, server.calls().size());
        // The new upload sits at index stats, and its first event is the click.
        JsonObject click = server.stats().get(stats).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("Clicked_Out", click.get("category").getAsString());
        assertEquals("10002", click.get("itemid").getAsString());
        // Google Analytics gets the shopButton event and a transaction hit, and Facebook a
        // purchase event, from the same delivery.
        assertTrue(since(hits(), ga).stream().anyMatch(h -> "shopButton".equals(h.get("ea"))));
        assertTrue(since(hits(), ga).stream().anyMatch(h -> "transaction".equals(h.get("t"))));
        assertTrue(since(AppEventsLogger.getLoggedEvents(), facebook).stream().anyMatch(e -> e.startsWith("fb_mobile_purchase")));
    }

    @Test
    public void aLinksUtmValuesStayOutOfLaterViewsAndEachViewIsSentOnce() {
        setUpCountry(0);
        int ga = hits().size();
        // utm_source and utm_campaign belong to this link's view only.
        next(open("caltavio://mdl?tagset=111&cc=DE&utm_source=newsletter&utm_campaign=spring", DeepLinkActivity.class));
        // the link's view goes out in a request's stats, then once to Google Analytics, and back to the pool
        assertTrue(await(() -> since(hits(), ga).stream().anyMatch(h -> "DeepLink: \"deepLink\"".equals(h.get("cd")))));
        // Counting instead of matching catches a view that went out twice.
        assertEquals(1, since(hits(), ga).stream().filter(h -> "DeepLink: \"deepLink\"".equals(h.get("cd"))).count());

        int stats = server.stats().size();
        Activity detail = next(open("caltavio://mdl?iid=10002&cc=DE", DeepLinkActivity.class));
        assertTrue(await(() -> texts(detail).contains("Little black dress")));
        // A later view whose stats still held the earlier link's values would fail the next check.
        String history = since(server.stats(), stats).toString();
        assertTrue(history, history.contains("\"itemId\":\"10002\""));
        assertFalse(history, history.contains("newsletter") || history.contains("spring") || history.contains("tagset=111"));
    }

    @Test
    public void aNewPushTokenAsksTheServerForTheUserUpdateOnce() {
        setUpCountry(0);
        // Each load returns after its request and stats reached the server, so the stats can be
        // read right after.
        RequestService requests = ConfigurationService.get(app()).getRequestService();
        // A first load with the old token, so the token change below is the only difference.
        requests.createLoader().load(Request.newBuilder().withItemById(10001).build());
        PreferencesService.get(app()).setGcmRegId("refreshed-token");
        int stats = server.stats().size();
        requests.createLoader().load(Request.newBuilder().withItemById(10002).build());
        requests.createLoader().load(Request.newBuilder().withItemById(10003).build());
        List<JsonObject> sent = since(server.stats(), stats);
        // The first request after the change carries the new token with updateUser true; the next
        // has it false, so the update is asked for once.
        assertEquals("refreshed-token", sent.get(0).get("deviceToken").getAsString());
        assertTrue(sent.get(0).get("updateUser").getAsBoolean());
        assertFalse(sent.get(1).get("updateUser").getAsBoolean());
    }

    @Test
    public void homeKeepsTheDeviceIdFromGetDeviceData() {
        setUpCountry(0);
        // A plain launch through the router after setup lands on home, which asks the server for
        // device data.
        Activity home = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(NewHomeActivity.class, home.getClass());
        assertCall("getDeviceData");
        // The id starts as "-1" and is replaced once the getDeviceData answer is stored; the same
        // id is then set as the Appboy user.
        assertTrue(await(() -> !"-1".equals(PreferencesService.get(app()).getAppBoyExternalId())));
        String deviceId = PreferencesService.get(app()).getAppBoyExternalId();
        // A number above 1000 tells the server's id apart from the initial value.
        assertTrue(deviceId, Long.parseLong(deviceId) > 1000);
        assertEquals(deviceId, Appboy.getInstance(app()).getCurrentUser().getUserId());
    }

    // ---- the content provider ----

    @Test
    public void providerStoresListsListedItemsItemsAndSearches() {
        setUpCountry(0);
        ContentResolver cr = app().getContentResolver();
        VmList list = new VmList();
        list.setTitle("Summer");
        list.setType(VmList.Type.FAVORITES);
        // The insert returns the row's uri; its id segment is the list id used in every selection
        // below.
        Uri listUri = cr.insert(ListsContract.CONTENT_URI, ListsContract.buildContentValues(list, "DE"));
        long listId = Long.parseLong(ListsContract.getId(listUri));
        list.setTitle("Winter");
        // Selections are a column match followed by "?", with the argument bound separately;
        // exactly one row is updated.
        assertEquals(1, cr.update(ListsContract.CONTENT_URI, ListsContract.buildContentValues(list, "DE"),
                ListsContract.MATCH_ID_EQUAL + "?", new String[]{String.valueOf(listId)}));
        List<VmList> lists = ListsContract.cursorToDomainObjectList(cr.query(ListsContract.CONTENT_URI, ListsContract.PROJECTION,
                ListsContract.MATCH_ID_EQUAL + "?", new String[]{String.valueOf(listId)}, ListsContract.DEFAULT_SORT));
        assertEquals("Winter", lists.get(0).getTitle());

        // Listed items live under the list's own directory uri.
        Uri inList = ListedItemsContract.buildUriInListDir(listId);
        assertNotNull(cr.insert(inList, ListedItemsContract.buildContentValues(listId, 10005)));
        assertNotNull(cr.insert(inList, ListedItemsContract.buildContentValues(listId, 10006)));
        String[] byList = {String.valueOf(listId)};
        // The delete needs both item and list id, so only 10005 in this list goes and 10006 stays.
        assertEquals(1, cr.delete(inList, ListedItemsContract.MATCH_ITEM_ID_EQUAL + "? AND " + ListedItemsContract.MATCH_LIST_ID_EQUAL + "?",
                new String[]{"10005", byList[0]}));
        long[] ids = ListedItemsContract.cursorToItemIds(cr.query(inList, ListedItemsContract.PROJECTION,
                ListedItemsContract.MATCH_LIST_ID_EQUAL + "?", byList, null));
        assertEquals(1, ids.length);
        assertEquals(10006L, ids[0]);

        // Items are matched by product id, the item's own id, not by a row id.
        Item item = new Item();
        item.setId(10006);
        item.setTitle("Canvas sneaker");
        cr.insert(ItemsContract.CONTENT_URI, ItemsContract.buildContentValues(item));
        item.setTitle("Canvas sneaker, white");
        String[] byItem = {"10006"};
        assertEquals(1, cr.update(ItemsContract.CONTENT_URI, ItemsContract.buildContentValues(item), ItemsContract.MATCH_PRODUCT_ID_EQUAL + "?", byItem));
        List<Item> items = ItemsContract.cursorToDomainObjectList(cr.query(ItemsContract.CONTENT_URI, ItemsContract.PROJECTION,
                ItemsContract.MATCH_PRODUCT_ID_EQUAL + "?", byItem, null));
        assertEquals("Canvas sneaker, white", items.get(0).getTitle());
        // The item row and then the list are deleted, removing what this test added.
        assertEquals(1, cr.delete(ItemsContract.CONTENT_URI, ItemsContract.MATCH_PRODUCT_ID_EQUAL + "?", byItem));
        assertEquals(1, cr.delete(ListsContract.CONTENT_URI, ListsContract.MATCH_ID_EQUAL + "?", byList));

        SearchTerm search = new SearchTerm();
        search.setTitle("red boots");
        assertNotNull(cr.insert(SearchesContract.CONTENT_URI, SearchesContract.buildContentValues(search)));
        assertEquals("red boots", titles(cr.query(SearchesContract.CONTENT_URI, SearchesContract.PROJECTION, null, null,
                SearchesContract.DEFAULT_SORT)).get(0));
        // "boots" is only part of the stored title, yet one row is removed, so this selection
        // matches part of the title.
        assertEquals(1, cr.delete(SearchesContract.CONTENT_URI, SearchesContract.MATCH_TITLE_SELECTION, new String[]{"boots"}));
    }

    @Test
    public void providerSuggestsFromTheServerAndFromStoredSearches() {
        setUpCountry(0);
        ContentResolver cr = app().getContentResolver();
        // The typed text goes in the first selection argument; "jea" brings two server
        // suggestions.
        List<String> net = titles(cr.query(SuggestionsContract.CONTENT_URI, null, null, new String[]{"jea"}, null));
        assertEquals(2, net.size());
        assertTrue(net.toString(), net.stream().allMatch(t -> t.startsWith("Jeans")));
        assertCall("getSuggestionsByQuery", "query", "jea");

        SearchTerm search = new SearchTerm();
        search.setTitle("red boots");
        cr.insert(SearchesContract.CONTENT_URI, SearchesContract.buildContentValues(search));
        // Once a search is stored, "r" gives exactly the stored title, and "x" matches nothing.
        assertEquals(List.of("red boots"), titles(cr.query(SuggestionsContract.CONTENT_URI, null, null, new String[]{"r"}, null)));
        assertTrue(titles(cr.query(SuggestionsContract.CONTENT_URI, null, null, new String[]{"x"}, null)).isEmpty());
    }

    @Test
    public void secondIdenticalRequestIsAnsweredFromTheCache() {
        setUpCountry(0);
        int before = server.calls().size();
        // Both loads ask for the same item; the second must not reach the server.
        VmResponse first = ConfigurationService.get(app()).getRequestService().createLoader()
                .load(Request.newBuilder().withItemById(10007).build());
        VmResponse second = ConfigurationService.get(app()).getRequestService().createLoader()
                .load(Request.newBuilder().withItemById(10007).build());
        assertTrue(VmResponse.success(first) && VmResponse.success(second));
        assertEquals(1, callsSince(before, "getItemById").size());
        assertEquals(10007L, itemId(first));
        assertEquals(itemId(first), itemId(second));
        // The request table holds one row, the stored answer for that request.
        try (Cursor c = app().getContentResolver().query(RequestContract.CONTENT_URI, RequestContract.PROJECTION, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    // ---- helpers ----

    /** Resolves a VIEW link through the manifest, as the system does, and starts the activity it names. */
    static Activity open(String uri, Class<? extends Activity> expected) {
        // BROWSABLE is set as a browser would, so only activities that accept links from outside
        // are found.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + uri, info);
        // The manifest must send the link to the expected activity, not just to any activity.
        assertEquals(expected.getName(), info.activityInfo.name);
        // The resolved class is put on the intent so start() can build that activity.
        intent.setClassName(app(), info.activityInfo.name);
        return start(intent);
    }

    private static Intent nextStarted() {
        // Idling the main looper lets the broadcast receivers run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Waits for a call of the method, made since this test began, whose parameters have these values (key, value, ...). */
    static void assertCall(String method, String... keyValues) {
        // await retries until the server has the call, since requests may still be under way.
        boolean found = await(() -> callsSince(mark, method).stream().anyMatch(p -> {
            for (int i = 0; i < keyValues.length; i += 2) {
                JsonElement v = p.get(keyValues[i]);
                // Primitive values compare by their text, arrays and objects by their JSON, so
                // tagSet matches "[200]".
                String text = v == null ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
                // Keys and values alternate; a missing key gives null and fails the match.
                if (!keyValues[i + 1].equals(text)) {
                    return false;
                }
            }
            return true;
        }));
        // On failure the message lists the calls of that method seen since the mark.
        assertTrue(method + " " + String.join(" ", keyValues) + " not in " + callsSince(mark, method), found);
    }

    @SuppressWarnings("unchecked")
    private static long itemId(VmResponse response) {
        // The first result of the response, read as a single downloaded item.
        return ((VmSingleResult<Item>) response.getData().get(0)).getObjectDownloaded().getId();
    }

    /** Every Google Analytics hit so far. */
    private static List<Map<String, String>> hits() {
        List<Map<String, String>> out = new ArrayList<>();
        // Hits of all trackers together, in tracker order.
        for (Tracker tracker : GoogleAnalytics.getInstance(app()).getTrackers()) {
            out.addAll(tracker.getHits());
        }
        return out;
    }

    private static List<String> appboyEvents() {
        return Appboy.getInstance(app()).getLoggedEvents();
    }

    private static <T> List<T> since(List<T> list, int from) {
        // A copy, so entries added to the source list later do not change what a test already
        // took.
        return new ArrayList<>(list.subList(from, list.size()));
    }

    /** The title column of each row (suggestions: text 1; searches: title). */
    private static List<String> titles(Cursor cursor) {
        List<String> out = new ArrayList<>();
        try {
            // Suggestion cursors have the SearchManager text column, stored searches a title
            // column; whichever exists is read.
            int column = cursor.getColumnIndex(android.app.SearchManager.SUGGEST_COLUMN_TEXT_1);
            if (column < 0) {
                column = cursor.getColumnIndex(SearchesContract.Columns.TITLE);
            }
            while (cursor.moveToNext()) {
                out.add(cursor.getString(column));
            }
        } finally {
            // The cursor is closed even when a read fails.
            cursor.close();
        }
        return out;
    }
}

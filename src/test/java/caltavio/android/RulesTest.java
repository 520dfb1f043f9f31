/*
 * Checks the layers beneath the screens: provider tables and PersistenceService round trips,
 * requests to the test backend through the loader and how answers are parsed, parcel round trips
 * of filter state, items and navigation intents, and the measuring, layout and animation of two
 * custom views. The private helpers chain: load sends a built request synchronously, items asserts
 * success and unwraps the first data entry as an item list, and ids extracts the item ids in
 * order. The priceRange and sortType helpers build only the fields the requests need.
 */
package caltavio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import caltavio.android.model.FilterBlock;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.Item;
import caltavio.android.model.PriceRange;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.SortType;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmList;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.api.VmResponse;
import caltavio.android.model.navigation.NavigationFilterData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.persistence.ItemsContract;
import caltavio.android.services.persistence.ListedItemsContract;
import caltavio.android.services.persistence.ListsContract;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.persistence.RequestContract;
import caltavio.android.services.persistence.SearchesContract;
import caltavio.android.services.request.Request;
import caltavio.android.ui.fragment.filter.FilterHolder;
import caltavio.android.ui.widget.FlowLayout;
import caltavio.android.ui.widget.SlideHolder;
import caltavio.android.util.Converter;

/** The rules the jobs rest on: stored data, parcels, the backend's answers, the custom views. */
public class RulesTest extends AppTestBase {

    @Test
    public void freshDatabaseServesEveryProviderTableAndRoundTripsStoredData() {
        ContentResolver resolver = app().getContentResolver();
        // Every provider table is queried with its own projection; the listed-items table is
        // reached through the directory URI of list 1.
        Uri[] uris = {SearchesContract.CONTENT_URI, ListsContract.CONTENT_URI, ListedItemsContract.buildUriInListDir(1),
                ItemsContract.CONTENT_URI, RequestContract.CONTENT_URI};
        String[][] projections = {SearchesContract.PROJECTION, ListsContract.PROJECTION, ListedItemsContract.PROJECTION,
                ItemsContract.PROJECTION, RequestContract.PROJECTION};
        for (int i = 0; i < uris.length; i++) {
            Cursor cursor = resolver.query(uris[i], projections[i], null, null, null);
            // A null cursor means the provider did not serve that URI, and the message names the
            // URI.
            assertNotNull(uris[i].toString(), cursor);
            cursor.close();
        }

        // request caches go in as compressed BLOBs and come back as the same text
        StringBuilder json = new StringBuilder();
        // The 200 entries contain ß, – and €, so the stored text must survive compression and
        // decoding of multibyte characters.
        for (int i = 0; i < 200; i++) {
            json.append("{\"id\":").append(10000 + i).append(",\"title\":\"Größe 38 – Kleid\",\"price\":\"49.95 €\"},");
        }
        PersistenceService persistence = PersistenceService.getInstance();
        persistence.addRequestSync(new RequestContract.Result("getItemsByFilter|111", json.toString(), 60000));
        assertEquals(json.toString(), persistence.getRequestResult("getItemsByFilter|111").data);
        // Lookups match the whole key: a key that differs by one character finds nothing and
        // returns null.
        assertNull(persistence.getRequestResult("getItemsByFilter|1_1"));

        // a list saved again for one country leaves the same-named list of another country where it is
        persistence.addListSync("Summer", VmList.Type.FAVORITES, "DE");
        persistence.addListSync("Summer", VmList.Type.FAVORITES, "AT");
        // Saving the AT list a second time must not touch the DE list of the same name.
        persistence.addListSync("Summer", VmList.Type.FAVORITES, "AT");
        List<String> titles = new ArrayList<>();
        for (VmList list : persistence.loadListSync("DE").getLists()) {
            titles.add(list.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Summer"));

        // recent searches keep their tag sets as id text; text with no ids reads back as an empty array
        persistence.addSearchSync(suggestion("Jeans", 113, 212));
        // With no varargs the tag set is an empty array, which must read back as int[0] rather
        // than null.
        persistence.addSearchSync(suggestion("Sale"));
        SearchTerm term = new SearchTerm();
        term.setTitle("red dress");
        persistence.addSearchSync(term);
        List<VmObject> searches = persistence.getAllSearchesSync();
        // Two suggestions and one SearchTerm are stored, and each comes back with its own type.
        assertEquals(3, searches.size());
        for (VmObject search : searches) {
            if ("Jeans".equals(search.getTitle())) {
                assertArrayEquals(new int[]{113, 212}, ((Suggestion) search).getTagSet());
            } else if ("Sale".equals(search.getTitle())) {
                assertArrayEquals(new int[0], ((Suggestion) search).getTagSet());
            } else {
                assertTrue(search instanceof SearchTerm);
            }
        }
        // Text that contains no ids converts to an empty array.
        assertArrayEquals(new int[0], Converter.getFromString("no ids"));
    }

    private static Suggestion suggestion(String title, int... tags) {
        Suggestion s = new Suggestion();
        s.setTitle(title);
        // Both test suggestions get the type "Category".
        s.setType("Category");
        s.setTagSet(tags);
        return s;
    }

    @Test
    public void itemsByFilterRequestGoesOutAsTheAppBuildsItAndComesBackParsed() {
        setUpCountry(0);
        // Offset 0 and page size 20 for tag 111, with the three optional arguments left null.
        VmListResult<Item> result = items(load(Request.newBuilder().withItemsByFilter(0, 20, new int[]{111}, null, null, null)));
        // The four dress items fit on one page, so the total equals the page size returned.
        assertEquals(List.of(10001L, 10002L, 10003L, 10004L), ids(result));
        assertEquals(4, result.getTotalItemsCount());
        Item first = result.getItemsDownloaded().get(0);
        assertFalse(first.getTitle().isEmpty());
        assertTrue(first.getImageUrl().startsWith("http://www.shop.example/img/"));
        // The first sort type is relevance and comes back selected.
        assertEquals("relevance", result.getFilterData().getSortTypes()[0].getValue());
        assertTrue(result.getFilterData().getSortTypes()[0].isSelected());

        // The parameters of the last getItemsByFilter call are kept, so the assertions check what
        // was sent over the wire.
        JsonObject sent = null;
        for (JsonObject call : server.calls()) {
            if ("getItemsByFilter".equals(call.get("methodName").getAsString())) {
                sent = call.getAsJsonObject("parameter");
            }
        }
        // The tag set goes out as a JSON array, and the page size as a number.
        assertEquals("[111]", sent.get("tagSet").toString());
        assertEquals(20, sent.get("pageSize").getAsInt());
    }

    @Test
    public void serverNarrowsPagesSortsAndRejectsUnknownItems() {
        setUpCountry(0);
        // a colour inside a category, then a price range sorted by price
        assertEquals(List.of(10004L), ids(items(load(Request.newBuilder().withItemsByFilter(0, 20, new int[]{111, 3004},
                null, null, null)))));
        VmListResult<Item> priced = items(load(Request.newBuilder().withItemsByFilter(0, 20, new int[]{200}, null,
                priceRange(100, 200), sortType("price_asc"))));
        assertEquals(List.of(10027L, 10029L, 10024L), ids(priced));
        assertEquals(3, priced.getTotalItemsCount());
        double last = 0;
        for (Item item : priced.getItemsDownloaded()) {
            // The price is the text before its first space, for example "149.95 €" gives 149.95;
            // last starts at 0, so each price must be in range and no lower than the one before.
            double price = Double.parseDouble(item.getPrice().split(" ")[0]);
            assertTrue(price >= 100 && price <= 200 && price >= last);
            last = price;
        }

        // pages of 5 cover all 14 men's items once
        Set<Long> seen = new HashSet<>();
        // Offsets 0, 5 and 10 with size 5 over 14 items give pages of 5, 5 and 4; 14 distinct ids
        // prove there is no overlap or gap.
        int[] sizes = new int[3];
        for (int page = 0; page < 3; page++) {
            VmListResult<Item> result = items(load(Request.newBuilder().withItemsByFilter(page * 5, 5, new int[]{200},
                    null, null, null)));
            assertEquals(14, result.getTotalItemsCount());
            sizes[page] = result.getItemsDownloaded().size();
            seen.addAll(ids(result));
        }
        assertArrayEquals(new int[]{5, 5, 4}, sizes);
        assertEquals(14, seen.size());

        // An unknown id makes the loader report STATUS_ERROR with a message rather than an empty
        // success.
        VmResponse missing = load(Request.newBuilder().withItemById(4242));
        assertFalse(VmResponse.success(missing));
        assertEquals(VmResponse.Status.STATUS_ERROR, missing.getStatus());
        assertFalse(missing.getErrorMessage().isEmpty());
    }

    @Test
    public void chosenSortAndFilterSurviveTheParcelsTheGridPasses() {
        setUpCountry(0);
        VmListResult<Item> result = items(load(Request.newBuilder().withItemsByFilter(0, 20, new int[]{200}, null, null, null)));
        // as ItemResultDataProvider builds the holder and the filter screen changes it
        FilterHolder holder = FilterHolder.newBuilder(result.getFilterData().getFilterBlocks(),
                result.getFilterData().getSortTypes()).setBaseSourceData("Men", new int[]{200}).build();
        // In this response the second sort type is price_asc, checked before it is chosen.
        SortType priceAsc = result.getFilterData().getSortTypes()[1];
        assertEquals("price_asc", priceAsc.getValue());
        holder.setSortType(priceAsc);
        holder.setPriceRange(priceRange(100, 200));
        // Only the first value of the Colour block is added, which is why one filter tag is
        // expected later.
        for (FilterBlock block : result.getFilterData().getFilterBlocks()) {
            if ("Colour".equals(block.getTitle())) {
                FilterEntry colour = block.getValues()[0];
                holder.addFilterEntry(block, colour);
            }
        }
        NavigationItemResultData nav = holder.buildFilterableNavigationData();

        // the filter state the filter screen saves comes back with the same choice
        Parcel parcel = Parcel.obtain();
        holder.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing, or reading would start at the end
        // of the data.
        parcel.setDataPosition(0);
        FilterHolder restored = FilterHolder.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(nav.getFilterData(), restored.buildFilterableNavigationData().getFilterData());
        // All four sort types and the expanded-by-default flag of every block survive the parcel.
        assertEquals(4, restored.getSortTypes().length);
        for (int i = 0; i < holder.getFilterBlocks().length; i++) {
            assertEquals(holder.getFilterBlocks()[i].isExpandedByDefault(), restored.getFilterBlocks()[i].isExpandedByDefault());
        }

        // an item passed on keeps its instalment text
        Item priced = items(load(Request.newBuilder().withItemsByFilter(0, 20, new int[]{200}, null,
                priceRange(100, 200), null))).getItemsDownloaded().get(0);
        parcel = Parcel.obtain();
        priced.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The instalment text is compared after a round trip through Item.CREATOR.
        assertEquals(priced.getInstallmentPayment(), Item.CREATOR.createFromParcel(parcel).getInstallmentPayment());
        parcel.recycle();

        // the navigation data sent to the grid in an intent
        Intent intent = NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()), nav, "grid");
        parcel = Parcel.obtain();
        // The whole intent is flattened and rebuilt, as happens when it crosses processes.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The app's class loader is set so that the Parcelable navigation data in the extras can
        // be unmarshalled.
        received.setExtrasClassLoader(getClass().getClassLoader());
        NavigationItemResultData back = (NavigationItemResultData) NavigationHelper.getNavigationData(received);
        NavigationFilterData filter = back.getFilterData();
        assertEquals(nav.getFilterData(), filter);
        assertEquals("price_asc", filter.getSortType().getValue());
        assertEquals(priceAsc.getTitle(), filter.getSortType().getTitle());
        assertEquals(100, filter.getPriceRange().getFrom());
        assertEquals(200, filter.getPriceRange().getTo());
        // The one filter tag is the chosen colour; the category keeps the base tag set 200 set on
        // the holder.
        assertEquals(1, filter.getFilterTagSet().length);
        assertArrayEquals(new int[]{200}, back.getCategory().getTagSet());
    }

    @Test
    public void flowLayoutWrapsChildrenOntoANewRow() {
        FlowLayout flow = new FlowLayout(app(), null);
        // 10 px left and right padding, 5 px top and bottom.
        flow.setPadding(10, 5, 10, 5);
        int[][] sizes = {{100, 40}, {100, 30}, {100, 60}};
        for (int[] size : sizes) {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(size[0], size[1]);
            lp.rightMargin = 10;
            flow.addView(new View(app()), lp);
        }
        // 250 wide: two children (110 each with margin) fit beside the padding, the third wraps
        flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // The first row is as tall as its tallest child, max(40, 30) = 40; the second row is 60;
        // adding the padding gives 110.
        assertEquals(5 + 40 + 60 + 5, flow.getMeasuredHeight());
        flow.layout(0, 0, 250, flow.getMeasuredHeight());
        assertEquals(10, flow.getChildAt(0).getLeft());
        // The second child sits after the left padding, the first child and its margin: 10 + 100 +
        // 10 = 120.
        assertEquals(120, flow.getChildAt(1).getLeft());
        assertEquals(5, flow.getChildAt(1).getTop());
        assertEquals(10, flow.getChildAt(2).getLeft());
        // The wrapped child starts a row below the first: top padding 5 + row height 40 = 45.
        assertEquals(45, flow.getChildAt(2).getTop());
    }

    @Test
    public void slideHolderOpensClosesAndTellsItsListener() {
        SlideHolder holder = new SlideHolder(app(), null);
        // The first child is the main view and the second, 400 px wide, is the sliding panel.
        holder.addView(new View(app()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View panel = new View(app());
        holder.addView(panel, new FrameLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
        // as GridTabletActivity sets it up
        holder.setSpeed(1.5f);
        holder.setDirection(SlideHolder.DIRECTION_LEFT);
        final List<String> heard = new ArrayList<>();
        holder.setOnSlideListener(new SlideHolder.OnSlideListener() {
            @Override
            public void onSlideCompleted(boolean opened) {
                heard.add("completed " + opened);
            }

            @Override
            public void onPanelSlide(int mainViewOffset) {
            }

            @Override
            public void onStartSliding(boolean opening) {
                heard.add("start " + opening);
            }
        });
        holder.measure(MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        holder.layout(0, 0, 1280, 800);
        // While closed, the panel is shifted left by its own width.
        assertEquals(-400f, panel.getTranslationX(), 0.5f);

        assertTrue(holder.open());
        // open reports the start at once; the completion arrives only once the animation has run.
        assertEquals(List.of("start true"), heard);
        // Idling the main looper for a second lets the slide animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("start true", "completed true"), heard);
        assertTrue(holder.isOpened());
        assertEquals(0f, panel.getTranslationX(), 0.5f);

        // close mirrors open, with false passed to both listener calls.
        assertTrue(holder.close());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("start true", "completed true", "start false", "completed false"), heard);
        assertFalse(holder.isOpened());
        assertEquals(-400f, panel.getTranslationX(), 0.5f);

        // the grid disables it while its content can't be filtered
        holder.setEnabled(false);
        // When disabled, open returns false, nothing moves and no listener call is added, so four
        // entries remain.
        assertFalse(holder.open());
        assertFalse(holder.isOpened());
        assertEquals(4, heard.size());
    }

    private static VmResponse load(Request.Builder request) {
        // the provider's synchronous path to the backend
        return ConfigurationService.get(app()).getRequestService().createLoader().load(request.build());
    }

    @SuppressWarnings("unchecked")
    private static VmListResult<Item> items(VmResponse response) {
        // The response is printed if it was not a success, and only the first data entry is
        // returned.
        assertTrue(String.valueOf(response), VmResponse.success(response));
        return (VmListResult<Item>) response.getData().get(0);
    }

    private static List<Long> ids(VmListResult<Item> result) {
        List<Long> ids = new ArrayList<>();
        for (Item item : result.getItemsDownloaded()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static PriceRange priceRange(int from, int to) {
        PriceRange range = new PriceRange();
        range.setFrom(from);
        range.setTo(to);
        return range;
    }

    private static SortType sortType(String value) {
        SortType sort = new SortType();
        // Only the value is set; the request needs nothing else from a sort type.
        sort.setValue(value);
        return sort;
    }
}

/*
 * Drives phone-sized screens against the test server: home widgets, the category tree, header and
 * drawer search, grid paging and sorting, filter blocks and the empty result. Each test starts
 * activities from intents, waits with await for asynchronous loads, and lays lists out so that
 * every row is bound. It then clicks views and checks the next started intent or activity. Server
 * requests are checked by taking server.calls().size() as a mark before an action and reading only
 * later calls through load or callsSince. The helpers at the end read the grid, the filter blocks,
 * the shown prices and the stored-searches content provider.
 */
package caltavio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import caltavio.android.model.Category;
import caltavio.android.model.FilterEntry;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.new_app.NewCategories.CategoriesActivity;
import caltavio.android.new_app.NewDetail.NewDetailMobileActivity;
import caltavio.android.new_app.NewGrid.GridMobileActivity;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.new_app.newfilter.NewFilterFragment;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.persistence.SearchesContract;
import caltavio.android.ui.activity.CategoryListMobileActivity;
import caltavio.android.ui.activity.PersistentSearchActivity;
import caltavio.android.ui.activity.SearchActivity;

/** Phone jobs: home, category tree, search and the item grid. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneBrowseTest extends AppTestBase {

    @Test
    public void homeShowsWidgetsAndOpensTheirTargets() throws Exception {
        // a server that refuses the home request: its message is shown
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path gets HTTP 200 with an error status in the JSON body, so the refusal can only
        // be recognised from the body; its result text is what the dialog must show.
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"error\",\"result\":\"Closed for stocktaking\"}".getBytes("UTF-8");
            // The length is the byte count of the encoded body, which sendResponseHeaders needs
            // exactly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        setUpCountry(0);
        // The server was created on port 0, so the operating system chose a free port; the URL
        // must use the port it actually bound.
        PreferencesService.get(app()).setServerUrl("http://localhost:" + refusing.getAddress().getPort() + "/api/app");
        FragmentActivity refused = (FragmentActivity) start(NavigationHelper.buildHomeIntent(app(), null, false));
        // The dialog appears only after the asynchronous request has failed, so the test polls for
        // the fragment instead of looking at once.
        assertTrue(await(() -> refused.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG") != null));
        DialogFragment message = (DialogFragment) refused.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        assertTrue(texts(message.getDialog().getWindow().getDecorView()).contains("Closed for stocktaking"));
        refusing.stop(0);

        Activity home = openHome();
        RecyclerView widgets = home.findViewById(R.id.home_widgets);
        // Six home widgets are expected for country 0; waiting for that count avoids reading an
        // adapter that is still empty.
        assertTrue(await(() -> widgets.getAdapter() != null && widgets.getAdapter().getItemCount() == 6));
        // findViewHolderForAdapterPosition returns only holders that are bound, so the list is
        // laid out tall before any row is looked up or read.
        layOut(widgets);
        List<String> shown = texts(widgets);
        // both banners, the category button, the items (brand names) and the brands strip
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Summer sale", "Watches", "Categories", "Lumen", "Popular brands")));
        // Positions used here and below: 0 is the first banner, 1 the category button, 2 the
        // popular items strip and 4 the brands strip.
        RecyclerView items = widgets.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.new_home_popular_items);
        RecyclerView brands = widgets.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.new_home_popular_brand_items);
        // The nested strips hold 8 items and 6 brands.
        assertEquals(8, items.getAdapter().getItemCount());
        assertEquals(6, brands.getAdapter().getItemCount());

        // banner -> grid of its tag set
        widgets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner_image).performClick();
        // Under Robolectric the clicked target is not launched; getNextStartedActivity removes and
        // returns the queued intent, so each click is checked against its own intent.
        Intent banner = shadowOf(home).getNextStartedActivity();
        assertEquals(GridMobileActivity.class.getName(), banner.getComponent().getClassName());
        // The banner's navigation data carries its tag set, here 110 and 4001.
        assertArrayEquals(new int[]{110, 4001}, ((NavigationItemResultData) banner.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getCategoryTagSet());
        // item -> its detail
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent item = shadowOf(home).getNextStartedActivity();
        assertEquals(NewDetailMobileActivity.class.getName(), item.getComponent().getClassName());
        // The first popular item opens the detail screen for item id 10002.
        assertEquals(10002, ((NavigationListStateData) item.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getSelectedItem().getId());
        // brand -> grid of the brand
        brands.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent brand = shadowOf(home).getNextStartedActivity();
        assertEquals(GridMobileActivity.class.getName(), brand.getComponent().getClassName());
        assertArrayEquals(new int[]{1003}, ((NavigationItemResultData) brand.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getCategoryTagSet());
        // category button -> the category tree
        widgets.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(CategoriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the banner's grid loads the items of its tag set
        int mark = server.calls().size();
        // The intent captured from the banner click is started now; null as the old grid accepts
        // the first grid that shows items.
        RecyclerView gridItems = awaitGrid(start(banner), null);
        // The tag set arrives as a JSON array, so its string form is compared.
        assertEquals("[110,4001]", load(mark).get("tagSet").toString());
        assertTrue(texts(gridItems).contains("Floral summer dress"));

    }

    @Test
    public void categoriesOpenSubcategoriesAndALeafOpensTheGrid() {
        Activity home = openHome();
        // The mark comes before any navigation; load still finds the grid's request, because it
        // keeps the last first-page item request made since then.
        int mark = server.calls().size();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.main_nav_categories, 0);
        Activity categories = next(home);
        assertEquals(CategoriesActivity.class, categories.getClass());
        RecyclerView top = categories.findViewById(R.id.categories_list);
        // The top level holds three categories.
        assertTrue(await(() -> top.getAdapter() != null && top.getAdapter().getItemCount() == 3));
        layOut(top);
        assertEquals(Arrays.asList("Women", "Men", "Kids"), texts(top));

        // a top category opens its subcategories, with a breadcrumb
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The subcategory list is a view added after the click, so the test waits for it to exist
        // before reading it.
        assertTrue(await(() -> categories.findViewById(R.id.sub_categories_list) != null));
        RecyclerView sub = categories.findViewById(R.id.sub_categories_list);
        assertTrue(await(() -> sub.getAdapter().getItemCount() == 3));
        layOut(sub);
        assertEquals(Arrays.asList("Clothing", "Shoes", "Bags"), texts(sub));
        // The breadcrumb text contains two spaces before the arrow.
        assertTrue(texts(categories.findViewById(R.id.breadcrumbs_container)).contains("Women  >"));

        // a leaf opens the grid of its tag set
        sub.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity grid = next(categories);
        assertEquals(GridMobileActivity.class, grid.getClass());
        RecyclerView items = awaitGrid(grid, null);
        // The leaf's own tag set, 130, is the only tag sent.
        assertEquals("[130]", load(mark).get("tagSet").toString());
        assertTrue(texts(items).contains("Leather shoulder bag"));
    }

    @Test
    public void homeSearchSuggestsSubmitsAndStoresTheSearch() {
        Activity home = openHome();
        home.findViewById(R.id.search_header).performClick();
        // Clicking the header swaps in the autocomplete field asynchronously.
        assertTrue(await(() -> home.findViewById(R.id.search_header_autocomplete) != null));
        EditText box = home.findViewById(R.id.search_header_autocomplete);
        RecyclerView suggestions = home.findViewById(R.id.search_suggestions);

        // two characters or more: the server's suggestions
        int mark = server.calls().size();
        // Three characters reach the two-character threshold, so the suggestions come from the
        // server and not from the recent searches.
        box.setText("jea");
        assertTrue(await(() -> suggestions.getAdapter().getItemCount() == 2));
        // The first suggestion request since the mark carries the typed text as its query.
        assertEquals("jea", callsSince(mark, "getSuggestionsByQuery").get(0).get("query").getAsString());
        layOut(suggestions);
        // Each suggestion row shows a title and then its category path, so two suggestions give
        // four texts.
        assertEquals(Arrays.asList("Jeans", "Women > Clothing", "Jeans", "Men > Clothing"), texts(suggestions));

        // an empty query is neither stored nor searched
        box.setText("");
        // This simulates pressing Done on the keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // No intent is queued, so nothing was started for the empty query.
        assertNull(shadowOf(home).getNextStartedActivity());

        // submitting opens the grid for the query and stores the search
        box.setText("jeans");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(GridMobileActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("jeans", ((NavigationItemResultData) grid.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getSearchQuery());
        // Storing happens asynchronously; requiring exactly ["jeans"] also shows that the empty
        // query added no row.
        assertTrue(await(() -> storedSearches().equals(Arrays.asList("jeans"))));

        // below two characters: the recent searches
        box.setText("j");
        // A single character falls below the threshold, so the one stored search is offered
        // instead.
        assertTrue(await(() -> suggestions.getAdapter().getItemCount() == 1));
        layOut(suggestions);
        assertEquals(Arrays.asList("jeans"), texts(suggestions));
    }

    @Test
    public void drawerSearchSuggestionOpensSearchActivityThenTheGrid() {
        Activity home = openHome();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // The drawer's search entry opens a separate search screen.
        drawer.getMenu().performIdentifierAction(R.id.main_nav_search, 0);
        Activity search = next(home);
        assertEquals(PersistentSearchActivity.class, search.getClass());
        EditText box = search.findViewById(R.id.search_header_autocomplete);
        RecyclerView suggestions = search.findViewById(R.id.search_suggestions);
        int mark = server.calls().size();
        box.setText("boot");
        assertTrue(await(() -> suggestions.getAdapter().getItemCount() == 2));
        layOut(suggestions);
        assertEquals(Arrays.asList("Boots", "Women > Shoes", "Boots", "Men > Shoes"), texts(suggestions));

        // a suggestion goes through SearchActivity to the grid of its category, and is stored
        suggestions.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The suggestion starts SearchActivity, which in turn starts the grid, so both steps are
        // followed.
        Activity trampoline = next(search);
        assertEquals(SearchActivity.class, trampoline.getClass());
        Activity grid = next(trampoline);
        assertEquals(GridMobileActivity.class, grid.getClass());
        RecyclerView items = awaitGrid(grid, null);
        // The grid is filtered by the chosen suggestion's category tag set, 222, and not by a text
        // query.
        assertEquals("[222]", load(mark).get("tagSet").toString());
        assertTrue(await(() -> storedSearches().equals(Arrays.asList("Boots"))));
        assertTrue(texts(items).contains("Leather lace-up boots"));
    }

    @Test
    public void gridPagesOnScrollAndSortTypesChangeTheOrder() {
        setUpCountry(0);
        int mark = server.calls().size();
        Activity grid = openGrid(category(100, "Women"));
        RecyclerView items = awaitGrid(grid, null);
        // one server page (offset 0, 40 items) holds all 16; the grid shows them in batches as the user scrolls
        assertEquals(40, load(mark).get("pageSize").getAsInt());
        assertEquals(10, items.getAdapter().getItemCount());
        // Scrolling 5000 pixels reaches the end of the first batch, so the remaining 6 are shown
        // and the count reaches 10 + 6 = 16.
        items.scrollBy(0, 5000);
        assertTrue(await(() -> items.getAdapter().getItemCount() == 16));

        // a sort type from the toolbar reloads the grid in that order
        MenuItem sort = ((Toolbar) grid.findViewById(R.id.toolbar_layout)).getMenu().findItem(R.id.menu_sort);
        assertTrue(sort.isVisible());
        assertEquals("Price: high to low", sort.getSubMenu().getItem(2).getTitle().toString());
        mark = server.calls().size();
        // Dispatching through onMenuItemSelected with the options-panel feature acts like choosing
        // the entry from the toolbar menu.
        grid.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, sort.getSubMenu().getItem(2));
        // Passing the old grid makes the wait skip it, because the reload puts a new grid view in
        // place.
        RecyclerView sorted = awaitGrid(grid, items);
        assertEquals("price_desc", load(mark).get("sortType").getAsString());
        List<Double> prices = prices(sorted);
        List<Double> descending = new ArrayList<>(prices);
        descending.sort(Collections.reverseOrder());
        // A copy sorted in reverse equals the shown list only if the prices never rise, for
        // example 129, 99, 99.
        assertEquals(descending, prices);
        // A delta of 0 requires the top price to be exactly 129.0.
        assertEquals(129.0, prices.get(0), 0);
    }

    @Test
    public void categoryAndColourBlocksNarrowTheGrid() {
        setUpCountry(0);
        Category clothing = category(110, "Clothing");
        // The subcategories set on the category passed in are what the filter's category block
        // lists.
        clothing.setSubcategories(new Category[]{category(111, "Dresses"), category(112, "Tops"), category(113, "Jeans")});
        Activity grid = openGrid(clothing);
        RecyclerView items = awaitGrid(grid, null);
        openFilter(grid);

        // the category list: its header opens it, a subcategory replaces the category
        View categories = filterBlock(grid, "SUBCAT_TAG");
        categories.findViewById(R.id.filter_content_sectionheader).performClick();
        // Once the header is opened, the block shows its title followed by the three subcategories
        // in order.
        assertEquals(Arrays.asList("Subcategories", "Dresses", "Tops", "Jeans"), texts(categories));
        int mark = server.calls().size();
        findText(categories, "Dresses").performClick();
        items = awaitGrid(grid, items);
        // The subcategory replaces the category: the request sends [111], not [110,111].
        assertEquals("[111]", load(mark).get("tagSet").toString());
        assertEquals(4, items.getAdapter().getItemCount());

        // the colour grid adds a colour
        GridView colours = filterBlock(grid, "Colour").findViewById(R.id.filter_content);
        // The position of "Blue" is found by title, so the test does not depend on the order of
        // the colours.
        int blue = 0;
        while (!"Blue".equals(((FilterEntry) colours.getItemAtPosition(blue)).getTitle())) {
            blue++;
        }
        mark = server.calls().size();
        // The click passes the position as the id.
        colours.performItemClick(colours.getChildAt(blue), blue, blue);
        items = awaitGrid(grid, items);
        // The colour tag 3004 is sent before the current category tag 111.
        assertEquals("[3004,111]", load(mark).get("tagSet").toString());
        assertEquals(1, items.getAdapter().getItemCount());
        assertTrue(texts(items).contains("Maxi dress in blue"));
    }

    @Test
    public void priceSortAndBrandSuggestionsNarrowTheGrid() {
        setUpCountry(0);
        Activity grid = openGrid(category(200, "Men"));
        RecyclerView items = awaitGrid(grid, null);
        assertEquals(10, items.getAdapter().getItemCount());
        openFilter(grid);

        // the price block
        View price = filterBlock(grid, "Price");
        ((EditText) price.findViewById(R.id.filter_seekbar_initial)).setText("100");
        ((EditText) price.findViewById(R.id.filter_seekbar_final)).setText("200");
        int mark = server.calls().size();
        // Both bounds are typed first; the request is only checked after the apply button is
        // clicked.
        price.findViewById(R.id.apply_price_filter).performClick();
        items = awaitGrid(grid, items);
        assertEquals(100, load(mark).get("priceFrom").getAsInt());
        assertEquals(200, load(mark).get("priceTo").getAsInt());
        // Three items fall in the range 100 to 200.
        assertEquals(3, items.getAdapter().getItemCount());

        // the filter's sort types
        mark = server.calls().size();
        // Spinner position 2 is the descending price order, the same order as the toolbar's third
        // sort entry.
        currentFilter(grid).getmSpinner().setSelection(2);
        items = awaitGrid(grid, items);
        assertEquals("price_desc", load(mark).get("sortType").getAsString());
        // The three prices lie within the range and are in descending order, so the price range
        // still applies after the sort changes.
        assertEquals(Arrays.asList(189.0, 159.0, 139.0), prices(items));

        // the brand list's search box suggests brands from the server; one narrows the result
        AutoCompleteTextView search = filterBlock(grid, "Brand").findViewById(R.id.filter_list_header_search);
        mark = server.calls().size();
        // The brand search box sends its text as the query of a filter-suggestion request.
        search.setText("map");
        assertTrue(await(() -> search.getAdapter().getCount() == 1));
        assertEquals("map", callsSince(mark, "getFilterSuggestionsByQuery").get(0).get("query").getAsString());
        search.showDropDown();
        // After the drop-down is shown, the main looper runs for 200 ms so that pending posts and
        // the popup settle before a row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first row is built directly from the adapter, with the decor view as its parent, so
        // that its title can be read.
        assertEquals("Maple & Co", ((TextView) search.getAdapter().getView(0, null, (ViewGroup) grid.getWindow().getDecorView()).findViewById(R.id.filter_search_suggestion_title)).getText().toString());
        mark = server.calls().size();
        // Committing the completion at position 0, as a keyboard would, selects the single
        // suggestion.
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        items = awaitGrid(grid, items);
        // The brand tag 1005 is added after the category tag 200.
        assertEquals("[200,1005]", load(mark).get("tagSet").toString());
        // The result is the previous one without 189, still in descending order, which fits the
        // earlier price range and sort still being applied.
        assertEquals(Arrays.asList(159.0, 139.0), prices(items));
    }

    @Test
    public void aQueryWithoutResultShowsTheEmptyResult() {
        Activity home = openHome();
        home.findViewById(R.id.search_header).performClick();
        assertTrue(await(() -> home.findViewById(R.id.search_header_autocomplete) != null));
        EditText box = home.findViewById(R.id.search_header_autocomplete);
        // "xyz" is a query for which the server returns no items.
        box.setText("xyz");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity grid = next(home);
        assertEquals(GridMobileActivity.class, grid.getClass());
        assertTrue(await(() -> grid.findViewById(R.id.itemresult_empty_list) != null));
        ListView empty = grid.findViewById(R.id.itemresult_empty_list);
        layOut(empty);
        // The empty result shows a message, a Categories heading and the top categories.
        assertEquals(Arrays.asList("No items found. Try another search:", "Categories", "Women", "Men", "Kids"), texts(empty));

        // its search box searches again and stores the search
        EditText again = grid.findViewById(R.id.search_header_autocomplete);
        again.setText("dress");
        again.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent dress = shadowOf(grid).getNextStartedActivity();
        assertEquals("dress", ((NavigationItemResultData) dress.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getSearchQuery());
        // contains is used because the store may also hold searches submitted earlier in this
        // test.
        assertTrue(await(() -> storedSearches().contains("dress")));

        // a category opens its subcategories
        View men = findText(empty, "Men");
        int position = empty.getPositionForView(men);
        // performItemClick needs the adapter position and id, so both are taken from the found
        // row.
        empty.performItemClick(men, position, empty.getItemIdAtPosition(position));
        Activity list = next(grid);
        // From the empty result, a category opens CategoryListMobileActivity, not the category
        // tree screen.
        assertEquals(CategoryListMobileActivity.class, list.getClass());
        assertTrue(await(() -> texts(list).containsAll(Arrays.asList("Clothing", "Shoes", "Watches"))));
    }

    // ---- helpers ----

    private static Activity openGrid(Category category) {
        // The grid class is chosen by NavigationHelper for the current configuration; the
        // assertion checks that the phone configuration resolves to the mobile grid.
        Activity grid = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()),
                new NavigationItemResultData(category), "Home"));
        assertEquals(GridMobileActivity.class, grid.getClass());
        return grid;
    }

    /** Waits for a grid other than the given one to show its items. */
    private static RecyclerView awaitGrid(Activity grid, RecyclerView old) {
        // The wait succeeds only once a grid exists, is not the old one and has at least one item;
        // a null old value accepts any grid.
        assertTrue(await(() -> {
            RecyclerView items = grid.findViewById(R.id.itemresult_grid);
            return items != null && items != old && items.getAdapter() != null && items.getAdapter().getItemCount() > 0;
        }));
        // The grid is looked up again after the wait, so the caller gets the view that is current
        // now.
        return grid.findViewById(R.id.itemresult_grid);
    }

    private static NewFilterFragment currentFilter(Activity grid) {
        return (NewFilterFragment) ((FragmentActivity) grid).getSupportFragmentManager().findFragmentByTag(NewFilterFragment.TAG);
    }

    /** The view of the current filter's block with the given tag (its title). */
    private static View filterBlock(Activity grid, String tag) {
        // Filter blocks are child fragments whose views exist only after they are created, so the
        // test waits for both the fragment and its view.
        assertTrue(await(() -> {
            Fragment block = currentFilter(grid).getChildFragmentManager().findFragmentByTag(tag);
            return block != null && block.getView() != null;
        }));
        return currentFilter(grid).getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void openFilter(Activity grid) {
        MenuItem filter = ((Toolbar) grid.findViewById(R.id.toolbar_layout)).getMenu().findItem(R.id.menu_filter);
        // The filter menu entry opens the drawer at the end edge.
        grid.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, filter);
        DrawerLayout drawer = grid.findViewById(R.id.drawer_layout);
        // the drawer slides on while the screen draws
        assertTrue(await(() -> {
            // Each poll moves the slide one scroll computation further; isDrawerOpen is true only
            // once the drawer has settled fully open.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        }));
    }

    /** The prices the grid shows, in order. */
    private static List<Double> prices(RecyclerView grid) {
        // Only laid-out children are read, in order, so the list is first laid out tall enough to
        // bind its rows.
        layOut(grid);
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView price = grid.getChildAt(i).findViewById(R.id.itemresult_item_price);
            // The currency suffix is removed before parsing, so "129 €" becomes 129.0.
            out.add(Double.valueOf(price.getText().toString().replace(" €", "")));
        }
        return out;
    }

    private static Category category(int tag, String title) {
        // A single-tag tag set and a title are all the navigation data needs here; no
        // subcategories are set.
        Category c = new Category();
        c.setTagSet(new int[]{tag});
        c.setTitle(title);
        return c;
    }

    private Activity openHome() {
        setUpCountry(0);
        Activity home = start(NavigationHelper.buildHomeIntent(app(), null, false));
        assertEquals(NewHomeActivity.class, home.getClass());
        return home;
    }

    /** Lays the list out tall enough that every row is bound, as scrolling through it would. */
    private static void layOut(View view) {
        // 720 pixels is the 360 dp screen width at the xhdpi factor of 2; the height may grow to
        // 20000 pixels, so long lists measure to their full height.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    private static List<String> storedSearches() {
        List<String> out = new ArrayList<>();
        // The cursor is closed by try-with-resources; a null selection reads every stored row.
        try (Cursor c = app().getContentResolver().query(SearchesContract.CONTENT_URI, SearchesContract.PROJECTION, null, null, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(SearchesContract.PROJECTION_TITLE_INDEX));
            }
        }
        return out;
    }

    /** The parameters of the last first-page item request since the mark. */
    private static JsonObject load(int mark) {
        // The loop keeps overwriting last, so the result is the latest match. Requests with an
        // offset other than 0 are skipped, so a later paging request never hides the first load.
        JsonObject last = null;
        for (JsonObject call : callsSince(mark, "getItemsByFilter")) {
            if (call.get("offset").getAsInt() == 0) {
                last = call;
            }
        }
        // The test fails if no first-page item request was made since the mark.
        assertNotNull(last);
        return last;
    }

}

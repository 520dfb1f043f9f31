/*
 * Robolectric tests that drive the phone screens end to end: a category grid, an item's detail
 * with its images, similar items and tabs, favourites, sharing, the shop link, drawer entries and
 * the rating prompt. The private helpers chain together, so openDetail reuses openDresses and taps
 * its first cell. Each test first calls setUpCountry(0) and then checks three kinds of result: the
 * views on screen, the backend calls recorded by server, and side effects such as provider rows or
 * the intents the shadows captured. Favourites are read back through the content provider, so the
 * assertions see what was persisted rather than in-memory state.
 */
package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import caltavio.android.model.Category;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.new_app.NewDetail.NewDetailMobileActivity;
import caltavio.android.new_app.NewDetail.NewItemDetailFullScreenFragment;
import caltavio.android.new_app.NewWeb.NewWebMobileActivity;
import caltavio.android.new_app.newfavorites.NewFavoritesMobileActivity;
import caltavio.android.new_app.tcandimprint.ImprintDataProtectionActivity;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.RatingService;
import caltavio.android.services.persistence.ListedItemsContract;
import caltavio.android.services.request.RequestThread;
import caltavio.android.ui.dialog.RatingDialog;

public class PhoneItemTest extends AppTestBase {

    /** Opens the grid of Dresses (111: items 10001-10004) from the intent NavigationHelper builds. */
    private static Activity openDresses() {
        // Only the title and tag set 111 are filled in, and they are wrapped as
        // NavigationItemResultData so the grid starts exactly as it would from the app's own
        // navigation.
        Category dresses = new Category();
        dresses.setTitle("Dresses");
        dresses.setTagSet(new int[]{111});
        Activity grid = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()),
                new NavigationItemResultData(dresses), "test"));
        // More than one child means at least two cells are bound, so callers can tap cell 0
        // straight away; the assert fails the caller if the grid never fills within the wait.
        assertTrue(await(() -> ((RecyclerView) grid.findViewById(R.id.itemresult_grid)).getChildCount() > 1));
        return grid;
    }

    /** Taps the first item of the Dresses grid and waits for its detail (10001). */
    private static Activity openDetail() {
        Activity grid = openDresses();
        ((RecyclerView) grid.findViewById(R.id.itemresult_grid)).getChildAt(0).performClick();
        // The detail is whatever activity the grid's click started, which is why its class is
        // checked before use.
        Activity detail = next(grid);
        assertEquals(NewDetailMobileActivity.class, detail.getClass());
        // The detail counts as loaded only once both the price text and the visible share action
        // appear; callers rely on the menu being ready.
        assertTrue(await(() -> texts(detail).contains("49.95 €*") && menu(detail).findItem(R.id.menu_share).isVisible()));
        return detail;
    }

    private static Menu menu(Activity activity) {
        // The menu is fetched fresh on every call because favourite toggles change which items are
        // visible.
        return ((Toolbar) activity.findViewById(R.id.toolbar_layout)).getMenu();
    }

    /**
     * performIdentifierAction with flags 0 runs the drawer entry's handler as if it had been
     * tapped, without opening the drawer.
     */
    private static void drawer(Activity activity, int entry) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(entry, 0);
    }

    private static FragmentActivity home() {
        FragmentActivity home = (FragmentActivity) start(NavigationHelper.buildHomeIntent(app(), "test", false));
        // runStartedServices is called right after start so that services launched by the home
        // screen have run before any assertions.
        runStartedServices();
        return home;
    }

    /** Item ids of the default favourite list as stored through CaltavioProvider. */
    private static String storedFavorites() {
        // The default list's id comes from FavoritesService, but the rows are read straight from
        // the provider, so only stored favourites are counted.
        long listId = FavoritesService.getInstance().getDefaultFavoriteList().getId();
        StringBuilder ids = new StringBuilder();
        try (Cursor c = app().getContentResolver().query(ListedItemsContract.CONTENT_URI, ListedItemsContract.PROJECTION,
                ListedItemsContract.Columns.LIST_ID + " = ?", new String[]{String.valueOf(listId)}, ListedItemsContract.Columns.ITEM_ID)) {
            while (c.moveToNext()) {
                // A comma is written only before the second and later ids.
                ids.append(ids.length() > 0 ? "," : "").append(c.getLong(ListedItemsContract.PROJECTION_ITEM_ID_INDEX));
            }
        }
        return ids.toString();
    }

    private static JsonObject lastCall(String method) {
        // Later matches overwrite earlier ones, so the most recent call wins; null comes back when
        // none matched, and callers dereference it directly, so a missing call fails the test.
        JsonObject last = null;
        for (JsonObject call : server.calls()) {
            if (method.equals(call.get("methodName").getAsString())) {
                last = call;
            }
        }
        return last;
    }

    @Test
    public void detailShowsItemImagesSimilarItemsAndMoreInfo() {
        setUpCountry(0);
        FragmentActivity detail = (FragmentActivity) openDetail();
        // The detail asked the backend for 10001, the item in the first grid cell.
        assertEquals(10001, lastCall("getItemById").getAsJsonObject("parameter").get("itemId").getAsLong());
        List<String> shown = texts(detail);
        // Passing the collected texts as the message prints everything on screen if either price
        // or the brand is missing.
        assertTrue(shown.toString(), shown.contains("49.95 €*") && shown.contains("69.95 €") && shown.contains("Lumen"));

        // the images in their pager; a tap opens them full screen, back closes it
        ViewPager images = detail.findViewById(R.id.detail_images).findViewById(R.id.detail_viewpager);
        assertTrue(images.getAdapter().getCount() > 0);
        assertTrue(await(() -> images.findViewById(R.id.detailimage_image) != null
                && images.findViewById(R.id.detailimage_image).hasOnClickListeners()));
        images.findViewById(R.id.detailimage_image).performClick();
        // An always-true await serves here, and below, as a settle step so work queued by the
        // click finishes before the fragment lookup.
        await(() -> true);
        Fragment full = detail.getSupportFragmentManager().findFragmentById(R.id.detail_fullscreen_fragment_container);
        assertTrue(full instanceof NewItemDetailFullScreenFragment);
        // The full-screen pager must offer the same number of images as the inline one.
        assertEquals(images.getAdapter().getCount(), ((ViewPager) full.getView().findViewById(R.id.detail_viewpager)).getAdapter().getCount());
        detail.onBackPressed();
        await(() -> true);
        assertNull(detail.getSupportFragmentManager().findFragmentById(R.id.detail_fullscreen_fragment_container));
        // Back only removes the full-screen fragment; the detail activity stays open.
        assertFalse(detail.isFinishing());
        // without list data it closes at once; Android then skips the rest of its start
        assertTrue(Robolectric.buildActivity(NewDetailMobileActivity.class, new Intent(app(), NewDetailMobileActivity.class)).create().get().isFinishing());

        // similar items (6 on a phone) and the more-info tab
        RecyclerView similar = detail.findViewById(R.id.detail_similarity_grid);
        assertEquals(6, similar.getAdapter().getItemCount());
        assertTrue(texts(similar).contains("Red wrap dress"));
        TabLayout tabs = detail.findViewById(R.id.pager_tabs);
        assertEquals("More details", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        assertTrue(await(() -> texts(detail).contains("Floral summer dress by Lumen, made of cotton. Sizes: S, M, L.")));

        // a similar item opens its own detail
        tabs.getTabAt(0).select();
        await(() -> true);
        similar.getChildAt(0).performClick();
        // A similar item starts a new detail activity on top of this one instead of reusing it.
        Activity other = next(detail);
        assertEquals(NewDetailMobileActivity.class, other.getClass());
        assertTrue(await(() -> texts(other).contains("Red wrap dress")));
    }

    @Test
    public void detailImagesSurviveTurningThePhoneInFullScreen() {
        setUpCountry(0);
        Activity grid = openDresses();
        ((RecyclerView) grid.findViewById(R.id.itemresult_grid)).getChildAt(0).performClick();
        // The detail is built through a controller from the intent the grid started, rather than
        // through next, because recreate needs the controller.
        ActivityController<NewDetailMobileActivity> controller =
                Robolectric.buildActivity(NewDetailMobileActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
        assertTrue(await(() -> texts(controller.get()).contains("49.95 €*")));
        ViewPager images = controller.get().findViewById(R.id.detail_images).findViewById(R.id.detail_viewpager);
        assertTrue(await(() -> images.findViewById(R.id.detailimage_image) != null
                && images.findViewById(R.id.detailimage_image).hasOnClickListeners()));
        images.findViewById(R.id.detailimage_image).performClick();
        await(() -> true);

        // recreate runs the destroy-and-restore cycle of a rotation while the full-screen fragment
        // is showing.
        controller.recreate();
        await(() -> true);
        Fragment full = controller.get().getSupportFragmentManager().findFragmentById(R.id.detail_fullscreen_fragment_container);
        // After restoring, the fragment is found again and its pager has child views, so the
        // images were rebound.
        assertTrue(((ViewPager) full.getView().findViewById(R.id.detail_viewpager)).getChildCount() > 0);
    }

    @Test
    public void detailAddsAndRemovesFavoriteAndShares() {
        setUpCountry(0);
        Activity detail = openDetail();
        Menu menu = menu(detail);
        // The menu_favorite_disable entry is the one shown while 10001 is not a favourite, and
        // invoking it adds the item.
        assertTrue(menu.findItem(R.id.menu_favorite_disable).isVisible());

        menu.performIdentifierAction(R.id.menu_favorite_disable, 0);
        // The provider holds exactly one row, for 10001, once the add has been stored.
        assertTrue(await(() -> "10001".equals(storedFavorites())));
        assertEquals(app().getString(R.string.translations_app_android_favorites_action_add), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(detail).findItem(R.id.menu_favorite_enable).isVisible());
        assertFalse(menu(detail).findItem(R.id.menu_favorite_disable).isVisible());

        menu(detail).performIdentifierAction(R.id.menu_favorite_enable, 0);
        // Removing leaves no rows, so storedFavorites returns the empty text.
        assertTrue(await(() -> "".equals(storedFavorites())));
        assertFalse(FavoritesService.getInstance().isFavorite(10001));
        assertTrue(menu(detail).findItem(R.id.menu_favorite_disable).isVisible());

        // share: a chooser of ACTION_SEND with the text of getShareContent (a mail app is installed)
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        // The fake mail app lets ACTION_SEND with text/plain resolve in the shadow package
        // manager; the send intent then names that package.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        menu(detail).performIdentifierAction(R.id.menu_share, 0);
        // Share starts a chooser whose EXTRA_INTENT is the actual send intent.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.example.mail", send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the title, brand and starred price and includes the shop link; it
        // is used as the assertion message so it is printed on failure.
        assertTrue(text, text.startsWith("Floral summer dress by Lumen for 49.95 €") && text.contains("Find more at http://www.shop.example"));
        assertEquals("Look what I found: Floral summer dress", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void detailGoToShopOpensTheShopPage() {
        setUpCountry(0);
        Activity detail = openDetail();
        detail.findViewById(R.id.detail_link).performClick();
        Activity web = next(detail);
        assertEquals(NewWebMobileActivity.class, web.getClass());
        WebView page = web.findViewById(R.id.web);
        // The web screen loads the shop's item page, built from item id 10001.
        assertEquals("http://www.shop.example/shop/modehaus/item/10001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void gridHeartsSaveFavoritesThatTheFavoritesScreenListsAndDeletes() throws Exception {
        setUpCountry(0);
        Activity grid = openDresses();
        RecyclerView list = grid.findViewById(R.id.itemresult_grid);
        // heart reports which drawable resource the star shows, so ic_heart means not yet a
        // favourite.
        assertEquals(R.drawable.ic_heart, heart(list, 0));
        list.getChildAt(0).findViewById(R.id.itemresult_item_star).performClick();
        list.getChildAt(1).findViewById(R.id.itemresult_item_star).performClick();
        await(() -> true);
        assertEquals(R.drawable.ic_heart_active, heart(list, 0));
        assertEquals(R.drawable.ic_heart_active, heart(list, 1));
        assertEquals(R.drawable.ic_heart, heart(list, 2));
        // Two taps give two rows, read back in id order whatever order they were stored in.
        assertTrue(await(() -> "10001,10002".equals(storedFavorites())));

        drawer(grid, R.id.main_nav_favorites);
        Activity favorites = next(grid);
        assertEquals(NewFavoritesMobileActivity.class, favorites.getClass());
        RecyclerView items = favorites.findViewById(R.id.favorite_items_list);
        assertTrue(await(() -> items.getChildCount() == 2));
        // The favourites screen requests the ids most recent first, 10002 before 10001, and lists
        // them in that order.
        assertEquals("[10002,10001]", lastCall("getItemsByIds").getAsJsonObject("parameter").get("itemIds").toString());
        assertEquals("Little black dress", ((TextView) items.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertTrue(texts(items).contains("Floral summer dress"));

        // long press selects, the action mode's Delete removes it
        items.getChildAt(0).performLongClick();
        await(() -> true);
        // Delete is looked up in the whole decor view because it sits in the action mode bar;
        // performClick returns true only when a click listener handled it.
        assertTrue(findText(favorites.getWindow().getDecorView(), "Delete").performClick());
        assertTrue(await(() -> items.getChildCount() == 1 && texts(items).contains("Floral summer dress")));
        assertFalse(texts(items).contains("Little black dress"));
        // After the delete the provider keeps only 10001.
        assertTrue(await(() -> "10001".equals(storedFavorites())));

        // a list that arrives after the screen is closed no longer reaches that screen
        ActivityController<NewFavoritesMobileActivity> closed =
                Robolectric.buildActivity(NewFavoritesMobileActivity.class, favorites.getIntent()).setup();
        // The progress bar is taken before the screen is torn down, so its state can be checked
        // afterwards.
        View loading = closed.get().findViewById(R.id.progressBar);
        closed.pause().stop().destroy();
        // Services are run and every RequestThread is joined so the list request has surely
        // finished before the check.
        runStartedServices();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RequestThread) {
                thread.join();
            }
        }
        await(() -> true);
        // The loading indicator is still visible, so the finished result was never applied to the
        // destroyed screen.
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    private static int heart(RecyclerView grid, int position) {
        // getCreatedFromResId on the shadow drawable gives the resource id the star image was
        // created from.
        return shadowOf(((ImageView) grid.getChildAt(position).findViewById(R.id.itemresult_item_star)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerTermsShowsTheImprintTabs() {
        setUpCountry(0);
        Activity home = home();
        drawer(home, R.id.main_nav_terms);
        Activity imprint = next(home);
        assertEquals(ImprintDataProtectionActivity.class, imprint.getClass());
        TabLayout tabs = imprint.findViewById(R.id.pager_tabs);
        // The tabs are filled asynchronously, so the test waits for both before reading their
        // titles.
        assertTrue(await(() -> tabs.getTabCount() == 2));
        assertEquals("About us", tabs.getTabAt(0).getText().toString());
        assertEquals("Terms of use", tabs.getTabAt(1).getText().toString());
        // anyMatch with contains is used because the sentence sits inside a longer text view.
        assertTrue(texts(imprint).toString(), texts(imprint).stream().anyMatch(t -> t.contains("This app shows fashion from many shops")));
        tabs.getTabAt(1).select();
        assertTrue(await(() -> texts(imprint).stream().anyMatch(t -> t.contains("Orders are made with the shop."))));
    }

    @Test
    public void drawerRateOpensTheStore() {
        setUpCountry(0);
        Activity home = home();
        drawer(home, R.id.main_nav_rate);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened through the market scheme with the app's package id, and the drawer
        // action also records the app as rated.
        assertEquals("market://details?id=caltavio.android", store.getDataString());
        assertTrue(caltavio.android.services.PreferencesService.get(app()).hasAppBeenRated());
    }

    @Test
    public void homeShowsTheRatingPromptOnceItsConditionsAreMet() {
        setUpCountry(0);
        // On the first start of home no RatingDialog is present.
        assertNull(fragment(home(), RatingDialog.class));
        RatingService rating = RatingService.getInstance(app());
        // Two sessions and two click-outs are counted and the last prompt is set two days back
        // (172,800,000 ms); with these conditions the second start of home shows the dialog.
        for (int i = 0; i < 2; i++) {
            rating.countRatingSessionIfNeeded();
            rating.countRatingClickoutIfNeeded();
        }
        PreferencesService.get(app()).setRatingLastPromptedInMillis(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertTrue(((DialogFragment) fragment(home(), RatingDialog.class)).getDialog().isShowing());
    }
}

/*
 * Robolectric tests that drive the tablet build of the app through its item screens: from a search
 * grid into the detail pane, favorites lists, the tutorial and the imprint. Each test first calls
 * setUpCountry(0), starts screens from NavigationHelper intents and waits with await for the
 * asynchronous loading before it asserts on views, fragments, stored lists, toasts and started
 * intents. The private helpers at the end act as the user. layout gives views a real size so that
 * adapter children exist, the click helpers act on those children or search the decor view for a
 * shown action item, and sharedIntent and startedTutorial read the shadow's queue of started
 * activities.
 */
package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import caltavio.android.model.ImprintContent;
import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.model.navigation.NavigationImprintData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.ui.activity.DetailTabletActivity;
import caltavio.android.ui.activity.FavoritesTabletActivity;
import caltavio.android.ui.activity.ImprintTabletActivity;
import caltavio.android.ui.activity.TutorialTabletActivity;
import caltavio.android.ui.activity.WebTabletActivity;
import caltavio.android.ui.fragment.itemdetail.ItemDetailFragment;
import caltavio.android.ui.fragment.itemresult.ItemResultFragmentListImpl;
import caltavio.android.ui.fragment.web.WebFragment;

/** The tablet's item jobs: detail, favorites, tutorial, imprint (older screens, ui.activity.*). */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-xhdpi")
public class TabletItemTest extends AppTestBase {

    @Test
    public void detailShowsListAndItemAndFavoritesSharesAndOpensTheShop() {
        setUpCountry(0);
        // A share target must be registered before any share click, so that the share has
        // something that takes ACTION_SEND text.
        addShareApp();
        // the grid of the search "dress" (4 items); the user taps the second, "Little black dress" (10002)
        Activity grid = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()),
                new NavigationItemResultData("dress"), "Home"));
        GridView gv = grid.findViewById(R.id.itemresult_grid);
        // The count check fails while the adapter is still null, so the test waits until the
        // results have loaded and not only until the grid exists.
        assertTrue(await(() -> gv.getAdapter() != null && gv.getCount() == 4));
        // Positions are zero-based, so 1 is the second cell, "Little black dress". The "2/4"
        // asserted below follows from this index.
        clickAdapterItem(gv, 1);
        FragmentActivity detail = (FragmentActivity) next(grid);
        assertEquals(DetailTabletActivity.class, detail.getClass());

        // the list pane holds the grid's items, the pager the item with its images and 12 similar items
        Fragment list = detail.getSupportFragmentManager().findFragmentByTag("ITEMRESULT");
        assertTrue(list instanceof ItemResultFragmentListImpl);
        assertEquals(4, ((RecyclerView) list.getView().findViewById(R.id.itemresult_list)).getAdapter().getItemCount());
        // The pager page is found by its item id, through itemFragment scanning every fragment,
        // and not by a tag.
        ItemDetailFragment item = itemFragment(detail, 10002);
        // Waiting until the main layout is shown, and not only until the item is set, makes sure
        // the page has been bound before its texts are read.
        assertTrue(await(() -> item.getItem() != null && item.getView().findViewById(R.id.detail_main_layout).isShown()));
        View page = item.getView();
        assertTrue(texts(page).contains("Little black dress"));
        // The bottom decorator shows position and total: index 1 of 4 items reads "2/4".
        assertEquals("2/4", texts(detail.findViewById(R.id.main_bottomdecorator_view)).get(0));
        assertEquals(12, ((GridView) page.findViewById(R.id.detail_similarity_grid)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.detail_thumbnail_layout)).getChildCount());
        // The tag is the fragment name followed by the item id and the image index: 10002 and 0
        // give "ImageDetailFragment100020", and after "next" index 1 gives
        // "ImageDetailFragment100021".
        assertNotNull(item.getChildFragmentManager().findFragmentByTag("ImageDetailFragment100020"));
        page.findViewById(R.id.detail_image_next).performClick();
        // This is a settle step with a condition that is always true. It sits between the click
        // and the lookup so that the next image's fragment can be attached first.
        await(() -> true);
        assertNotNull(item.getChildFragmentManager().findFragmentByTag("ImageDetailFragment100021"));

        // favorite: with no preferred list yet the user picks the default list, kept as preferred
        page.findViewById(R.id.detail_favorite_layout).performClick();
        View picker = dialogView(detail);
        // Row 0 of the option picker is a heading, as the move dialog below shows, so row 1 is the
        // default list.
        clickAdapterItem(picker.findViewById(R.id.option_picker_list), 1);
        picker.findViewById(R.id.dialog_option_picker_submit).performClick();
        assertTrue(FavoritesService.getInstance().isFavorite(10002));
        // The chosen list is now the preferred one, so a later star would not ask again.
        assertNotNull(FavoritesService.getInstance().getPreferredFavoriteList());
        assertEquals(app().getString(R.string.translations_app_android_favorites_action_add), ShadowToast.getTextOfLatestToast());

        // share: a chooser of ACTION_SEND with the subject and text of getShareContent
        page.findViewById(R.id.detail_share).performClick();
        // sharedIntent unwraps the ACTION_SEND intent from the chooser that the share click
        // started.
        Intent send = sharedIntent(detail);
        assertEquals("Look what I found: Little black dress", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Little black dress by Solvig for 89.00"));

        // the price hint opens ImprintTabletActivity with the price info of getContent
        page.findViewById(R.id.detail_price_hint).performClick();
        Activity priceInfo = next(detail);
        assertEquals(ImprintTabletActivity.class, priceInfo.getClass());
        // The collected texts are also the failure message, so a failure shows what the screen
        // held.
        assertTrue(texts(priceInfo).toString(), texts(priceInfo).toString().contains("All prices include VAT"));

        // go to shop: the shop page opens inline, in place of the detail pager
        page.findViewById(R.id.detail_link).performClick();
        await(() -> true);
        Fragment web = detail.getSupportFragmentManager().findFragmentByTag("WEB");
        assertTrue(web instanceof WebFragment);
        // The web fragment's parent is the detail fragment container. This shows the shop opened
        // inside the detail screen and not as a new activity.
        assertEquals(R.id.detail_fragment_container, ((View) web.getView().getParent()).getId());
        String shopUrl = item.getItem().getShopUrl();
        // The URL itself is the failure message. The item id at its end ties it to the tapped
        // item.
        assertTrue(shopUrl, shopUrl.endsWith("/item/10002"));
        assertEquals(shopUrl, shadowOf((WebView) web.getView().findViewById(R.id.web)).getLastLoadedUrl());

        // the same page in WebTabletActivity, as the tablet's other screens open it
        Activity webActivity = start(NavigationHelper.buildIntentNavigation(detail, NavigationHelper.getWebActivityClass(detail),
                new NavigationUrlData(shopUrl, false, "10002"), "ItemDetail"));
        assertEquals(WebTabletActivity.class, webActivity.getClass());
        assertEquals(shopUrl, shadowOf((WebView) webActivity.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void favoritesKeepSeveralLists() {
        setUpCountry(0);
        addShareApp();
        // the user has starred two items, which went to the default list
        for (long id : new long[] {10001, 10002}) {
            // Only the id is set. The titles asserted below are not set on these objects.
            Item starred = new Item();
            starred.setId(id);
            // A null list puts each item in the default list.
            FavoritesService.getInstance().addFavorite(app(), starred, null);
        }
        FragmentActivity favorites = (FragmentActivity) start(NavigationHelper.buildIntentNavigation(app(),
                NavigationHelper.getFavoritesActivityClass(app()), null, "Home"));
        assertEquals(FavoritesTabletActivity.class, favorites.getClass());
        Fragment parent = favorites.getSupportFragmentManager().findFragmentByTag("FAVORITES");
        GridView lists = parent.getView().findViewById(R.id.favorite_grid);
        // The child fragment is checked first, so itemsGrid is only read once the fragment holding
        // the items exists. The count of 2 confirms that both starred items loaded.
        assertTrue(await(() -> child(parent, "DETAIL_FRG_TAG") != null && itemsGrid(parent).getCount() == 2));
        // Only the default list exists so far.
        assertEquals(1, lists.getCount());
        assertTrue(texts(itemsGrid(parent)).containsAll(Arrays.asList("Little black dress", "Floral summer dress")));

        // create a list: "New list" asks for its name
        parent.getView().findViewById(R.id.favorite_list_add_btn).performClick();
        View namePicker = dialogView(favorites);
        ((EditText) namePicker.findViewById(R.id.dialog_name_picker_edittext)).setText("Party");
        namePicker.findViewById(R.id.dialog_name_picker_submit).performClick();
        // Both lists show, and the items grid still holds the two items of the default list.
        assertTrue(await(() -> lists.getCount() == 2 && itemsGrid(parent).getCount() == 2));

        // move an item: select it, "Move", tick "Party" and untick the default list
        String defaultList = app().getString(R.string.translations_app_share_favorites_name);
        GridView items = itemsGrid(parent);
        // A long press on position 0 selects the first item and starts the action mode. The stored
        // result below shows this is item 10002.
        longClickAdapterItem(items, 0);
        // With inMode true, the edit item is looked up in the action mode's bar and not in the
        // toolbar.
        clickActionItem(favorites, R.id.menu_edit, true);
        View mover = dialogView(favorites);
        ListView options = mover.findViewById(R.id.option_picker_list);
        // Row 0 is the dialog's heading, and the lists follow from row 1.
        assertEquals(Arrays.asList("Move to list", defaultList, "Party"), texts(options).subList(0, 3));
        // Row 2 ticks "Party", then row 1 unticks the default list. That row was ticked because
        // the item was in it.
        clickAdapterItem(options, 2);
        clickAdapterItem(options, 1);
        mover.findViewById(R.id.dialog_option_picker_submit).performClick();
        // storedLists keys lists by title, and the default list is stored under
        // "default_favorites". Item 10002 moved and 10001 stayed, so the open grid keeps one item.
        assertTrue(await(() -> storedLists().get("Party").equals(Arrays.asList(10002L))
                && storedLists().get("default_favorites").equals(Arrays.asList(10001L)) && itemsGrid(parent).getCount() == 1));
        // The action mode is closed before the next step, because clickActionItem picks its bar by
        // inMode.
        closeActionMode(favorites);

        // rename "Party": "Edit", select it, "Rename"
        parent.getView().findViewById(R.id.favorite_list_edit_btn).performClick();
        // The list is found by title, since the test does not depend on the order of the lists
        // grid.
        clickAdapterItem(lists, listPosition(lists, "Party"));
        clickActionItem(favorites, R.id.menu_edit, true);
        View renamer = dialogView(favorites);
        EditText name = renamer.findViewById(R.id.dialog_name_picker_edittext);
        // The rename dialog starts with the list's current name.
        assertEquals("Party", name.getText().toString());
        name.setText("Summer party");
        renamer.findViewById(R.id.dialog_name_picker_submit).performClick();
        assertTrue(await(() -> storedLists().containsKey("Summer party") && !storedLists().containsKey("Party")
                && texts(lists).contains("Summer party") && itemsGrid(parent).getCount() == 1));
        closeActionMode(favorites);

        // share the list: open it, "Share" sends getShareContent's text to the chooser
        clickAdapterItem(lists, listPosition(lists, "Summer party"));
        assertTrue(await(() -> itemsGrid(parent) != null && texts(itemsGrid(parent)).contains("Little black dress")
                && itemsGrid(parent).getCount() == 1));
        // Share sits on the normal action bar, so inMode is false.
        clickActionItem(favorites, R.id.menu_share, false);
        Intent send = sharedIntent(favorites);
        assertEquals("Look what I found: Little black dress", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Little black dress by Solvig for 89.00"));

        // delete the list: a long press selects it, "Delete"
        longClickAdapterItem(lists, listPosition(lists, "Summer party"));
        clickActionItem(favorites, R.id.menu_remove, true);
        // The keySet of the TreeMap and the TreeSet compare by content. The stored "recent_items"
        // list remains while the lists grid shows one list.
        assertTrue(await(() -> storedLists().keySet().equals(new TreeSet<>(Arrays.asList("default_favorites", "recent_items")))
                && lists.getCount() == 1));
    }

    @Test
    public void tutorialShowsOnFirstVisitAndFromHelpUntilNotWanted() {
        setUpCountry(0);
        // first visit of the favorites: their tutorial page; once closed it does not come again
        Activity favorites = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getFavoritesActivityClass(app()),
                null, "Home"));
        // startedTutorial waits past the delay before the tutorial starts, and returns null if no
        // tutorial intent came.
        Intent first = startedTutorial(favorites);
        assertNotNull(first);
        Activity tutorial = start(first);
        assertEquals(TutorialTabletActivity.class, tutorial.getClass());
        assertTrue(texts(tutorial).containsAll(Arrays.asList("Favorites", "Keep the items you like in your own lists, and share them.")));
        tutorial.findViewById(R.id.tutorial_exit_layout).performClick();
        assertTrue(tutorial.isFinishing());
        // Starting the favorites again with the same intent must not start the tutorial now that
        // it was closed once.
        assertNull(startedTutorial(start(favorites.getIntent())));

        // "Help" shows every page; "Do not show again" holds for a screen not visited yet
        tutorial = start(new Intent(app(), NavigationHelper.getTutorialActivityClass(app())));
        // Opened directly, with no navigation data, the tutorial holds 5 pages.
        assertEquals(5, ((ViewPager) tutorial.findViewById(R.id.tutorial_viewpager)).getAdapter().getCount());
        tutorial.findViewById(R.id.tutorial_not_show).performClick();
        assertTrue(tutorial.isFinishing());
        Activity grid = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()),
                new NavigationItemResultData("dress"), "Home"));
        GridView gv = grid.findViewById(R.id.itemresult_grid);
        assertTrue(await(() -> gv.getAdapter() != null && gv.getCount() == 4));
        // The grid had never been visited, yet it starts no tutorial after "Do not show again".
        assertNull(startedTutorial(grid));
    }

    @Test
    public void imprintShowsTheRequestedText() {
        setUpCountry(0);
        // without content (the "Terms" entry): the screen loads getContent and shows the first text
        NavigationImprintData none = new NavigationImprintData();
        Activity imprint = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getImprintActivityClass(app()),
                none, "Home", ColorizeService.getDefault()));
        assertEquals(ImprintTabletActivity.class, imprint.getClass());
        assertTrue(await(() -> texts(imprint).toString().contains("This app shows fashion from many shops in one place.")));

        // an entry of the drawer hands the text it took from the cached getContent
        ImprintContent terms = null;
        // This reads the imprint cached by the previous screen. If several entries have the key
        // "termsOfUse", the loop keeps the last one.
        for (ImprintContent content : ConfigurationService.get(app()).getRequestService().getImprintFromMem().getResult()) {
            terms = "termsOfUse".equals(content.getKey()) ? content : terms;
        }
        NavigationImprintData termsData = new NavigationImprintData();
        termsData.setImprintContent(terms);
        // The count of server calls before the start is compared after it, so an equal count shows
        // the text came without a request.
        int calls = server.calls().size();
        Activity termsScreen = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getImprintActivityClass(app()),
                termsData, "Home", ColorizeService.getDefault()));
        assertTrue(texts(termsScreen).toString().contains("The items shown are offers of the shops. Orders are made with the shop."));
        assertFalse(texts(termsScreen).toString().contains("This app shows fashion"));
        assertEquals(calls, server.calls().size());
    }

    /** The tutorial intent that the screen started (after the 2 s that AbstractBaseActivity waits), or null. */
    private static Intent startedTutorial(Activity activity) {
        // A one-element array lets the lambda store its result, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        // The 3000 ms deadline lies past the 2 s delay named above. Without it, await would keep
        // polling when no tutorial is expected.
        long until = SystemClock.uptimeMillis() + 3000;
        await(() -> {
            Intent started;
            // Each pass drains the queue of started activities and drops intents for other
            // screens, stopping at the first tutorial intent.
            while (found[0] == null && (started = shadowOf(activity).getNextStartedActivity()) != null) {
                found[0] = TutorialTabletActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
            }
            // The result of await is ignored, so reaching the deadline gives null instead of
            // failing. Tests rely on that to assert that no tutorial started.
            return found[0] != null || SystemClock.uptimeMillis() > until;
        });
        return found[0];
    }

    private static int listPosition(AdapterView<?> lists, String title) {
        for (int i = 0; i < lists.getCount(); i++) {
            Object entry = lists.getItemAtPosition(i);
            // Only Pair entries whose first element is a VmList are candidates. Other entries are
            // skipped, and the first list with an equal title wins.
            if (entry instanceof Pair && ((VmList) ((Pair<?, ?>) entry).first).getTitle().equals(title)) {
                return i;
            }
        }
        // An absent title fails the test here instead of returning -1.
        throw new AssertionError("no list " + title);
    }

    /** The "done" button of the action mode's bar. */
    private static void closeActionMode(Activity activity) {
        View close = activity.getWindow().getDecorView().findViewById(R.id.action_mode_close_button);
        // Asserting that the button is shown first makes a missing action mode fail here, not in a
        // later step.
        assertTrue(close.isShown());
        close.performClick();
    }

    /** Titles of the lists the app stored for the country, with their item ids. */
    private static Map<String, List<Long>> storedLists() {
        // A TreeMap sorts by title. Two stored lists with the same title would leave only the
        // later one.
        Map<String, List<Long>> out = new TreeMap<>();
        // Lists are read synchronously under the "DE" key, so the check sees what is stored and
        // not what a view shows.
        for (VmList list : PersistenceService.getInstance().loadListSync("DE").getLists()) {
            List<Long> ids = new ArrayList<>();
            for (long id : list.getItemIds()) {
                ids.add(id);
            }
            out.put(list.getTitle(), ids);
        }
        return out;
    }

    private static void longClickAdapterItem(AdapterView<?> view, int position) {
        layout(view);
        // Children exist only for laid-out, visible rows, so the child index is the position minus
        // the first visible position.
        View child = view.getChildAt(position - view.getFirstVisiblePosition());
        // The listener is called directly, and its return value must be true, meaning it consumed
        // the long press.
        assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, child, position, view.getItemIdAtPosition(position)));
    }

    /** Clicks an item of the action bar, or with inMode of the action mode's bar, as the user taps it. */
    private static void clickActionItem(Activity activity, int itemId, boolean inMode) {
        View decor = activity.getWindow().getDecorView();
        ActionMenuItemView[] found = new ActionMenuItemView[1];
        // Layout and search are retried on each poll, because the action bar's items may appear
        // only after the menu has been built.
        await(() -> {
            layout(decor);
            // The assignment inside the return keeps the found view for use after await.
            return (found[0] = findActionItem(decor, itemId, inMode)) != null;
        });
        // The resource entry name makes the failure message readable.
        assertNotNull("no visible action item " + activity.getResources().getResourceEntryName(itemId), found[0]);
        found[0].performClick();
    }

    private static ActionMenuItemView findActionItem(View view, int itemId, boolean inMode) {
        // Hidden subtrees are skipped. In mode the toolbar is skipped, otherwise the action mode's
        // bar, so an id present in both bars resolves in the wanted one.
        if (!view.isShown() || (inMode ? view instanceof Toolbar : view instanceof ActionBarContextView)) {
            return null;
        }
        // The search is depth-first and returns the first match.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = findActionItem(((ViewGroup) view).getChildAt(i), itemId, inMode);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View view) {
        // The width and height are the configured 1280 by 800 dp at xhdpi's factor of 2, which
        // gives 2560 by 1600 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(1280 * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800 * 2, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280 * 2, 800 * 2);
    }

    private static Fragment child(Fragment parent, String tag) {
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static GridView itemsGrid(Fragment favorites) {
        Fragment items = child(favorites, "DETAIL_FRG_TAG");
        // This returns null until both the child fragment and its view exist, so callers inside
        // await can test for null.
        return items == null || items.getView() == null ? null : items.getView().findViewById(R.id.itemresult_grid);
    }

    /** An app on the device that takes ACTION_SEND text, so that share has a target. */
    private static void addShareApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Send";
        // The resolve info is tied to an ACTION_SEND intent of type text/plain, so only that kind
        // of intent finds this target.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** The ACTION_SEND intent of the share chooser that the activity started (skipping what it started before). */
    private static Intent sharedIntent(Activity activity) {
        Intent[] chooser = new Intent[1];
        await(() -> {
            Intent started;
            // Intents started before the chooser are dropped. Unlike startedTutorial, this has no
            // deadline of its own.
            while (chooser[0] == null && (started = shadowOf(activity).getNextStartedActivity()) != null) {
                chooser[0] = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started : null;
            }
            return chooser[0] != null;
        });
        assertNotNull("no share chooser", chooser[0]);
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static void clickAdapterItem(AdapterView<?> view, int position) {
        layout(view);
        View child = view.getChildAt(position - view.getFirstVisiblePosition());
        // performItemClick passes the click to the view's OnItemClickListener, as a tap on the row
        // would.
        view.performItemClick(child, position, view.getItemIdAtPosition(position));
    }

    /** The view of the dialog that Dialogs shows (under its one tag). */
    private static View dialogView(FragmentActivity activity) {
        // This settle step lets a pending dialog transaction run before the tag lookup.
        await(() -> true);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        assertNotNull(dialog);
        return dialog.getView();
    }

    private static ItemDetailFragment itemFragment(FragmentActivity activity, long itemId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first ItemDetailFragment with the wanted item id is returned.
            if (f instanceof ItemDetailFragment && ((ItemDetailFragment) f).getItemId() == itemId) {
                return (ItemDetailFragment) f;
            }
        }
        throw new AssertionError("no detail page for " + itemId);
    }
}

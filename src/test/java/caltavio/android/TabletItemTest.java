package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.ui.activity.DetailTabletActivity;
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
        addShareApp();
        System.out.println("T1 " + System.currentTimeMillis());
        // the grid of the search "dress" (4 items); the user taps the second, "Little black dress" (10002)
        Activity grid = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()),
                new NavigationItemResultData("dress"), "Home"));
        GridView gv = grid.findViewById(R.id.itemresult_grid);
        assertTrue(await(() -> gv.getAdapter() != null && gv.getCount() == 4));
        clickAdapterItem(gv, 1);
        FragmentActivity detail = (FragmentActivity) next(grid);
        assertEquals(DetailTabletActivity.class, detail.getClass());

        System.out.println("T2 " + System.currentTimeMillis());
        // the list pane holds the grid's items, the pager the item with its images and 12 similar items
        Fragment list = detail.getSupportFragmentManager().findFragmentByTag("ITEMRESULT");
        assertTrue(list instanceof ItemResultFragmentListImpl);
        assertEquals(4, ((RecyclerView) list.getView().findViewById(R.id.itemresult_list)).getAdapter().getItemCount());
        ItemDetailFragment item = itemFragment(detail, 10002);
        assertTrue(await(() -> item.getItem() != null && item.getView().findViewById(R.id.detail_main_layout).isShown()));
        View page = item.getView();
        assertTrue(texts(page).contains("Little black dress"));
        assertEquals("2/4", texts(detail.findViewById(R.id.main_bottomdecorator_view)).get(0));
        assertEquals(12, ((GridView) page.findViewById(R.id.detail_similarity_grid)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.detail_thumbnail_layout)).getChildCount());
        assertNotNull(item.getChildFragmentManager().findFragmentByTag("ImageDetailFragment100020"));
        page.findViewById(R.id.detail_image_next).performClick();
        await(() -> true);
        assertNotNull(item.getChildFragmentManager().findFragmentByTag("ImageDetailFragment100021"));

        System.out.println("T3 " + System.currentTimeMillis());
        // favorite: with no preferred list yet the user picks the default list, kept as preferred
        page.findViewById(R.id.detail_favorite_layout).performClick();
        View picker = dialogView(detail);
        clickAdapterItem(picker.findViewById(R.id.option_picker_list), 1);
        picker.findViewById(R.id.dialog_option_picker_submit).performClick();
        assertTrue(FavoritesService.getInstance().isFavorite(10002));
        assertNotNull(FavoritesService.getInstance().getPreferredFavoriteList());
        assertEquals(app().getString(R.string.translations_app_android_favorites_action_add), ShadowToast.getTextOfLatestToast());

        System.out.println("T4 " + System.currentTimeMillis());
        // share: a chooser of ACTION_SEND with the subject and text of getShareContent
        page.findViewById(R.id.detail_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look what I found: Little black dress", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Little black dress by Solvig for 89.00"));

        System.out.println("T5 " + System.currentTimeMillis());
        // go to shop: the shop page opens inline, in place of the detail pager
        page.findViewById(R.id.detail_link).performClick();
        await(() -> true);
        Fragment web = detail.getSupportFragmentManager().findFragmentByTag("WEB");
        assertTrue(web instanceof WebFragment);
        assertEquals(R.id.detail_fragment_container, ((View) web.getView().getParent()).getId());
        String shopUrl = item.getItem().getShopUrl();
        assertTrue(shopUrl, shopUrl.endsWith("/item/10002"));
        assertEquals(shopUrl, shadowOf((WebView) web.getView().findViewById(R.id.web)).getLastLoadedUrl());

        System.out.println("T6 " + System.currentTimeMillis());
        // the same page in WebTabletActivity, as the tablet's other screens open it
        Activity webActivity = start(NavigationHelper.buildIntentNavigation(detail, NavigationHelper.getWebActivityClass(detail),
                new NavigationUrlData(shopUrl, false, "10002"), "ItemDetail"));
        assertEquals(WebTabletActivity.class, webActivity.getClass());
        assertEquals(shopUrl, shadowOf((WebView) webActivity.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** An app on the device that takes ACTION_SEND text, so that share has a target. */
    private static void addShareApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Send";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private static void clickAdapterItem(AdapterView<?> view, int position) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        View child = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(child, position, view.getItemIdAtPosition(position));
    }

    /** The view of the dialog that Dialogs shows (under its one tag). */
    private static View dialogView(FragmentActivity activity) {
        await(() -> true);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        assertNotNull(dialog);
        return dialog.getView();
    }

    private static ItemDetailFragment itemFragment(FragmentActivity activity, long itemId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemDetailFragment && ((ItemDetailFragment) f).getItemId() == itemId) {
                return (ItemDetailFragment) f;
            }
        }
        throw new AssertionError("no detail page for " + itemId);
    }
}

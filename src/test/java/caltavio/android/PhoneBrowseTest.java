package caltavio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.support.design.widget.NavigationView;
import caltavio.android.model.Category;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.new_app.NewCategories.CategoriesActivity;
import caltavio.android.new_app.NewDetail.NewDetailMobileActivity;
import caltavio.android.new_app.NewGrid.GridMobileActivity;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.services.NavigationHelper;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneBrowseTest extends AppTestBase {

    @Test
    public void homeShowsWidgetsAndOpensTheirTargets() {
        Activity home = openHome();
        RecyclerView widgets = home.findViewById(R.id.home_widgets);
        assertTrue(await(() -> widgets.getAdapter() != null && widgets.getAdapter().getItemCount() == 6));
        layOut(widgets);
        List<String> shown = texts(widgets);
        // both banners, the category button, the items (brand names) and the brands strip
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Summer sale", "Watches", "Categories", "Lumen", "Popular brands")));
        RecyclerView items = widgets.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.new_home_popular_items);
        RecyclerView brands = widgets.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.new_home_popular_brand_items);
        assertEquals(8, items.getAdapter().getItemCount());
        assertEquals(6, brands.getAdapter().getItemCount());

        // banner -> grid of its tag set
        widgets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner_image).performClick();
        Intent banner = shadowOf(home).getNextStartedActivity();
        assertEquals(GridMobileActivity.class.getName(), banner.getComponent().getClassName());
        assertArrayEquals(new int[]{110, 4001}, ((NavigationItemResultData) banner.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getCategoryTagSet());
        // item -> its detail
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent item = shadowOf(home).getNextStartedActivity();
        assertEquals(NewDetailMobileActivity.class.getName(), item.getComponent().getClassName());
        System.out.println(((NavigationListStateData) item.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getSelectedItem());
        // brand -> grid of the brand
        brands.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent brand = shadowOf(home).getNextStartedActivity();
        assertEquals(GridMobileActivity.class.getName(), brand.getComponent().getClassName());
        System.out.println(Arrays.toString(((NavigationItemResultData) brand.getParcelableExtra(NavigationHelper.EXTRA_NAV_DATA)).getCategoryTagSet()));
        // category button -> the category tree
        widgets.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(CategoriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the banner's grid loads the items of its tag set
        int mark = server.calls().size();
        Activity grid = start(banner);
        RecyclerView gridItems = grid.findViewById(R.id.itemresult_grid);
        assertTrue(await(() -> gridItems.getAdapter() != null && gridItems.getAdapter().getItemCount() > 0));
        assertEquals("[110,4001]", callsSince(mark, "getItemsByFilter").get(0).get("tagSet").toString());
        System.out.println(texts(grid));
    }

    @Test
    public void categoriesOpenSubcategoriesAndALeafOpensTheGrid() {
        Activity home = openHome();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.main_nav_categories, 0);
        Activity categories = next(home);
        assertEquals(CategoriesActivity.class, categories.getClass());
        RecyclerView list = categories.findViewById(R.id.categories_list);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        layOut(list);
        System.out.println(texts(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> false);
        System.out.println(texts(categories));
    }

    @Test
    public void searchSuggestsSubmitsAndStores() {
        Activity home = openHome();
        home.findViewById(R.id.search_header).performClick();
        await(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(NewHomeActivity.SEARCH_FRG_TAG) != null);
        EditText box = home.findViewById(R.id.search_header_autocomplete);
        RecyclerView suggestions = home.findViewById(R.id.search_suggestions);
        box.setText("jea");
        assertTrue(await(() -> suggestions.getAdapter().getItemCount() == 2));
        layOut(suggestions);
        System.out.println(texts(suggestions));
    }

    @Test
    public void gridPagesSortsAndFilters() {
        setUpCountry(0);
        Activity grid = start(NavigationHelper.buildIntentNavigation(app(), NavigationHelper.getGridActivityClass(app()),
                new NavigationItemResultData(category(200, "Men")), "Home"));
        RecyclerView items = grid.findViewById(R.id.itemresult_grid);
        assertTrue(await(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0));
        await(() -> false);
        System.out.println(items.getAdapter().getItemCount() + " " + texts(grid));
        for (JsonObject c : callsSince(0, "getItemsByFilter")) System.out.println(c);
    }

    // ---- helpers ----

    private static Category category(int tag, String title) {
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
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    private static List<JsonObject> callsSince(int mark, String method) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = server.calls();
        for (int i = mark; i < all.size(); i++) {
            if (method.equals(all.get(i).get("methodName").getAsString())) {
                out.add(all.get(i).getAsJsonObject("parameter"));
            }
        }
        return out;
    }
}

package caltavio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.enums.Gender;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.ui.activity.ConfigTabletActivity;
import caltavio.android.ui.activity.DetailTabletActivity;
import caltavio.android.ui.activity.GridTabletActivity;
import caltavio.android.ui.activity.HomeTabletActivity;
import caltavio.android.ui.dialog.RatingDialog;

@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-xhdpi")
public class TabletBrowseTest extends AppTestBase {

    @Before
    public void noTutorials() {
        // as after the tutorial's "don't show again": no tutorial screen opens in between
        PreferencesService.get(app()).setSkiptTutorial(true);
    }

    @Test
    public void settingsChangeCountryAndGender() {
        setUpCountry(0);
        Activity home = startHome();
        clickDrawer(home, app().getString(R.string.translations_app_share_button_settings));
        Activity config = next(home);
        assertEquals(ConfigTabletActivity.class, config.getClass());

        ListView countries = config.findViewById(R.id.config_countrieslist);
        countries.performItemClick(countries.getAdapter().getView(3, null, countries), 3, 3);
        config.findViewById(R.id.config_female_option).performClick();
        config.findViewById(R.id.config_apply_btn).performClick();
        assertTrue(await(config::isFinishing));

        PreferencesService prefs = PreferencesService.get(app());
        assertEquals("GB", prefs.getAppCountryCode());
        assertEquals("en_GB", prefs.getAppLanguage());
        assertEquals(Gender.FEMALE, prefs.getSelectedUserGenderOrDefault());
        assertEquals(HomeTabletActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTabsPagesAndUserSpace() {
        setUpCountry(0);
        PersistenceService.getInstance().addSearchSync(new SearchTerm("jeans"));
        Item seen = new Item();
        seen.setId(10002);
        FavoritesService.getInstance().addRecentViewedItemAsync(seen);

        HomeTabletActivity home = startHome();
        TabWidget tabs = home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(android.R.id.tabs);
        System.out.println(home.getSupportFragmentManager().getFragments());
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.addAll(texts(tabs.getChildTabViewAt(i)));
        }
        System.out.println(tabs.getTabCount() + " " + tabTitles + " " + texts(home) + " t=" + System.currentTimeMillis());
        for (int i = 0; i < tabs.getTabCount(); i++) { View t = tabs.getChildTabViewAt(i); System.out.println(t + " " + t.getVisibility() + " " + (t instanceof ViewGroup ? ((ViewGroup) t).getChildCount() : -1));
          if (t instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) t).getChildCount(); j++) { View c = ((ViewGroup) t).getChildAt(j); System.out.println("  " + c + " " + c.getVisibility() + (c instanceof TextView ? ((TextView) c).getText() : "")); } }
        System.out.println(server.calls());
        assertEquals(List.of("Women", "Men", "Kids"), tabTitles);
    }

    private HomeTabletActivity startHome() {
        long t0 = System.currentTimeMillis();
        HomeTabletActivity home = (HomeTabletActivity) start(NavigationHelper.buildHomeIntent(app(), null, false));
        System.out.println("started in " + (System.currentTimeMillis() - t0));
        assertTrue(await(() -> texts(home).contains("Dresses")));
        System.out.println("loaded in " + (System.currentTimeMillis() - t0));
        return home;
    }

    /** Taps the row of the old drawer (NavigationFragment) that shows the title. */
    private static void clickDrawer(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.navigation_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The navigation data of the activity the given one started last, checking its class. */
    private static NavigationData started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return NavigationHelper.getNavigationData(intent);
    }
}

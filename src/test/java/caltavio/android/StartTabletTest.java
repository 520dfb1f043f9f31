/*
 * Robolectric tests, on a large landscape tablet configuration, of how the app starts through
 * RouterActivity. On a first launch the home screen hands over to the country and gender screen.
 * The test picks an option and a country, applies them, and checks what PreferencesService saved.
 * It then checks that the home shown afterwards lists the three top category tabs. A later launch,
 * with a country already stored, stays on the home screen.
 */
package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import caltavio.android.model.enums.Gender;
import caltavio.android.mvvm.router.RouterActivity;
import caltavio.android.services.PreferencesService;
import caltavio.android.ui.activity.ConfigTabletActivity;
import caltavio.android.ui.activity.HomeTabletActivity;

/** The home's category tabs are real TabHost tabs here (see AppStart.RealTabHost). */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-xhdpi", shadows = {AppStart.RealTabHost.class, AppStart.RealTabSpec.class})
public class StartTabletTest extends AppTestBase {

    @Test
    public void tabletFirstStartChoosesCountryThenShowsHome() {
        Activity home = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(HomeTabletActivity.class, home.getClass());
        // On a first launch the tablet home does not stay open: it is already finishing, and the
        // screen it started is the configuration screen.
        assertTrue(home.isFinishing());
        Activity config = next(home);
        assertEquals(ConfigTabletActivity.class, config.getClass());

        config.findViewById(R.id.config_female_option).performClick();
        ListView countries = config.findViewById(R.id.config_countrieslist);
        // Waits until the country list holds more than two rows, so the row at index 2 exists
        // before it is clicked; its position and id are both 2.
        assertTrue(await(() -> countries.getChildCount() > 2));
        countries.performItemClick(countries.getChildAt(2), 2, 2);
        config.findViewById(R.id.config_apply_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so next(config) below can still reach
        // the home it names.
        assertTrue(await(() -> shadowOf(config).peekNextStartedActivity() != null));

        PreferencesService ps = PreferencesService.get(app());
        assertFalse(ps.isFirstAppLaunch());
        assertEquals(Gender.FEMALE, ps.getSelectedUserGenderOrDefault());
        // The row at index 2 leads to language de_CH and the ch server URL.
        assertEquals("de_CH", ps.getAppLanguage());
        assertEquals("http://www.ch.shop.example/api/app", ps.getServerUrl());

        Activity shown = next(config);
        assertEquals(HomeTabletActivity.class, shown.getClass());
        // After the configuration the home stays open and shows the category tabs.
        assertFalse(shown.isFinishing());
        assertTrue(await(() -> texts(shown).containsAll(Arrays.asList("Women", "Men", "Kids"))));
    }

    @Test
    public void tabletLaterStartShowsHome() {
        // With a country stored beforehand, the router's home is not finishing, so no
        // configuration screen comes in between.
        setUpCountry(3);
        Activity home = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(HomeTabletActivity.class, home.getClass());
        assertFalse(home.isFinishing());
        assertTrue(await(() -> texts(home).containsAll(Arrays.asList("Women", "Men", "Kids"))));
    }
}

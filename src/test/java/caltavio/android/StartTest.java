/*
 * Robolectric tests of the phone start and of the phone preferences screen. A first launch routes
 * to the preference activity, where the gender step and the region step each end with the positive
 * button. The test then reads the saved gender, language, country code, server URL and host back
 * from PreferencesService, and both that launch and a second one lead to the new home. The second
 * test opens the preferences from the home's navigation drawer and changes gender, country and
 * push notifications there. It then checks the stored values and the switch. The row helpers find
 * the RecyclerView row that shows a given text anywhere under an activity's window.
 */
package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import caltavio.android.model.enums.Gender;
import caltavio.android.mvvm.router.RouterActivity;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.new_app.newConfiguration.ConfigurationFragment;
import caltavio.android.new_app.newConfiguration.NewConfigurationActivity;
import caltavio.android.new_app.newPreference.NewPreferenceMobileActivity;
import caltavio.android.services.PreferencesService;

public class StartTest extends AppTestBase {

    @Test
    public void phoneFirstStartSavesTheChoiceAndOpensHome() {
        // On a first phone launch the router's first activity is the preference screen, with no
        // home in between.
        Activity prefs = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(NewPreferenceMobileActivity.class, prefs.getClass());

        // gender screen: Men, Next; region screen: United Kingdom, Next
        prefs.findViewById(R.id.maleImageButton).performClick();
        prefs.findViewById(R.id.positiveButton).performClick();
        // The region list fills only after the gender step, so the test waits for the row before
        // clicking it.
        assertTrue(await(() -> row(prefs, "United Kingdom") != null));
        row(prefs, "United Kingdom").performClick();
        prefs.findViewById(R.id.positiveButton).performClick();
        // peekNextStartedActivity leaves the intent queued, so next(prefs) can still open the home
        // it names.
        assertTrue(await(() -> shadowOf(prefs).peekNextStartedActivity() != null));

        PreferencesService ps = PreferencesService.get(app());
        assertFalse(ps.isFirstAppLaunch());
        assertEquals(Gender.MALE, ps.getSelectedUserGenderOrDefault());
        assertEquals("en_GB", ps.getAppLanguage());
        assertEquals("GB", ps.getAppCountryCode());
        assertEquals("http://www.uk.shop.example/api/app", ps.getServerUrl());
        assertEquals("uk.shop.example", ps.getCountryHost());

        Activity home = next(prefs);
        assertEquals(NewHomeActivity.class, home.getClass());
        assertTrue(await(() -> texts(home).contains("Summer sale")));

        // A second launch through the router, now that the first-launch flag is cleared, goes
        // straight to the new home.
        Activity again = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(NewHomeActivity.class, again.getClass());
    }

    @Test
    public void phonePreferencesChangeGenderCountryAndPush() {
        // setUpCountry(0) stores a country first, so the router opens the home directly.
        setUpCountry(0);
        Activity home = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(NewHomeActivity.class, home.getClass());
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // Runs the drawer's preferences entry as a menu action, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.main_nav_preferences, 0);
        final Activity config = next(home);
        assertEquals(NewConfigurationActivity.class, config.getClass());
        assertTrue(await(() -> row(config, "Gender") != null));

        row(config, "Gender").performClick();
        // The gender dialog's buttons appear asynchronously, so the female button must exist
        // before it is clicked.
        assertTrue(await(() -> config.findViewById(R.id.femaleImageButton) != null));
        config.findViewById(R.id.femaleImageButton).performClick();
        config.findViewById(R.id.positiveButton).performClick();
        // The changed gender row is then found by the localized female label taken from resources,
        // not by a literal.
        String female = app().getString(R.string.translations_app_share_gender_female);
        assertTrue(await(() -> row(config, female) != null));

        row(config, "Country and language").performClick();
        assertTrue(await(() -> row(config, "France") != null));
        row(config, "France").performClick();
        config.findViewById(R.id.positiveButton).performClick();
        // the summary names the country in the language now set, e.g. "France  -  français"
        assertTrue(await(() -> texts(config).stream().anyMatch(t -> t.startsWith("France  -  "))));

        PreferencesService ps = PreferencesService.get(app());
        // The push flag is read before the click, so the test works whichever value it starts
        // with. After the Notifications row is clicked, the stored flag must flip, and the switch
        // preference in ConfigurationFragment must show the new value.
        boolean push = ps.getSubscribePushNotification();
        row(config, "Notifications").performClick();
        assertTrue(await(() -> ps.getSubscribePushNotification() != push));
        ConfigurationFragment shown = (ConfigurationFragment) ((AppCompatActivity) config).getSupportFragmentManager()
                .findFragmentByTag(ConfigurationFragment.TAG);
        assertEquals(!push, ((SwitchPreferenceCompat) shown.findPreference(app().getString(R.string.app_configuration_notification_key))).isChecked());

        // The gender and country changes made above are persisted: France leads to fr_FR and the
        // fr server.
        assertEquals(Gender.FEMALE, ps.getSelectedUserGenderOrDefault());
        assertEquals("fr_FR", ps.getAppLanguage());
        assertEquals("http://www.fr.shop.example/api/app", ps.getServerUrl());
    }

    /** The list row (or preference row) under the activity that shows the text. */
    private static View row(Activity activity, String text) {
        // Searches from the window's decor view, so rows in any fragment under the activity are
        // found.
        return row(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first match. A view counts as a row only when its direct
     * parent is a RecyclerView and its texts include the text exactly. A row is tested before its
     * children, and null means no row shows the text.
     */
    private static View row(View view, String text) {
        if (view.getParent() instanceof RecyclerView && texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

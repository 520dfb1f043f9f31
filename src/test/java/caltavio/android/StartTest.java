package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import caltavio.android.model.enums.Gender;
import caltavio.android.mvvm.router.RouterActivity;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.new_app.newConfiguration.NewConfigurationActivity;
import caltavio.android.new_app.newPreference.NewPreferenceMobileActivity;
import caltavio.android.services.PreferencesService;

public class StartTest extends AppTestBase {

    @Test
    public void phoneFirstStartSavesTheChoiceAndOpensHome() {
        Activity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        Activity prefs = next(router);
        assertEquals(NewPreferenceMobileActivity.class, prefs.getClass());

        // gender fragment: pick Men, press Next
        prefs.findViewById(R.id.maleImageButton).performClick();
        prefs.findViewById(R.id.positiveButton).performClick();
        final Activity p = prefs;
        assertTrue(await(() -> p.findViewById(R.id.recyclerViewRegions) != null));

        // region fragment: pick United Kingdom (row 3), press Next
        final RecyclerView regions = prefs.findViewById(R.id.recyclerViewRegions);
        assertTrue(await(() -> regions.getChildCount() > 3));
        regions.getChildAt(3).performClick();
        prefs.findViewById(R.id.positiveButton).performClick();
        assertTrue(await(() -> shadowOf(p).peekNextStartedActivity() != null));

        PreferencesService ps = PreferencesService.get(app());
        assertFalse(ps.isFirstAppLaunch());
        assertEquals(Gender.MALE, ps.getSelectedUserGenderOrDefault());
        assertEquals("en_GB", ps.getAppLanguage());
        System.out.println(ps.getAppCountryCode() + " " + ps.getServerUrl() + " " + ps.getCountryHost());

        Activity home = next(prefs);
        assertEquals(NewHomeActivity.class, home.getClass());
        assertTrue(await(() -> texts(home).contains("Summer sale")));
        System.out.println(texts(home));

        Activity again = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(NewHomeActivity.class, again.getClass());
    }

    @Test
    public void phonePreferencesChangeGenderCountryAndPush() {
        setUpCountry(0);
        Activity home = next(Robolectric.buildActivity(RouterActivity.class).setup().get());
        assertEquals(NewHomeActivity.class, home.getClass());
        NavigationView nav = home.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.main_nav_preferences, 0);
        final Activity config = next(home);
        assertEquals(NewConfigurationActivity.class, config.getClass());
        await(() -> row(config, "Gender") != null);
        System.out.println(texts(config));

        row(config, "Gender").performClick();
        assertTrue(await(() -> config.findViewById(R.id.femaleImageButton) != null));
        config.findViewById(R.id.femaleImageButton).performClick();
        config.findViewById(R.id.positiveButton).performClick();
        String female = app().getString(R.string.translations_app_share_gender_female);
        assertTrue(await(() -> row(config, female) != null));

        row(config, "Country and language").performClick();
        assertTrue(await(() -> row(config, "France") != null));
        row(config, "France").performClick();
        config.findViewById(R.id.positiveButton).performClick();
        await(() -> row(config, "Country and language") != null);
        System.out.println("DBG " + texts(config));

        PreferencesService ps = PreferencesService.get(app());
        boolean push = ps.getSubscribePushNotification();
        row(config, "Notifications").performClick();
        assertTrue(await(() -> ps.getSubscribePushNotification() != push));
        System.out.println(texts(config));

        assertEquals(Gender.FEMALE, ps.getSelectedUserGenderOrDefault());
        assertEquals("fr_FR", ps.getAppLanguage());
        assertEquals("http://www.fr.shop.example/api/app", ps.getServerUrl());
    }

    /** The list row (or preference row) under the activity that shows the text. */
    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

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

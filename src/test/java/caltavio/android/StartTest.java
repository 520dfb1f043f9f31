package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import caltavio.android.mvvm.router.RouterActivity;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.new_app.newPreference.NewPreferenceMobileActivity;

public class StartTest extends AppTestBase {

    @Test
    public void phoneFirstStartOpensThePreferences() {
        Activity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        Activity first = next(router);
        assertEquals(NewPreferenceMobileActivity.class, first.getClass());
        System.out.println(texts(first));
    }

    @Test
    public void phoneLaterStartOpensHome() {
        setUpCountry(0);
        Activity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        Activity home = next(router);
        assertEquals(NewHomeActivity.class, home.getClass());
        boolean loaded = await(() -> server.calls().stream().anyMatch(c -> c.toString().contains("getHomeContent")) && texts(home).size() > 5);
        System.out.println(server.calls());
        System.out.println(texts(home));
        assertTrue(loaded);
    }
}

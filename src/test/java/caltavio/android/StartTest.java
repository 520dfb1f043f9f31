package caltavio.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import caltavio.android.mvvm.router.RouterActivity;
import caltavio.android.new_app.newPreference.NewPreferenceMobileActivity;

public class StartTest extends AppTestBase {

    @Test
    public void phoneFirstStartOpensThePreferences() {
        Activity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        Activity first = next(router);
        assertEquals(NewPreferenceMobileActivity.class, first.getClass());
        System.out.println(texts(first));
    }
}

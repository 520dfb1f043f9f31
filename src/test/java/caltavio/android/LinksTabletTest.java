/*
 * Opens three deep links through the deep-link screen in a tablet configuration and checks which
 * tablet activity each one starts, and that the tag-set link sent an item request for tag set 200.
 * Before each test, the server's current call count is stored in a static field shared with
 * LinksAndServicesTest, whose helpers open the links and check the calls.
 */
package caltavio.android;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import caltavio.android.ui.activity.DeepLinkActivity;
import caltavio.android.ui.activity.GridTabletActivity;
import caltavio.android.ui.activity.HomeTabletActivity;

/** Deep links on a tablet open the tablet screens. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-xhdpi")
public class LinksTabletTest extends AppTestBase {

    @Before
    public void markCalls() {
        // Records the call count before the test, so the later call check can be limited to
        // requests made afterwards.
        LinksAndServicesTest.mark = server.calls().size();
        LinksAndServicesTest.startUpDone();
    }

    @Test
    public void linksOpenTheTabletGridAndHome() {
        setUpCountry(0);
        assertEquals(GridTabletActivity.class,
                next(LinksAndServicesTest.open("caltavio://mdl?tagset=200&cc=DE", DeepLinkActivity.class)).getClass());
        LinksAndServicesTest.assertCall("getItemsByFilter", "tagSet", "[200]");
        assertEquals(HomeTabletActivity.class,
                next(LinksAndServicesTest.open("caltavio://mdl?utm_screen=category&cc=DE", DeepLinkActivity.class)).getClass());
        assertEquals(HomeTabletActivity.class,
                next(LinksAndServicesTest.open("caltavio://mdl?cc=DE", DeepLinkActivity.class)).getClass());
    }
}

package caltavio.android;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.services.PreferencesService;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class TmpRaceStartTest extends AppTestBase {
    @ParameterizedRobolectricTestRunner.Parameters
    public static List<Object[]> p() { List<Object[]> l = new ArrayList<>(); for (int i = 0; i < 60; i++) l.add(new Object[]{i}); return l; }
    final int i;
    public TmpRaceStartTest(int i) { this.i = i; }

    @Test
    public void race() throws Exception {
        if (Boolean.getBoolean("drain")) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            caltavio.android.util.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await();
        }
        setUpCountry(3);
        Thread.sleep(300);
        assertFalse(PreferencesService.get(app()).isFirstAppLaunch());
    }
}

package caltavio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import caltavio.android.mvvm.router.RouterActivity;

/**
 * The README's start command, not part of the test run:
 * mvn -q test -Dtest=AppStart -Ddevice=phone|tablet [-Dcountry=0..4]
 * Starts the app from its launcher intent with the stand-in server running (a first start, or with
 * -Dcountry a later start for that country), follows the activities it starts, waits for the data,
 * prints the texts of the screen that opens and writes its screenshot to <out>/screen-<device>.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppStart.RealTabHost.class, AppStart.RealTabSpec.class})
public class AppStart extends AppTestBase {

    /** Robolectric's TabHost shadow keeps the tabs in a list; these let the framework's TabHost draw them. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void start() throws Exception {
        String device = System.getProperty("device", "phone");
        RuntimeEnvironment.setQualifiers("tablet".equals(device) ? "sw800dp-w1280dp-h800dp-land-xhdpi" : "w360dp-h640dp-xhdpi");
        String country = System.getProperty("country", "");
        if (!country.isEmpty()) {
            setUpCountry(Integer.parseInt(country));
        }

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(RouterActivity.class.getName(), launcher.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RouterActivity.class, launcher).setup().get();
        while (screen.isFinishing() && shadowOf(screen).peekNextStartedActivity() != null) {
            screen = next(screen);
        }

        // the data has come when no progress bar shows and the texts have stayed the same for a while
        final Activity shown = screen;
        final Object[] last = {null, 0};
        await(() -> {
            List<String> now = texts(shown);
            last[1] = now.equals(last[0]) && !loading(shown.getWindow().getDecorView()) ? (Integer) last[1] + 1 : 0;
            last[0] = now;
            return (Integer) last[1] >= 50;
        });

        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : texts(shown)) {
            System.out.println("  " + text);
        }

        DisplayMetrics metrics = shown.getResources().getDisplayMetrics();
        View decor = shown.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("out", "target"), "screen-" + device + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static boolean loading(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}

package caltavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, which each test class starts
 * in-process on a free port; the app reaches it through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        int port = server.start(0);
        // the Android runtime sets http.agent, which OkHttpImpl sends as the User-Agent
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric keeps static fields between the tests of one run, but gives each test a new
     * application: the app's singletons are dropped, so the next test builds them anew.
     */
    @After
    public void dropSingletons() throws Exception {
        String[] classes = {"services.ConfigurationService", "services.PreferencesService", "services.RatingService",
                "services.TutorialService", "services.LockService", "services.persistence.DatabaseHelper",
                "services.image.ImageProvider", "services.GoogleIndexingService", "services.DataStoreService"};
        for (String name : classes) {
            for (Field f : Class.forName("caltavio.android." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * The start-up GCM registration writes the preferences through a shared editor on the app's
     * serial executor; each test, and each setup, waits for that queue, so an earlier test's
     * leftover work can't bring its settings back.
     */
    @Before
    public void awaitLeftoverWork() {
        awaitSerialQueue();
    }

    private static void awaitSerialQueue() {
        java.util.concurrent.CountDownLatch queued = new java.util.concurrent.CountDownLatch(1);
        caltavio.android.util.AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        try {
            queued.await(15, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the app up for the country at the index of the res arrays, as the preference screens do. */
    protected static void setUpCountry(int index) {
        awaitSerialQueue();
        android.content.res.Resources res = app().getResources();
        caltavio.android.services.ConfigurationService.makeStandardSetup(app(),
                res.getStringArray(R.array.translations_app_android_countries_serverurls)[index],
                res.getStringArray(R.array.translations_app_android_countries_langcode)[index],
                res.getStringArray(R.array.translations_app_android_countries_hosts)[index]);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the services the app starts and its main looper until the condition holds. */
    protected static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            // advancing the clock lets layout passes and posted delays run as well
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Hands each intent the app gave to startService to its IntentService, as the system would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> c = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(c)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) c, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text that a visible TextView under the view shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first visible TextView under the view that shows the text, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's first fragment of the type, or null. */
    protected static Fragment fragment(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The parameters of each call of the method that the server got from the index on. */
    protected static List<com.google.gson.JsonObject> callsSince(int from, String method) {
        List<com.google.gson.JsonObject> out = new ArrayList<>();
        List<com.google.gson.JsonObject> calls = server.calls();
        for (int i = from; i < calls.size(); i++) {
            com.google.gson.JsonElement name = calls.get(i).get("methodName");
            if (name != null && method.equals(name.getAsString())) {
                com.google.gson.JsonElement p = calls.get(i).get("parameter");
                out.add(p != null && p.isJsonObject() ? p.getAsJsonObject() : new com.google.gson.JsonObject());
            }
        }
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}

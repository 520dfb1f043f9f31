package caltavio.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import caltavio.android.R;
import caltavio.android.constants.Config;

/**
 * Static helpers: platform version checks, device type, locale codes, screen metrics, app version
 * and store openers.
 */
public final class Utils {

    private static final String FLIPKART_PACKAGE = "com.flipkart.android";

    private Utils() {
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True on tablet layouts: R.bool.isTablet is true in values-sw600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The country part of a code like "de_DE" ("DE"): the text after the first '_', or the whole
     * code when it has none. Null gives "".
     */
    public static String getLocaleCountry(String langCountryCode) {
        if (langCountryCode == null) {
            return "";
        }
        return langCountryCode.substring(langCountryCode.indexOf('_') + 1);
    }

    /**
     * The language part of a code like "de_DE" ("de"): the text before the first '_', or the whole
     * code when it has none. Null gives "".
     */
    public static String getLocaleLanguage(String langCountryCode) {
        if (langCountryCode == null) {
            return "";
        }
        final int separator = langCountryCode.indexOf('_');
        return separator < 0 ? langCountryCode : langCountryCode.substring(0, separator);
    }

    public static DisplayMetrics getScreenMetrics(Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenwidth(Activity activity) {
        return getScreenMetrics(activity).widthPixels;
    }

    /**
     * The versionName of this app, or "" when it has none.
     */
    public static String getCurrentAppVersion(Context context) {
        try {
            final String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    /**
     * Same partner-to-package mapping as AbstractBaseActivity.isPackageInstalled.
     */
    public static boolean isPackageInstalled(String partner, Context context) {
        String packagename = null;
        if (partner.contains("flipkart")) {
            packagename = FLIPKART_PACKAGE;
        }
        if (packagename == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the deep link to the installed Flipkart app.
     */
    public static void openFlipkart(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(FLIPKART_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the store page of packageName, or its web page when no store app handles it (as
     * NavigationHelper.rateApp does); when neither opens, the url is opened instead.
     */
    public static void openPlayApp(Context context, String packageName, String url) {
        if (!startView(context, Config.stores.GOOGLE_PLAY + packageName)
                && !startView(context, Config.stores.GOOGLE_PLAY_WEB + packageName)) {
            startView(context, url);
        }
    }

    private static boolean startView(Context context, String uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static <T> void swap(T[] array, int i, int j) {
        final T tmp = array[i];
        array[i] = array[j];
        array[j] = tmp;
    }
}

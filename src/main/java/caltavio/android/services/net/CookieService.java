/*
 * Keeps the app's HTTP cookies in the process-wide java.net.CookieManager, created on first use,
 * and copies them into the WebView CookieManager so web pages see the same cookies. Connections
 * take their Cookie header from this store before a request and feed Set-Cookie response headers
 * back into it. The vmLife cookie is handled on its own: it survives removeSessionCookies, its raw
 * header is mirrored into PreferencesService, and it can be restored from such a header. The
 * vmLife and vmTracking values can also be appended to a URL as query parameters.
 */
package caltavio.android.services.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import caltavio.android.services.PreferencesService;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.L;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class CookieService {
    public static final String COOKIE_HEADER_FIELD = "Set-Cookie";
    public static final String COOKIE_PROPERTY = "Cookie";
    private static final String COOKIE_SEPARATOR = ";";
    /**
     * Query parameter names that addVmCookiesAsGetParameter uses for the vmLife and vmTracking
     * values.
     */
    private static final String GET_VMLIFE = "vml";
    private static final String GET_VMTRACKING = "vmt";

    /**
     * Cookie names, matched ignoring case.
     */
    private static final String VM_LIFE = "vmLife";
    private static final String VM_TRACKING = "vmTracking";

    /**
     * On devices below Lollipop, addCookiesToSyncManager calls CookieSyncManager.getInstance,
     * which throws IllegalStateException if this never ran; that method logs the exception. A disk
     * error while creating the cookie database is swallowed here.
     */
    public static void initializeCookieSyncManager(final Context context) {
        try {
            CookieSyncManager.createInstance(context);
        } catch (SQLiteDiskIOException ex) {
            // Ignored if the cookie database cannot be created
        }
    }

    /**
     * Replaces every WebView cookie with the contents of the java.net store, setting each one
     * against url's host whatever domain it came from. It then persists them: flush on Lollipop
     * and later, CookieSyncManager.sync before that.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void addCookiesToSyncManager(URL url) {

        try {
            CookieManager webCookieManager = CookieManager.getInstance();
            if (Utils.hasLollipop()) {
                // Below Lollipop, the older removeAllCookie is the only call available.
                webCookieManager.removeAllCookies(null);
            } else {
                webCookieManager.removeAllCookie();
            }

            webCookieManager.setAcceptCookie(true);
            final CookieStore cookieStore = getCookieManager().getCookieStore();
            final List<HttpCookie> cookies = cookieStore.getCookies();

            for (HttpCookie cookie : cookies) {
                webCookieManager.setCookie(url.getHost(), cookie.toString());
            }

            if (Utils.hasLollipop()) {
                webCookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
        catch (IllegalStateException e) {
            L.e(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setAcceptThirdPartyCookies(WebView webview) {
        try {
            CookieManager webCookieManager = CookieManager.getInstance();
            if (Utils.hasLollipop()) {
                webCookieManager.setAcceptThirdPartyCookies(webview, true);
            }
        } catch (IllegalStateException e) {
            // Ignored
        }
    }

    /**
     * Each parameter gets "" when its cookie is absent, so a URL ending in /p becomes /p?vml=<life
     * value>&vmt=<tracking value>.
     */
    public static Uri addVmCookiesAsGetParameter(final String urlString) {
        return Uri.parse(urlString).buildUpon()
                .appendQueryParameter(GET_VMLIFE, getVmLifeCookieValue())
                .appendQueryParameter(GET_VMTRACKING, getVmTrackingCookieValue()).build();
    }

    /**
     * Clears the store except for vmLife. That cookie is looked up before removeAll and added back
     * afterwards under a null URI.
     */
    public static void removeSessionCookies() {
        final CookieStore store = getCookieManager().getCookieStore();
        HttpCookie vmLife = getCookieByName(VM_LIFE);
        store.removeAll();
        if(vmLife != null) {
            store.add(null, vmLife);
        }
    }

    public static void clearCookies() {
        getCookieManager().getCookieStore().removeAll();
    }

    /**
     * Only the first cookie parsed from the header is added. A null or unparsable header adds
     * nothing, because parseCookieHeader returns an empty list.
     */
    public static void setupVmLifeCookie(Context context, final String vmLifeHeader) {
        final CookieStore store = getCookieManager().getCookieStore();
        List<HttpCookie> cookies = parseCookieHeader(vmLifeHeader);

        if (ArrayUtils.size(cookies) > 0) {
            store.add(null, cookies.get(0));
        }
    }

    public static String getVmLifeCookieValue() {
        HttpCookie lifeCookie = getCookieByName(VM_LIFE);
        return lifeCookie != null ? lifeCookie.getValue() : "";
    }

    public static String getVmTrackingCookieValue() {
        HttpCookie trackingCookie = getCookieByName(VM_TRACKING);
        return trackingCookie != null ? trackingCookie.getValue() : "";
    }

    /**
     * Linear scan that returns the first stored cookie whose name matches through
     * StringUtils.equalsIgnoreCase, or null when none does.
     */
    private static HttpCookie getCookieByName(final String cookieName) {
        HttpCookie foundCookie = null;
        final CookieStore cookieStore = getCookieManager().getCookieStore();
        for (HttpCookie cookie : cookieStore.getCookies()) {
            if (StringUtils.equalsIgnoreCase(cookie.getName(), cookieName)) {
                foundCookie = cookie;
                break;
            }
        }
        return foundCookie;
    }

    public static void setConnectionCookies(final URLConnection conn) throws IOException {
        conn.setRequestProperty(COOKIE_PROPERTY, getCookieHeaderValue());
    }

    /**
     * Joins each stored cookie's toString with ";" and no space. An empty store gives "", which
     * setConnectionCookies still sends as the Cookie header.
     */
    public static String getCookieHeaderValue() {
        String cookieHeaderString = "";
        final List<HttpCookie> cookies = getCookieManager().getCookieStore().getCookies();
        if (ArrayUtils.size(cookies) > 0) {
            cookieHeaderString = TextUtils.join(COOKIE_SEPARATOR, cookies);
        }
        return cookieHeaderString;
    }

    /**
     * HttpURLConnection reports the status line under a null key. String.equalsIgnoreCase(null)
     * returns false, so that entry is skipped without a null check.
     */
    public static void storeConnectionCookies(final Context context, final URLConnection conn) throws IOException {
        for (Map.Entry<String, List<String>> headerField : conn.getHeaderFields().entrySet()) {
            if (COOKIE_HEADER_FIELD.equalsIgnoreCase(headerField.getKey()) &&
                    ArrayUtils.isNotEmptyOrNull(headerField.getValue())) {
                storeCookies(context, headerField.getValue());
            }
        }
    }

    /**
     * One Set-Cookie string may yield several cookies, and all are added under a null URI. When
     * one of them is vmLife, the whole raw header is saved to preferences first, in the same form
     * setupVmLifeCookie accepts.
     */
    public static void storeCookies(final Context context, final List<String> cookieHeaderField) {
        if (ArrayUtils.isNotEmptyOrNull(cookieHeaderField)) {
            final CookieStore store = getCookieManager().getCookieStore();
            for (String header : cookieHeaderField) {
                List<HttpCookie> cookies = parseCookieHeader(header);
                for (HttpCookie cookie : cookies) {
                    if (VM_LIFE.equalsIgnoreCase(cookie.getName())) {
                        updateVmLife(context, header);
                    }
                    // A cookie with the same name, domain and path replaces the one already in the
                    // store.
                    store.add(null, cookie);
                }
            }
        }
    }

    private static void updateVmLife(final Context context, final String cookieHeader) {
        PreferencesService prefs = PreferencesService.get(context);
        String vmLifeHeader = prefs.getVmLifeCookieHeader();
        // Writes only when the header changed, which avoids a preferences write on every response.
        if (!StringUtils.equals(vmLifeHeader, cookieHeader)) {
            prefs.setVmLifeCookieHeader(cookieHeader);
        }
    }

    private static java.net.CookieManager getCookieManager() {
        // The installed default handler must be a java.net.CookieManager or null. When it is null,
        // a new manager is installed so that every later call shares it.
        java.net.CookieManager cookieManager = (java.net.CookieManager) java.net.CookieManager.getDefault();
        if (cookieManager == null) {
            cookieManager = new java.net.CookieManager();
            java.net.CookieManager.setDefault(cookieManager);
        }
        return cookieManager;
    }

    /**
     * HttpCookie.parse throws IllegalArgumentException on a malformed header and
     * NullPointerException on null. Both become an empty list, so callers iterate the result
     * without checks.
     */
    private static List<HttpCookie> parseCookieHeader(final String header) {
        List<HttpCookie> cookies = new ArrayList<>();
        try {
            cookies = HttpCookie.parse(header);
        } catch (IllegalArgumentException | NullPointerException exception) {
            // Invalid set-cookie header string; use an empty list.
        }
        if (cookies == null) {
            cookies = Collections.emptyList();
        }
        return cookies;
    }

}

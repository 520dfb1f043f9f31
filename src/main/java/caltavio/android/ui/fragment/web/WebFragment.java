/*
 * Shows the page named by the navigation data in an embedded WebView, with cookies and web
 * settings prepared before the first load and the page state saved and restored across recreation.
 * The fragment is retained, so the two client objects and the WebView field live on while the
 * views are rebuilt. The Chrome client drives progress indicators and swaps the page content for a
 * full-screen custom view such as video. The menu, the back-press check and onStop all go through
 * that same custom-view state. The view client decides which link navigations stay in the WebView.
 */
package caltavio.android.ui.fragment.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;

import caltavio.android.R;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.net.CookieService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingDeliveryIntentService;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.util.L;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

/**
 * Lint and API-level annotations only; pre-Lollipop and pre-Honeycomb calls inside are still
 * guarded at runtime through the Utils version checks.
 */
@SuppressLint("SetJavaScriptEnabled") @TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WebFragment extends Fragment {

    public static final String TAG = "WEB";
    /**
     * Applied as the user agent only when the navigation data reports a non-mobile URL, so such
     * sites serve their desktop layout.
     */
    private static final String TABLET_USER_AGENT = "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; Trident/6.0)";

    /**
     * Parsed once in onCreate; if parsing throws, it stays null and cookies are not synced.
     */
    private URL mInitialUrl;
    private ProgressBar mHorProgressBar;
    private ProgressBar mProgressbar;
    private WebView mWebView;
    private NavigationUrlData mNavigationData;
    private Menu mOptionsMenu;
    /**
     * Spinner view shown in the refresh menu item while loading; inflated lazily and reused.
     */
    private View mRefreshIndeterminateProgressView;
    private RelativeLayout mContentView;
    private FrameLayout mCustomViewContainer;

    private CustomWebClient mWebClient;
    private CustomChromeClient mChromeClient;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Non-null exactly while a custom view is on screen; menu building, back handling and onStop
     * all test it.
     */
    private View mVideoView;

    private static final String EXTRA_NAV = "EXTRA_NAV";
    /**
     * One shared instance, reused for every custom view added to the container; it fills the
     * parent in both directions.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);

    /**
     * The navigation data travels in the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static WebFragment newInstance(NavigationUrlData navData) {
        Bundle args = new Bundle(1);
        args.putParcelable(EXTRA_NAV, navData);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onCreate runs once while
        // onCreateView may run again on the same fields.
        setRetainInstance(true);
        mNavigationData = getArguments().getParcelable(EXTRA_NAV);
        mChromeClient = new CustomChromeClient();
        mWebClient = new CustomWebClient();

        // init cookies
        try {
            // Cookies for the target host are synced before any view exists, so the first request
            // in onCreateView already carries them.
            mInitialUrl = new URL(mNavigationData.getUrl());
            CookieService.addCookiesToSyncManager(mInitialUrl);
        } catch (Exception e) {
            L.i(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.web, container, false);

        mContentView = (RelativeLayout) root.findViewById(R.id.main_content);
        mCustomViewContainer = (FrameLayout) root.findViewById(R.id.fullscreen_custom_content);
        mCustomViewContainer.setVisibility(View.GONE);

        mHorProgressBar = (ProgressBar) root.findViewById(R.id.web_horizontalprogressbar);
        UiUtil.viewGone(mHorProgressBar);
        mProgressbar = (ProgressBar) root.findViewById(R.id.web_progressbar);
        UiUtil.viewVisible(mProgressbar);
        // On a retained instance the previous WebView belongs to the old view hierarchy; it is
        // destroyed before the field is pointed at the newly inflated one.
        if (mWebView != null) {
            mWebView.destroy();
        }
        // Cleared so the refresh spinner is inflated again with the current activity rather than
        // reused from an earlier one.
        mRefreshIndeterminateProgressView = null;
        mWebView = (WebView) root.findViewById(R.id.web);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebClient);
        CookieService.setAcceptThirdPartyCookies(mWebView);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Enable HTML5 Database
        webSettings.setDatabaseEnabled(true);

        // Private app directory that holds the HTML5 database data written by pages.
        File webViewDatabase = inflater.getContext().getDir("webDatabase", Context.MODE_PRIVATE);
        webSettings.setDatabasePath(webViewDatabase.getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON);
        if (Utils.hasLollipop()) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // On Honeycomb and later, pinch zoom stays on but the on-screen zoom buttons are hidden.
        if (Utils.hasHoneycomb()) {
            webSettings.setDisplayZoomControls(false);
        }

        if (mNavigationData.isUrlNonMobile()) {
            webSettings.setUserAgentString(TABLET_USER_AGENT);
        }
        // software rendering on Sony tablets
        if (Utils.hasHoneycomb() && Utils.isTablet(inflater.getContext()) && "Sony".equalsIgnoreCase(Build.MANUFACTURER)) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // initial load
        if (savedInstanceState == null) {
            mWebView.loadUrl(StringUtils.toString(mInitialUrl));
        } else {
            mWebView.restoreState(savedInstanceState);
            UiUtil.viewGone(mProgressbar);
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            // Writes the WebView's back/forward list into the bundle that onCreateView later
            // passes to restoreState.
            mWebView.saveState(outState);
        }
    }

    private class CustomChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress 42 counts as loading, so the bar shows 42 and the refresh item shows a
            // spinner; 0 and 100 both count as not loading and hide them.
            final boolean loading = progress > 0 && progress < 100; // positive  && not completely loaded

            if (mHorProgressBar != null) {
                mHorProgressBar.setProgress(progress);
                UiUtil.viewVisibility(mHorProgressBar, loading);
                setRefreshActionItemState(loading);
            }
            UiUtil.viewVisibility(mProgressbar, loading);

            // Once loading ends the menu is rebuilt, so the back and forward items pick up the new
            // history state.
            if (!loading) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long quota, long estimatedDatabaseSize,
                                            long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for, e.g. an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onHideCustomView() {
            // Notify the host application that the current page would
            // like to hide its custom view.
            if (mVideoView != null) {
                mVideoView.setVisibility(View.GONE);

                // Remove the custom view from its container.
                mCustomViewContainer.removeView(mVideoView);
                mVideoView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                // Tells the WebView the custom view is gone so it can resume in-page playback.
                mCustomViewCallback.onCustomViewHidden();

                // Show the content view.
                mContentView.setVisibility(View.VISIBLE);
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mVideoView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomViewContainer.addView(view, COVER_SCREEN_PARAMS);
            mVideoView = view;
            mCustomViewCallback = callback;
            // The page content is hidden and the container raised, so the custom view covers the
            // whole fragment.
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.bringToFront();
            // Rebuilding the menu while mVideoView is set clears it, leaving no actions over the
            // custom view.
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void setRefreshActionItemState(boolean refreshing) {
        final FragmentActivity activity = getActivity();
        if (mOptionsMenu != null && activity != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    if (mRefreshIndeterminateProgressView == null) {
                        mRefreshIndeterminateProgressView =
                                LayoutInflater.from(activity).inflate(R.layout.progressbar, null);
                    }

                    // Forced to always show so the spinner is visible in the action bar rather
                    // than in the overflow.
                    MenuItemCompat.setShowAsAction(refreshItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                    MenuItemCompat.setActionView(refreshItem, mRefreshIndeterminateProgressView);
                } else {
                    // Removing the action view brings back the item's normal refresh icon.
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The WebView is resumed before the base class so page timers and scripts run again as the
        // fragment becomes active.
        mWebView.onResume();
        super.onResume();
        // startService
        Activity activity = getActivity();
        // Starts the tracking delivery service on every resume.
        activity.startService(new Intent(activity, TrackingDeliveryIntentService.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaves full-screen mode when the fragment stops, so the custom view is not still showing
        // when it comes back.
        if (mVideoView != null) {
            mChromeClient.onHideCustomView();
        }

    }

    @Override
    public void onDestroy() {
        // Nulled after destroy so later null checks in the menu handlers skip the dead WebView.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStringRaw) {

            final String url;
            // Before Jelly Bean semicolons are swapped for ampersands, e.g. "a=1;b=2" becomes
            // "a=1&b=2".
            if (!Utils.hasJellyBean()) {
                // remove unsupported query param separator
                url = urlStringRaw.replaceAll(";", "&");
            } else {
                url = urlStringRaw;
            }

            // Links whose text contains this host go to an outside app: opened directly if the
            // package check passes, otherwise through the store page. Either way the hosting
            // activity is finished.
            if (url.contains("dl.flipkart")) {
                if (Utils.isPackageInstalled("flipkart", view.getContext())) {
                    getActivity().finish();
                    Utils.openFlipkart(view.getContext(), url);
                } else {
                    Utils.openPlayApp(view.getContext(), "com.flipkart.android", url);
                    getActivity().finish();
                }
                return false;
            } else {
                // Every other link is loaded in this same WebView, so following it adds to the
                // history used by the back and forward items.
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // untrusted certificates are rejected like any other SSL error
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the WebView's error description to the user as a long toast.
            ToastBuilder.showToast(view.getContext(), description, Toast.LENGTH_LONG);
        }
    }


    /**
     * A false result means the back press was used to close the custom view rather than leave the
     * page.
     */
    public boolean allowBackPressed() {
        boolean allow = true;
        if (mVideoView != null) {
            // custom view can be video
            mChromeClient.onHideCustomView();
            allow = false;
        }

        return allow;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt on each invalidate; with a custom view shown it is only cleared, and
        // mOptionsMenu keeps the last inflated menu.
        if (mVideoView == null) {
            menu.clear();
            inflater.inflate(R.menu.actionbar_web, menu);
            mOptionsMenu = menu;

            final MenuItem back = menu.findItem(R.id.menu_back);
            final MenuItem forward = menu.findItem(R.id.menu_forward);

            final boolean canGoBack = mWebView != null && mWebView.canGoBack();
            final boolean cagGoForward = mWebView != null && mWebView.canGoForward();

            // Items that cannot act get a lighter icon and are disabled, so the state is visible
            // at a glance.
            back.setIcon(canGoBack ? R.drawable.ic_menu_nav_previous : R.drawable.ic_menu_nav_previous_lighter);
            back.setEnabled(canGoBack);
            forward.setIcon(cagGoForward ? R.drawable.ic_menu_nav_next : R.drawable.ic_menu_nav_next_lighter);
            forward.setEnabled(cagGoForward);
        } else {
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        final int id = item.getItemId();
        if (id == R.id.menu_back) {
            handled = true;
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (id == R.id.menu_forward) {
            handled = true;
            if (mWebView != null && mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (id == R.id.menu_refresh) {
            handled = true;
            if (mWebView != null) {
                mWebView.reload();
            }
        } else if (id == R.id.menu_open_in_browser && mWebView != null) {
            handled = true;
            TrackingService.trackEvent(
                    Tracking.acquireEvent()
                            .setCategory("uiAction")
                            .setAction("openBrowser")
                            .setLabel(""));
            // open currently loaded page
            final String currentUrl = mWebView.getUrl();
            // When the WebView has no current URL yet, the initial navigation URL is opened in the
            // browser instead.
            if (StringUtils.isEmptyOrNull(currentUrl)) {
                startActivity(NavigationHelper.buildBrowserShopLinkIntent(mNavigationData.getUrl()));
            } else {
                NavigationHelper.openInBrowser(getActivity(), currentUrl);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Fills two billing fields found by element id in the loaded page through a javascript: URL.
     */
    public void fillCheckoutForm(String email, String firstname) {
        // values are quoted as JavaScript string literals
        mWebView.loadUrl("javascript: {document.getElementById('billingAddress.address.firstName').value = " + JSONObject.quote(firstname) + ";" +
                "document.getElementById('billingAddress.emailAddress').value = " + JSONObject.quote(email) + ";}");
    }
}

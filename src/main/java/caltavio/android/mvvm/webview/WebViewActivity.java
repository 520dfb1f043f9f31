/*
 * Shows the stored server URL in a full-screen WebView. It first collapses that URL's cookies to
 * one value per name. It then builds the WebView with JavaScript on and a tagged user agent,
 * attaches MyWebViewClient, and loads the page. The back key moves through the WebView's history
 * before it leaves the activity.
 */
package caltavio.android.mvvm.webview;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import caltavio.android.R;
import caltavio.android.services.PreferencesService;

public class WebViewActivity extends AppCompatActivity {
	private WebView myWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The portrait lock applies only when the isTablet resource is false.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// This runs before loadUrl, so the first request already carries the deduplicated cookies.
		removeDuplicateCookieValues();

		myWebView = new WebView(getApplicationContext());
		myWebView.setWebChromeClient(new WebChromeClient());
		setContentView(myWebView);
		// " android-app" is appended to the default agent string, so every request from this
		// WebView carries that marker.
		myWebView.getSettings().setUserAgentString(myWebView.getSettings().getUserAgentString() + " android-app");

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
		try {

			myWebView.setWebViewClient( new MyWebViewClient(getApplicationContext()) );
			myWebView.loadUrl(PreferencesService.get(this).getServerUrl());

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Returning true consumes the key; at the start of history the default handling runs
		// instead.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	private void removeDuplicateCookieValues() {

		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(PreferencesService.get(this).getServerUrl());
		Map<String, String> mapOfCookieValues = new HashMap<>();
		if (cookies != null) {
			String[] splitCookies = cookies.split(";");
			for (String cookie : splitCookies) {

				// The limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a" and value
				// "b=c".
				String[] cookieParts = cookie.split("=", 2);
				if (cookieParts.length > 0) {
					String key = cookieParts[0].trim();
					String value = cookieParts.length > 1 ? cookieParts[1] : "";
					// The first occurrence wins: "k=1; k=2" keeps "1". A part without '=' is
					// stored with an empty value.
					if (!mapOfCookieValues.containsKey(key)) {
						mapOfCookieValues.put(key, value);
					}
				}
			}
			StringBuilder sbCookie = new StringBuilder("");
			//Rebuild cookie string
			for (Map.Entry<String, String> item : mapOfCookieValues.entrySet()) {
				String key = item.getKey();
				String value = item.getValue();
				sbCookie.append(key + "=" + value + ";");
			}
			if (sbCookie.length() > 0) {
				// This clears stored cookies for every site, not only this URL, before the rebuilt
				// string is set.
				cookieManager.removeAllCookie();
				cookieManager.setCookie(PreferencesService.get(this).getServerUrl(), sbCookie.toString());
			}
		}
	}

}

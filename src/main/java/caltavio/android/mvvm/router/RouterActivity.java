package caltavio.android.mvvm.router;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import caltavio.android.mvvm.newPreference.NewPreferenceMobileActivity;
import caltavio.android.mvvm.webview.WebViewActivity;
import caltavio.android.services.PreferencesService;

/**
 * Checks whether language and country are selected
 * and starts either the preference activity or the home activity
 */
public class RouterActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> receptor;

		// A false result means no region is stored yet, so the user is sent to the selection
		// screen first.
		boolean isFirstTimeOnApp = PreferencesService.get(this).isRegionSeleccted();
		if (isFirstTimeOnApp == false) {
			receptor = getPreferncesActivityClass();
		} else {
			receptor = getHomeActivityClass();
		}

		startActivity(new Intent(this, receptor));
		// Finishing removes the router from the back stack, so pressing back on the target screen
		// does not return here.
		finish();
	}

	/**
	 * Returns new Language and Country selection activity class
	 * @return NewPreferenceMobileActivity
	 */
	public static Class<?> getPreferncesActivityClass() {
		return NewPreferenceMobileActivity.class;
	}

	/**
	 * Returns home activity class
	 * @return WebViewActivity
	 */
	public static Class<?> getHomeActivityClass() {
		return WebViewActivity.class;
	}
}

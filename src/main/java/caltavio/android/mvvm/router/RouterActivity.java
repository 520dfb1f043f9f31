package caltavio.android.mvvm.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import caltavio.android.services.NavigationHelper;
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

		// A first launch means no region is stored yet, so the user is sent to the selection
		// screen first.
		boolean isFirstTimeOnApp = PreferencesService.get(this).isFirstAppLaunch();
		if (isFirstTimeOnApp) {
			receptor = getPreferncesActivityClass(this);
		} else {
			receptor = getHomeActivityClass(this);
		}

		startActivity(new Intent(this, receptor));
		// Finishing removes the router from the back stack, so pressing back on the target screen
		// does not return here.
		finish();
	}

	/**
	 * Returns new Language and Country selection activity class
	 * @return the class NavigationHelper picks for this device
	 */
	public static Class<?> getPreferncesActivityClass(Context context) {
		return NavigationHelper.getPreferncesActivityClass(context);
	}

	/**
	 * Returns home activity class
	 * @return the class NavigationHelper picks for this device
	 */
	public static Class<?> getHomeActivityClass(Context context) {
		return NavigationHelper.getHomeActivityClass(context);
	}
}

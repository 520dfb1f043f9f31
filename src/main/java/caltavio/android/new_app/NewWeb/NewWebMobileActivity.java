/*
 * Shows a web page in a WebFragment, using navigation data carried by the launching intent.
 * onCreate accepts only URL navigation data and closes the activity otherwise. bindViews adds the
 * fragment under the tag WEB if it is not already there. It then wires the menu either through an
 * optional split toolbar or through the fragment's own options menu. Back presses and
 * split-toolbar menu actions are handed to that fragment, which is looked up by tag each time.
 */
package caltavio.android.new_app.NewWeb;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import caltavio.android.R;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.ui.fragment.web.WebFragment;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.UiUtil;

public class NewWebMobileActivity extends AppCompatAbstractBaseActivity {
	private NavigationUrlData mNavigationData;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final NavigationData receivedNavData = handleIntentNavigation(getIntent());
		// Null or any other navigation type fails the instanceof test, so the activity finishes
		// without setting a layout.
		if (receivedNavData instanceof NavigationUrlData) {
			mNavigationData = (NavigationUrlData) receivedNavData;
			super.initialize(R.layout.new_activity_web);
		} else {
			finish();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// When the layout has a split toolbar, the fragment fills that toolbar's menu; returning
		// true lets the activity's menu be displayed.
		Toolbar splitActionToolbar = (Toolbar) findViewById(R.id.web_toolbar);

		if (splitActionToolbar != null) {
			WebFragment frg = (WebFragment) getFragmentByTag("WEB");
			frg.onCreateOptionsMenu(splitActionToolbar.getMenu(), getMenuInflater());
		}

		return true;
	}

	@Override
	protected final void bindViews() {
		final FragmentManager fm = getSupportFragmentManager();

		// Looking up the tag first reuses a fragment restored after recreation instead of adding a
		// second one.
		WebFragment webFragment = (WebFragment) fm.findFragmentByTag("WEB");
		if (webFragment == null) {
			final FragmentTransaction ft = fm.beginTransaction();
			webFragment = WebFragment.newInstance(mNavigationData);
			ft.replace(R.id.main_fragment_container, webFragment, "WEB");
			ft.commit();
		}

		Toolbar splitActionToolbar = (Toolbar) findViewById(R.id.web_toolbar);
		if (splitActionToolbar != null) {
			// The toolbar background is the split-background shape, with its decorative rectangle
			// stroked in the current theme color at the width given by the dimension resource.
			final int strokeWidth = (int) getResources().getDimension(R.dimen.ab_stroke_width);
			final Drawable tintedSplitBackground = DrawableUtils.setColorStrokeInResourceShape(getResources(), R.drawable.ab_splitbackground, R.id.shape_decorative_rectangle, getCurrentThemeColor(), strokeWidth);
			UiUtil.setBackgroundDrawable(splitActionToolbar, tintedSplitBackground);
			// Menu clicks go to the fragment found by tag; if it is gone, the click is reported as
			// unhandled.
			splitActionToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					boolean handled = false;
					WebFragment frg = (WebFragment) getFragmentByTag("WEB");
					if (frg != null) {
						handled = frg.onOptionsItemSelected(item);
					}
					return handled;
				}
			});
		} else {
			// Without the split toolbar, the fragment adds its items to the regular options menu
			// instead.
			webFragment.setHasOptionsMenu(true);
		}
	}

	@Override
	protected void displayToolBar() {
		super.displayToolBar();
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected String getToolBarTitle() {
		return getString(R.string.translations_app_share_web_backToApp);
	}

	@Override
	protected void refreshNavigationItems() {

	}

	@Override
	public final void refreshData() {

	}

	@Override
	public final String getAnalyticsLabel() {
		// Analytics label and page type are both the fixed string Web, while tag set and sort type
		// are reported as null.
		return "Web";
	}

	@Override
	public String getPageType() {
		return "Web";
	}

	@Override
	public String getItemId() {
		// The item id for analytics comes from the URL navigation data stored in onCreate.
		return mNavigationData.getItemId();
	}

	@Override
	public String getTagSet() {
		return null;
	}

	@Override
	public String getSortType() {
		return null;
	}

	/**
	 * Only navigates back when there is no web fragment or the web fragment allows it.
	 *
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public final void onBackPressed() {
		WebFragment frg = (WebFragment) getFragmentByTag("WEB");
		if (frg == null || (frg != null && frg.allowBackPressed())) {
			super.onBackPressed();
		}
	}
}

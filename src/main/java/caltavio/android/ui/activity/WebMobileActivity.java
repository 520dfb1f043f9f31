/*
 * Hosts one web fragment for a URL navigation target that arrives in the launching intent.
 * onCreate accepts only NavigationUrlData and otherwise closes the activity. bindViews attaches or
 * reuses the fragment under the tag "WEB" and sets up the optional split toolbar. When that
 * toolbar is in the layout, menu creation and menu clicks are forwarded to the fragment; when it
 * is not, the fragment adds its own options menu. Back presses go through the fragment first.
 */
package caltavio.android.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import caltavio.android.R;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.ui.fragment.web.WebFragment;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.UiUtil;

public class WebMobileActivity extends AbstractBaseActivity {

    private NavigationUrlData mNavigationData;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationData receivedNavData = handleIntentNavigation(getIntent());
        // Any other navigation type cannot be shown here, so the activity finishes without
        // inflating the layout.
        if (receivedNavData instanceof NavigationUrlData) {
            // Stored before initialize, because bindViews and getItemId read it.
            mNavigationData = (NavigationUrlData) receivedNavData;
            super.initialize(R.layout.activity_web);
        } else {
            finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Display content info if view is split
        Toolbar splitActionToolbar = (Toolbar) findViewById(R.id.web_toolbar);

        // The toolbar exists only in layouts that have the split bar; without it, bindViews calls
        // setHasOptionsMenu so the fragment adds its menu to the action bar.
        if(splitActionToolbar != null) {
            // Obtain the content fragment
            WebFragment frg = (WebFragment)getFragmentByTag("WEB");

            // Fills the toolbar's own menu rather than the passed one, so the fragment's items
            // appear in the split bar.
            frg.onCreateOptionsMenu(splitActionToolbar.getMenu(), getMenuInflater());
        }

        // Display the menus
        return true;
    }

    @Override
    protected final void bindViews() {
        WebFragment webFragment;
        FragmentManager fm = getSupportFragmentManager();

        // Add transitions / replace current fragment
        // Try to get existing web fragment
        webFragment = (WebFragment)fm.findFragmentByTag("WEB");
        // After a recreation the fragment manager already holds the tagged fragment, so a new one
        // is created only when none is found.
        if (webFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            webFragment = WebFragment.newInstance(mNavigationData);
            ft.replace(R.id.main_fragment_container, webFragment, "WEB");
            ft.commit();
        }

        // Set the split action bar style and background
        Toolbar splitActionToolbar = (Toolbar) findViewById(R.id.web_toolbar);

        if(splitActionToolbar != null) {
            // Set the background with the current theme color
            int strokeWidth = (int)getResources().getDimension(R.dimen.ab_stroke_width);
            // The decorative rectangle's stroke is painted in the current theme color, with the
            // ab_stroke_width dimension as its width.
            Drawable tintedSplitBackground = DrawableUtils.setColorStrokeInResourceShape(getResources(), R.drawable.ab_splitbackground, R.id.shape_decorative_rectangle, getCurrentThemeColor(), strokeWidth);
            UiUtil.setBackgroundDrawable(splitActionToolbar, tintedSplitBackground);

            // Toolbar clicks are forwarded to the fragment; the handler returns false when no
            // fragment is found.
            splitActionToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean handled = false;

                    // Propagate the event to the web fragment
                    WebFragment frg = (WebFragment)getFragmentByTag("WEB");
                    if(frg != null) {
                        handled = frg.onOptionsItemSelected(item);
                    }

                    return handled;
                }
            });
        } else {
            // No split toolbar: the fragment provides its own menu
            webFragment.setHasOptionsMenu(true);
        }

    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.translations_app_share_web_backToApp);
    }

    @Override
    public final void refreshData() { }

    @Override
    public final String getAnalyticsLabel() {
        return "Web";
    }

    @Override
    public String getPageType() {
        return "Web";
    }

    @Override
    public String getItemId() {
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

    @Override
    public final void onBackPressed() {
        // When allowBackPressed returns false, the press is consumed here and the activity stays
        // open.
        WebFragment frg = (WebFragment)getFragmentByTag("WEB");

        // Allow go back if fragment is null or if the fragment allows backpressed
        if(frg == null || (frg != null && frg.allowBackPressed())) {
            super.onBackPressed();
        }
    }
}

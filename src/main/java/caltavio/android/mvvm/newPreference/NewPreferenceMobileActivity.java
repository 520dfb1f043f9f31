/*
 * Hosts the first-run region chooser. onCreate inflates the layout, sets up the toolbar and the
 * navigation header, then attaches a RegionPreferenceFragment, which reports back through
 * regionSaved. Phones are locked to portrait, while tablets get a coloured toolbar drawn under the
 * status bar; the action bar is hidden in both cases. Once a region is saved, a flag is stored,
 * the home screen class is started and this activity closes.
 */
package caltavio.android.mvvm.newPreference;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.mvvm.webview.WebViewActivity;
import caltavio.android.services.PreferencesService;

public class NewPreferenceMobileActivity extends AppCompatActivity implements RegionPreferenceListener {

    //Windows
    private RegionPreferenceFragment regionPreferenceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before the steps below, since each of them looks up views inside this layout.
        setContentView(R.layout.new_activity_preference);

        //1.- Configure Toolbar
        displayToolBar();

        //2.- Configure NavigationView
        displayNavigationView();

        //3.- Windows
        bindViews();

        //Phone: lock portrait, tablet: colorize toolbar
        if(!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            colorizeToolBar();
        }

        //Hide Toolbar
        if(getSupportActionBar() != null) {
            // Hidden only after displayToolBar has set it up, so the title and home settings are
            // kept but not shown.
            getSupportActionBar().hide();
        }
    }

    //region NavigationView
    protected String getNavigationViewtitle() {
        return PreferencesService.get(this).getCountryHost();
    }

    protected void displayNavigationView() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            TextView navigationViewDomain = (TextView) navigationView.getHeaderView(0).findViewById(R.id.navigation_domain);
            if (navigationViewDomain != null) {
                navigationViewDomain.setText(getNavigationViewtitle());
            }
        }
    }
    //endregion

    //region ToolBar
    protected void colorizeToolBar() {
        //Color ToolBar
        getToolbar().setBackgroundColor(0xFF289EA2);

        //Draw behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // These flags let the content extend under the status bar, and the toolbar is then
            // padded down by the status bar height so its items are not covered.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getToolbar().setPadding(0,getStatusBarHeight(),0,0);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is not found,
        // so the method then returns 0 and no padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_layout);
    }

    protected void displayToolBar() {

        String title = getToolBarTitle();

        setSupportActionBar(getToolbar());
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar may return null, in which case the title and home settings are
        // skipped.
        if(actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    protected String getToolBarTitle() {
        return getString(R.string.translations_app_android_configuration_preferences);
    }
    //endregion

    //region Fragments
    protected void bindViews() {

        FragmentManager fm = getSupportFragmentManager();
        // After recreation, such as a rotation on a tablet, the fragment manager already holds the
        // fragment under this tag, so it is reused instead of a second copy being added.
        regionPreferenceFragment = (RegionPreferenceFragment)fm.findFragmentByTag(RegionPreferenceFragment.TAG);

        if (regionPreferenceFragment == null) {

            //Add Windows
            regionPreferenceFragment = RegionPreferenceFragment.newInstance(getResources().getString(R.string.translations_app_android_button_next));
            // replace clears anything already in the container before adding the fragment.
            fm.beginTransaction().replace(R.id.main_fragment_container, regionPreferenceFragment, RegionPreferenceFragment.TAG).commit();
        }
    }
    //endregion

    //region Listeners
    @Override
    public void regionSaved() {

        //Save First Region to true
        PreferencesService.get(this).setRegionSeleccted(true);

        //Go to Next Screen
        startActivity(new Intent(this, getHomeActivityClass()));
        // finish removes this screen from the back stack, so pressing Back on the home screen does
        // not return to the chooser.
        finish();
    }
    //endregion

    /***
     * First Screen that user will see after operating first time the app.
     * @return HomeActivity
     */
    public static Class<?> getHomeActivityClass() {
        return WebViewActivity.class;
    }
}

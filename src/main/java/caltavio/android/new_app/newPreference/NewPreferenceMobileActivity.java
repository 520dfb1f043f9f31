/*
 * Hosts a two-step preference flow in one fragment container. The gender fragment is shown first.
 * When its listener reports the gender was saved, the region fragment slides in on the back stack,
 * and when the region is saved the home activity starts and this one finishes. The activity
 * implements both fragments' listener interfaces, which their presenters call back into. The
 * action bar is hidden and the options menu is left empty.
 */
package caltavio.android.new_app.newPreference;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.services.NavigationHelper;

public class NewPreferenceMobileActivity extends AppCompatAbstractBaseActivity implements GenderPreferenceListener, RegionPreferenceListener {

    //region Members

    private RegionPreferenceFragment regionPreferenceFragment;

    //endregion

    //region Override onCreate

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews and genderSaved place fragments into main_fragment_container, so that
        // container must exist in this layout.
        super.initialize(R.layout.new_activity_preference);
        if(getSupportActionBar()!= null) {
            getSupportActionBar().hide();
        }
    }

    //endregion

    //region Override AbstractBaseActivity



    @Override
    protected void bindViews() {
        /*
        show the gender preference fragment by default
         */
        FragmentManager fm = getSupportFragmentManager();
        // Looking up by tag reuses a fragment the manager has already restored, for example after
        // a rotation, so a second gender fragment is not stacked over it.
        GenderPreferenceFragment genderPreferenceFragment = (GenderPreferenceFragment) fm.findFragmentByTag(GenderPreferenceFragment.TAG);
        if (genderPreferenceFragment == null) {
            genderPreferenceFragment = GenderPreferenceFragment.newInstance(getResources().getString(R.string.translations_app_android_button_next));
            fm.beginTransaction().replace(R.id.main_fragment_container, genderPreferenceFragment, GenderPreferenceFragment.TAG).commit();
        }
        /**
         * Prepare the region preference fragment to be shown once the gender is saved
         */
        regionPreferenceFragment = (RegionPreferenceFragment) fm.findFragmentByTag(RegionPreferenceFragment.TAG);
        // The region fragment is only created here, not added; genderSaved adds it later. Reusing
        // a tagged instance keeps the one already shown after recreation.
        if (regionPreferenceFragment == null) {
            regionPreferenceFragment = RegionPreferenceFragment.newInstance(getResources().getString(R.string.translations_app_android_button_next));
        }
    }

    @Override
    protected void refreshNavigationItems() {

    }

    @Override
    public final void refreshData() {

    }

    @Override
    protected String getToolBarTitle(){
        return getString(R.string.translations_app_android_configuration_preferences);
    }

    @Override
    public final String getAnalyticsLabel() {
        return "FavoriteLists";//The view to be tracked
    }

    @Override
    public String getPageType() {
        return "favoriteLists";//The view to be tracked
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public String getTagSet() {
        return null;
    }

    @Override
    public String getSortType() {
        return null;
    }

    //endregion

    //region Override Creating Toolbar Menu

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu.
        return true;
    }

    //endregion

    //region GenderPreference overrides

    @Override
    public void genderSaved() {
        /**
         * Slide in the region preference fragment
         */
        FragmentManager fm = getSupportFragmentManager();
        // Replacing swaps the gender screen out instead of layering on top of it. addToBackStack
        // lets Back reverse the transaction, playing the push-right animations on the way back.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.main_fragment_container, regionPreferenceFragment, RegionPreferenceFragment.TAG).addToBackStack(null).commit();
    }

    @Override
    public void hideActionBar(boolean hide) {
    }

    //endregion

    //region RegionPreference overrides

    @Override
    public void regionSaved() {
        startActivity(new Intent(this, NavigationHelper.getHomeActivityClass(this)));
        // Finishing removes the preference flow from the task, so Back from home does not return
        // to it.
        finish();
    }

    //endregion
}

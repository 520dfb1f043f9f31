package caltavio.android.ui.activity;

import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;

/**
 * Tablet home: HomeActivity with the tablet home fragment. NavigationHelper also routes a first
 * start here; then the country and language are chosen on the config screen first, which opens
 * home again once they are applied.
 */
public class HomeTabletActivity extends HomeActivity {

    @Override
    protected void bindViews() {
        if (PreferencesService.get(this).isFirstAppLaunch()) {
            sendIntentNavigation(null, NavigationHelper.getConfigActivityClass(this));
            finish();
        } else {
            super.bindViews();
        }
    }
}

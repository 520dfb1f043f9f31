/*
 * Tablet variant of the web screen: the action bar title is the stored country host, and the
 * locale is reapplied when the configuration changes.
 */
package caltavio.android.ui.activity;

import android.content.res.Configuration;

import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;

public class WebTabletActivity extends WebMobileActivity {

    @Override
    protected String getActionBarTitle() {
        return PreferencesService.get(this).getCountryHost();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is updated first, so displayActionBar redraws with it.
        Configuration updatedConfig = ConfigurationService.get(this).updateLocaleConfiguration(this);
        super.onConfigurationChanged(updatedConfig);

        displayActionBar();
    }
}

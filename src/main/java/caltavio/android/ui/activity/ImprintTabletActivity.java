package caltavio.android.ui.activity;

import caltavio.android.services.PreferencesService;

/**
 * Tablet variant: the title is the country host, as on the other tablet screens.
 */
public class ImprintTabletActivity extends ImprintMobileActivity {

	@Override
	protected String getActionBarTitle() {
		return PreferencesService.get(this).getCountryHost();
	}
}

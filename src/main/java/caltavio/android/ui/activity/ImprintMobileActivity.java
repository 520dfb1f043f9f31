package caltavio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationImprintData;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.fragment.imprint.ImprintFragment;
import caltavio.android.ui.fragment.imprint.ImprintListener;

/**
 * Shows one imprint text (or the price hint) from NavigationImprintData in an ImprintFragment.
 * Without content the fragment loads the imprint texts and shows the first.
 */
public class ImprintMobileActivity extends AbstractBaseActivity implements ImprintListener {

	protected NavigationImprintData mNavigationData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any other navigation data, including none, finishes the activity before initialize.
		NavigationData receivedNavData = handleIntentNavigation(getIntent());
		if (receivedNavData instanceof NavigationImprintData) {
			mNavigationData = (NavigationImprintData) receivedNavData;
			super.initialize(R.layout.activity_simple);
		} else {
			finish();
		}
	}

	@Override
	protected void bindViews() {
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is retained, so after recreation the restored one is kept.
		if (fm.findFragmentByTag(ImprintFragment.TAG) == null) {
			ImprintFragment imprintFragment = ImprintFragment.newInstance(mNavigationData.getImprintContent(), mNavigationData.isPrice());
			fm.beginTransaction().replace(R.id.main_fragment_container, imprintFragment, ImprintFragment.TAG).commit();
		}
	}

	@Override
	public void onNoNetworkConnection() {
		Dialogs.showErrorNoNetworkDialog(this);
	}

	@Override
	protected String getActionBarTitle() {
		ImprintContent content = mNavigationData.getImprintContent();
		return content != null ? content.getTitle() : getString(R.string.translations_app_share_termsandconditions);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void refreshData() {
	}

	@Override
	public String getAnalyticsLabel() {
		return "Imprint";
	}

	@Override
	public String getPageType() {
		return "Content";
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
}

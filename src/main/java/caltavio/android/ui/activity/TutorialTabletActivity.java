package caltavio.android.ui.activity;

/**
 * Tablets use the mobile tutorial screen unchanged.
 */
public class TutorialTabletActivity extends TutorialMobileActivity {

}

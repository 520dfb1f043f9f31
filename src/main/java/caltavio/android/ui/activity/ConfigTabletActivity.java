/*
 * Configuration screen for tablets, behaving exactly as the phone activity.
 */
package caltavio.android.ui.activity;

public class ConfigTabletActivity extends ConfigMobileActivity {

}

/*
 * Navigation callbacks that the configuration fragment's host activity must implement.
 */
package caltavio.android.new_app.newConfiguration;

public interface ConfigurationListener {
    void hideActionBar(boolean hide);
    void showGenderPreferences();
    void showCountryPreferences();
}

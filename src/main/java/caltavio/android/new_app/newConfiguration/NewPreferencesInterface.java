/*
 * Declares the single callback for opening gender preferences from a host.
 */
package caltavio.android.new_app.newConfiguration;

public interface NewPreferencesInterface {
  void showGenderPreferences();
}

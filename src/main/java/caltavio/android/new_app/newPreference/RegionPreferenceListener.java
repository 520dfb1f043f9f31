/*
 * Host callbacks: hide or show the action bar, and report the saved region.
 */
package caltavio.android.new_app.newPreference;

public interface RegionPreferenceListener {

    void hideActionBar(boolean hide);
    void regionSaved();

}

/*
 * Single callback that a row tap fires after the region selection is stored.
 */
package caltavio.android.new_app.newPreference;

public interface RegionPreferenceAdapterCallbacks {

    //region Methods

    void regionSelected();

    //endregion

}

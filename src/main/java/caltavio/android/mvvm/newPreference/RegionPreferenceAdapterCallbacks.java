package caltavio.android.mvvm.newPreference;

/**
 * Notifies the adapter's owner that the user picked a row.
 */
public interface RegionPreferenceAdapterCallbacks {

    void regionSelected();
}

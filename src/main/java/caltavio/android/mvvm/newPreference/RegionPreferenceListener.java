package caltavio.android.mvvm.newPreference;

/**
 * Implemented by the host activity; called once the chosen region is stored.
 */
public interface RegionPreferenceListener {

    void regionSaved();
}

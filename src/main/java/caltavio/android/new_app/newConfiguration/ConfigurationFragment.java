/*
 * Shows the configuration settings screen from the preferences XML, with gender, country and
 * push-notification entries. Clicks on gender or country are logged to two tracking services and
 * handed to the presenter. The presenter is created in onAttach with the host as
 * ConfigurationListener. The notification switch never changes itself: its listener forwards the
 * requested value to the presenter and returns false, so its state changes only through
 * setNotification and enableNotification. Summary texts come in through the two summary setters.
 */
package caltavio.android.new_app.newConfiguration;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import caltavio.android.R;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.ToastBuilder;

public class ConfigurationFragment extends PreferenceFragmentCompat implements ConfigurationMVP.View {

    /**
     * Built in onAttach, which runs before onCreatePreferences, so it exists by the time any click
     * listener fires.
     */
    private ConfigurationMVP.Presenter presenter;

    /**
     * The fully qualified class name, usable as a fragment transaction tag.
     */
    public static final String TAG = ConfigurationFragment.class.getName();

    private Preference genderPreference;
    private Preference countryPreference;
    private SwitchPreferenceCompat notificationPreference;

    /**
     * The arguments bundle is empty but attached from the start.
     */
    public static ConfigurationFragment newInstance() {
        Bundle args = new Bundle();
        ConfigurationFragment fragment = new ConfigurationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lyfecycle
     */

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // Keys come from string resources and must match the keys in R.xml.preferences; the later
        // cast assumes the notification entry is a switch.
        genderPreference = (Preference) findPreference(getResources().getString(R.string.app_configuration_gender_key));

        genderPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ConfigurationService.trackClickEvent(
                        ClickTracking.getClickTracking()
                                .setType("Click")
                                .setCategory("Navigated")
                                .setDetail("Gender Button")
                                .setArea("Preferences Options")
                                .setSubArea("Center")
                                .setCurrentView("PreferenceStartUpScreen")
                                .setTime(System.currentTimeMillis())
                );
                TrackingService.trackEvent(
                        Tracking.acquireEvent()
                                .setCategory("uiView")
                                .setAction("genderButton")
                                .setLabel("configuration")
                );
                // Both tracking events are logged before the presenter handles the navigation.
                presenter.onGenderSelectedPressed();
                return true;
            }
        });


        countryPreference = (Preference) findPreference(getResources().getString(R.string.app_configuration_country_key));
        countryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ConfigurationService.trackClickEvent(
                        ClickTracking.getClickTracking()
                                .setType("Click")
                                .setCategory("Navigated")
                                .setDetail("Region Button")
                                .setArea("Preferences Options")
                                .setSubArea("Center")
                                .setCurrentView("PreferenceStartUpScreen")
                                .setTime(System.currentTimeMillis())
                );

                TrackingService.trackEvent(
                        Tracking.acquireEvent()
                                .setCategory("uiView")
                                .setAction("regionButton")
                                .setLabel("configuration")
                );
                presenter.onCountrySelectedPressed();
                return true;
            }
        });

        notificationPreference = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.app_configuration_notification_key));
        // This is the same listener object that enableNotification re-attaches.
        notificationPreference.setOnPreferenceChangeListener(notificationOnPreferenceChangeListener);
    }




    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement ConfigurationListener; any other context fails this cast with
        // ClassCastException.
        ConfigurationListener listener = (ConfigurationListener) context;
        // After super.onAttach, getContext returns the host, which the interactor keeps.
        presenter = new ConfigurationPresenter(this, new ConfigurationInteractor(getContext()), listener);
        presenter.onAttach();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Forwarded each time the fragment starts.
        presenter.onStart();
    }

    /**
     * dialog loading progress bar
     */
    @Override
    public void showLoading() {
        // TO-DO add progress dialog
    }

    @Override
    public void hideLoading() {
        // TO-DO remove progress dialog
    }

    @Override
    public void enableNotification(boolean enable) {
        // While disabled the switch has no change listener, so changes do not reach the presenter;
        // enabling re-attaches the shared listener.
        if (enable) {
            notificationPreference.setOnPreferenceChangeListener(notificationOnPreferenceChangeListener);
        } else {
            notificationPreference.setOnPreferenceChangeListener(null);
        }
        notificationPreference.setEnabled(enable);
    }

    @Override
    public void setNotification(boolean enable) {
        notificationPreference.setChecked(enable);
    }

    @Override
    public void showMessage(final String error) {
        ToastBuilder.showToast(getContext(), error, Toast.LENGTH_SHORT);
    }

    @Override
    public void setGenderSummary(Gender selectedUserGenderOrDefault) {
        // Only FEMALE and MALE set a summary; any other value, or null, leaves the current summary
        // as it is.
        if (Gender.FEMALE.equals(selectedUserGenderOrDefault)) {
            genderPreference.setSummary(getResources().getString(R.string.translations_app_share_gender_female));
        } else if (Gender.MALE.equals(selectedUserGenderOrDefault)) {
            genderPreference.setSummary(getResources().getString(R.string.translations_app_share_gender_male));
        }
    }

    @Override
    public void setCountrySummary(String displayCountry, String displayLanguage) {
        // Null parts become empty, e.g. ("Germany", "German") gives "Germany  -  German" and
        // (null, null) gives "  -  ".
        countryPreference.setSummary(
                (displayCountry == null ? "" : displayCountry) +
                        "  -  " +
                        (displayLanguage == null ? "" : displayLanguage));
    }

    /**
     * Shared by onCreatePreferences and enableNotification so that the same handler is attached
     * and detached.
     */
    private Preference.OnPreferenceChangeListener notificationOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue is the state the switch asks to take.
            Boolean newBoolValue = (Boolean) newValue;

            presenter.onNotificationPresenterPressed(newBoolValue);
            // The sub-area is "Notification1" for on and "Notification0" for off.
            ConfigurationService.trackClickEvent(
                    ClickTracking.getClickTracking()
                            .setType("Click")
                            .setCategory("Selected")
                            .setDetail("Notification Selected")
                            .setArea("Preferences Options")
                            .setSubArea("Notification" + (newBoolValue != null ? (newBoolValue.equals(false) ? 0 : 1) : ""))
                            .setCurrentView("PreferenceStartUpScreen")
                            .setTime(System.currentTimeMillis())
            );

            TrackingService.trackEvent(
                    Tracking.acquireEvent()
                            .setCategory("uiView")
                            .setAction("notificationButton")
                            .setLabel("configuration")
            );
            // Returning false keeps the switch from taking the new value itself; its checked state
            // changes only through setNotification.
            return false;
        }
    };


}

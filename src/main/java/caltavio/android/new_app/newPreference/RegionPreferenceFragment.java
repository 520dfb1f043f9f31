/*
 * Shows the region list and a confirm button, acting as the view for the region presenter and as
 * the adapter's tap listener. The presenter is built in onAttach from the host activity, cast to
 * RegionPreferenceListener, so it exists before onCreate, onCreateView and onStart use it. The
 * adapter holds the current selection, and a tap or a highlight from the presenter rebinds the
 * list. The confirm button passes the adapter's selected code, host and server to the presenter.
 */
package caltavio.android.new_app.newPreference;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import caltavio.android.R;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.ToastBuilder;

public class RegionPreferenceFragment extends Fragment implements RegionPreferenceMVP.View, RegionPreferenceAdapterCallbacks {

    //region Members

    public static final String TAG = RegionPreferenceFragment.class.getName();

    public static final String BUNDLE_KEY_BUTTON_VALUE = "BUNDLE_KEY_BUTTON_VALUE";

    private ProgressBar progressBar;
    private RecyclerView recyleViewRegions;
    private RegionPreferenceAdapter regionPreferenceAdapter;
    private Button positiveButton;
    private RegionPreferenceMVP.Presenter presenter;

    //endregion

    //region Constructor

    public static RegionPreferenceFragment newInstance(String buttonValue) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_BUTTON_VALUE, buttonValue);
        RegionPreferenceFragment fragment = new RegionPreferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Fragment Overrides

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // RegionPreferenceListener; the preference activity does implement it.
        RegionPreferenceListener regionPreferenceListener = (RegionPreferenceListener) context;
        presenter = new RegionPreferencePresenter(this, new RegionPreferenceInteractor(getContext()), regionPreferenceListener);
        presenter.onAttach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance, so a view recreated in onCreateView
        // reattaches the same adapter and keeps its selection.
        regionPreferenceAdapter = new RegionPreferenceAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_preference_region_fragment_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //track on click events
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Submitted")
                        .setDetail("Region Button")
                        .setArea("Country Options")
                        .setSubArea("Bottom ")
                        .setCurrentView("PreferenceStartUpScreen")
                        .setTime(System.currentTimeMillis()));
                TrackingService.trackEvent(Tracking.acquireEvent()
                        .setCategory("uiView")
                        .setAction("doneButton")
                        .setLabel("regionPreference"));
                // Each of the three values is still null if no region has been selected yet.
                presenter.onLanguageAndCountrySavedPressed(regionPreferenceAdapter.getLanguageAndCoutryCodeSelected(),
                        regionPreferenceAdapter.getHostSelected(), regionPreferenceAdapter.getServerSelected());
            }
        });
        // Initialize RecyclerView
        recyleViewRegions = (RecyclerView) view.findViewById(R.id.recyclerViewRegions);
        recyleViewRegions.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyleViewRegions.setAdapter(regionPreferenceAdapter);
        // The arguments come from newInstance. A null button value leaves the layout's own text on
        // the button.
        String buttonValue = getArguments().getString(BUNDLE_KEY_BUTTON_VALUE);
        if(buttonValue != null){
            presenter.updateButtonText(buttonValue);
        }
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    //endregion

    //region Preference MVP.View overrides

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLanguagesAndCountries(CountryAndLanguageDataSets countryAndLanguageDataSet) {
        regionPreferenceAdapter.setRegions(countryAndLanguageDataSet);
    }



    @Override
    public void enableMainButton(boolean enable) {
        if(enable) {
            // getColor(int, Theme) exists from API 23; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                positiveButton.setBackgroundColor(getResources().getColor(R.color.vm_yellow, null));
            } else {
                positiveButton.setBackgroundColor(getResources().getColor(R.color.vm_yellow));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                positiveButton.setBackgroundColor(getResources().getColor(R.color.gray_divider, null));
            } else {
                positiveButton.setBackgroundColor(getResources().getColor(R.color.gray_divider));
            }
        }
        // False gives a grey, disabled, non-clickable button; true gives a yellow, active one.
        positiveButton.setEnabled(enable);
        positiveButton.setClickable(enable);
    }

    //endregion

    //region Region Preference Adapter Callbacks overrides

    @Override
    public void regionSelected() {
        // Rebinding after notifying the presenter redraws every radio button, so only the newly
        // selected row is checked.
        presenter.onLanguageAndCountrySaved();
        regionPreferenceAdapter.notifyDataSetChanged();
    }

    //endregion

    //region Preference MVP.View overrides

    @Override
    public void highlightLanguageAndCountry(String languageAndCountryCode) {
        // Here the selection comes from a code rather than a tap. If the code is unknown the
        // adapter keeps its previous selection, but regionSelected still runs.
        regionPreferenceAdapter.setPositionSelected(languageAndCountryCode);
        regionSelected();
    }

    @Override
    public void showMessage(String error) {
        ToastBuilder.showToast(this.getContext(), error, Toast.LENGTH_SHORT);
    }

    @Override
    public void updateButtonText(String buttonText) {
            // The button is null until onCreateView has inflated the layout; until then the text
            // is dropped.
            if(positiveButton != null) {
                positiveButton.setText(buttonText);
            }
    }

    @Override
    public void languageAndCountrySaved() {
        presenter.moveToNextScreen();
    }

    //endregion

    //region Getters and Setters

    public RecyclerView getRecyleViewRegions() {
        return recyleViewRegions;
    }

    //endregion
}

/*
 * Shows the region list, a progress bar and a confirm button, and forwards every user action to a
 * presenter. The presenter is built in onAttach from this view, a RegionPreferenceInteractor and
 * the host activity as listener. The adapter is created in onCreate and reused when the view is
 * rebuilt, so the selection survives. The presenter drives the screen through view methods such as
 * showLanguagesAndCountries and enableMainButton. Confirming passes the adapter's code, host and
 * server to the presenter, and languageAndCountrySaved hands control back to it to move on.
 */
package caltavio.android.mvvm.newPreference;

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
import caltavio.android.services.ToastService;

public class RegionPreferenceFragment extends Fragment implements RegionPreferenceMVP.View, RegionPreferenceAdapterCallbacks {

    public static final String TAG = RegionPreferenceFragment.class.getName();
    /**
     * Argument key for the confirm button label given to newInstance.
     */
    public static final String BUNDLE_KEY_BUTTON_VALUE = "BUNDLE_KEY_BUTTON_VALUE";

    //Views
    private RecyclerView recyleViewRegions;
    private ProgressBar progressBar;
    private Button positiveButton;
    private RegionPreferenceAdapter regionPreferenceAdapter;

    //Presenter
    private RegionPreferenceMVP.Presenter presenter;


    public static RegionPreferenceFragment newInstance(String buttonValue) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_BUTTON_VALUE, buttonValue);
        RegionPreferenceFragment fragment = new RegionPreferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host must implement RegionPreferenceListener; any other context makes this cast
        // throw ClassCastException.
        RegionPreferenceListener regionPreferenceListener = (RegionPreferenceListener)context;
        // onAttach runs before onCreateView and onStart, so the presenter exists when the button
        // and lifecycle calls reach it.
        presenter = new RegionPreferencePresenter(this, new RegionPreferenceInteractor(getContext()), regionPreferenceListener);
        presenter.onAttach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created once per fragment rather than once per view, so the loaded regions and the
        // selection outlive onDestroyView.
        regionPreferenceAdapter = new RegionPreferenceAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ///View
        View view = inflater.inflate(R.layout.new_preference_region_fragment_layout, container, false);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        //Button
        positiveButton = (Button)view.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These values may still be null if nothing was selected; the presenter receives
                // them as they are.
                presenter.onLanguageAndCountrySavedPressed(regionPreferenceAdapter.getLanguageAndCoutryCodeSelected(),
                        regionPreferenceAdapter.getHostSelected(),
                        regionPreferenceAdapter.getServerSelected());
            }
        });

        //Region List
        this.recyleViewRegions = (RecyclerView)view.findViewById(R.id.recyclerViewRegions);
        this.recyleViewRegions.setLayoutManager(new LinearLayoutManager(this.getContext(),LinearLayoutManager.VERTICAL,false));
        this.recyleViewRegions.setAdapter(this.regionPreferenceAdapter);

        //Load Arguments
        String buttonValue = getArguments().getString(BUNDLE_KEY_BUTTON_VALUE);
        if(buttonValue != null) {
            presenter.updateButtonText(buttonValue);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards the start event; by this point onCreateView has set the views the presenter may
        // touch.
        presenter.onStart();
    }

    @Override
    public void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLanguagesAndCountries(CountryAndLanguageDataSets countryAndLanguageDataSet) {
        this.regionPreferenceAdapter.setRegions(countryAndLanguageDataSet);
    }

    @Override
    public void enableMainButton(boolean enable) {

        if(enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getColor(int, Theme) exists from API 23; older versions use the single-argument
                // form.
                positiveButton.setBackgroundColor(getResources().getColor(R.color.vm_yellow, null));
            } else {
                positiveButton.setBackgroundColor(getResources().getColor(R.color.vm_yellow));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                positiveButton.setBackgroundColor(getResources().getColor(R.color.gray_divider, null));
            } else {
                positiveButton.setBackgroundColor(getResources().getColor(R.color.gray_divider));
            }
        }

        // Besides the colour, enabled and clickable are both set, so a disabled button ignores
        // taps.
        positiveButton.setEnabled(enable);
        positiveButton.setClickable(enable);
    }

    @Override
    public void regionSelected() {
        presenter.onLanguageAndCountrySaved();
        // Redraws all rows so only the newly selected position shows a checked radio button.
        this.regionPreferenceAdapter.notifyDataSetChanged();
    }

    @Override
    public void highlightLanguageAndCountry(String languageAndCountryCode) {

        //Highlight
        regionPreferenceAdapter.setPositionSelected(languageAndCountryCode);

        //Enable main button
        regionSelected();
    }

    @Override
    public void showMessage(String error) {
        ToastService.showToast(getContext(), error, Toast.LENGTH_SHORT);
    }

    @Override
    public void updateButtonText(String buttonText) {

        // Guards calls that arrive before onCreateView has found the button.
        if(positiveButton != null) {
            this.positiveButton.setText(buttonText);
        }
    }

    @Override
    public void languageAndCountrySaved() {
        this.presenter.moveToNextScreen();
    }

    public RecyclerView getRecyleViewRegions() {
        return recyleViewRegions;
    }
}

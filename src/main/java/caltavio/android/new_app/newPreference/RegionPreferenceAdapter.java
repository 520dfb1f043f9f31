/*
 * Lists regions in a RecyclerView built from six parallel arrays that share one index per region.
 * It tracks a single selected row together with that row's language-and-country code, host and
 * server. A selection comes either from a row tap, which reads the tapped index, or from
 * setPositionSelected(String), which finds the index through a code-to-position map built in
 * setRegions. Each bind checks a row's radio button only when its position equals
 * positionSelected, so callers must rebind after a selection change. The tap path tells them
 * through RegionPreferenceAdapterCallbacks.regionSelected.
 */
package caltavio.android.new_app.newPreference;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import caltavio.android.R;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.widget.RoundedImageView;

public class RegionPreferenceAdapter extends RecyclerView.Adapter<RegionPreferenceAdapter.RegionListsViewHolder>  {

    //region Members

    private RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks;
    /**
     * Stays null until a region is chosen; while null, no row shows as checked.
     */
    private Integer positionSelected = null;
    private String languageAndCoutryCodeSelected = null;
    private String hostSelected = null;
    private String serverSelected = null;

    //endregion

    //region Object LifeCycle

    public RegionPreferenceAdapter(RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks) {
        this.regionPreferenceAdapterCallbacks = regionPreferenceAdapterCallbacks;

    }



    //endregion

    //region Adapter overrides

    @Override
    public RegionListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_preference_region_row_layout, parent, false);

        return new RegionListsViewHolder(view, regionPreferenceAdapterCallbacks);
    }

    @Override
    public void onBindViewHolder(RegionListsViewHolder holder, int position) {
        // The arrays are read at the same index. Each must be at least as long as
        // arrayOfCountries, whose length sets the item count.
        String country = arrayOfCountries[position];
        String countryLanguage = arrayOfCountryLanguages[position];
        int imageResourceID = arrayOfFlagResourceIDs[position];
        holder.setRegionData(country,countryLanguage,imageResourceID);

    }



    /**
     *
     * @param countryAndLanguageDataSet datasets of both country and languages
     */
    void setRegions(CountryAndLanguageDataSets countryAndLanguageDataSet) {
        arrayOfCountries = countryAndLanguageDataSet.getArrayOfCountries();
        arrayOfLanguageAndCountryCodes = countryAndLanguageDataSet.getArrayOfLanguageAndCountryCodes();
        arrayOfCountryLanguages = countryAndLanguageDataSet.getArrayOfCountryLanguages();
        arrayOfFlagResourceIDs = countryAndLanguageDataSet.getArrayOfFlagResourceIDs();
        arrayOfHosts = countryAndLanguageDataSet.getArrayOfHosts();
        arrayOfServers = countryAndLanguageDataSet.getArrayOfServers();
        //Create a map of <String,Integer> country string and id
        mapOfLanguageAndCountryCodes = new LinkedHashMap<>();
        // A duplicate code keeps the last index, because a later put overwrites the earlier one.
        // Example: codes {"x","y"} map x to 0 and y to 1.
        for (int i = 0; i < arrayOfLanguageAndCountryCodes.length; i++) {
            //Placement corresponds to their index
            mapOfLanguageAndCountryCodes.put(arrayOfLanguageAndCountryCodes[i],i);
        }

        // Rebinds every row. An existing positionSelected is kept and is checked against the new
        // data.
        notifyDataSetChanged();
    }

    /**
     * Region data sets and the map of language and country codes to their position
     */
    private LinkedHashMap<String, Integer> mapOfLanguageAndCountryCodes;
    private String[] arrayOfCountries;
    private String[] arrayOfLanguageAndCountryCodes;
    private String[] arrayOfCountryLanguages;
    private int[] arrayOfFlagResourceIDs;
    private String[] arrayOfHosts;
    private String[] arrayOfServers;

    //endregion

    //region Getters and Setters

    public String getLanguageAndCoutryCodeSelected() {
        return languageAndCoutryCodeSelected;
    }

    public void setLanguageAndCoutryCodeSelected(String languageAndCoutryCodeSelected) {
        this.languageAndCoutryCodeSelected = languageAndCoutryCodeSelected;
    }

    public Integer getPositionSelected() {
        return positionSelected;
    }

    /**
     * Finds the code's row through the map and sets position, code, host and server together. An
     * unknown code changes nothing and keeps the previous selection, as does a call made before
     * setRegions has built the map. Example: with codes {"x","y"}, passing "y" selects position 1
     * with arrayOfHosts[1] and arrayOfServers[1].
     */
    public void setPositionSelected(String languageAndCountryCode) {
        if(mapOfLanguageAndCountryCodes != null) {
            Integer positionToHighlight = mapOfLanguageAndCountryCodes.get(languageAndCountryCode);
            if (positionToHighlight != null) {
                // positionToHighlight is an Integer, so this call resolves to the Integer overload
                // below, not back to this method.
                this.setPositionSelected(positionToHighlight);
                this.setLanguageAndCoutryCodeSelected(languageAndCountryCode);
                this.setHostSelected(arrayOfHosts[positionToHighlight]);
                this.setServerSelected(arrayOfServers[positionToHighlight]);
            }
        }
    }

    public void setPositionSelected(Integer positionSelected) {
        this.positionSelected = positionSelected;
    }

    public String getHostSelected() {
        return hostSelected;
    }

    public void setHostSelected(String hostSelected) {
        this.hostSelected = hostSelected;
    }

    public String getServerSelected() {
        return serverSelected;
    }

    public void setServerSelected(String serverSelected) {
        this.serverSelected = serverSelected;
    }

    @Override
    public int getItemCount() {
        // There are zero rows until setRegions has supplied data.
        return arrayOfCountries != null ? arrayOfCountries.length : 0;
    }

    //endregion

    //region View Holder

    class RegionListsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        //region Members

        private RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks;
        private TextView textViewCountry;
        private TextView textViewLanguage;
        private RoundedImageView imageViewFlag;
        private RadioButton radioButtonRegion;
        private RelativeLayout relativeLayoutContainer;

        //endregion
        
        //region Constructor

        RegionListsViewHolder(View itemView, RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks) {
            super(itemView);
            this.regionPreferenceAdapterCallbacks = regionPreferenceAdapterCallbacks;
            textViewCountry = (TextView) itemView.findViewById(R.id.textView_country);
            textViewLanguage = (TextView) itemView.findViewById(R.id.textView_language);
            imageViewFlag = (RoundedImageView) itemView.findViewById(R.id.imageViewFlag);
            radioButtonRegion = (RadioButton) itemView.findViewById(R.id.radioButtonRegion);
            // The radio button and the whole row share one click handler, so tapping either one
            // selects the row.
            radioButtonRegion.setOnClickListener(this);
            relativeLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutContainer);
            relativeLayoutContainer.setOnClickListener(this);
        }



        //endregion

        //region View.onclickListener overrides

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.relativeLayoutContainer || v.getId() == R.id.radioButtonRegion) {
                // NO_POSITION means the row is no longer tied to an adapter position, for example
                // while the list is being updated, so there is no index to read the arrays with.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                //track on click events
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Selected")
                        .setDetail("Region Button")
                        .setArea("Country Options")
                        .setSubArea("Option_" + getAdapterPosition())
                        .setCurrentView("PreferenceStartUpScreen")
                        .setTime(System.currentTimeMillis()));
                TrackingService.trackEvent(Tracking.acquireEvent()
                        .setCategory("uiView")
                        .setAction("option" + getAdapterPosition())
                        .setLabel("regionPreference"));
                // All four selection fields are set before the callback, so the listener sees a
                // complete selection. The radio buttons only change once the list is rebound.
                setLanguageAndCoutryCodeSelected(arrayOfLanguageAndCountryCodes[getAdapterPosition()]);
                setHostSelected(arrayOfHosts[getAdapterPosition()]);
                setServerSelected(arrayOfServers[getAdapterPosition()]);
                setPositionSelected(Integer.valueOf(getAdapterPosition()));
                regionPreferenceAdapterCallbacks.regionSelected();
            }
        }


        //endregion

        //region Methods

        void setRegionData(String country, String language, int imageResourceId) {
            // findViewById can return null, so the text views are checked before use.
            if (textViewCountry != null) {
                textViewCountry.setText(country);
            }
            if (textViewLanguage != null) {
                textViewLanguage.setText(language);
            }
            /*
            The view hold Image of flag
             */
            imageViewFlag.setImageResource(imageResourceId);

            // The null check comes first because comparing the Integer with an int unboxes it.
            // After that the two are compared by value.
            if(getPositionSelected() != null && getPositionSelected() == getAdapterPosition()) {
                radioButtonRegion.setChecked(true);
            }else{
                radioButtonRegion.setChecked(false);
            }


        }

        //endregion
    }

    //endregion
}

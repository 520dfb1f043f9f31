/*
 * Binds the region arrays to a RecyclerView list with one radio button per row and keeps the
 * single current selection: position, language and country code, host and server. setRegions loads
 * the arrays and builds a code-to-position map. A tap on a row or its radio button records that
 * row's values and calls the callbacks, while setPositionSelected(String) preselects a row by its
 * code. Rows read the selected position while binding, so the whole list must be redrawn for the
 * radio buttons to change.
 */
package caltavio.android.mvvm.newPreference;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import caltavio.android.R;
import caltavio.android.ui.RoundedImageView;

public class RegionPreferenceAdapter extends  RecyclerView.Adapter<RegionPreferenceAdapter.RegionListsViewHolder>{

    //Data
    private String[] arrayOfCountries;
    private String[] arrayOfLanguageAndCountryCodes;
    private String[] arrayOfCountryLanguages;
    private int[] arrayOfFlagResourceIDs;
    private String[] arrayOfHosts;
    private String[] arrayOfServers;

    //Maps each language and country code to its position
    private LinkedHashMap<String, Integer> mapOfLanguageAndCountryCodes;

    /**
     * Null until a row is chosen, so no radio button is checked at first.
     */
    private Integer positionSelected = null;
    private String languageAndCoutryCodeSelected = null;
    private String hostSelected = null;
    private String serverSelected = null;
    private RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks;

    class RegionListsViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textViewCountry;
        private TextView textViewLanguage;
        private RoundedImageView imageViewFlag;
        private RadioButton radioButtonRegion;
        private RelativeLayout relativeLayoutContainer;
        private RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks;

        RegionListsViewHolder(View itemView, RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks) {
            super(itemView);

            this.regionPreferenceAdapterCallbacks = regionPreferenceAdapterCallbacks;

            this.textViewCountry = (TextView) itemView.findViewById(R.id.textView_country);
            this.textViewLanguage = (TextView) itemView.findViewById(R.id.textView_language);
            this.imageViewFlag = (RoundedImageView) itemView.findViewById(R.id.imageViewFlag);

            this.radioButtonRegion = (RadioButton) itemView.findViewById(R.id.radioButtonRegion);
            // The radio button and the row container both route to the same onClick, so tapping
            // either one selects the row.
            this.radioButtonRegion.setOnClickListener(this);

            this.relativeLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutContainer);
            this.relativeLayoutContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.relativeLayoutContainer || v.getId() == R.id.radioButtonRegion) {
                // NO_POSITION (-1) occurs while the row is being removed or the layout is not yet
                // updated; without this return the array lookups below would use index -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                //Save value clicked
                RegionPreferenceAdapter.this.setLanguageAndCoutryCodeSelected(RegionPreferenceAdapter.this.arrayOfLanguageAndCountryCodes[getAdapterPosition()]);
                RegionPreferenceAdapter.this.setHostSelected(RegionPreferenceAdapter.this.arrayOfHosts[getAdapterPosition()]);
                RegionPreferenceAdapter.this.setServerSelected(RegionPreferenceAdapter.this.arrayOfServers[getAdapterPosition()]);
                // The four values are stored before the callback fires, so the listener can read a
                // complete selection.
                RegionPreferenceAdapter.this.setPositionSelected(Integer.valueOf(getAdapterPosition()));
                regionPreferenceAdapterCallbacks.regionSelected();
            }
        }

        void setRegionData(String country, String language, int imageResourceID) {

            if(this.textViewCountry != null) {
                this.textViewCountry.setText(country);
            }

            if(this.textViewLanguage != null) {
                this.textViewLanguage.setText(language);
            }

            // Unlike the text views, the flag view is not null-checked, so the row layout must
            // contain imageViewFlag.
            this.imageViewFlag.setImageResource(imageResourceID);

            // Views are recycled, so the radio button is set both ways; otherwise a reused row
            // could keep the check from another position.
            if(RegionPreferenceAdapter.this.getPositionSelected() != null && RegionPreferenceAdapter.this.getPositionSelected().intValue() == getAdapterPosition()) {
                this.radioButtonRegion.setChecked(true);
            } else {
                this.radioButtonRegion.setChecked(false);
            }
        }
    }

    public RegionPreferenceAdapter(RegionPreferenceAdapterCallbacks regionPreferenceAdapterCallbacks) {
        this.regionPreferenceAdapterCallbacks = regionPreferenceAdapterCallbacks;
    }

    @Override
    public RegionListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_preference_region_row_layout, parent, false);

        return  new RegionListsViewHolder(view, this.regionPreferenceAdapterCallbacks);
    }

    @Override
    public void onBindViewHolder(RegionPreferenceAdapter.RegionListsViewHolder holder, int position) {

        // The three arrays are indexed by the same position, so each must be at least as long as
        // arrayOfCountries, which sets the item count.
        String country = arrayOfCountries[position];
        String countryLanguage = arrayOfCountryLanguages[position];
        int imageResourceID = arrayOfFlagResourceIDs[position];

        holder.setRegionData(country, countryLanguage, imageResourceID);
    }

    void setRegions(CountryAndLanguageDataSets countryAndLanguageDataSet) {

        arrayOfCountries = countryAndLanguageDataSet.getArrayOfCountries();
        arrayOfLanguageAndCountryCodes = countryAndLanguageDataSet.getArrayOfLanguageAndCountryCodes();
        arrayOfCountryLanguages = countryAndLanguageDataSet.getArrayOfCountryLanguages();
        arrayOfFlagResourceIDs = countryAndLanguageDataSet.getArrayOfFlagResourceIDs();
        arrayOfHosts = countryAndLanguageDataSet.getArrayOfHosts();
        arrayOfServers = countryAndLanguageDataSet.getArrayOfServers();

        mapOfLanguageAndCountryCodes = new LinkedHashMap<>();
        // Example: codes {"a","b","c"} give a→0, b→1, c→2.
        for(int i = 0; i < arrayOfLanguageAndCountryCodes.length; i++) {
            mapOfLanguageAndCountryCodes.put(arrayOfLanguageAndCountryCodes[i], i);
        }

        // positionSelected is not reset here, so an earlier selection stays on the same index
        // after the redraw.
        notifyDataSetChanged();
    }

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
     * Looks the code up in the map and copies that index into all four selection fields. Before
     * setRegions, or for an unknown code, nothing changes. Example: with codes {"a","b"}, passing
     * "b" selects position 1 with hosts[1] and servers[1].
     */
    public void setPositionSelected(String countryCode) {

        if(mapOfLanguageAndCountryCodes != null) {
            Integer positionToHighlight = mapOfLanguageAndCountryCodes.get(countryCode);
            if(positionToHighlight != null) {
                RegionPreferenceAdapter.this.setPositionSelected(positionToHighlight);
                setLanguageAndCoutryCodeSelected(countryCode);
                RegionPreferenceAdapter.this.setHostSelected(arrayOfHosts[positionToHighlight]);
                RegionPreferenceAdapter.this.setServerSelected(arrayOfServers[positionToHighlight]);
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
        // Zero until setRegions has supplied data.
        return (this.arrayOfCountries != null) ? this.arrayOfCountries.length : 0;
    }
}

/*
 * Holds six parallel arrays that describe the regions a user can choose. The interactor's
 * getCountryAndLanguageDataSet fills them and the adapter's setRegions reads them. Index i in
 * every array refers to the same region, so the arrays must keep the same length and order. The
 * getters return the stored references, and nothing here checks the lengths.
 */
package caltavio.android.mvvm.newPreference;

public class CountryAndLanguageDataSets {

    private String[] arrayOfCountries;
    private String[] arrayOfLanguageAndCountryCodes;
    private String[] arrayOfCountryLanguages;
    /**
     * Drawable resource IDs for the flags; an entry is -1 when the source resource entry was not a
     * resource.
     */
    private int[] arrayOfFlagResourceIDs;
    private String[] arrayOfHosts;
    private String[] arrayOfServers;

    public String[] getArrayOfCountries() {
        return arrayOfCountries;
    }

    public void setArrayOfCountries(String[] arrayOfCountries) {
        this.arrayOfCountries = arrayOfCountries;
    }

    public String[] getArrayOfLanguageAndCountryCodes() {
        return arrayOfLanguageAndCountryCodes;
    }

    public void setArrayOfLanguageAndCountryCodes(String[] arrayOfLanguageAndCountryCodes) {
        this.arrayOfLanguageAndCountryCodes = arrayOfLanguageAndCountryCodes;
    }

    public String[] getArrayOfHosts() {
        return arrayOfHosts;
    }

    public void setArrayOfHosts(String[] arrayOfHosts) {
        this.arrayOfHosts = arrayOfHosts;
    }

    public String[] getArrayOfServers() {
        return arrayOfServers;
    }

    public void setArrayOfServers(String[] arrayOfServers) {
        this.arrayOfServers = arrayOfServers;
    }

    public String[] getArrayOfCountryLanguages() {
        return arrayOfCountryLanguages;
    }

    public void setArrayOfCountryLanguages(String[] arrayOfCountryLanguages) {
        this.arrayOfCountryLanguages = arrayOfCountryLanguages;
    }

    public int[] getArrayOfFlagResourceIDs() {
        return arrayOfFlagResourceIDs;
    }

    public void setArrayOfFlagResourceIDs(int[] arrayOfFlagResourceIDs) {
        this.arrayOfFlagResourceIDs = arrayOfFlagResourceIDs;
    }
}

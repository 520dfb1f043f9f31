/*
 * Plain holder for country and language data sets: country names, language and country codes,
 * hosts, servers, country languages, and flag drawable resource IDs. Setters store the given array
 * reference and getters return it directly, so callers share and can change the same arrays. No
 * null or length checks happen here, so any index correspondence between the arrays is up to
 * whoever fills them.
 */
package caltavio.android.new_app.newPreference;

public class CountryAndLanguageDataSets {

  private String[] arrayOfCountries;
  private String[] arrayOfLanguageAndCountryCodes;
  private String[] arrayOfHosts;
  private String[] arrayOfServers;
  private String[] arrayOfCountryLanguages;
  /**
   * Holds resource IDs, not drawables; callers must resolve them.
   */
  private int[] arrayOfFlagResourceIDs;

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

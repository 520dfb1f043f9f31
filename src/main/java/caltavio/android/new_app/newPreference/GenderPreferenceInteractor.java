/*
 * Reads and saves the user's gender preference. saveGender starts a background task that compares
 * the new gender with the stored one. On a change, it marks the gender as changed and clears all
 * cached request data. It then stores the gender and sets it on the Appboy current user, and that
 * call's boolean result chooses the success or error callback. setOnFinished must be called before
 * saveGender, because the task captures the callback when it is created.
 */
package caltavio.android.new_app.newPreference;

import android.content.Context;

import com.appboy.Appboy;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.util.AsyncTask;

public class GenderPreferenceInteractor implements GenderPreferenceMVP.Model {

  private Context context;

  private GenderPreferenceMVP.onFinished onFinished;

  public GenderPreferenceInteractor(Context context) {
    this.context = context;
  }

  @Override
  public void saveGender(Gender gender) {
    // Each call creates and runs its own task, so two quick saves run as separate tasks.
    UpdateAsync updateAsync = new UpdateAsync(context, onFinished, gender);
    updateAsync.execute();
  }

  private class UpdateAsync extends AsyncTask<Void, Integer, Boolean> {
    private Context context;
    private GenderPreferenceMVP.onFinished onFinish;
    private Gender gender;

    public UpdateAsync(Context context, GenderPreferenceMVP.onFinished onFinish, Gender gender) {
      this.context = context;
      this.onFinish = onFinish;
      this.gender = gender;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // is the gender changed?
      Gender currentGender = PreferencesService.get(context).getSelectedUserGenderOrDefault();
      // Compared by integer id. The changed flag and the cache clear happen before the new gender
      // is stored, so the stored value read here is still the old one.
      if(currentGender.getIntId() != gender.getIntId()) {
        // save the information to force reloading of data
        PreferencesService.get(context).setGenderChanged(true);
        // clear all cache data
        ConfigurationService.get(context).getRequestService().clearAllCacheData();
      }

      PreferencesService.get(context).setUserGender(gender);
      // Every value other than FEMALE, including NOT_SPECIFIED, is sent to Appboy as MALE.
      return Appboy.getInstance(context).getCurrentUser().setGender(gender == Gender.FEMALE ? com.appboy.enums.Gender.FEMALE : com.appboy.enums.Gender.MALE);
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // A false result from the Appboy call is reported with the no-connection message.
      if (result) {
        onFinish.onSaveSuccess(result);
      } else {
        onFinished.onSaveError(context.getResources().getString(R.string.translations_app_android_net_noconnection_message));
      }
    }
  }

  @Override
  public Gender getGender() {
    // Same read as the comparison in doInBackground, so this returns the last stored gender or the
    // preference service's default.
    return PreferencesService.get(context).getSelectedUserGenderOrDefault();
  }

  @Override
  public void setOnFinished(GenderPreferenceMVP.onFinished onFinished) {
    this.onFinished = onFinished;
  }

  @Override
  public void handleErrorOnRequest(String errorMessage) {

  }

  @Override
  public void handleDataFromRequest(List<VmBaseResult> data) {

  }

  @Override
  public void onAttach() {

  }

  @Override
  public void onDetach() {

  }

  @Override
  public void onCreate(RequestResultReceiver receiver) {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onActivityCreated() {

  }

  @Override
  public void onPause() {

  }
}

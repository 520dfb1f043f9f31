package caltavio.android.new_app.newPreference;

/**
 * Implemented by the host activity. GenderPreferenceFragment casts its context to this type when
 * it attaches.
 */
public interface GenderPreferenceListener {
  // the gender was saved, go back to configuration fragment
  public void genderSaved();
  // hide or show the actionbar
  public void hideActionBar(boolean hide);
}

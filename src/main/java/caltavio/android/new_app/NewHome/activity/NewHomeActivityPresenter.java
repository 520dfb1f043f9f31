/*
 * Home activity presenter, driven by the activity's onStart.
 */
package caltavio.android.new_app.NewHome.activity;

public interface NewHomeActivityPresenter {

    void onStart();


}

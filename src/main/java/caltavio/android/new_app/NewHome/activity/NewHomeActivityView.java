/*
 * Calls the home presenter can make on its activity.
 */
package caltavio.android.new_app.NewHome.activity;

public interface NewHomeActivityView {

    void showRateApp();

    void updateAppBoyExternalId();

}

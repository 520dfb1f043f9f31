/*
 * Home activity presenter whose only work is asking the view to offer the rating prompt on each
 * onStart.
 */
package caltavio.android.new_app.NewHome.activity;

public class NewHomeActivityPresenterImpl implements NewHomeActivityPresenter {

    private NewHomeActivityView newHomeActivityView;

    public NewHomeActivityPresenterImpl(NewHomeActivityView newHomeActivityView) {
        this.newHomeActivityView = newHomeActivityView;
    }

    @Override
    public void onStart() {
        newHomeActivityView.showRateApp();
    }

}

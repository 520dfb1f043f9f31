/*
 * Holds the activity view passed to the constructor; the interactor field is public and is never
 * assigned by the code shown here.
 */
package caltavio.android.presenter;

import caltavio.android.interactor.BaseActivityInteractor;
import caltavio.android.view.BaseActivityView;

public class BaseActivityPresenterImpl implements BaseActivityPresenter {
    public BaseActivityView homeActivityView;
    public BaseActivityInteractor homeActivityInteractor;

    public BaseActivityPresenterImpl(BaseActivityView homeActivityView) {
        this.homeActivityView = homeActivityView;
    }
}

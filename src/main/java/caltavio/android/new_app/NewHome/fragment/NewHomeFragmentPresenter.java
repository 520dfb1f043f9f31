/*
 * Declares the lifecycle and data-loading calls that the home fragment forwards to its presenter.
 */
package caltavio.android.new_app.NewHome.fragment;

import android.content.Context;
import android.os.Bundle;

public interface NewHomeFragmentPresenter {

    void getHomeData();

    void onDetach();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onDestroy();

    void onAttach(Context context);

    void populateData();
}

/*
 * Defines one call to request home data plus hooks named after Android fragment lifecycle
 * callbacks, taking a Bundle and a Context.
 */
package caltavio.android.interactor;

import android.content.Context;
import android.os.Bundle;

public interface HomeFragmentInteractor {

    void getHomeData();

    void onDetach();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onDestroy();

    void onAttach(Context context);
}

/*
 * Defines requests for home data and for favorite items, both keyed by an array of favorite ids,
 * plus lifecycle hooks taking a Bundle and a Context.
 */
package caltavio.android.interactor;

import android.content.Context;
import android.os.Bundle;

public interface NewHomeFragmentInteractor {

    void getHomeData(final long[] favoriteIds);

    void getFavoriteItems(long[] favoriteIds);

    void onDetach();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onDestroy();

    void onAttach(Context context);
}

/*
 * Base fragment that starts other activities through navigation intents built with this fragment's
 * current-view label.
 */
package caltavio.android.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import caltavio.android.model.navigation.NavigationData;
import caltavio.android.services.NavigationHelper;

public class NewBaseFragment extends Fragment {

    /**
     * Both start at 0, which as a color int is fully transparent, until a subclass assigns them.
     */
    protected int mCurrentColor = 0;
    protected int mColorForNavigation = 0;
    private String mCurrentView;

    /**
     * Starts the receptor activity with the given navigation data.
     */
    protected final void sendIntentNavigation(NavigationData data, Class<?> receptor) {
        Intent intent = NavigationHelper.buildIntentNavigation(getContext(), receptor, data, mCurrentView);

        startActivity(intent);
    }

}

/*
 * Callback contract through which the item-result screen reports to its host. It covers lost
 * network, item selection (optionally with the clicked view), loaded title and filters, errors,
 * navigation to home or search, and generic actions identified by the int codes in Action.
 * sDummyCallbacks implements every method with an empty body, for use wherever a listener is
 * required but nothing should happen.
 */
package caltavio.android.new_app.NewGrid;

import android.view.View;

import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.ui.fragment.filter.FilterHolder;

public interface ItemResultListener {

    /**
     * Plain int codes 0 to 6, each distinct, passed as the action argument of onItemResultAction.
     * Because the parameter is an int, nothing restricts callers to these values.
     */
    public static class Action {
        public static final int EMPTY_CONTENT = 0;
        public static final int IMAGES_CHANGE = 1;
        public static final int SORTTYPE_SELECTED = 2;
        public static final int SUGGESTION_SELECTED = 3;
        public static final int TOGGLE_FILTER = 4;
        public static final int BREADCRUMB_SELECTED = 5;
        public static final int ON_DATA_CHANGES = 6;
    }

    void onNoNetworkConnection();

    void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout);

    /**
     * Same as the overload above, with the clicked view added.
     */
    void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout, View iv);

    void onItemResultDataLoad(String title, FilterHolder filters);

    void onItemResultAction(int action, Object data, int index);

    void onGoToHome();

    void onGoToSearch();

    void onErrorReceived(String e);

    /**
     * Dummy callbacks that provide empty method implementations.
     */
    static final ItemResultListener sDummyCallbacks = new ItemResultListener() {
        @Override
        public void onNoNetworkConnection() {
        }

        @Override
        public void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout) {
        }

        @Override
        public void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout, View iv) {
        }

        @Override
        public void onItemResultDataLoad(String itemResultTitle, FilterHolder filters) {
        }

        @Override
        public void onItemResultAction(int action, Object data, int index) {
        }

        @Override
        public void onGoToHome() {
        }

        @Override
        public void onGoToSearch() {
        }

        @Override
        public void onErrorReceived(String e) {
        }
    };
}

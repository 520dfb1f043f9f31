/*
 * Callback contract through which the result fragments report selections, network and error
 * states, loaded category data, and numbered actions to their host. A no-op instance is provided
 * so callers can hold a non-null listener before a host is attached. Actions are plain int codes
 * from the nested Action class, passed as actionType together with an untyped payload and an
 * index.
 */
package caltavio.android.ui.fragment.itemresult;

import android.view.View;

import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.ui.fragment.filter.FilterHolder;

public interface ItemResultListener {

    /**
     * A dummy implementation of the {@link ItemResultListener} interface.
     * Does nothing.
     */
    ItemResultListener sDummyCallbacks = new ItemResultListener() {
        @Override
        public void onErrorReceived(String errorMessage) {
        }

        @Override
        public void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout, View ivTransition) {
        }

        @Override
        public void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout) {
            // Nothing
        }

        @Override
        public void onNoNetworkConnection() {
        }

        @Override
        public void onItemResultDataLoad(String title, FilterHolder filterData) {
        }

        @Override
        public void onItemResultAction(int actionType, Object params, int index) {
        }

        @Override
        public void onGoToHome() {
        }
    };

    /**
     * Codes for the actionType argument of onItemResultAction; the fragments in this document send
     * only ON_DATA_CHANGES, with the current item list as params and index 0.
     */
    class Action {
        public static final int EMPTY_CONTENT = 0;
        public static final int IMAGES_CHANGE = 1;
        public static final int SORTTYPE_SELECTED = 2;
        public static final int SUGGESTION_SELECTED = 3;
        public static final int TOGGLE_FILTER = 4;
        public static final int BREADCRUMB_SELECTED = 5;
        public static final int ON_DATA_CHANGES = 6;
    }

    /**
     * This overload also passes the view of the selected item, which the other onItemSelected
     * overload does not.
     */
    void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout, View ivTransition);

    void onItemSelected(NavigationListStateData navigationItemData, boolean isDirectClickout);

    /**
     * Called when there is no network connection.
     */
    void onNoNetworkConnection();

    /**
     * Handle the data fetched for the category and filters.
     * @param rootCategoryName is the root category
     * @param filterData the filters of the result
     */
    void onItemResultDataLoad(String rootCategoryName, FilterHolder filterData);

    /**
     * The meaning of params and index depends on actionType, so a receiver must check the code
     * before casting params.
     */
    void onItemResultAction(int actionType, Object params, int index);
    void onGoToHome();
    void onErrorReceived(String errorMessage);
}

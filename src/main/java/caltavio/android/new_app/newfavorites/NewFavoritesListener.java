/*
 * Callbacks the favorites screen uses to reach its host: opening an item, reporting a view change,
 * going to an item's shop, and reporting errors or lost connectivity.
 */
package caltavio.android.new_app.newfavorites;

import caltavio.android.model.Item;
import caltavio.android.model.navigation.NavigationListStateData;

public interface NewFavoritesListener {
    /**
     * Implements every method as a no-op, giving an instance that ignores all calls when no real
     * listener is wanted.
     */
    NewFavoritesListener sDummyCallbacks = new NewFavoritesListener() {
        @Override
        public void onItemSelected(NavigationListStateData navigationItemData, int[] notFound) {

        }

        @Override
        public void onViewChanged(String currentViewName, String referrerView) {

        }

        @Override
        public void onGoToItemShop(Item itemToGoTo) {

        }

        @Override
        public void onErrorReceived(String error) {

        }

        @Override
        public void onNoNetworkConnection() {

        }
    };

    void onItemSelected(NavigationListStateData navigationItemData, int[] notFound);

    void onViewChanged(String currentViewName, String referrerView);

    void onGoToItemShop(Item itemToGoTo);

    void onErrorReceived(String error);

    void onNoNetworkConnection();
}

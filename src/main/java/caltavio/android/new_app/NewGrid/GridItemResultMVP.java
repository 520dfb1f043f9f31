/*
 * Contract for the grid result screen that adds favorites to the base ItemResultMVP: the presenter
 * handles heart taps, the model changes favorites, and OnFinished reports the grid position that
 * changed.
 */
package caltavio.android.new_app.NewGrid;

import caltavio.android.model.Item;
import caltavio.android.ui.fragment.favorites.FavoritesCallback;

public interface GridItemResultMVP {

    interface View extends ItemResultMVP.View, FavoritesCallback {
    }

    interface Presenter extends ItemResultMVP.Presenter {
        void onHeartClicked(Item item, int position);
    }

    interface Model extends ItemResultMVP.Model {
        void addToFavorite(Item item, String listTitle, int position);

        void removeFromFavorite(long Id, String listTitle, int position);
    }

    interface OnFinished {
        void favoriteAdded(int position);

        void favoriteDeleted(int position);
    }

}

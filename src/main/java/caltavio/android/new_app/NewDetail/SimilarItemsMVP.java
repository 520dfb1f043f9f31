/*
 * Contract for toggling favorites in the similar items grid: View passes heart clicks to
 * Presenter, Presenter asks Model to add or remove, and Model reports back through OnFinished with
 * the same position, which the presenter passes on to the View.
 */
package caltavio.android.new_app.NewDetail;

import android.content.Context;

import caltavio.android.model.Item;
import caltavio.android.ui.fragment.favorites.FavoritesCallback;

public interface SimilarItemsMVP {
    interface Presenter{
        void onHeartClicked(Context context , Item item, int position);
    }

    interface Model{
        void addToFavorite(Context context, Item item, String title, int position);
        void removeFromFavorite(Context context, long id, String title, int position);
    }

    interface View extends FavoritesCallback{
        void onHeartClicked(Item item, int position);
    }
    interface OnFinished{
        void favoriteAdded(int position);
        void favoriteDeleted(int position);
    }
}

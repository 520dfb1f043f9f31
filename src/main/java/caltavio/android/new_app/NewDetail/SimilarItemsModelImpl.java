/*
 * Writes favorite changes through the FavoritesService singleton and reports the given position to
 * the listener right after that call returns; the context argument is not used.
 */
package caltavio.android.new_app.NewDetail;

import android.content.Context;

import caltavio.android.model.Item;
import caltavio.android.services.FavoritesService;

public class SimilarItemsModelImpl implements SimilarItemsMVP.Model {

    private SimilarItemsMVP.OnFinished onFinishedListener;

    public SimilarItemsModelImpl(SimilarItemsMVP.OnFinished onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    @Override
    public void addToFavorite(Context context, Item item, String title, int position) {
        // The item is added under the given list title, which may be null when the presenter found
        // no default list.
        FavoritesService.getInstance().addFavorite(item, title);
        onFinishedListener.favoriteAdded(position);
    }

    @Override
    public void removeFromFavorite(Context context, long id, String title, int position) {
        // Removal is by item id within the named list.
        FavoritesService.getInstance().deleteFavorite(id, title);
        onFinishedListener.favoriteDeleted(position);
    }
}

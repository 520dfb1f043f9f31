/*
 * Adds or removes favorites through FavoritesService, then tells the OnFinished listener which
 * grid position changed.
 */
package caltavio.android.new_app.NewGrid;

import android.content.Context;

import caltavio.android.model.Item;
import caltavio.android.services.FavoritesService;

public class GridItemResultModel extends ItemResultModel implements GridItemResultMVP.Model {

    private Context context;
    private GridItemResultMVP.OnFinished onFinishedListener;

    public GridItemResultModel(Context context, GridItemResultMVP.OnFinished onFinishedListener) {
        this.context = context;
        this.onFinishedListener = onFinishedListener;
    }

    @Override
    public void addToFavorite(Item item, String ListTitle, int position) {
        // The listener is called right after the service call returns, with no result checked, so
        // the position is reported as changed whatever the service did.
        FavoritesService.getInstance().addFavorite(context, item, ListTitle);

        onFinishedListener.favoriteAdded(position);
    }

    @Override
    public void removeFromFavorite(long Id, String ListTitle, int position) {
        FavoritesService.getInstance().deleteFavorite(Id, ListTitle);
        onFinishedListener.favoriteDeleted(position);
    }

}

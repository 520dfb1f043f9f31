/*
 * Toggles an item's favorite state when its heart is tapped and passes the work to
 * GridItemResultModel. The model calls back into favoriteAdded or favoriteDeleted here, which
 * update the view at that position.
 */
package caltavio.android.new_app.NewGrid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.services.FavoritesService;

public class GridItemResultPresenter extends ItemResultPresenterImpl implements GridItemResultMVP.Presenter, GridItemResultMVP.OnFinished {

    GridItemResultMVP.View view;
    GridItemResultMVP.Model model;

    public GridItemResultPresenter(GridItemResultMVP.View view, Context context) {
        super(view, context);
        this.view = view;
        // The model gets this presenter as its OnFinished listener, which routes its results back
        // to the view.
        model = new GridItemResultModel(context, this);
    }

    @Override
    public void favoriteAdded(int position) {
        view.itemAdded(position);
    }

    @Override
    public void favoriteDeleted(int position) {
        view.itemRemoved(position);
    }

    @Override
    public void onHeartClicked(Item item, int position) {
        if (item != null) {
            // Check if the clicked item is already on a favorite list
            if (FavoritesService.getInstance().isFavorite(item.getId())) {

                // Remove the item from favorite list
                final List<Item> items = new ArrayList<Item>();
                items.add(item);
                final VmList availableList = FavoritesService.getInstance().getDefaultFavoriteList();

                if (availableList != null) {
                    model.removeFromFavorite(item.getId(), availableList.getTitle(), position);
                }
            } else {
                // Add the item directly to the default list
                final List<Item> items = new ArrayList<Item>();
                items.add(item);
                final VmList availableList = FavoritesService.getInstance().getDefaultFavoriteList();

                String preferredFavListName = null;

                // Adding goes ahead even without a default list, in which case a null list title
                // is passed on.
                if (availableList != null) {
                    preferredFavListName = availableList.getTitle();
                }

                model.addToFavorite(item, preferredFavListName, position);
            }
        }
    }
}

/*
 * Toggles an item's favorite state. If the item is already a favorite, it is removed from the
 * default favorite list; otherwise it is added under that list's title. The model reports the
 * outcome through favoriteAdded or favoriteDeleted, which are passed on unchanged to the view.
 */
package caltavio.android.new_app.NewDetail;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.services.FavoritesService;

public class SimilarItemsPresenterImpl implements SimilarItemsMVP.Presenter, SimilarItemsMVP.OnFinished{

    private SimilarItemsMVP.View view;
    private SimilarItemsMVP.Model model;
    private Context context;

    public SimilarItemsPresenterImpl(SimilarItemsMVP.View view) {
        this.view = view;
        model = new SimilarItemsModelImpl(this);
    }

    @Override
    public void onHeartClicked(Context context, Item item, int position) {
        // A null item is ignored, so no callback or toast follows.
        if(item != null) {
            if (FavoritesService.getInstance().isFavorite(item.getId())) {

                List<Item> items = new ArrayList<>();
                items.add(item);
                VmList availableList = FavoritesService.getInstance().getDefaultFavoriteList();
                // Without a default list, removal is skipped entirely, so the view gets no
                // itemRemoved callback.
                if (availableList != null) {
                    model.removeFromFavorite(context, item.getId(), availableList.getTitle(), position);
                }

            } else {
                List<Item> items = new ArrayList<>();
                items.add(item);
                VmList availableList = FavoritesService.getInstance().getDefaultFavoriteList();
                // Unlike removal, adding still goes ahead when there is no default list, with a
                // null title.
                String preferredFavListName = null;
                if (availableList != null) {
                    preferredFavListName = availableList.getTitle();
                }
                model.addToFavorite(context, item, preferredFavListName, position);
            }
        }
    }


    @Override
    public void favoriteAdded(int position) {
        view.itemAdded(position);
    }

    @Override
    public void favoriteDeleted(int position) {
        view.itemRemoved(position);
    }
}

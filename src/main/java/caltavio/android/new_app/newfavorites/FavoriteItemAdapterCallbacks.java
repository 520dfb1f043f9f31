/*
 * Row events from the favorites list adapter, each carrying the item and its adapter position.
 */
package caltavio.android.new_app.newfavorites;

import caltavio.android.model.Item;

public interface FavoriteItemAdapterCallbacks {

    void onItemViewClick(Item item, int position);
    void onItemViewLongClick(Item item, int position);
    void onItemToShopClick(Item item, int position);

}

/*
 * Shows favorite items as RecyclerView rows, each with brand, name, shop, price, a struck-through
 * old price and a Picasso-loaded image. The adapter keeps the item list and a set of selected
 * positions. Selection changes and new items redraw every row through notifyDataSetChanged. Each
 * view holder forwards row clicks, long clicks and shop-button clicks to
 * FavoriteItemAdapterCallbacks with the item at its current adapter position.
 */
package caltavio.android.new_app.newfavorites;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.L;
import caltavio.android.util.StringUtils;

public class FavoriteItemsAdapter extends RecyclerView.Adapter<FavoriteItemsAdapter.FavoriteListsViewHolder> {

    /**
     * setItems replaces the whole list and may set it to null, which getItemCount guards against.
     */
    private List<Item> items = new ArrayList<>();
    private FavoriteItemAdapterCallbacks favoriteItemAdapterCallbacks;
    /**
     * Selection is keyed by adapter position, not by item, and positions stay marked when setItems
     * replaces the list.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * IDs of items reported as not found; onBindViewHolder only logs a debug line for them.
     */
    private int[] itemNotFound;

    public FavoriteItemsAdapter(FavoriteItemAdapterCallbacks callback) {
        this.favoriteItemAdapterCallbacks = callback;
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public FavoriteListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_favorite_item_row_layout, parent, false);
        return new FavoriteListsViewHolder(view, favoriteItemAdapterCallbacks);
    }

    @Override
    public void onBindViewHolder(FavoriteListsViewHolder holder, int position) {

        Item item = items.get(position);

        // The ID is cast to int for the lookup, and a match only logs; the row is drawn as usual.
        if(ArrayUtils.containsValue(itemNotFound, (int) item.getId())) {
            L.d("Item outdated and is in favorites");
        }

        // Every bind sets the background explicitly, so a recycled holder never keeps a previous
        // row's selection colour.
        if (selectedPositions.get(position)) {
            holder.setSelectionMode();
        } else {
            holder.setNormalMode();
        }

        holder.setFavoriteItemData(item.getBrandName(), item.getTitle(), item.getPrice(), item.getPriceOld(), item.getShopName(), item.getImageDetailUrl());
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for unset keys, so the first toggle of position 2
        // stores true and the next stores false. Entries are kept as false rather than removed.
        selectedPositions.append(position, !selectedPositions.get(position));
        // This redraws all rows, not just the toggled one.
        notifyDataSetChanged();
    }

    public void clearSelectedItems() {
        // Drops every selection, so all rows return to the white background on the next bind.
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The list and the array of missing IDs are taken together, and both apply from the next bind
     * on.
     */
    void setItems(List<Item> items, int[] itemsNotFound) {
        this.items = items;
        this.itemNotFound = itemsNotFound;
        notifyDataSetChanged();
    }

    class FavoriteListsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView itemBrand;
        TextView itemName;
        TextView itemPrice;
        TextView itemOldPrice;
        TextView itemShop;
        ImageView itemImage;
        Button itemToShop;
        View view;
        Context context;
        FavoriteItemAdapterCallbacks favoriteItemAdapterCallbacks;

        FavoriteListsViewHolder(View itemView, FavoriteItemAdapterCallbacks callback) {
            super(itemView);

            // The row view's context, used for colours and for Picasso.
            context = itemView.getContext();
            this.favoriteItemAdapterCallbacks = callback;
            this.view = itemView;
            itemBrand = (TextView) itemView.findViewById(R.id.item_brand);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            itemPrice = (TextView) itemView.findViewById(R.id.item_price);
            itemOldPrice = (TextView) itemView.findViewById(R.id.item_old_price);
            itemShop = (TextView) itemView.findViewById(R.id.item_shop);
            itemImage = (ImageView) itemView.findViewById(R.id.gender_image);
            itemToShop = (Button) itemView.findViewById(R.id.item_to_shop);

            // The row and its shop button share onClick, which tells them apart by view ID.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemToShop.setOnClickListener(this);
        }

        void setFavoriteItemData(String brand, String name, String price, String oldPrice, String shop, String image) {
            itemBrand.setText(brand);
            itemName.setText(name);
            itemShop.setText(shop);
            itemPrice.setText(price);
            // The old price is shown only when it is non-null and differs from the current price.
            // For example, price 19.99 with old price 29.99 shows both, while an old price equal
            // to the price hides the old-price line.
            if (oldPrice != null && StringUtils.notEquals(oldPrice, price)) {

                // Inside this branch oldPrice is already non-null. An empty old price still
                // differs from a non-empty price, so the row then shows an empty old-price line
                // and a black price.
                if (oldPrice != null && ! oldPrice.isEmpty()) {
                    itemPrice.setTextColor(ContextCompat.getColor(context, R.color.vm_discount_color));
                } else {
                    itemPrice.setTextColor(Color.BLACK);
                }
                itemOldPrice.setVisibility(View.VISIBLE);
                itemOldPrice.setTextColor(Color.BLACK);
                itemOldPrice.setText(oldPrice);
                // The strike-through flag is OR-ed onto the existing paint flags and is not
                // cleared in the else branch, which hides the view instead.
                itemOldPrice.setPaintFlags(itemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                itemPrice.setTextColor(Color.BLACK);
                itemOldPrice.setPadding(0, 0 , 0, 0);
                // GONE rather than INVISIBLE, so the hidden old price takes no space.
                itemOldPrice.setVisibility(View.GONE);
            }

            // The image is loaded on every bind, so a recycled holder gets a new image request for
            // its current item.
            Picasso.with(context).load(image).into(itemImage);
        }

        public void setSelectionMode() {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.vm_new_selected_mode));
        }

        public void setNormalMode() {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.vm_white));
        }

        @Override
        public void onClick(View view) {
            // A holder whose item was removed before layout has no position, so such clicks are
            // dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (view.getId()) {
                // This case matches only if the inflated row's root view has this ID, since the
                // listener is set on itemView.
                case R.id.favorite_item_container:
                    favoriteItemAdapterCallbacks.onItemViewClick(items.get(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.item_to_shop:
                    favoriteItemAdapterCallbacks.onItemToShopClick(items.get(getAdapterPosition()), getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            if (view.getId() == R.id.favorite_item_container) {
                // Returning true consumes the long click, so no ordinary click follows for the
                // same touch.
                favoriteItemAdapterCallbacks.onItemViewLongClick(items.get(getAdapterPosition()), getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}

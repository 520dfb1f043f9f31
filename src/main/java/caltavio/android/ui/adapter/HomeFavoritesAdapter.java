/*
 * Feeds a RecyclerView with favorite items for a home widget, binding each item's image, brand
 * name, old and new price and first label into a holder. A click sends a click-tracking event and
 * an analytics event, then passes the adapter position and item to the shared WidgetEvent
 * callback. setItems swaps the whole list and redraws. The click handler reads the adapter's list
 * field at click time, so it uses whichever list was set last.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.Label;
import caltavio.android.new_app.NewHome.fragment.NewHomeFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.ArrayUtils;

public class HomeFavoritesAdapter extends RecyclerView.Adapter<HomeFavoritesAdapter.HomeFavoriteItemsViewHolder> {

    private List<Item> favoriteItems;
    private NewHomeFragment.WidgetEvent widgetEvent;

    public HomeFavoritesAdapter(List<Item> favoriteItems, NewHomeFragment.WidgetEvent widgetEvent) {
        this.favoriteItems = favoriteItems;
        this.widgetEvent = widgetEvent;
    }

    @Override
    public HomeFavoriteItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_home_item_detail_horizontal_scroll, null);
        return new HomeFavoriteItemsViewHolder(v, widgetEvent);
    }

    @Override
    public void onBindViewHolder(HomeFavoriteItemsViewHolder holder, int position) {
        // The stored position is used only for the tracking sub-area. The click lookup uses
        // getAdapterPosition instead.
        holder.setPosition(position);
        holder.setItemImage(favoriteItems.get(position).getImageUrl());
        holder.setItemName(favoriteItems.get(position).getBrandName());
        holder.setPrices(favoriteItems.get(position).getPriceOld(), favoriteItems.get(position).getPrice());
        holder.setItemLabel(favoriteItems.get(position).getLabels());
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.size(favoriteItems);
    }

    /**
     * Replaces the list reference and rebinds every row. Later changes to the passed list show
     * only after another notify call.
     */
    public void setItems(List<Item> favoriteItems) {
        this.favoriteItems = favoriteItems;
        notifyDataSetChanged();
    }

    public class HomeFavoriteItemsViewHolder extends GenericViewHolder {

        ImageView itemImage;
        TextView itemName;
        TextView itemPriceOld;
        TextView itemPriceNew;
        TextView itemLabel;

        int position;

        Context context;

        public HomeFavoriteItemsViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);

            this.context = itemView.getContext();
            this.widgetEvent = widgetEvent;

            itemView.setOnClickListener(this);

            itemImage = (ImageView) itemView.findViewById(R.id.new_home_item_detail_image);
            itemName = (TextView) itemView.findViewById(R.id.new_home_item_title);
            itemPriceOld = (TextView) itemView.findViewById(R.id.new_home_item_priceold);
            // OR-ing the strike-through flag keeps the existing paint flags. It is set once here
            // because it never varies per item.
            itemPriceOld.setPaintFlags(itemPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            itemPriceNew = (TextView) itemView.findViewById(R.id.new_home_item_pricenew);
            itemLabel = (TextView) itemView.findViewById(R.id.new_home_item_discount);

        }

        void setItemImage(final String itemImageUrl) {
            ImageProvider.fetchWithPicasso(context, itemImageUrl, itemImage, false);

        }

        /**
         * An old price means a discount: it is shown struck through and the new price turns red.
         * Otherwise the old price is hidden and the new price is black. A null or empty new price
         * is hidden too, so an old price of "" with a new price of "19,99" shows only a black new
         * price.
         */
        void setPrices(final String oldPrice, final String newPrice) {
            if (oldPrice == null || oldPrice.length() == 0) {
                itemPriceOld.setVisibility(View.GONE);
                itemPriceNew.setTextColor(ContextCompat.getColor(context, R.color.vm_black));
            } else {
                itemPriceOld.setVisibility(View.VISIBLE);
                itemPriceOld.setText(oldPrice);
                itemPriceNew.setTextColor(ContextCompat.getColor(context, R.color.vm_logo_red));
            }
            if (newPrice == null || newPrice.length() == 0) {
                itemPriceNew.setVisibility(View.GONE);
            } else {
                itemPriceNew.setVisibility(View.VISIBLE);
                itemPriceNew.setText(newPrice);
            }
        }

        /**
         * Only the first label's title is shown, and a null or empty array hides the label.
         */
        void setItemLabel(final Label[] label) {
            if (label == null || label.length == 0) {
                itemLabel.setVisibility(View.GONE);
            } else {
                itemLabel.setVisibility(View.VISIBLE);
                itemLabel.setText(label[0].getTitle());
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        void setItemName(final String brandName) {
            itemName.setText(brandName);
        }

        /**
         * Both tracking events are sent before the position check, so a click on a holder without
         * a position is tracked but not forwarded.
         */
        @Override
        public void onClick(View view) {

            // The sub-area appends the bound position, for example "Item2" for the third item.
            ConfigurationService.trackClickEvent(ClickTracking
                    .getClickTracking()
                    .setType("Click")
                    .setCategory("Navigated")
                    .setDetail("Favourites")
                    .setArea("Top_Banners")
                    .setSubArea("Item" + position)
                    .setCurrentView("Home")
                    .setTime(System.currentTimeMillis())
            );

            TrackingService.trackEvent(Tracking
                    .acquireEvent()
                    .setCategory("uiView")
                    .setAction("favorites")
                    .setLabel("navigation")
            );

            int adapterPosition = getAdapterPosition();
            // NO_POSITION means the holder is not tied to an adapter row, such as after removal or
            // during a pending update, so there is no item to report.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            widgetEvent.onItemClick(adapterPosition, favoriteItems.get(adapterPosition));
        }
    }
}

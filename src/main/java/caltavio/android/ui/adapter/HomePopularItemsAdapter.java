/*
 * A RecyclerView adapter for a grid of items in two layouts. getItemViewType returns
 * HOME_GRID_HORIZONTAL_VIEW for every third position and vertical for the rest, and
 * onCreateViewHolder inflates the matching layout. One holder class finds the same view ids in
 * either layout. onBindViewHolder sets the image, a name (brand, else title), old and new prices,
 * and the first label. A click records two tracking events and passes the Item to the WidgetEvent,
 * and setPopularItems swaps the list and refreshes all rows.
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

public class HomePopularItemsAdapter extends RecyclerView.Adapter<HomePopularItemsAdapter.HomePopularSingleItemViewHolder> {

    private List<Item> popularItems;
    private NewHomeFragment.WidgetEvent widgetEvent;
    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder; they are
     * instance fields, not static.
     */
    public final int HOME_GRID_VERTICAL_VIEW = 0;
    public final int HOME_GRID_HORIZONTAL_VIEW = 1;

    public HomePopularItemsAdapter(List<Item> popularItems, NewHomeFragment.WidgetEvent widgetEvent) {
        this.popularItems = popularItems;
        this.widgetEvent = widgetEvent;
    }

    @Override
    public HomePopularSingleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than the vertical id gets the horizontal layout.
        if(viewType == HOME_GRID_VERTICAL_VIEW){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_home_item_detail_vertical,null);
        }
        else {
            // Inflated with a null root, so the layout manager supplies the item's layout params.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_home_item_detail_horizontal,null);
        }
        return new HomePopularSingleItemViewHolder(view, widgetEvent);
    }

    @Override
    public void onBindViewHolder(HomePopularSingleItemViewHolder holder, int position) {

        holder.setPosition(position);
        holder.setItemImage(popularItems.get(position).getImageUrl());
        // A null or empty brand name falls back to the title. Example: brand "" and title "Shirt"
        // shows "Shirt".
        if(popularItems.get(position).getBrandName() != null && popularItems.get(position).getBrandName().length() > 0){
            holder.setItemName(popularItems.get(position).getBrandName());
        }
        else{
            // The title is passed as is, even when it is null.
            holder.setItemName(popularItems.get(position).getTitle());
        }
        // Prices are strings shown as given; setItemPrices decides visibility and color from
        // whether they are empty.
        holder.setItemPrices(popularItems.get(position).getPriceOld(), popularItems.get(position).getPrice());
        holder.setLabels(popularItems.get(position).getLabels());
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.size(popularItems);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 3 and 6 get the horizontal layout; 1, 2, 4 and 5 get the vertical
        // one.
        if(position == 0 || position%3 == 0){
            return HOME_GRID_HORIZONTAL_VIEW;
        }
        else {
            return HOME_GRID_VERTICAL_VIEW;
        }
    }

    public void setPopularItems(List<Item> popularItems) {
        this.popularItems = popularItems;
        notifyDataSetChanged();
    }

    public class HomePopularSingleItemViewHolder extends GenericViewHolder{
        Context context;
        ImageView itemImage;
        TextView itemName, itemPriceOld, itemPriceNew, itemLabel;
        int position;
        public HomePopularSingleItemViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            context = itemView.getContext();
            // Assigns the widgetEvent field inherited from GenericViewHolder, since the holder
            // declares none itself.
            this.widgetEvent = widgetEvent;
            itemView.setOnClickListener(this);
            itemImage = (ImageView) itemView.findViewById(R.id.new_home_item_detail_image);
            itemName = (TextView) itemView.findViewById(R.id.new_home_item_title);
            itemPriceOld = (TextView) itemView.findViewById(R.id.new_home_item_priceold);
            // Strike-through is set once per holder; OR-ing it in keeps the other paint flags the
            // layout already set.
            itemPriceOld.setPaintFlags(itemPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            itemPriceNew = (TextView) itemView.findViewById(R.id.new_home_item_pricenew);
            itemLabel = (TextView) itemView.findViewById(R.id.new_home_item_discount);
        }

        void setItemImage(String itemImageUrl){
            ImageProvider.fetchWithPicasso(context, itemImageUrl, itemImage, false );
        }
        void setItemName(String name){
            itemName.setText(name);
        }
        /**
         * Both branches set the new price's color and the old price's visibility on every bind,
         * because a recycled holder may still carry the other case's state. With an old price, the
         * new price turns red next to the struck-out old one; without it, the new price is black
         * and the old one is hidden.
         */
        void setItemPrices(String priceOld, String priceNew){
            if (priceOld != null && priceOld.length() > 0) {
                itemPriceOld.setVisibility(View.VISIBLE);
                itemPriceOld.setText(priceOld);
                itemPriceNew.setTextColor(ContextCompat.getColor(context, R.color.vm_logo_red));

            }
            else{
                itemPriceNew.setTextColor(ContextCompat.getColor(context, R.color.vm_black));
                itemPriceOld.setVisibility(View.GONE);
            }

            // An empty or null new price hides its view rather than showing blank text.
            if (priceNew != null && priceNew.length() > 0) {
                itemPriceNew.setVisibility(View.VISIBLE);
                itemPriceNew.setText(priceNew);

            }
            else{
                itemPriceNew.setVisibility(View.GONE);
            }
            // Runs in every case, so a hidden old-price view ends up holding the null or empty
            // text too.
            itemPriceOld.setText(priceOld);
        }
        public void setPosition(int position) {
            this.position = position;
        }
        void setLabels(Label[] labels){
            // Only the first label is shown, and it is hidden when its key is "kids". Calling
            // equals on the literal also covers a null key.
            if(labels != null && labels.length > 0 && !"kids".equals(labels[0].getKey())){
                itemLabel.setVisibility(View.VISIBLE);
                itemLabel.setText(labels[0].getTitle());
            }
            else{
                itemLabel.setVisibility(View.GONE);
            }
        }
        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) occurs while the item is removed or the layout is pending;
            // returning avoids get(-1).
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // specific tracking
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Navigated")
                    .setDetail("Popular_Items").setArea("Top_Banners").setSubArea("Item"+position)
                    .setCurrentView("Home")
                    .setTime(System.currentTimeMillis()));
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("navigation")
                    .setLabel("popular items"));
            // The current adapter position, not the stored bind position, picks the item.
            widgetEvent.onItemClick(getAdapterPosition(), popularItems.get(getAdapterPosition()));
        }
    }
}

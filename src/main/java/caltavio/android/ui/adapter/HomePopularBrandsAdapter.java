/*
 * A RecyclerView adapter that shows brand images. onBindViewHolder gives each
 * PopularBrandsViewHolder its position, image URL and tag ids. A click records a click-tracking
 * event and a ui event, then hands the clicked Brand to the WidgetEvent. setPopularBrands replaces
 * the whole list and rebinds every row. The holder is an inner class, so at click time it reads
 * the adapter's current list.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Brand;
import caltavio.android.new_app.NewHome.fragment.NewHomeFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.ArrayUtils;

public class HomePopularBrandsAdapter extends RecyclerView.Adapter<HomePopularBrandsAdapter.PopularBrandsViewHolder>{

    /**
     * Replaced wholesale by setPopularBrands; binding and clicks index into it by position.
     */
    private List<Brand> popularBrands;
    private NewHomeFragment.WidgetEvent widgetEvent;


    public HomePopularBrandsAdapter(List<Brand> popularBrands, NewHomeFragment.WidgetEvent widgetEvent) {
        this.popularBrands = popularBrands;
        this.widgetEvent = widgetEvent;
    }

    @Override
    public PopularBrandsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the item's own layout_width and layout_height are not applied, and the
        // RecyclerView's layout manager supplies default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_home_popular_brand_detail, null);
        return new PopularBrandsViewHolder(view, widgetEvent);
    }

    @Override
    public void onBindViewHolder(PopularBrandsViewHolder holder, int position) {

        // The bound position only feeds the "Item" sub-area in tracking; the list lookup on click
        // uses getAdapterPosition instead.
        holder.setPosition(position);
        holder.setBrandImage(popularBrands.get(position).getImageUrl());
        holder.setTagIds(popularBrands.get(position).getTagSet());

    }

    @Override
    public int getItemCount() {
        return ArrayUtils.size(popularBrands);
    }

    public void setPopularBrands(List<Brand> popularBrands) {
        this.popularBrands = popularBrands;
        // notifyDataSetChanged rebinds every visible row, since the whole list may differ.
        notifyDataSetChanged();
    }


    /**
     * Inner, not static, so onClick can reach the adapter's popularBrands.
     */
    public class PopularBrandsViewHolder extends GenericViewHolder{
        ImageView brandImage;
        Context context;
        int[] tagIds;
        private int position;
        public PopularBrandsViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            // The holder itself is the row's click listener, so GenericViewHolder must implement
            // View.OnClickListener.
            itemView.setOnClickListener(this);
            context = itemView.getContext();
            brandImage = (ImageView) itemView.findViewById(R.id.brand_image);


        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setBrandImage(String brandImageUrl){
            ImageProvider.fetchWithPicasso(context, brandImageUrl, brandImage, true );
        }
        public void setTagIds(int[] tagIds) {
            // May be null; onClick sends an empty array in that case.
            this.tagIds = tagIds;
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) is reported while the item is being removed or the layout is
            // pending; returning avoids get(-1).
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // specific tracking
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Navigated")
                    .setDetail("Popular_Brands").setArea("Top_Banners").setSubArea("Item"+position)
                    .setCurrentView("Home").setTagId(tagIds != null ? tagIds : new int[0])
                    .setTime(System.currentTimeMillis()));
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("navigation")
                    .setLabel("popular brands"));
            // getAdapterPosition reflects moves and insertions made after binding, so it picks the
            // brand actually under the tap.
            widgetEvent.onItemClick(getAdapterPosition(), popularBrands.get(getAdapterPosition()));
        }
    }
}

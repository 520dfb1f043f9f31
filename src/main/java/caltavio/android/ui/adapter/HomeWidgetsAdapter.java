/*
 * Fills the home screen's vertical RecyclerView from a list of HomeWidget entries. Each entry's
 * type string becomes one of eight view-type codes, and each code gets a matching holder: banner,
 * category button, grid of popular items, horizontal row of brands or favorites, debug panel, or
 * empty placeholder. getItemViewType picks the code and onCreateViewHolder inflates the layout.
 * For the three list widgets, onCreateViewHolder also installs a nested adapter once, so
 * onBindViewHolder only has to push data into it. Widget data arrives through the constructor or
 * setData, and setData also supplies the favorites list that favorites rows read from this
 * adapter. Taps are forwarded to the shared WidgetEvent callback, in several holders after sending
 * click and tracking events.
 */
package caltavio.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caltavio.android.R;
import caltavio.android.constants.Config;
import caltavio.android.constants.NewHomeWidgetType;
import caltavio.android.model.Banner;
import caltavio.android.model.Brand;
import caltavio.android.model.HomeWidget;
import caltavio.android.model.Item;
import caltavio.android.model.api.VmHomeResult;
import caltavio.android.new_app.NewHome.fragment.NewHomeFragment;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.image.ImageProvider;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.widget.CustomLinearSnapHelper;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.L;
import caltavio.android.util.StringUtils;

public class  HomeWidgetsAdapter extends RecyclerView.Adapter<GenericViewHolder> {
    /**
     * Widget type string that selects the debug panel; getItemViewType compares it with equals, so
     * spelling and case must match exactly.
     */
    private static final String DEV_WIDGET_TYPE = "DEV_WIDGET";
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder, so each
     * must stay distinct; code 6 is the banner variant used for banners anywhere except position
     * 0.
     */
    public static final int HOME_BANNER_WIDGET = 0;
    public static final int HOME_BANNER_WIDGET_NONE_TOP = 6;
    public static final int HOME_CATEGORIES_WIDGET = 1;
    public static final int HOME_POPULAR_ITEMS_WIDGET = 2;
    public static final int HOME_FAVORITES_WIDGET = 3;
    public static final int HOME_POPULAR_BRANDS_WIDGET = 4;
    public static final int HOME_EMPTY_WIDGET = 5;
    public static final int HOME_DEV_WIDGET = 7;
    /**
     * Replaced by the parent's context on every onCreateViewHolder call, so inflation uses the
     * RecyclerView's context rather than the one given to the constructor.
     */
    public Context context;
    public List<HomeWidget> data;
    /**
     * Shared by every favorites row; it stays null until setData runs, and a null list makes
     * favorites rows hide their header.
     */
    private List<Item> favoriteItems;
    /**
     * Handed to every holder; it is the only route by which taps and debug actions leave this
     * adapter.
     */
    private NewHomeFragment.WidgetEvent widgetEvent;

    /**
     * Keeps the caller's list without copying it, and leaves favoriteItems null until setData is
     * called.
     */
    public HomeWidgetsAdapter(Context context, List<HomeWidget> data, NewHomeFragment.WidgetEvent widgetEvent) {
        this.context = context;
        this.data = data;
        this.widgetEvent = widgetEvent;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GenericViewHolder viewHolder = null;
        View view;
        context = parent.getContext();
        switch(viewType) {
            case HOME_BANNER_WIDGET:
                view = LayoutInflater.from(context).inflate(R.layout.new_home_banner_layout, parent, false);
                viewHolder = new HomeBannerViewHolder(view, widgetEvent);
                break;
            case HOME_CATEGORIES_WIDGET:
                view = LayoutInflater.from(context).inflate(R.layout.new_home_start_category_search_layout, parent, false);
                viewHolder = new CategoriesWidgetViewHolder(view, widgetEvent);
                break;
            case HOME_POPULAR_ITEMS_WIDGET:
                view = LayoutInflater.from(context).inflate(R.layout.new_home_trend_item_layout, parent, false);
                HomePopularItemsViewHolder homePopularItemsViewHolder = new HomePopularItemsViewHolder(view, widgetEvent);
                // The nested adapter is installed once per holder here, so later binds only swap
                // its items; setItems casts getAdapter() and depends on this having run first.
                homePopularItemsViewHolder.setPopularItemsListAdapter();
                viewHolder = homePopularItemsViewHolder;
                break;
            case HOME_POPULAR_BRANDS_WIDGET:
                view = LayoutInflater.from(context).inflate(R.layout.new_home_popular_brand_layout, parent, false);
                HomePopularBrandsViewHolder homePopularBrandsViewHolder = new HomePopularBrandsViewHolder(view, widgetEvent);
                homePopularBrandsViewHolder.setPopularHorizontalAdapter();
                viewHolder = homePopularBrandsViewHolder;
                break;
            case HOME_FAVORITES_WIDGET:
                view = LayoutInflater.from(context).inflate(R.layout.new_home_favorite_layout, parent, false);
                HomeFavoriteViewHolder homeFavoriteViewHolder = new HomeFavoriteViewHolder(view, widgetEvent);
                viewHolder = homeFavoriteViewHolder;
                homeFavoriteViewHolder.setFavoritesAdapter();
                break;
            case HOME_BANNER_WIDGET_NONE_TOP:
                view = LayoutInflater.from(context).inflate(R.layout.new_home_banner_layout_none_first, parent, false);
                viewHolder = new HomeBannerViewHolder(view, widgetEvent);
                break;
            case HOME_DEV_WIDGET:
                view = LayoutInflater.from(context).inflate(R.layout.dev_widget_layout, parent, false);
                viewHolder = new DevWidgetViewHolder(view, widgetEvent);
                break;
            // Any code not matched above, including ones added later without a case, falls through
            // to the empty layout.
            case HOME_EMPTY_WIDGET:
            default:
                view = LayoutInflater.from(context).inflate(R.layout.new_home_empty_layout, parent, false);
                viewHolder = new UnsupportedWidgetViewHolder(view, widgetEvent);
                break;
        }
    return viewHolder;
 }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        // A banner holder shows only the first banner of its widget; the length check also keeps
        // index 0 from being read on an empty array.
        if(holder instanceof HomeBannerViewHolder && data.get(position).getHomeWidgetData().getHomeBanners().length>0) {
            ((HomeBannerViewHolder)holder).setBannerPrimaryTitle(data.get(position).getHomeWidgetData().getHomeBanners()[0].getTitle());
            ((HomeBannerViewHolder)holder).setBannerSecondaryTitle(data.get(position).getHomeWidgetData().getHomeBanners()[0].getBannerSmallTitle(), data.get(position).getHomeWidgetData().getHomeBanners()[0].getBannerSmallTitleLabel() );
            ((HomeBannerViewHolder)holder).setBannerSecondaryTitleLabel(data.get(position).getHomeWidgetData().getHomeBanners()[0].getBannerSmallTitleLabel());
            ((HomeBannerViewHolder)holder).setBannerImage(data.get(position).getHomeWidgetData().getHomeBanners()[0].getBannerImage());
            ((HomeBannerViewHolder)holder).setPosition(position);
        }else if(holder instanceof HomePopularItemsViewHolder){
            ((HomePopularItemsViewHolder)holder).setItems(Arrays.asList(data.get(position).getHomeWidgetData().getPopularItems()));
        }else if(holder instanceof HomePopularBrandsViewHolder){
            ((HomePopularBrandsViewHolder) holder).setItems(Arrays.asList(data.get(position).getHomeWidgetData().getPopularBrands()));
        }else if(holder instanceof HomeFavoriteViewHolder){
            ((HomeFavoriteViewHolder) holder).setItems(favoriteItems);
        }else if(holder instanceof DevWidgetViewHolder){
            ((DevWidgetViewHolder)holder).setupViews();
        }
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.size(data);
    }
    @Override
    public int getItemViewType(int position) {
       // Conditions are tested in order, and a banner list qualifies only if it has at least one
       // banner. For example, the types [BANNER_LIST with 2 banners, ITEM_LIST, BANNER_LIST with 1
       // banner] give codes 0, 2, 6. A banner list with an empty array falls through the remaining
       // checks, and unrecognised types end at HOME_EMPTY_WIDGET.
       return NewHomeWidgetType.BANNER_LIST.getValue().equals(data.get(position).getType()) && data.get(position).getHomeWidgetData().getHomeBanners().length>0  ? ( position==0? HOME_BANNER_WIDGET: HOME_BANNER_WIDGET_NONE_TOP)
                : NewHomeWidgetType.ITEM_LIST.getValue().equals(data.get(position).getType())? HOME_POPULAR_ITEMS_WIDGET
                : NewHomeWidgetType.BRAND_LIST.getValue().equals(data.get(position).getType())? HOME_POPULAR_BRANDS_WIDGET
                :  NewHomeWidgetType.FAVORITE_LIST.getValue().equals(data.get(position).getType())?HOME_FAVORITES_WIDGET
                : NewHomeWidgetType.CATEGORY_BUTTON.getValue().equals(data.get(position).getType())?HOME_CATEGORIES_WIDGET
                : DEV_WIDGET_TYPE.equals(data.get(position).getType())?HOME_DEV_WIDGET
                : HOME_EMPTY_WIDGET ;
    }

    /**
     * Copies the result's widget array into a new ArrayList, replacing whatever list the
     * constructor received. The change notice comes after both fields are assigned so that the
     * full rebind it triggers reads the new widgets and the new favorites together.
     */
    public void setData(VmHomeResult vmHomeResults, List<Item> favoriteItems) {
        // homeWidgets items
        data = new ArrayList<>(Arrays.asList(vmHomeResults.getHomeWidgets()));
        // favorites
        this.favoriteItems = favoriteItems;

        // MUST be last
        notifyDataSetChanged();
    }

    /**
     * Non-static because onClick reads the enclosing adapter's data list to find the tapped
     * banner's tag set.
     */
    private class HomeBannerViewHolder extends GenericViewHolder{
        ImageView bannerImage;
        TextView bannerPrimaryTitle, bannerSecondaryTitle, bannerSecondaryTitleLabel;
        Context context;
        /**
         * Position captured at bind time and used only for the tracking sub-area; onClick looks up
         * data with getAdapterPosition instead.
         */
        private int position;


        public HomeBannerViewHolder(View itemView, NewHomeFragment.WidgetEvent homeWidgetEvent) {
            super(itemView, homeWidgetEvent);
            this.context = itemView.getContext();
            this.bannerImage = (ImageView) itemView.findViewById(R.id.banner_image);
            this.bannerPrimaryTitle = (TextView) itemView.findViewById(R.id.home_banner_primary_title);
            this.bannerSecondaryTitle = (TextView) itemView.findViewById(R.id.home_banner_secondary_title);
            this.bannerSecondaryTitleLabel = (TextView) itemView.findViewById(R.id.home_banner_secondary_title_label);
            this.widgetEvent = homeWidgetEvent;
            bannerImage.setOnClickListener(this);

        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while the holder is detached or a layout is
            // pending, and data.get would fail with that index.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The sub-area joins "Item" with the bound position, so a banner bound at position 2
            // reports "Item2".
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Navigated")
                    .setDetail("Promo_Banner")
                    .setArea("Top_Banners")
                    .setSubArea("Item" + position)
                    .setCurrentView("Home")
                    .setTime( System.currentTimeMillis() ));

            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiView")
                    .setAction("navigation")
                    .setLabel("homeBanner"));

            // The click passes on a fresh Banner that carries only the tag set of the widget's
            // first banner, matching the single banner shown on bind.
            Banner banner = new Banner();
            banner.setTagSet(data.get(getAdapterPosition()).getHomeWidgetData().getHomeBanners()[0].getBannerTagSet());
            widgetEvent.onItemClick(getAdapterPosition(), banner);

        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setBannerImage(String url){
            ImageProvider.fetchWithPicasso(context, url, bannerImage,false);
        }

        public void setBannerPrimaryTitle(String primaryTitle){
            // INVISIBLE rather than GONE keeps the title's space in the layout, so the other
            // banner texts do not move when it is empty.
            if(StringUtils.isEmptyOrNull(primaryTitle)){
                bannerPrimaryTitle.setVisibility(View.INVISIBLE);
            }else{
                bannerPrimaryTitle.setVisibility(View.VISIBLE);
                bannerPrimaryTitle.setText(primaryTitle);
            }
        }

        public void setBannerSecondaryTitle(String secondaryTitle, String secondaryTitleLabel){
            if(StringUtils.isEmptyOrNull(secondaryTitle)){
                bannerSecondaryTitle.setVisibility(View.INVISIBLE);
            }else{
                // The padding values are pixels. Without a label, only 8 on the right is set; with
                // a label, top, right and bottom get 8 each.
                if(StringUtils.isEmptyOrNull(secondaryTitleLabel)){
                    bannerSecondaryTitle.setPadding(0,0,8,0);
                }else {
                    bannerSecondaryTitle.setPadding(0, 8, 8,8);
                }
                bannerSecondaryTitle.setVisibility(View.VISIBLE);
                bannerSecondaryTitle.setText(secondaryTitle);
            }
        }

        /**
         * Like the titles, an empty or null label is hidden but keeps its space.
         */
        public void setBannerSecondaryTitleLabel(String secondaryTitleLabel){
            if(StringUtils.isEmptyOrNull(secondaryTitleLabel)){
                bannerSecondaryTitleLabel.setVisibility(View.INVISIBLE);
            }else{
                bannerSecondaryTitleLabel.setVisibility(View.VISIBLE);
                bannerSecondaryTitleLabel.setText(secondaryTitleLabel);
            }
        }
    }

    /**
     * Holds a nested two-column grid whose items are handed over through setItems after creation.
     */
    private class HomePopularItemsViewHolder extends GenericViewHolder {
        Context context;
        RecyclerView homePopularGrid;

        private HomePopularItemsViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            context = itemView.getContext();
            this.widgetEvent = widgetEvent;
            itemView.setOnClickListener(this);
            this.homePopularGrid = (RecyclerView) itemView.findViewById(R.id.new_home_popular_items);
        }

        private void setPopularItemsListAdapter() {
            // Span sizes are read against the two-column grid. Positions 0, 3, 6 and so on take
            // both columns, while 1, 2, 4 and 5 share a row, giving a repeating pattern of one
            // wide item followed by two half-width items.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //The position of full line item
                    return (position == 0 || position % 3 == 0) ? 2 : 1;
                }
            });
            homePopularGrid.setLayoutManager(gridLayoutManager);
            // Created with null items; the first bind replaces them through setPopularItems.
            HomePopularItemsAdapter homePopularItemsAdapter = new HomePopularItemsAdapter(null, widgetEvent);
            homePopularGrid.setAdapter(homePopularItemsAdapter);
        }

        /**
         * Only logs; taps on individual items are handled by the nested adapter and its
         * WidgetEvent.
         */
        @Override
        public void onClick(View view) {
            L.d("popular item clicked");

        }

        /**
         * Assumes setPopularItemsListAdapter already ran, otherwise getAdapter() returns null
         * here.
         */
        private void setItems(List<Item> items) {
            HomePopularItemsAdapter homePopularItemsAdapter = (HomePopularItemsAdapter)homePopularGrid.getAdapter();
            homePopularItemsAdapter.setPopularItems(items);
        }

    }

    /**
     * Horizontal snapping row of brands; its nested adapter is created empty and filled on each
     * bind.
     */
    public class HomePopularBrandsViewHolder extends GenericViewHolder {

        RecyclerView homePopularHorizontal;
        Context context;
        SnapHelper snapHelper;
        RecyclerView.OnFlingListener swipeListener = new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {

                return false;
            }
        };


        public HomePopularBrandsViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            context = itemView.getContext();
            this.homePopularHorizontal = (RecyclerView) itemView.findViewById(R.id.new_home_popular_brand_items);
            this.widgetEvent = widgetEvent;
            // A SnapHelper refuses to attach to a RecyclerView that already has an
            // OnFlingListener, so any existing one is cleared before attaching.
            homePopularHorizontal.setOnFlingListener(null);
            snapHelper = new CustomLinearSnapHelper();
            // Records a swipe event for the brand row. Programmatic scrolls do not pass through
            // SCROLL_STATE_DRAGGING, so only user drags are tracked.
            homePopularHorizontal.addOnScrollListener(new RecyclerView.OnScrollListener() {
               @Override
               public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

               }
               @Override
               public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                   super.onScrollStateChanged(recyclerView, newState);
                   synchronized (this){
                       // Fires once each time a drag begins, not on every scrolled pixel.
                       if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
                           ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                                   .setType("Click")
                                   .setCategory("Swiped")
                                   .setDetail("Popular_Brands")
                                   .setArea("Top_Banners")
                                   .setSubArea("")
                                   .setCurrentView("Home")
                                   .setTime( System.currentTimeMillis() ));
                       }
                   }

               }
           });

            snapHelper.attachToRecyclerView(homePopularHorizontal);

        }

        /**
         * Must run before setItems, which casts this adapter back out of the RecyclerView.
         */
        public void setPopularHorizontalAdapter(){
            LinearLayoutManager popularBrandsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            homePopularHorizontal.setLayoutManager(popularBrandsLayoutManager);
            HomePopularBrandsAdapter homePopularBrandsAdapter = new HomePopularBrandsAdapter(null, widgetEvent);
            homePopularHorizontal.setAdapter(homePopularBrandsAdapter);
        }

        @Override
        public void onClick(View view) {
            L.d("popularBrands parent");
        }

        /**
         * Passes the bound widget's brands straight to the nested adapter.
         */
        public void setItems(List<Brand> brandList) {
            HomePopularBrandsAdapter homePopularBrandsAdapter = (HomePopularBrandsAdapter)homePopularHorizontal.getAdapter();
            homePopularBrandsAdapter.setPopularBrands(brandList);
        }

    }

    /**
     * Static, so it reads nothing from the adapter; favorites reach it only through setItems.
     */
    public static class HomeFavoriteViewHolder extends GenericViewHolder {
        RecyclerView favoritesHorizontal;
        Context context;
        SnapHelper snapHelper;
        TextView emptyText;
        RelativeLayout  new_home_favorite_header_wrapper;

        public HomeFavoriteViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            itemView.setOnClickListener(this);
            this.new_home_favorite_header_wrapper = (RelativeLayout)itemView.findViewById(R.id
                    .new_home_favorite_header_wrapper);
            this.favoritesHorizontal = (RecyclerView)itemView.findViewById(R.id.new_home_favorite_items);
            this.emptyText = (TextView)itemView.findViewById(R.id.empty);
            context = itemView.getContext();
            this.widgetEvent = widgetEvent;
            // Cleared before attaching the snap helper, for the same reason as in the brands row.
            favoritesHorizontal.setOnFlingListener(null);
            snapHelper = new CustomLinearSnapHelper();
            snapHelper.attachToRecyclerView(favoritesHorizontal);
        }

        public void setFavoritesAdapter() {
            LinearLayoutManager favoritesLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false);
            favoritesHorizontal.setLayoutManager(favoritesLayoutManager);
            HomeFavoritesAdapter homeFavoritesAdapter = new HomeFavoritesAdapter(null, widgetEvent);
            favoritesHorizontal.setAdapter(homeFavoritesAdapter);
        }

        @Override
        public void onClick(View view) {
            L.d("favorites parent: "+ this.getAdapterPosition());
        }

        /**
         * A non-empty list is shown, the empty text is hidden and the header shown. A null or
         * empty list still gets an empty list passed to the adapter, so it never holds a null, and
         * the header is hidden.
         */
        private void setItems(List<Item> favoriteItemList) {
            HomeFavoritesAdapter homeFavoritesAdapter = (HomeFavoritesAdapter) favoritesHorizontal.getAdapter();
            if(favoriteItemList!=null && !favoriteItemList.isEmpty()) {
                homeFavoritesAdapter.setItems(favoriteItemList);
                emptyText.setVisibility(View.GONE);
                new_home_favorite_header_wrapper.setVisibility(View.VISIBLE);
            }else{
                 homeFavoritesAdapter.setItems(new ArrayList<Item>());
                 new_home_favorite_header_wrapper.setVisibility(View.GONE);

            }
        }

    }

    /**
     * A single tappable view with no bound data; it opens category browsing through the callback.
     */
    public static class CategoriesWidgetViewHolder extends GenericViewHolder{

        public CategoriesWidgetViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            this.widgetEvent = widgetEvent;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Navigated")
                    .setDetail("Category_Button")
                    .setArea("Top_Banners")
                    .setSubArea("")
                    .setCurrentView("Home")
                    .setTime( System.currentTimeMillis() ));

            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("uiView")
                    .setAction("category")
                    .setLabel("navigation"));

            // NO_POSITION with a null payload is the signal this holder sends for the category
            // button.
            widgetEvent.onItemClick(RecyclerView.NO_POSITION, null);
        }
    }

    /**
     * Debug panel with a switch and two text buttons, each translated into an option code for the
     * callback.
     */
    public static class DevWidgetViewHolder extends GenericViewHolder implements CompoundButton.OnCheckedChangeListener{
        SwitchCompat devTestContentSwitch;
        TextView devRequestCache;
        TextView devShowStats;
        Context itemViewContext;

        public DevWidgetViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            this.widgetEvent = widgetEvent;
            itemViewContext = itemView.getContext();
            devTestContentSwitch = (SwitchCompat) itemView.findViewById(R.id.nav_dev_use_test_content);
            devRequestCache = (TextView) itemView.findViewById(R.id.nav_dev_clear_requests);
            devShowStats = (TextView) itemView.findViewById(R.id.nav_dev_show_stats);
            devRequestCache.setOnClickListener(this);
            devShowStats.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the tapped view's id; ids without a case are ignored.
            switch (view.getId()){
                case R.id.nav_dev_clear_requests:
                    widgetEvent.onDebugOptionClick(11);
                    break;
                case R.id.nav_dev_show_stats:
                    widgetEvent.onDebugOptionClick(2);
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Sends the same code whether the switch was turned on or off, so the receiver has to
            // read the current state itself.
            switch (compoundButton.getId()){
                case R.id.nav_dev_use_test_content:
                    widgetEvent.onDebugOptionClick(7);
                    break;
            }
        }

        /**
         * The listener is removed before setChecked so that showing the config value does not fire
         * onCheckedChanged, then attached again for user toggles.
         */
        public void setupViews(){
            devTestContentSwitch.setOnCheckedChangeListener(null);
            devTestContentSwitch.setChecked(Config.TEST_CATEGORY_TREE);
            devTestContentSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Placeholder for unrecognised widget types; it registers no click listener, so its empty
     * onClick is never reached by taps.
     */
    public static class UnsupportedWidgetViewHolder extends GenericViewHolder{
        public UnsupportedWidgetViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
            super(itemView, widgetEvent);
            this.widgetEvent = widgetEvent;
        }

        @Override
        public void onClick(View view) {

        }
    }
}

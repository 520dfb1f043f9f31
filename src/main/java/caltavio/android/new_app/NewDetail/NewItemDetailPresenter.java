/*
 * Drives the item detail screen by starting one interactor fetch for an item, its similar items
 * and its share content, then collecting the results that come back through onFinished into
 * fields. Once both the item and its similar items are known, it shows them, records a tracking
 * event and hands the similar items and images to the ItemDetailListener. The host's lifecycle
 * calls are passed straight to the interactor. Click handlers read the cached item, share data,
 * imprint content and tagSet, delegate to the listeners, and send ClickTracking and
 * TrackingService events.
 */
package caltavio.android.new_app.NewDetail;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import caltavio.android.constants.API;
import caltavio.android.model.Category;
import caltavio.android.model.ImprintContent;
import caltavio.android.model.Item;
import caltavio.android.model.ItemImages;
import caltavio.android.model.ShareableContent;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.api.VmSingleResult;
import caltavio.android.model.navigation.NavigationItemData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;
import caltavio.android.ui.fragment.navigation.NavigationListener;
import caltavio.android.util.ArrayUtils;

public class NewItemDetailPresenter implements NewItemDetailMVP.Presenter, OnItemDetailFinishedListener{

    private NewItemDetailMVP.View view;
    private ItemDetailListener itemDetailListener;
    private NavigationListener navigationListener;
    private NewItemDetailMVP.Model interactor;
    /**
     * Filled from the share content result; onShareClick does nothing unless this and mItem are
     * both set.
     */
    private ShareableContent mShareableData = null;
    /**
     * Only the first entry of the imprint result is kept; onPriceHintClick passes it on as it is,
     * so it is still null if no imprint result has arrived.
     */
    private ImprintContent imprintContent = null;
    /**
     * mSimilarItems and mItem stay null until their results arrive and keep their values across
     * onFinished calls, so results split over several calls still combine.
     */
    private List<Item> mSimilarItems = null;
    private Item mItem = null;
    /**
     * Set in onStart and attached to every click tracking event and to showDetailImages.
     */
    private int[] tagSet;

    /**
     * Registers this presenter with the interactor, so fetch results and errors come back through
     * the two onFinished overloads.
     */
    public NewItemDetailPresenter(NewItemDetailMVP.View view, NewItemDetailMVP.Model interactor, ItemDetailListener itemDetailListener, NavigationListener navigationListener) {
        this.view = view;
        this.itemDetailListener = itemDetailListener;
        this.navigationListener = navigationListener;
        this.interactor = interactor;
        this.interactor.setOnItemDetailFinishedListener(this);
    }

    /**
     * A single request covers the item, its similar items and its share content; the results
     * arrive later in onFinished.
     */
    public void getDetailContent(long itemId) {
        interactor.fetchItemByIdAndSimilarItemsAndShareableContent(itemId);
    }

    @Override
    public void onFinished(@Nonnull List<VmBaseResult> data) {
        for (VmBaseResult result : data) {
            // result types: 3 imprint, 4 item details, 7 similar items, 11 sharing content
            switch (result.getMethod()) {
                case API.GET_IMPRINT:
                    VmImprintResult contentResult = (VmImprintResult) result;
                    imprintContent = contentResult.getResult()[0];
                    break;
                case API.GET_ITEM_BY_ID:
                    mItem = (Item) ((VmSingleResult) result).getObjectDownloaded();
                    break;
                case API.GET_ITEMS_BY_SIMILARITY:
                    VmListResult similarResult = (VmListResult) result;
                    mSimilarItems = similarResult.getItemsDownloaded();
                    break;
                case API.GET_SHARE_CONTENT:
                    mShareableData = (ShareableContent) ((VmSingleResult) result).getObjectDownloaded();
                    break;
            }

        }
        // The item is stored as recently viewed whenever it is known, even if similar items have
        // not arrived yet.
        if (mItem != null) {
            FavoritesService.getInstance().addRecentViewedItemAsync(mItem);
        }
        // Content is shown only when both the item and the similar items are present. For example,
        // a call holding only the item result stores it and shows nothing, and a later call
        // holding the similar items then shows both.
        if (mItem != null && mSimilarItems != null) {
            view.showContent(mItem, mSimilarItems);
            TrackingService.facebookEventTracking(mItem, "fb_mobile_add_to_cart");
            itemDetailListener.showSimilarItemsAndMoreInfo(mSimilarItems, mItem);
            ItemImages[] images = mItem.getImages();
            // Detail images are forwarded only when the item has at least one image.
            if (ArrayUtils.size(images) > 0)
                itemDetailListener.showDetailImages(images, mItem.getId(), tagSet);

        }
    }

    @Override
    public void onFinished(String errorMessage) {
        view.showError(errorMessage);
    }

    @Override
    public void onAttach() {
        interactor.onAttach();
    }

    @Override
    public void onDetach() {
        interactor.onDetach();

        itemDetailListener = ItemDetailListener.sDummyCallbacks;
        navigationListener = NavigationListener.sDummyCallbacks;
    }

    @Override
    public void onCreate(RequestResultReceiver resultReceiver) {
        interactor.onCreate(resultReceiver);
    }

    @Override
    public void onStart(long itemId, int[] tagset) {
        // The fetch starts before tagset is stored; the stored tagSet is later used for tracking
        // and image display.
        getDetailContent(itemId);
        tagSet = tagset;
    }

    @Override
    public void onResume() {
        interactor.onResume();
    }

    @Override
    public void onDestroy() {
        interactor.onDestroy();
    }

    @Override
    public void onActivityCreated() {
        interactor.onActivityCreated();
    }

    @Override
    public void onPause() {
        interactor.onPause();
    }

    @Override
    public void onCreateOptionsMenu() {
        // If no item has loaded yet, -1L is passed in place of an item id.
        if (mItem != null) {
            view.updateOptionsMenu(mItem.getId());
        } else {
            view.updateOptionsMenu(-1L);
        }
    }

    @Override
    public void onItemImageClick(int currentImage) {
        // show fullscreen activity
        itemDetailListener.onFullScreenModeOn(mItem != null ? mItem
                .getImages() : null, currentImage);

        // tracking
        TrackingService.trackEvent(
                Tracking.acquireEvent()
                        .setCategory("navigation")
                        .setAction("imagePreview")
                        .setLabel("itemDetailFullScreen"));

        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Opened")
                .setDetail("Full_Screen_Item_Image")
                .setArea("Item_Detail")
                .setSubArea("Image_" + (currentImage + 1))
                .setTagId(tagSet)
                .setItemId(String.valueOf(mItem != null ? Long.valueOf(mItem.getId()) : null))
                .setCurrentView("ItemDetail")
                .setTime(System.currentTimeMillis()));
    }

    @Override
    public void onGoToShopClick(long itemId) {
        if (mItem != null) {
            itemDetailListener.onGoToShop(mItem);
            ClickTracking.ClickEvent clickTracking = ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Clicked_Out")
                    .setDetail("Item_Button")
                    .setArea("Item_Detail")
                    .setSubArea("Center")
                    .setTagId(tagSet)
                    .setItemId(String.valueOf(itemId))
                    .setCurrentView("ItemDetail")
                    .setTime(System.currentTimeMillis());

            ConfigurationService.trackClickEvent(clickTracking);
            TrackingService.trackEvent(Tracking.acquireEvent()
                    .setCategory("navigation")
                    .setAction("shopButton")
                    .setLabel("itemDetail"));
            interactor.updateClickoutCount();
        }

    }
        @Override
        public void onShareClick () {
            if (mItem != null && mShareableData != null) {
                mShareableData.setItemName(mItem.getTitle());
                ItemImages mainImage = ArrayUtils.getItemOrNull(mItem.getImages(), 0);
                if (mainImage != null) {
                    mShareableData.setItemImageUrl(mainImage.getOriginal() != null ? mainImage.getOriginal() : mainImage.getDetail());
                }
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking().setType("Click").setCategory("Opened")
                        .setDetail("Share_Button").setArea("Item_Detail").setSubArea("Right").setTagId(tagSet)
                        .setItemId(String.valueOf(mItem.getId())).setCurrentView("ItemDetail").setTime(System.currentTimeMillis()));

                itemDetailListener.onItemShared(mShareableData);
            }

        }

        @Override
        public void onAddFavorite () {
            if (mItem == null) return;
            itemDetailListener.onItemStarred(mItem);
            ClickTracking.ClickEvent click = ClickTracking.getClickTracking()
                    .setType("Click")
                    .setCategory("Added")
                    .setDetail("Wishlist_Button")
                    .setArea("Item_Detail")
                    .setSubArea("Right")
                    .setTagId(tagSet)
                    .setItemId(String.valueOf(mItem.getId()))
                    .setCurrentView("ItemDetail")
                    .setTime(System.currentTimeMillis());
            ConfigurationService.trackClickEvent(click);

            // tracking
            TrackingService
                    .trackEvent(Tracking
                            .acquireEvent()
                            .setCategory("navigation")
                            .setAction("favoriteButton")
                            .setLabel("itemDetail"));
        }

        @Override
        public void onRemoveFavorite () {
            itemDetailListener.onItemUnStarred(mItem);
        }

        @Override
        public void onPriceHintClick () {
            navigationListener.onImprintContentSelected(imprintContent, true);
        }

        @Override
        public void onSimilarItemsClick (Object obj,int position){
            if (obj instanceof Item) {
                List<Item> items = new ArrayList<>(20);
                items.addAll(mSimilarItems);
                itemDetailListener.onSimilarItemSelected(
                        NavigationHelper.buildNavigationList(
                                API.GET_ITEMS_BY_SIMILARITY,
                                new NavigationItemData((Item) obj),
                                ArrayUtils.size(mSimilarItems) * 2,
                                position,
                                items,
                                itemDetailListener.getTrackingData()

                        )
                );
            }
        }

        @Override
        public void onBrandClick () {
            NavigationItemResultData navData = new NavigationItemResultData();
            Category category = new Category();
            category.setTitle(mItem.getBrandName());
            category.setTagSet(new int[]{mItem.getBrandTagId()});
            navData.setCategory(category);
            itemDetailListener.onShopOrBrandLinkClicked(navData);
        }

        @Override
        public void onShopClick () {
            NavigationItemResultData navData = new NavigationItemResultData();
            Category category = new Category();
            category.setTitle(mItem.getShopName());
            category.setTagSet(new int[]{mItem.getShopTagId()});
            navData.setCategory(category);
            itemDetailListener.onShopOrBrandLinkClicked(navData);
        }
    }

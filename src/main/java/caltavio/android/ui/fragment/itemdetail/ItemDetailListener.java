/*
 * Callbacks the host activity of the item detail fragments implements: errors and missing network,
 * navigation to shops, brands and similar items, starring and sharing, showing images and
 * switching full-screen mode, and access to tracking data. sDummyCallbacks answers every call with
 * no effect, which ItemDetailFullScreenFragment relies on after detach.
 */
package caltavio.android.ui.fragment.itemdetail;

import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.ItemImages;
import caltavio.android.model.ShareableContent;
import caltavio.android.model.TrackingData;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;

public interface ItemDetailListener
{
    public void onErrorReceived(String message);

    public void onNoNetworkConnection();

    public void onShopOrBrandLinkClicked(NavigationData navigationData);

    public void onSimilarItemSelected(NavigationListStateData navData);

    public void onItemStarred(Item item);

    public void onItemUnStarred(Item item);

    public void onItemShared(ShareableContent shareableContent);

    public void showDetailImages(ItemImages[] images, long itemId, int[] idArray);

    public void onFullScreenModeOn(ItemImages[] images, int currentImagePosition);

    /**
     * Called by ItemDetailFullScreenFragment on a tap on its close view or an image, with the page
     * then shown.
     */
    public void onFullScreenModeOff(int currentImagePosition);

    public void onGoToShop(Item item);

    public boolean canRequestOrPopulate(int itemPosition);

    public void showSimilarItemsAndMoreInfo(List<Item> similarItems, final Item item);

    public TrackingData getTrackingData();


    /**
     * Null-object implementation: holders can call any method without a null check; void methods
     * do nothing, and the two methods with a result return false and null.
     */
    public static final ItemDetailListener sDummyCallbacks = new ItemDetailListener()
    {
        @Override
        public void onSimilarItemSelected(NavigationListStateData navData)
        {
        }

        @Override
        public void onNoNetworkConnection()
        {
        }

        @Override
        public void onItemUnStarred(Item item)
        {
        }

        @Override
        public void onShopOrBrandLinkClicked(NavigationData navigationData)
        {
        }

        @Override
        public void onItemStarred(Item item)
        {
        }

        @Override
        public void onItemShared(ShareableContent shareableContent)
        {
        }

        @Override
        public void onGoToShop(Item item)
        {
        }

        @Override
        public void onFullScreenModeOn(ItemImages[] images, int currentImagePosition)
        {
        }

        @Override
        public void onFullScreenModeOff(int currentImagePosition)
        {
        }

        @Override
        public void onErrorReceived(String message)
        {
        }

        @Override
        public boolean canRequestOrPopulate(int itemPosition)
        {
            // Returns false, so every such check is refused while this stub is installed.
            return false;
        }

        @Override
        public void showDetailImages(ItemImages[] images, long itemId, int[] idArray)
        {
        }

        @Override
        public void showSimilarItemsAndMoreInfo(List<Item> list, Item item)
        {

        }

        @Override
        public TrackingData getTrackingData()
        {
            // Callers must cope with null tracking data while this stub is installed.
            return null;
        }
    };


}

/*
 * Drives the favorites screen. onStart shows loading and starts a fetch, and the model reports
 * back through the onFinished methods here. A long click enters selection mode; while selecting,
 * clicks toggle an item's id and position in two parallel lists, and otherwise a click opens that
 * single item through the listener. Deleting passes the selected ids to the model, and success
 * refreshes the list by fetching again. Closing the action mode clears all selection state, and
 * lifecycle calls are forwarded unchanged to the interactor.
 */
package caltavio.android.new_app.newfavorites;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.constants.API;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.navigation.NavigationFavoritesData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;

public class FavoriteItemsPresenter implements FavoriteItemsMVP.Presenter, FavoriteItemsMVP.onFinished {

    private FavoriteItemsMVP.View view;
    private FavoriteItemsMVP.Model interactor;
    private NewFavoritesListener favoritesListener;
    /**
     * Ids of selected items; positionsOfSelectedItems holds their list positions, which are used
     * only for click tracking.
     */
    private List<Long> itemsSelectedIds = new ArrayList<>();
    private List<Integer> positionsOfSelectedItems = new ArrayList<>();
    private boolean isInSelectionMode = false;

    public FavoriteItemsPresenter(FavoriteItemsMVP.View view, FavoriteItemsMVP.Model interactor, NewFavoritesListener listener) {
        this.view = view;
        this.interactor = interactor;
        this.favoritesListener = listener;
        // Registering as the model's callback here means results reach onSuccess and onError with
        // no further wiring.
        this.interactor.setOnFinished(this);

    }

    @Override
    public void onStart() {
        view.showLoading();
        interactor.fetchFavoriteItems();
    }

    @Override
    public void onGoToShopClick(Item itemToGoTo) {
        favoritesListener.onGoToItemShop(itemToGoTo);
    }

    @Override
    public void onItemClick(Item item, int position) {
        if (this.isInSelectionMode) {
            updateSelectedItemsList(item.getId(), position);
            view.toggleSelectModeForItem(position);
        } else {
            List<Item> listItems = new ArrayList<>();
            listItems.add(item);
            // The navigation data holds only the clicked item's id and a list containing just that
            // item, so the detail screen opens for it alone.
            NavigationListStateData navigationListStateData = NavigationHelper.buildNavigationList(API.GET_ITEMS_BY_IDS, new NavigationFavoritesData(new long[]{item.getId()}), 1, 0, listItems, new TrackingData());
            favoritesListener.onItemSelected(navigationListStateData, new int[]{});
        }
    }

    @Override
    public void onItemLongClick(Item item, final int position) {
        // A long click only starts selection; once selecting it does nothing, leaving toggling to
        // onItemClick.
        if (!this.isInSelectionMode) {
            setInSelectionMode(true);
            updateSelectedItemsList(item.getId(), position);
            view.toggleSelectModeForItem(position);
        }
    }

    private void setInSelectionMode(boolean isInSelectionMode) {
        this.isInSelectionMode = isInSelectionMode;
    }

    /**
     * Toggles membership in both lists: selecting item 42 at position 3 adds 42 and 3, and
     * selecting it again removes both.
     */
    private void updateSelectedItemsList(Long itemId, int position) {
        if (itemsSelectedIds.contains(itemId)) {
            itemsSelectedIds.remove(itemsSelectedIds.indexOf(itemId));
        } else {
            itemsSelectedIds.add(itemId);
        }

        if (positionsOfSelectedItems.contains(position)) {
            // Goes through indexOf because remove with an int argument would remove by index, not
            // by the position value.
            positionsOfSelectedItems.remove(positionsOfSelectedItems.indexOf(position));
        } else {
            positionsOfSelectedItems.add(position);
        }
    }

    @Override
    public void onDeleteItemClick() {
        // One pair of tracking events is sent per selected position, with the position in the
        // detail label, before deletion is requested.
        for (Integer currentPos : positionsOfSelectedItems) {
            ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                    .setArea("Fav_List_Item")
                    .setCategory("Removed")
                    .setDetail("Item_Remove_Button_" + currentPos)
                    .setSubArea("Top")
                    .setType("Click")
                    .setCurrentView("FavoriteLists")
                    .setTime(System.currentTimeMillis()));

            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("remove").setLabel("favourite"));
        }
        // The selection lists are not cleared here; they stay until onDestroyActionMode.
        interactor.deleteItemsFromFavorites(itemsSelectedIds.toArray(new Long[itemsSelectedIds.size()]));
    }

    @Override
    public void onPrepareActionMode() {
        // The delete button is shown only while at least one item is selected.
        if (!itemsSelectedIds.isEmpty()) {
            view.showDeleteButton();
        } else {
            view.hideDeleteButton();
        }
    }

    @Override
    public void onDestroyActionMode() {
        setInSelectionMode(false);
        itemsSelectedIds.clear();
        positionsOfSelectedItems.clear();
        view.clearAllSelectedItems();
    }

    @Override
    public void onError(String message) {
        view.hideLoading();
        favoritesListener.onErrorReceived(message);
    }

    @Override
    public void onSuccess(VmListResult<Item> items) {
        view.hideLoading();
        List<Item> itemsLists = items.getItemsDownloaded();
        // Ids the result did not contain are passed to the view together with the items that were
        // found.
        int[] itemsNotFoundIds = items.getNotFoundItemIds();
        view.showItems(itemsLists, itemsNotFoundIds);
    }

    /**
     * After deletion the view drops its selection marks, then the list is fetched again and
     * loading stays visible until the next onSuccess hides it.
     */
    @Override
    public void onSuccess() {
        this.view.deletionDone();
        this.view.clearAllSelectedItems();
        this.interactor.fetchFavoriteItems();
        this.view.showLoading();
    }

    @Override
    public void onAttach() {
        this.interactor.onAttach();
    }

    @Override
    public void onDetach() {
        this.interactor.onDetach();
    }

    @Override
    public void onCreate(RequestResultReceiver receiver) {
        this.interactor.onCreate(receiver);
    }

    @Override
    public void onResume() {
        this.interactor.onResume();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        this.interactor.onDestroy();
    }

    @Override
    public void onActivityCreated() {
        this.interactor.onActivityCreated();
    }


}

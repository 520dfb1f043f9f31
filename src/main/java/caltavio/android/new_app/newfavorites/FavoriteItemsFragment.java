/*
 * Hosts the favorite items list. It builds the presenter from an interactor and the attaching
 * activity as NewFavoritesListener, shows items through FavoriteItemsAdapter, and sends two
 * tracking events before relaying each adapter click to the presenter. Selection toggles requested
 * by the presenter start a support action mode whose menu offers removal. The presenter decides in
 * onPrepareActionMode whether the remove item is shown, and it ends the mode through deletionDone.
 * The presenter is created in onAttach so it exists before onCreate.
 */
package caltavio.android.new_app.newfavorites;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;

public class FavoriteItemsFragment extends Fragment implements FavoriteItemsMVP.View, FavoriteItemAdapterCallbacks, ActionMode.Callback {

    public static final String TAG = FavoriteItemsFragment.class.getName();

    RecyclerView recyclerView;

    ProgressBar progressBar;

    FavoriteItemsMVP.Presenter presenter;
    FavoriteItemsAdapter favoriteItemsAdapter;
    /**
     * Remove menu item of the current action mode. It is null until onPrepareActionMode first
     * runs, so the show and hide calls depend on that order.
     */
    MenuItem itemRemove;

    /**
     * Non-null while the contextual action bar is active; it is set in onCreateActionMode and
     * cleared in onDestroyActionMode.
     */
    private ActionMode actionMode;

    public static FavoriteItemsFragment newInstance() {
        Bundle args = new Bundle();
        FavoriteItemsFragment fragment = new FavoriteItemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) throws ClassCastException {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement NewFavoritesListener.
        NewFavoritesListener favoritesListener = (NewFavoritesListener) context;
        // The presenter is built here, before onCreate, because onCreate passes the restored
        // receiver to it.
        presenter = new FavoriteItemsPresenter(this, new FavoriteItemsInteractor(getContext()), favoritesListener);
        presenter.onAttach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A receiver saved under "_receiver" is handed back to the presenter; otherwise the
        // presenter gets null.
        if (savedInstanceState != null && savedInstanceState.containsKey("_receiver")) {
            presenter.onCreate((RequestResultReceiver) savedInstanceState.getParcelable("_receiver"));
        } else {
            presenter.onCreate(null);
        }
        // The adapter is created before onCreateView, which attaches it to the RecyclerView.
        favoriteItemsAdapter = new FavoriteItemsAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_favorite_items_fragment_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.favorite_items_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(favoriteItemsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetach();
    }

    @Override
    public void showItems(List<Item> items, int[] itemsNotFound) {
        // Replaces the whole list, while existing selections stay keyed by position.
        favoriteItemsAdapter.setItems(items, itemsNotFound);
    }

    @Override
    public void toggleSelectModeForItem(int position) {
        favoriteItemsAdapter.toggleSelection(position);
        if (actionMode == null) {
            // startSupportActionMode may return null, which is why the next check is needed.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        if (actionMode != null) {
            // invalidate reruns onPrepareActionMode, letting the presenter refresh the remove
            // button for the new selection.
            actionMode.invalidate();
        }
    }

    @Override
    public void onItemViewClick(Item item, int position) {
        // The position goes into the detail string, so a click on row 3 is tracked as
        // "Item_Image_3" with action "itemDetail3".
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setArea("Fav_List_Item").setCategory("Opened").setDetail("Item_Image_" + position)
                .setSubArea("Center").setType("Click").setCurrentView("FavoriteLists")
                .setTime(System.currentTimeMillis()));

        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("itemDetail" + position).setLabel("favourite"));

        presenter.onItemClick(item, position);
    }

    @Override
    public void onItemViewLongClick(Item item, int position) {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setArea("Fav_List_Item").setCategory("Selected").setDetail("Item_Image_" + position)
                .setSubArea("Center").setType("Click").setCurrentView("FavoriteLists")
                .setTime(System.currentTimeMillis()));

        // Unlike the plain click, the long-click event carries no position in its action.
        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("longClick").setLabel("favourite"));
        presenter.onItemLongClick(item, position);
    }

    @Override
    public void onItemToShopClick(Item item, int position) {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setArea("Fav_List_Item").setCategory("Opened").setDetail("Shop_Button_" + position)
                .setSubArea("Center").setType("Click").setCurrentView("FavoriteLists")
                .setTime(System.currentTimeMillis()));

        TrackingService.trackEvent(Tracking.acquireEvent().setCategory("uiView").setAction("shopButton" + position).setLabel("favourite"));
        // Only the item is passed on; the position serves tracking alone.
        presenter.onGoToShopClick(item);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        // The menu is cleared first so that it holds only the favorites context entries.
        menu.clear();
        mode.getMenuInflater().inflate(R.menu.new_context_favorites_items, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not updated.
        if (favoriteItemsAdapter == null) {
            return false;
        }

        // The item is captured before the presenter call, which may call showDeleteButton or
        // hideDeleteButton on it.
        itemRemove = menu.findItem(R.id.menu_remove);
        presenter.onPrepareActionMode();
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_remove:
                presenter.onDeleteItemClick();
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The presenter is told first, then the field is reset so the next toggle starts a new
        // action mode.
        presenter.onDestroyActionMode();
        actionMode = null;
    }

    @Override
    public void showDeleteButton() {
        // Needs itemRemove, which onPrepareActionMode sets.
        itemRemove.setVisible(true);
    }

    @Override
    public void hideDeleteButton() {
        itemRemove.setVisible(false);
    }

    @Override
    public void clearAllSelectedItems() {
        if (favoriteItemsAdapter != null) {
            favoriteItemsAdapter.clearSelectedItems();
        }
    }

    @Override
    public void deletionDone() {
        // Needs an active action mode; finishing it leads to onDestroyActionMode, which clears the
        // field.
        actionMode.finish();
    }

    public FavoriteItemsMVP.Presenter getPresenter() {
        return presenter;
    }
}

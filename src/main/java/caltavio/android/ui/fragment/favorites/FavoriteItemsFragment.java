package caltavio.android.ui.fragment.favorites;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.navigation.NavigationFavoritesData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.ItemFavoritesAdapter;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

/**
 * Shows the items for a single favorite list.
 * */
public class FavoriteItemsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /** Callback implemented by the parent fragment. */
    public interface Listener {
        /* To determine if it is loading the items. */
        boolean isLoadingItems();

        void onSelectItem(NavigationListStateData nlsd, int[] itemsNotFound);

        // To get the items for the specific list.
        List<Item> getFavoriteListItems(String listTitle);

        /**
         * Used for checking whether the selected item is present in the retailer portal or not.
         *
         * @return: All items from the current favorite list that are not found on the retailer portal (= backend).
         */
        int[] getNotFoundFavoriteListItems();

        // To remove the items from the list.
        void onRemoveItems(List<Item> items, String listTitle);

        // To move the items from one list to another.
        void onMoveItem(List<Item> items);

        // To share the list.
        void onShareFavoriteListItems(String listTitle);

        // To go to shop URL of item when clicked.
        void onGoToItemShop(Item item);

        /**
         * Called whenever edit mode (ActionMode) is activated or deactivated.
         *
         * @param isActive
         *            is true if edit mode is now active.
         */
        void onFavoriteItemsActionModeChanged(boolean isActive);

    }

    /** Key to store and load the selected favorite list: Title */
    private static final String EXTRA_TITLE = "TITLE";

    /**
     * @param favoriteList
     *            The title of the list to load.
     * */
    public static FavoriteItemsFragment newInstance(String favoriteList) {
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_TITLE, favoriteList);

        FavoriteItemsFragment f = new FavoriteItemsFragment();
        f.setArguments(bdl);
        return f;
    }

    private ItemFavoritesAdapter mAdapter;

    private Listener mCallBack;

    // Color highlight for favorites feature.
    private int mCurrentThemeColor;

    // Width of the details view columns.
    private int mDetailColumnWidth;

    // To check if there are any items.
    private boolean mHasContent;

    private boolean mIsInSelectionMode;

    // To check if the device is a tablet
    private boolean mIsTablet;

    // Whether the detail layout is used.
    private boolean mIsUsingDetailLayout;

    // Width of the regular view columns.
    private int mNormalColumnWidth;

    // Title of the list for which the items should be displayed.
    private String mFavoriteListTitle;

    // List of favorite items.
    private GridView mGridView;

    // Progress indicator.
    private ProgressBar mProgressBar;

    // Error message when there are no items.
    private View mErrorView;

    // Width of the columns based on view type.
    private int mGridColumnWidth;

    // Callback for the selection action mode.
    private final ActionModeCallback mActionModeCallback = new ActionModeCallback();

    // Active selection action mode, or null.
    private ActionMode mActionMode;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener is the parent fragment, not the host activity. A parent that does not
            // implement Listener fails here, at attach time.
            mCallBack = (Listener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement ItemResultListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach no callbacks are made. onDestroyActionMode checks for null because the
        // action mode can end after this point.
        mCallBack = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from the arguments set in newInstance, so it is still there when the
        // fragment is recreated.
        mFavoriteListTitle = getArguments().getString(EXTRA_TITLE);

        setHasOptionsMenu(true);

        mCurrentThemeColor = ColorizeService.getFavoritesColor();

        mHasContent = false;

        Activity activity = getActivity();
        mIsTablet = Utils.isTablet(activity);
        // The detail layout is used only on tablets, even when the preference is set.
        mIsUsingDetailLayout = PreferencesService.get(activity).useDetailImages() && mIsTablet;
        mIsInSelectionMode = false;

        Resources resources = getActivity().getResources();
        mNormalColumnWidth = (int) resources.getDimension(R.dimen.itemresult_item_width);
        mDetailColumnWidth = (int) resources.getDimension(R.dimen.itemresult_itemdetail_width);

        // The column width is chosen once here; onCreateView applies it to the grid.
        mGridColumnWidth = (mIsUsingDetailLayout ? mDetailColumnWidth : mNormalColumnWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favorite_itemresult, container, false);

        mProgressBar = (ProgressBar) v.findViewById(R.id.favorite_progressBar);

        mGridView = (GridView) v.findViewById(R.id.itemresult_grid);
        mGridView.setColumnWidth(mGridColumnWidth);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        // custom error message
        mErrorView = v.findViewById(R.id.itemresult_error);
        FontUtil.setCustomFont(getActivity(), mErrorView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        populate();
    }

    /** Populate the views for the selected favorite list. */
    public void populate() {
        FragmentActivity activity = getActivity();

        // populate is public and can be called before onCreateView has made the views, or while no
        // activity is attached. In those cases it does nothing.
        if ((activity != null) && (mProgressBar != null) && (mGridView != null)) {
            // While items are loading, the grid is emptied and mHasContent is false, so the next
            // onCreateOptionsMenu hides the edit item.
            if (mCallBack.isLoadingItems()) {
                mProgressBar.setVisibility(View.VISIBLE);

                mGridView.setAdapter(null);

                mErrorView.setVisibility(View.GONE);

                mHasContent = false;
            } else {
                mProgressBar.setVisibility(View.GONE);

                List<Item> items = mCallBack.getFavoriteListItems(mFavoriteListTitle);

                int size = ArrayUtils.size(items);

                if (size > 0) {

                    // no error message
                    mErrorView.setVisibility(View.GONE);

                    mHasContent = true;

                    // A new adapter is built on every populate, using the not-found ids as they
                    // are at this moment.
                    mAdapter = new ItemFavoritesAdapter(activity, R.layout.itemresult_grid_favorite_item,
                            R.layout.itemresult_grid_favorite_itemdetail, mCurrentThemeColor, this,
                            mCallBack.getNotFoundFavoriteListItems());

                    mAdapter.setUseDetailLayout(mIsUsingDetailLayout);

                    // Keeps the new adapter in step with the fragment's selection state, so a
                    // repopulate during an open action mode stays in selection mode.
                    mAdapter.selectionMode(mIsInSelectionMode);

                    mGridView.setAdapter(mAdapter);

                    // The items are set after the adapter is attached to the grid.
                    mAdapter.setItems(items);
                } else {

                    mGridView.setAdapter(null);
                    mHasContent = false;

                    // error message
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }

            // The items may have changed, so the action mode title and menu are prepared again
            // from the adapter's current selection.
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        }
    }

    /**
     * @return the list title.
     */
    public String getFavoriteListTitle() {
        return mFavoriteListTitle;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_favorites_items, menu);

        MenuItem itemShare = menu.findItem(R.id.menu_share);
        MenuItem itemEdit = menu.findItem(R.id.menu_edit);

        // Share and edit are offered only when the list has items.
        if (mHasContent) {
            itemShare.setVisible(true);

            itemEdit.setVisible(true);
        } else {
            itemShare.setVisible(false);
            itemEdit.setVisible(false);
        }
    }

    /**
     * <p>
     * Tracks a facebook content view event.
     * </p>
     */
    @Override
    public void onResume() {
        super.onResume();
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {

            // If the action mode is already open, pressing edit again only prepares it again.
            if (mActionMode == null) {

                if (!mIsInSelectionMode) {
                    mIsInSelectionMode = true;
                    // onCreateActionMode also stores the mode in mActionMode, and the null check
                    // covers the case where no mode is started.
                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                    if (mActionMode != null) {
                        mActionMode.invalidate();
                    }
                }

                // remove text close from context action bar
                UiUtil.removeActionModeCloseButtonText(getActivity());
            } else {
                mActionMode.invalidate();
            }

            return true;
        } else if (itemId == R.id.menu_share) {
            mCallBack.onShareFavoriteListItems(mFavoriteListTitle);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // in selection mode a click toggles the item's selection
        if (mIsInSelectionMode) {
            // After each toggle the mode is invalidated, so the count title and the remove/move
            // items reflect the new selection.
            mAdapter.toggleSelection(position);

            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        } else {
            Object obj = parent.getItemAtPosition(position);
            if (obj instanceof Item) {
                int[] itemsNotFound = mCallBack.getNotFoundFavoriteListItems();

                // The ids are collected in adapter order, so each id's index matches a grid
                // position.
                long[] itemIds = null;
                List<Item> currentData = mAdapter.getItems();
                if (currentData != null) {
                    List<Long> itemIdList = new ArrayList<Long>(currentData.size());
                    for (Item i : currentData) {
                        itemIdList.add(i.getId());
                    }
                    itemIds = ArrayUtils.longListToLongArray(itemIdList);
                }
                // This is a separate list, so later changes to the adapter's list do not alter the
                // list handed to navigation.
                List<Item> items = new ArrayList<Item>(20);
                items.addAll(currentData);
                // The navigation data carries the clicked position, the id array and the item
                // snapshot, so the opened view can move through the whole favorite list.
                NavigationListStateData nld = NavigationHelper.buildNavigationList(5,
                        new NavigationFavoritesData(itemIds), ArrayUtils.size(items), position, items,
                        new TrackingData());

                mCallBack.onSelectItem(nld, itemsNotFound);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press starts selection only outside selection mode. Inside it, returning false
        // leaves the press to onItemClick, which toggles the item.
        if (!mIsInSelectionMode) {
            Object obj = parent.getItemAtPosition(position);
            if (obj instanceof Item) {
                // The long-pressed item becomes the first selected item before the action mode
                // opens.
                mAdapter.toggleSelection(position);
                mIsInSelectionMode = true;
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                if (mActionMode != null) {
                    mActionMode.invalidate();
                }

                // remove text close from context action bar
                UiUtil.removeActionModeCloseButtonText(getActivity());
            }
            // The press is consumed even when the entry is not an Item.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_link) {
            final Object obj = v.getTag();
            if (obj instanceof Item) {
                final int[] itemsNotFoundOnRetailerPortal = mCallBack.getNotFoundFavoriteListItems();
                // The not-found list holds ints, so the item's long id is narrowed for the
                // comparison. Only its low 32 bits take part.
                final int itemId = (int) ((Item) obj).getId();

                final boolean isItemAvailableOnRetailerPortal = !ArrayUtils.containsValue(itemsNotFoundOnRetailerPortal,
                        itemId);
                // don't open items which are not available on retailer portal.
                if (!isItemAvailableOnRetailerPortal) {
                    // Items missing on the retailer portal are ignored here: no shop is opened and
                    // nothing is tracked.
                    return;
                }

                // open the item's shop
                mCallBack.onGoToItemShop((Item) obj);
                // Setting the category, style and gender name for appboy tracking
                AppBoyEventDetails appBoyEventDetails = new AppBoyEventDetails();
                // Category, style and gender come from a new TrackingData instance, not from the
                // clicked item.
                TrackingData staticData = new TrackingData();
                appBoyEventDetails.setCATEGORY(staticData.getCategoryName())
                        .setSTYLE(staticData.getStyleName()).setGENDER(staticData.getGenderName());
                // Setting the item details
                appBoyEventDetails.setItem((Item) obj);
                // Calling method to track click out
                TrackingService.appBoyEventTracking(getContext(), appBoyEventDetails, "clickout");
                // track purchased event
                TrackingService.appBoyEventTracking(getContext(), appBoyEventDetails, "purchase");

                // Count total number of shop clicks
                PreferencesService.get(getContext()).countTotalAppClickOut();

                // The click is recorded with its time in milliseconds.
                ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                        .setType("Click").setCategory("Clicked_Out")
                        .setDetail("Item_Grid").setArea("Fav_List_Item")
                        .setCurrentView("FavoriteItems")
                        .setTime(System.currentTimeMillis()));
            }
        }
    }

    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is stored here as well, so mActionMode is set while startSupportActionMode
            // is still running.
            mActionMode = mode;
            // The menu is cleared before inflating, so items from any earlier inflation are not
            // shown twice.
            menu.clear();
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_favorites_items, menu);

            mCallBack.onFavoriteItemsActionModeChanged(true);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Without an adapter there is nothing to count, and returning false leaves the mode
            // unchanged.
            if (mAdapter != null) {
                mIsInSelectionMode = true;
                mAdapter.selectionMode(true);

                // number of selected items
                int size = ArrayUtils.size(mAdapter.getSelectedData());

                // set details
                if (size == 0) {
                    mode.setTitle(getString(R.string.translations_app_share_favorites_selectionCountZero));
                } else if (size == 1) {
                    mode.setTitle(getString(R.string.translations_app_share_favorites_selectionCountSingle).replace(
                            "%@", String.valueOf(size)));
                } else {
                    mode.setTitle(getString(R.string.translations_app_share_favorites_selectionCount).replace("%@",
                            String.valueOf(size)));
                }

                MenuItem menuRemove = menu.findItem(R.id.menu_remove);
                MenuItem menuEdit = menu.findItem(R.id.menu_edit);

                // With nothing selected, remove and move are hidden, so those actions only ever
                // see a non-empty selection.
                menuRemove.setVisible(size > 0);
                menuEdit.setVisible(size > 0);

                return true;
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_remove) {
                int size = (mAdapter != null ? ArrayUtils.size(mAdapter.getSelectedData()) : 0);
                if (size != 0) {
                    // The selection is handed on as it is. The action mode stays open, and the
                    // parent decides what happens next.
                    mCallBack.onRemoveItems(mAdapter.getSelectedData(), mFavoriteListTitle);
                }
                return true;
            } else if (itemId == R.id.menu_edit) {
                List<Item> itemsMove = (mAdapter != null ? mAdapter.getSelectedData() : null);

                int numItems = ArrayUtils.size(itemsMove);
                if (numItems > 0) {
                    mCallBack.onMoveItem(itemsMove);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs however the mode ends, by the close button, by back, or by code. It resets
            // the fragment, the adapter and the parent's edit state together.
            mIsInSelectionMode = false; // reset selection mode tracker
            if (mAdapter != null) {
                mAdapter.selectionMode(false); // reset selection mode
            }
            mActionMode = null;
            if (mCallBack != null) {
                mCallBack.onFavoriteItemsActionModeChanged(false);
            }
        }

    }
}

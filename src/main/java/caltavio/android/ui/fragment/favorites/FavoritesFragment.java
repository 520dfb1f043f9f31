/*
 * Hosts the favorites screen, showing one pane or two depending on whether the inflated layout
 * contains a list container. It reads the user's favorite lists from FavoritesService, requests
 * all favorited items in one call through RequestServiceUiHelper, and caches the returned items
 * per list title. Child FavoriteListsFragment and FavoriteItemsFragment instances read that cache
 * through their Listener callbacks and send moves, deletions, renames and share requests back
 * here. Each change goes to FavoritesService first and is followed by a full reload, and each
 * result ends in updateFragments, which refreshes whichever child fragments are present. The host
 * activity must implement FavoritesListener, and the two waiting flags keep one item load and one
 * share request from being sent twice.
 */
package caltavio.android.ui.fragment.favorites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.ShareableContent;
import caltavio.android.model.VmList;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.api.VmSingleResult;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.ShareHelper;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.activity.AbstractBaseActivity;
import caltavio.android.ui.adapter.SpinnerCustomAdapter;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.dialog.OptionPickerDialog;
import caltavio.android.ui.dialog.ToastBuilder;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.NetUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;

/**
 * Covers the unchecked generic casts in getFragmentByTag and in the cast of list results to
 * VmListResult<Item>.
 */
@SuppressWarnings("unchecked")
public class FavoritesFragment extends Fragment implements RequestServiceUiHelper.Receiver,
        FavoriteItemsFragment.Listener, FavoriteListsFragment.Listener, ActionBar.OnNavigationListener,
        View.OnClickListener {

    @SuppressWarnings("WeakerAccess")
    public static final String TAG = "FAVORITES";

    /**
     * In single-pane mode this tag marks whatever fragment fills the main container, which can be
     * a lists fragment or an items fragment, so callers test it with instanceof. In dual-pane mode
     * it always marks the lists fragment in the side container.
     */
    private static final String LIST_FRAGMENT_TAG = "LIST_FRG_TAG";
    /**
     * Used only in dual-pane mode, for the items fragment in the main container.
     */
    private static final String DETAIL_FRAGMENT_TAG = "DETAIL_FRG_TAG";
    /**
     * Bundle keys used by onSaveInstanceState, onCreate and onCreateView.
     */
    private static final String SAVE_CURRENT_LIST = "LIST";

    private static final String SAVE_FAVORITES_COUNT = "COUNT";
    private static final String EXTRA_ITEM_ID = "itemId";

    private static boolean fromNotificationPatch = false;

    /**
     * Bound to this fragment's lifecycle by the forwarding calls in onAttach, onCreate, onResume,
     * onDetach and onDestroy; it delivers results to handleDataFromRequest and failures to
     * handleErrorOnRequest.
     */
    private final RequestServiceUiHelper mRequestServiceHelper = new RequestServiceUiHelper(this);
    /**
     * Snapshot of the service's lists. Its order defines the positions used by the action bar
     * dropdown, by updateListFragmentPosition and by onNavigationItemSelected.
     */
    private final List<VmList> mFavoriteLists = new ArrayList<>();

    /**
     * Resolved items keyed by list title. A list with no item ids gets no entry, so a lookup for
     * it returns null rather than an empty list.
     */
    private final Map<String, List<Item>> mFavoriteListItems = new ArrayMap<>();
    /**
     * Set while an item load or a share request is in flight, so repeated calls send nothing. Both
     * are cleared on error and when results arrive.
     */
    private boolean mIsWaitingItems,
            mIsWaitingShareContent;
    /**
     * Set to the dummy callbacks on detach, so late request results can still call it without a
     * null check.
     */
    private FavoritesListener mCallBack;
    /**
     * Title of the list whose items are shown. Null or empty means the lists overview in
     * single-pane mode.
     */
    private String mCurrentFavoriteListTitle;
    /**
     * True when the layout has a separate list container, which means lists and items are shown
     * side by side.
     */
    private boolean mIsDualFragment;
    /**
     * Global favorites count at creation. onResume compares it with the current count to notice
     * changes made on other screens.
     */
    private int mInitialFavoritesCount;
    /**
     * Progress view inflated on first use and reused each time the share item shows progress.
     */
    private View mRefreshIndeterminateProgressView;
    /**
     * Null until onCreateOptionsMenu runs, and setShareMenuItemState does nothing while it is
     * null.
     */
    private Menu mOptionsMenu;

    public FavoritesFragment() {
    }

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    /**
     * The cast fails fast with a descriptive ClassCastException when the host activity does not
     * implement FavoritesListener.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        mRequestServiceHelper.onAttach(activity);

        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mCallBack = (FavoritesListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FavoritesListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        mRequestServiceHelper.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallBack = FavoritesListener.sDummyCallbacks;
    }

    /**
     * The title is written only when it is non-empty, so a restore without it reads null and
     * single-pane mode reopens the lists overview.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVE_FAVORITES_COUNT, mInitialFavoritesCount);
        if (StringUtils.isNotEmptyOrNull(mCurrentFavoriteListTitle)) {
            outState.putString(SAVE_CURRENT_LIST, mCurrentFavoriteListTitle);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its cache, lists and flags across configuration changes, and
        // onCreate is not called again for it. The field setup below therefore runs only when a
        // new instance is created.
        setRetainInstance(true);

        setHasOptionsMenu(true);

        // The current count is the fallback, so a bundle that lacks the key behaves like a fresh
        // start.
        int favsCount = FavoritesService.getInstance().getFavoritesGlobalCount();
        if (savedInstanceState != null) {
            mInitialFavoritesCount = savedInstanceState.getInt(SAVE_FAVORITES_COUNT, favsCount);
        } else {
            mInitialFavoritesCount = favsCount;
        }

        // Forwarded after the count is restored so the helper can restore its own state from the
        // same bundle.
        mRequestServiceHelper.onCreate(savedInstanceState);

        mIsWaitingItems = false;
        mIsWaitingShareContent = false;
    }

    /**
     * Rebuilds the child fragments each time the view is created, so they match the pane layout of
     * the current configuration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.favorites, container, false);

        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Overwrites the retained title with the saved one, which may be null if nothing was
        // saved.
        if (savedInstanceState != null) {
            mCurrentFavoriteListTitle = savedInstanceState.getString(SAVE_CURRENT_LIST);
        }

        mIsDualFragment = view.findViewById(R.id.favorite_list_fragment_container) != null;
        if (mIsDualFragment) {

            // The flag passed to FavoriteListsFragment.newInstance is false here and true in the
            // single-pane branch.
            transaction.replace(R.id.favorite_list_fragment_container,
                    FavoriteListsFragment.newInstance(!mIsDualFragment), LIST_FRAGMENT_TAG);

            if (StringUtils.isNotEmptyOrNull(mCurrentFavoriteListTitle)) {

                // The items pane is filled only when a title is known. Otherwise updateFragments
                // opens the first list once data arrives.
                transaction.replace(R.id.favorite_main_fragment_container,
                        FavoriteItemsFragment.newInstance(mCurrentFavoriteListTitle),
                        DETAIL_FRAGMENT_TAG);
            }
        } else {
            // Single-pane mode has one container, and its fragment is always registered under
            // LIST_FRAGMENT_TAG whether it shows lists or items.
            transaction.replace(R.id.favorite_main_fragment_container,
                    StringUtils.isNotEmptyOrNull(mCurrentFavoriteListTitle) ?
                            FavoriteItemsFragment.newInstance(mCurrentFavoriteListTitle) :
                            FavoriteListsFragment.newInstance(!mIsDualFragment), LIST_FRAGMENT_TAG);
        }

        transaction.commit();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because requestFavoriteListsItems does nothing while
        // getActivity() is null.
        requestFavoriteListsItems();

        checkIfItemFromNotificationAndAddIt(mCurrentFavoriteListTitle);
    }

    @Override
    public final void onResume() {
        super.onResume();

        mRequestServiceHelper.onResume();

        // A reload happens only when the global count differs, and requestFavoriteListsItems still
        // skips it if a load is already waiting.
        final int favsCount = FavoritesService.getInstance().getFavoritesGlobalCount();
        if (favsCount != mInitialFavoritesCount) {
            // El count ha canviat, cal tornar a construir la vista
            mInitialFavoritesCount = favsCount;
            requestFavoriteListsItems();
        }

        // Logs a content-view event each time the screen resumes.
        TrackingService.facebookEventTracking(null, "fb_mobile_content_view");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mRequestServiceHelper.onDestroy();

    }

    /**
     * The caller's declared type decides the unchecked cast, so the caller must know which class
     * sits under the tag. The method returns null when no fragment has that tag.
     */
    private <T extends Fragment> T getFragmentByTag(String TAG) {
        return ((T) getChildFragmentManager().findFragmentByTag(TAG));
    }

    /**
     * Clears both waiting flags so later requests can be sent again, and stops share progress
     * before passing the message to the host.
     */
    @Override
    public final void handleErrorOnRequest(String message) {
        mIsWaitingItems = false;
        mIsWaitingShareContent = false;
        setShareMenuItemState(false);
        mCallBack.onErrorReceived(message);
    }

    /**
     * Dispatches on the result's method code: 4 is a single item, 5 is the batch of favorite items
     * and 11 is share content. Other codes are ignored, but mIsWaitingItems is still cleared and
     * the fragments refreshed after the loop.
     */
    @Override
    public void handleDataFromRequest(List<VmBaseResult> resultData) {
        boolean errorFavoritesMissingItems = false;
        for (VmBaseResult requestResult : resultData) {
            switch (requestResult.getMethod()) {

                case 4:
                    VmSingleResult itemResult = (VmSingleResult) requestResult;

                    // Keeps the item and sends it through the same add flow used for items opened
                    // from a notification.
                    notificationItem = (Item) itemResult.getObjectDownloaded();
                    addNewItemByIdFromNotification(notificationItem);

                    break;

                case 5:

                    // The batch result replaces the whole cache. It is not merged with earlier
                    // results.
                    VmListResult<Item> itemsResults = (VmListResult<Item>) requestResult;

                    // Guardo els ids no trobats
                    notFoundItemIds = itemsResults.getNotFoundItemIds();
                    // Any missing id sets the flag, so the toast below appears after the fragments
                    // have been refreshed.
                    if (ArrayUtils.size(notFoundItemIds) > 0) {
                        errorFavoritesMissingItems = true;
                    }

                    // Indexo els items per id
                    LongSparseArray<Item> tempItems = new LongSparseArray<>(ArrayUtils.size(itemsResults.getItemsDownloaded()));
                    // The sparse array lets each list resolve its ids by key without scanning the
                    // downloaded list again.
                    for (Item item : itemsResults.getItemsDownloaded()) {
                        tempItems.append(item.getId(), item);
                    }

                    // Lists are re-read from the service so the cache matches its current state.
                    // Two lists with the same title would share one map key, and the later one
                    // would win.
                    mFavoriteListItems.clear();
                    mFavoriteLists.clear();
                    mFavoriteLists.addAll(FavoritesService.getInstance().getFavoriteLists());
                    for (VmList favoriteList : mFavoriteLists) {
                        final long[] itemsIds = favoriteList.getItemIds();
                        // A list with a null or empty id array is skipped and gets no map entry.
                        if (ArrayUtils.size(itemsIds) > 0) {
                            // Hi ha items per aquesta llista
                            List<Item> items = new ArrayList<>(itemsIds.length);
                            // Items keep the list's id order. For example, ids [7, 9, 12] with
                            // only 7 and 12 downloaded give [item 7, item 12].
                            for (final long id : itemsIds) {
                                Item item = tempItems.get(id);
                                // És possible que a l'anterior crida a la api alguns items
                                // no hagin estat retornats
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                            mFavoriteListItems.put(favoriteList.getTitle(), items);
                        }
                    }
                    break;

                case 11:
                    mIsWaitingShareContent = false;
                    VmSingleResult shareResult = (VmSingleResult) requestResult;
                    ShareableContent shareableContent = (ShareableContent) shareResult.getObjectDownloaded();
                    onShareContentReceived(shareableContent);
                    break;
            }
        }
        // Cleared after every result has been processed, so children asking isLoadingItems during
        // updateFragments see false.
        mIsWaitingItems = false;

        updateFragments();

        if (errorFavoritesMissingItems) {
            ToastBuilder.showToast(getActivity(), getString(R.string.translations_app_android_pad_favorites_missingitems),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Always stops share progress first, including when the content is null. The share intent
     * starts only while an items fragment is visible in the pane used by the current mode, so a
     * result that arrives after the user returned to the overview is dropped.
     */
    private void onShareContentReceived(ShareableContent shareableContent) {
        setShareMenuItemState(false);
        Activity activity = getActivity();
        if (shareableContent != null && activity != null &&
                (getFragmentByTag(LIST_FRAGMENT_TAG) instanceof FavoriteItemsFragment && !mIsDualFragment ||
                        getFragmentByTag(DETAIL_FRAGMENT_TAG) instanceof FavoriteItemsFragment && mIsDualFragment)) {
            Intent intent = ShareHelper.buildShareIntent(activity, shareableContent);
            // A null intent from ShareHelper means nothing is launched.
            if (intent != null) {
                startActivity(intent);
            }
        }

    }

    /**
     * In dual-pane mode it refreshes the detail fragment, or opens the first list if there is
     * none, and then syncs the highlighted list. In single-pane mode it refreshes whichever
     * fragment is present and rebuilds the dropdown when items are shown. In both modes it then
     * asks the activity to show its tutorial if needed.
     */
    private void updateFragments() {
        if (mIsDualFragment) {
            FavoriteItemsFragment fragment = getFragmentByTag(DETAIL_FRAGMENT_TAG);
            if (fragment != null) {
                // Update fragment
                fragment.populate();
            } else if (!mFavoriteLists.isEmpty()) {

                // Opens the first list when at least one list exists.
                mCurrentFavoriteListTitle = mFavoriteLists.get(0).getTitle();

                // This can run from a late request result after state was saved.
                // commitAllowingStateLoss does not throw in that case, and the replacement may be
                // lost.
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                        .replace(R.id.favorite_main_fragment_container,
                                FavoriteItemsFragment.newInstance(mCurrentFavoriteListTitle), DETAIL_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }

            updateListFragmentPosition();
        } else {

            Fragment fragment = getFragmentByTag(LIST_FRAGMENT_TAG);

            if (fragment instanceof FavoriteListsFragment) {

                ((FavoriteListsFragment) fragment).populate();

            } else if (fragment instanceof FavoriteItemsFragment) {

                ((FavoriteItemsFragment) fragment).populate();

                String currentFavoriteListTitle = ((FavoriteItemsFragment) fragment).getFavoriteListTitle();
                populateActionBarNavigationDropDown(currentFavoriteListTitle);
            }
        }

        Activity activity = getActivity();
        if (activity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) activity).showTutorialIfNeeded();
        }
    }

    /**
     * Finds the index of the current title in mFavoriteLists, or -1 when there is no match. For
     * lists [A, B, C] and title B, it selects 1. It populates before selecting so the position
     * refers to fresh content.
     */
    private void updateListFragmentPosition() {
        Fragment fragment = getFragmentByTag(LIST_FRAGMENT_TAG);

        if (fragment instanceof FavoriteListsFragment) {

            FavoriteListsFragment contentFragment = (FavoriteListsFragment) fragment;
            // Seleccionar el que toca
            int position = 0, i = -1;
            for (VmObject favList : mFavoriteLists) {
                if (favList.getTitle().equals(mCurrentFavoriteListTitle)) {
                    i = position;
                    break;
                }
                position++;
            }
            contentFragment.populate();
            contentFragment.setSelectedPosition(i);
        }
    }



    /**
     * Only keeps a reference. setShareMenuItemState looks up the share item in this menu later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mOptionsMenu = menu;
    }

    /**
     * Reports which view single-pane mode shows. Dual-pane mode always reports "FavoriteLists"
     * because its items fragment uses the other tag.
     */
    public String getCurrentAnalyticLabel() {
        Fragment fragment = getFragmentByTag(LIST_FRAGMENT_TAG);
        return fragment instanceof FavoriteItemsFragment ? "FavoriteItems" : "FavoriteLists";
    }

    /**
     * Returns true when it consumed the back press: single-pane mode showing items goes back to
     * the lists overview. In every other case it returns false and the activity handles back. The
     * title is cleared so a later restore also shows the overview.
     */
    public boolean handleBackPressed() {
        if (!mIsDualFragment && getFragmentByTag(LIST_FRAGMENT_TAG) instanceof FavoriteItemsFragment) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.favorite_main_fragment_container, FavoriteListsFragment.newInstance(true), LIST_FRAGMENT_TAG).commit();
            mCurrentFavoriteListTitle = null;

            mCallBack.onViewChanged("FavoriteLists", "FavoriteItems");
            // Hem canviat de fragment
            return true;
        }
        return false;
    }

    /**
     * Does nothing while detached or while a load is waiting. When online it resets the cache,
     * reloads lists from the service and sends one request for every favorite id. With no ids it
     * sends nothing. When offline the cache is left as it is and the host is told.
     */
    public void requestFavoriteListsItems() {
        Activity activity = getActivity();
        if (activity != null && !mIsWaitingItems) {
            if (NetUtils.isNetworkConnected(activity)) {

                // Borro l'antic contingut
                mFavoriteListItems.clear();
                mFavoriteLists.clear();
                mFavoriteLists.addAll(FavoritesService.getInstance().getFavoriteLists());
                long[] favoriteIds = FavoritesService.getInstance().getFavoritesIds();
                if (ArrayUtils.size(favoriteIds) > 0) {
                    // Sólo hago request si hay items
                    mIsWaitingItems = true;
                    // All ids go in one request, with 0 and favoriteIds.length as the range, so
                    // each call fetches every favorite.
                    mRequestServiceHelper.sendRequest(Request.newBuilder().withItemsByIds(0, favoriteIds.length, favoriteIds).build());
                } else {
                    mIsWaitingItems = false;
                }
                // Runs before any result arrives, so children see the loading state or empty lists
                // at once.
                updateFragments(); // Actualizar petició en curs
            } else {
                mIsWaitingItems = false;
                mCallBack.onNoNetworkConnection();
            }
        }
    }

    /**
     * Ignored while a share request is pending. It uses the first list whose title matches; an
     * unknown title or a list without items leaves the request empty. An empty request is
     * completed at once as if a null result had arrived.
     */
    public void requestShareContent(String favoriteListTitle) {
        if (!mIsWaitingShareContent) {
            final Request.Builder builder = Request.newBuilder();
            for (VmObject favList : mFavoriteLists) {
                if (StringUtils.equals(favoriteListTitle, favList.getTitle())) {
                    final long[] items = ((VmList) favList).getItemIds();
                    if (ArrayUtils.size(items) > 0) {
                        builder.withShareableContent(items);
                    }
                    break;
                }
            }
            Request request = builder.build();
            if (!request.isEmpty()) {
                mIsWaitingShareContent = true;
                mRequestServiceHelper.sendRequest(request);
            } else {
                mIsWaitingShareContent = false;
                onShareContentReceived(null);
            }
        }
    }

    @Override
    public boolean isLoadingItems() {
        return mIsWaitingItems;
    }

    /**
     * Returns null for an unknown title, for a list with no ids, and for any list before the first
     * batch has arrived.
     */
    @Override
    public List<Item> getFavoriteListItems(String favoriteListTitle) {
        return mFavoriteListItems.get(favoriteListTitle);
    }

    /**
     * One pair per list in mFavoriteLists order. The item side is null for lists without a cache
     * entry.
     */
    @Override
    public List<Pair<VmList, List<Item>>> getFavoriteListAndItems() {
        List<Pair<VmList, List<Item>>> favoritesPairs = new ArrayList<>();

        if (ArrayUtils.size(mFavoriteLists) > 0) {
            for (VmList list : mFavoriteLists) {
                favoritesPairs.add(new Pair<>(list, mFavoriteListItems.get(list.getTitle())));
            }
        }
        return favoritesPairs;
    }

    /**
     * Ids missing from the last batch result, or null before any batch has arrived.
     */
    @Override
    public int[] getNotFoundFavoriteListItems() {
        return notFoundItemIds;
    }

    @Override
    public void onSelectItem(NavigationListStateData navigationItemData, int[] argIds) {
        mCallBack.onItemSelected(navigationItemData, argIds);
    }

    /**
     * Null or empty input is ignored. Otherwise each item is deleted from the named list in the
     * service, followed by one reload.
     */
    @Override
    public void onRemoveItems(List<Item> objectToRemoveList, String listTitleFrom) {
        if (!ArrayUtils.isEmptyOrNull(objectToRemoveList)) {
            // TRACKING
            TrackingService.trackEvent(
                    Tracking.acquireEvent().setCategory("uiAction")
                            .setAction("favoriteButton")
                            .setLabel("clear")
            );
            final FavoritesService favoritesService = FavoritesService.getInstance();

            for (Item item : objectToRemoveList) {
                favoritesService.deleteFavorite(item.getId(), listTitleFrom);
            }

            requestFavoriteListsItems();
        }
    }

    /**
     * The last event's label is the number of favorite lists, not the number of items shared.
     * Progress is shown after the request is started.
     */
    @Override
    public void onShareFavoriteListItems(String mListName) {
        // Demano el contingut per compartir
        requestShareContent(mListName);

        // TRACKING
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiAction")
                        .setAction("shareButton")
                        .setLabel("favoriteLists")
        );
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("shareItem")
                        .setAction("count")
                        .setLabel(String.valueOf(ArrayUtils.size(mFavoriteLists)))
        );

        // Indeterminate progress bar action menu item
        setShareMenuItemState(true);
    }

    @Override
    public void onGoToItemShop(Item item) {
        mCallBack.onGoToItemShop(item);
    }

    /**
     * In dual-pane mode the shadow over the list pane is shown while the items action mode is
     * active. Its click listener is this fragment's empty onClick, so taps on the covered pane are
     * swallowed.
     */
    @Override
    public void onFavoriteItemsActionModeChanged(boolean enabled) {
        if (mIsDualFragment) {
            View shadow = getView().findViewById(R.id.favorite_list_fragment_shadow);
            if (shadow != null) {
                shadow.setOnClickListener(this);
                UiUtil.viewVisibility(shadow, enabled);
            }
        }
    }

    /**
     * Marks each list once for every moved item it holds, so a list holding two of the moved items
     * appears twice among the selected options. For example, moving items 5 and 8 when list A
     * holds both gives [A, A].
     */
    @Override
    public void onMoveItem(List<Item> objectToMove) {
        final List<VmList> favoriteLists = mFavoriteLists;
        final String[] favoriteTitles = new String[ArrayUtils.size(favoriteLists)];
        // Comprobar cuales están activos
        List<String> activeLists = new ArrayList<>(favoriteTitles.length);
        VmList list;
        for (int i = 0; i < favoriteTitles.length; i++) {
            list = favoriteLists.get(i);
            // Asignar el nombre de la lista a los títulos
            favoriteTitles[i] = list.getTitle();
            // Marcar la lista por cada item a mover que contenga
            for (int j = 0; j < objectToMove.size(); j++) {
                if (ArrayUtils.containsValue(list.getItemIds(), objectToMove.get(j).getId())) {
                    activeLists.add(list.getTitle());
                }
            }
        }

        // The dialog receives every list title as an option, the lists already holding the items
        // as preselected options, and the items themselves to relocate.
        Dialogs.showOptionPickerDialog(getActivity(), OptionPickerDialog.newInstance()
                .setTitleResourceId(R.string.translations_app_share_favorites_itemsMoveTitle)
                .setNewEntryResourceId(R.string.translations_app_share_favorites_listsAddTitle)
                .setHintPlaceholderResourceId(R.string.translations_app_share_favorites_listsAddPlaceholder)
                // Pasa los favoritos que se van a mover.
                .setObjectsListToRelocate(objectToMove)
                .setOptions(favoriteTitles).setSelectedOptions(activeLists.toArray(new String[activeLists.size()]))
                .build()
        );
    }

    /**
     * Gives the chosen target titles for the item to the service, then reloads everything.
     */
    public void onFavoriteItemMoved(Item objectToMove, List<String> listTitleToMove) {
        FavoritesService.getInstance().updateFavoriteItemLocation(getContext(), objectToMove, listTitleToMove);
        requestFavoriteListsItems();
    }

    /**
     * Opens the name dialog with empty initial text, unlike onRenameList, which prefills the
     * current title.
     */
    @Override
    public void onCreateNewList() {
        Dialogs.showNamePickerDialog(getActivity(), getString(R.string.translations_app_share_favorites_listsAddTitle),
                getString(R.string.translations_app_share_favorites_listsAddPlaceholder), "");
    }

    /**
     * Adds the list in the service and reloads, so the new list shows up through the normal batch
     * path.
     */
    public void onNewListCreated(String title) {
        // TRACKING
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiAction")
                        .setAction("favoriteLists")
                        .setLabel("add")
        );

        FavoritesService.getInstance().addFavoriteList(title);
        requestFavoriteListsItems();
    }

    @Override
    public void onRenameList(String title) {
        Dialogs.showNamePickerDialog(getActivity(), getString(R.string.translations_app_share_favorites_listsRenameTitle),
                getString(R.string.translations_app_share_favorites_listsAddPlaceholder), title);
    }

    /**
     * Renames the list in the service by its current title, then reloads.
     */
    public void onFavoriteListRenamed(String currentTitle, String newTitle) {
        // TRACKING
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiAction")
                        .setAction("favoriteLists")
                        .setLabel("rename")
        );

        FavoritesService.getInstance().updateFavoriteListName(currentTitle, newTitle);
        requestFavoriteListsItems();
    }

    /**
     * Asks the service to remove the list, removes any dual-pane detail fragment and then reloads.
     * With the detail gone, updateFragments opens the first remaining list. In single-pane mode
     * the detail tag is absent, so nothing is removed here.
     */
    @Override
    public void onDeleteFavoriteList(String favoriteTitle) {
        FavoritesService.getInstance().removeFavoriteListAsync(favoriteTitle);

        // TRACKING
        TrackingService.trackEvent(
                Tracking.acquireEvent().setCategory("uiAction")
                        .setAction("favoriteLists")
                        .setLabel("remove")
        );

        FavoriteItemsFragment itemsFragment = (FavoriteItemsFragment) getFragmentByTag(DETAIL_FRAGMENT_TAG);
        if (itemsFragment != null) {
            getChildFragmentManager().beginTransaction().remove(itemsFragment).commit();
        }

        requestFavoriteListsItems();
    }

    /**
     * In dual-pane mode the detail pane is replaced and the list highlight synced. In single-pane
     * mode the overview is replaced by the items fragment under the list tag, and the dropdown is
     * rebuilt for switching lists.
     */
    @Override
    public void onSelectFavoriteList(VmList favoriteList) {
        mCurrentFavoriteListTitle = favoriteList.getTitle();
        if (mIsDualFragment) {

            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                    .replace(R.id.favorite_main_fragment_container, FavoriteItemsFragment.newInstance(favoriteList.getTitle()), DETAIL_FRAGMENT_TAG).commit();

            updateListFragmentPosition();
        } else {

            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                    .replace(R.id.favorite_main_fragment_container, FavoriteItemsFragment.newInstance(favoriteList.getTitle()), LIST_FRAGMENT_TAG).commit();

            populateActionBarNavigationDropDown(favoriteList.getTitle());
        }

        mCallBack.onViewChanged("FavoriteItems", "FavoriteLists");
    }

    /**
     * The shadow over the items pane is shown only when a detail fragment exists to cover.
     */
    @Override
    public void onFavoriteListsActionModeChanged(boolean enabled) {
        if (mIsDualFragment && getFragmentByTag(DETAIL_FRAGMENT_TAG) != null) {
            View shadow = getView().findViewById(R.id.favorite_main_fragment_shadow);
            if (shadow != null) {
                shadow.setOnClickListener(this);
                UiUtil.viewVisibility(shadow, enabled);
            }
        }
    }

    /**
     * Switches the action bar to list navigation with every list title. The selection is the last
     * title that matches, or 0 when none does; for titles [A, B] and current title B it is 1.
     * getActivity() must be an AppCompatAbstractBaseActivity or the cast throws.
     */
    private void populateActionBarNavigationDropDown(String currentFavoriteListTitle) {
        final AppCompatAbstractBaseActivity activity = (AppCompatAbstractBaseActivity) getActivity();
        if (mFavoriteLists != null && activity != null) {
            final ArrayList<String> list = new ArrayList<>();
            int position = 0,
                    selectedPosition = 0;
            for (VmObject favList :
                    mFavoriteLists) {
                list.add(favList.getTitle());
                if (StringUtils.equals(favList.getTitle(), currentFavoriteListTitle)) {
                    selectedPosition = position;
                }
                position++;
            }

            final SpinnerCustomAdapter dropdownAdapter =
                    new SpinnerCustomAdapter(getActivity(), R.layout.favorite_dropdown_list_item,
                            R.id.favorite_dropdown_item_text, list);

            final android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(dropdownAdapter, this);
                actionBar.setSelectedNavigationItem(selectedPosition);
            }
        }
    }

    /**
     * With true, the share item shows the shared progress view and is forced always visible. With
     * false, its action view is cleared but the show-as-action setting is kept. It does nothing
     * before the menu is known or when the menu has no share item.
     */
    @SuppressLint("InflateParams")
    private void setShareMenuItemState(boolean start) {
        if (mOptionsMenu != null) {
            MenuItem item = mOptionsMenu.findItem(R.id.menu_share);
            if (item != null) {
                if (start) {
                    if (mRefreshIndeterminateProgressView == null) {
                        mRefreshIndeterminateProgressView = LayoutInflater.from(
                                getActivity()).inflate(R.layout.progressbar, null);
                    }
                    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                    MenuItemCompat.setActionView(item, mRefreshIndeterminateProgressView);
                } else {
                    MenuItemCompat.setActionView(item, null);
                }
            }
        }
    }

    /**
     * Maps a dropdown position to a list and returns false when the position is out of range. A
     * different list replaces the items fragment; the same list only repopulates it. It returns
     * true whenever a list is found, even if the overview is showing and nothing changes.
     */
    @Override
    public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
        VmList favoriteList = ArrayUtils.getItemOrNull(mFavoriteLists, itemPosition);
        if (favoriteList != null) {
            // Se ha encontrado la lista de favoritos seleccionada.

            // A ver si ya tenemos un favorito cargado
            Fragment fragment = getFragmentByTag(LIST_FRAGMENT_TAG);
            if (fragment instanceof FavoriteItemsFragment &&
                    StringUtils.notEquals(favoriteList.getTitle(), ((FavoriteItemsFragment) fragment).getFavoriteListTitle())) {
                // Si no es el mismo fragmento actualmente seleccionado, entonces cambiar de fragmento
                mCurrentFavoriteListTitle = favoriteList.getTitle();
                getChildFragmentManager().beginTransaction().replace(R.id.favorite_main_fragment_container,
                        FavoriteItemsFragment.newInstance(favoriteList.getTitle()), LIST_FRAGMENT_TAG).commit();
            } else if (fragment instanceof FavoriteItemsFragment) {
                // Actualizamos el fragmento con los nuevos Items
                ((FavoriteItemsFragment) fragment).populate();
            }
            return true;
        }
        return false;
    }

    /**
     * Acts as the click target of both shadow views, so taps on a covered pane have no effect.
     */
    @Override
    public void onClick(View v) {
        // Prevent click events
    }

    /**
     * The item from the last single-item result, and the ids missing from the last batch result.
     */
    private Item notificationItem;
    private int[] notFoundItemIds;

    /**
     * If there are at most one list and a preferred list exists, the item is added there directly
     * and a toast confirms it. Otherwise the user picks lists in a dialog. Both paths then request
     * a reload.
     */
    public void addNewItemByIdFromNotification(Item item) {
        boolean fromNotification = true;
        fromNotificationPatch = true;
        final FavoritesService favoritesService = FavoritesService.getInstance();
        List<VmList> favoriteLists = favoritesService.getFavoriteLists();
        boolean isAutoPickListFav = false;
        String preferredListName = null;
        // Counts of zero or one list are treated alike, but the auto-add happens only when
        // getPreferredFavoriteList returns a list.
        if (ArrayUtils.size(favoriteLists) <= 1) {
            // Hay 0 o una sola lista de favoritos
            VmList list = favoritesService.getPreferredFavoriteList();
            // Si hay una recuperar el nombre
            if (list != null) {
                isAutoPickListFav = true;
                preferredListName = list.getTitle();
            }
        }

        if (isAutoPickListFav) {
            // Hay una lista preferida: se añade el item directamente
            favoritesService.addFavorite(getContext(), item, preferredListName);
            ToastBuilder.showToast(getActivity(), getString(R.string.translations_app_android_favorites_action_add), Toast.LENGTH_SHORT);
            requestFavoriteListsItems();
        } else {
            // The default-list checkbox is offered only when there is at most one list. With three
            // lists, for example, the selector shows without it.
            List<Item> items = new ArrayList<>();
            items.add(item);
            // Indicar el destino al usuario
            showFavoriteListSelector(items, favoriteLists, ArrayUtils.size(favoriteLists) > 1 ? false : fromNotification);
            requestFavoriteListsItems();
        }
    }

    /**
     * Builds titles and preselected options the same way as onMoveItem, but with the edit title.
     * When showDefaultList is set it adds a checkbox option with both flags true.
     */
    private void showFavoriteListSelector(List<Item> items, List<VmList> favoriteLists, boolean showDefaultList) {
        final String[] favoriteTitles = new String[ArrayUtils.size(favoriteLists)];
        // Comprobar cuales están activos
        List<String> activeLists = new ArrayList<>(favoriteTitles.length);
        VmList list;
        for (int i = 0; i < favoriteTitles.length; i++) {
            list = favoriteLists.get(i);
            // Asignar el nombre de la lista a los títulos
            favoriteTitles[i] = list.getTitle();
            // Marcar la lista por cada item que contenga
            for (int j = 0; j < items.size(); j++) {
                if (ArrayUtils.containsValue(list.getItemIds(), items.get(j).getId())) {
                    activeLists.add(list.getTitle());
                }
            }
        }

        OptionPickerDialog.Builder builder = OptionPickerDialog.newInstance()
                .setTitleResourceId(R.string.translations_app_share_favorites_itemsEditTitle)
                .setNewEntryResourceId(R.string.translations_app_share_favorites_listsAddTitle)
                .setHintPlaceholderResourceId(R.string.translations_app_share_favorites_listsAddPlaceholder)
                .setSelectedOptions(activeLists.toArray(new String[activeLists.size()]))
                .setOptions(favoriteTitles).setObjectsListToRelocate(items);

        if (showDefaultList) {
            builder.withCheckboxOption(R.string.translations_app_share_button_defaultlist, true,true);
        }
        Dialogs.showOptionPickerDialog(getActivity(), builder.build());
    }

    // Check if comes from notification
    public void checkIfItemFromNotificationAndAddIt(String localCurrentListTitle){
        // Reads the "itemId" extra as a string and parses it as an int, which throws
        // NumberFormatException for non-numeric text. The value -1, and an item already in the
        // current or default list, are skipped. When online a single-item request is sent, and its
        // result reaches handleDataFromRequest; when offline the host is told.
        if(getActivity().getIntent().getExtras()!=null) {
            Object notificationItemId = getActivity().getIntent().getExtras().getString(EXTRA_ITEM_ID);
            if(notificationItemId != null) {
                int itemId = Integer.valueOf((String) notificationItemId);
                if (itemId != -1 && !ArrayUtils.containsValue(FavoritesService.getInstance().getFavoriteListOrDefault(localCurrentListTitle).getItemIds(), itemId)) {
                    if (NetUtils.isNetworkConnected(getActivity())) {
                        Request.Builder builder = Request.newBuilder();
                        builder.withItemById(itemId);
                        Request request = builder.build();
                        mRequestServiceHelper.sendRequest(request);

                    } else {
                        mCallBack.onNoNetworkConnection();

                    }
                }
            }
        }
    }

}

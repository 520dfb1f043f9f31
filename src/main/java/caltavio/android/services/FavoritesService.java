/*
 * Keeps the user's favorite lists and recently viewed items in memory for one country, mirroring
 * what the persistence layer stores. initialize loads the lists synchronously once; afterwards
 * changes are applied to the in-memory lists first and persisted asynchronously, and each finished
 * persistence task calls onTaskFinished, which reloads every list from the persistence layer and
 * rebuilds the derived id caches. Favorite lists are kept in a map keyed by lowercase title and
 * guarded by mFavoriteListsLock. The recent-items list is kept outside that map, and its ids are
 * held in an insertion-ordered set.
 */
package caltavio.android.services;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import caltavio.android.R;
import caltavio.android.constants.UI;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.TaskListener;

/**
 * To store favorites permanent accessible in one place
 */
public class FavoritesService implements TaskListener {
    private PersistenceService mPersistenceService;
    private PreferencesService mPreferencesService;
    private String mCountryCode;
    /**
     * Set while lists are loaded or created; it stays null after clear() until initialize or
     * onTaskFinished runs again.
     */
    private VmList mRecentViewedItemsList;
    private VmList mDefaultFavoriteList;
    private String mDefaultFavoriteListName;

    private final Object mFavoriteListsLock = new Object();
    private final Map<String, VmList> mFavoriteLists = new ArrayMap<>(); // use lowercase list titles as keys
    /**
     * Flattened ids of every favorite list, rebuilt by updateFavoriteIdsCount; an item that is in
     * two lists appears twice, so the global count is per list entry.
     */
    private final List<Long> mFavoriteIds = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * LinkedHashSet keeps the most-recent-first order built by addRecentViewedItemAsync and drops
     * duplicates.
     */
    private final Collection<Long> mRecentViewedItemsIds = Collections.synchronizedCollection(new LinkedHashSet<Long>());

    public static FavoritesService getInstance() {
        return FavoritesServiceInit.instance;
    }

    /**
     * Private so the only instance is the one created lazily and thread-safely by the holder class
     * at the end of the file.
     */
    private FavoritesService() { }

    public void initialize(Resources resources, PersistenceService persistenceService, PreferencesService preferencesService, String countryCode) {
        mPersistenceService = persistenceService;
        mPreferencesService = preferencesService;
        mDefaultFavoriteListName = resources.getString(R.string.translations_app_share_favorites_name);
        mCountryCode = countryCode;
        // Loads synchronously, so this call blocks until the stored lists are read; with no stored
        // lists, the default favorites list and the recent list are created instead.
        List<VmList> lists = mPersistenceService.loadListSync(mCountryCode).getLists();

        if (ArrayUtils.size(lists) > 0) {
            updateLists(lists);
            updateFavoriteIdsCount();
        } else createLists();
    }

    public void clear() {
        mRecentViewedItemsList = null;
        mDefaultFavoriteList = null;
        synchronized (mFavoriteListsLock) {
            mFavoriteLists.clear();
        }
        mFavoriteIds.clear();
        mRecentViewedItemsIds.clear();
    }

    // TaskListener
    @Override
    public void onTaskFinished() {
        List<VmList> lists = mPersistenceService.getLists();
        updateLists(lists);
        updateFavoriteIdsCount();
    }

    /**
     * Rebuilds the title map from scratch: the list titled recent_items (case-insensitive) goes to
     * the recent-items fields, and every other list goes into the map.
     */
    private void updateLists(List<VmList> lists) {
        synchronized (mFavoriteListsLock) {
            mFavoriteLists.clear();
            mRecentViewedItemsIds.clear();

            for(VmList list : lists) {
                if(isRecentVisitedList(list)) {
                    mRecentViewedItemsList = list;
                    for(long productId:list.getItemIds())
                        mRecentViewedItemsIds.add(productId);
                } else {
                    if (isDefaultFavoriteList(list)) {
                        mDefaultFavoriteList = list;
                        // The default list is retitled with the localized name before it is keyed,
                        // so its map key is the lowercase localized name and not its stored title.
                        mDefaultFavoriteList.setTitle(mDefaultFavoriteListName);
                    }

                    mFavoriteLists.put(StringUtils.toLowerCase(list.getTitle()), list);
                }
            }
        }
    }

    private void updateFavoriteIdsCount() {
        synchronized (mFavoriteListsLock) {
            mFavoriteIds.clear();
            for(VmList list : mFavoriteLists.values()) {
                // Null or empty lists are skipped, so they add nothing to the global favorite
                // count.
                if(list == null || ArrayUtils.size(list.getItemIds()) <= 0) continue;
                for(long productId:list.getItemIds())
                    mFavoriteIds.add(productId);
            }
        }
    }

    private void createLists() {
        // The default list is created under an internal name and then renamed in memory; the
        // recent list is not put into the favorites map, matching what updateLists does on later
        // reloads.
        mDefaultFavoriteList = mPersistenceService.addListSync("default_favorites", VmList.Type.DEFAULT_FAVORITES, mCountryCode);
        mDefaultFavoriteList.setTitle(mDefaultFavoriteListName);
        mRecentViewedItemsList = mPersistenceService.addListSync("recent_items", VmList.Type.ITEM, mCountryCode);

        synchronized (mFavoriteListsLock) {
            mFavoriteLists.put(StringUtils.toLowerCase(mDefaultFavoriteList.getTitle()), mDefaultFavoriteList);
        }
    }

    public void setPreferredFavoriteList(String listName) {
        // A null or empty name is stored as an empty string, which getPreferredFavoriteList then
        // looks up like any other name and gets null for unless a list has that title.
        mPreferencesService.setPreferredFavoriteList(mCountryCode, !StringUtils.isNotEmptyOrNull(listName) ? "" : listName);
    }

    /**
     * This returns NULL if no favorite list is preferred or the value is set to an non existing list name
     */
    public VmList getPreferredFavoriteList() {
        String preferredFavListName = mPreferencesService.getPreferredFavoriteList(mCountryCode);
        VmList preferredList;
        synchronized (mFavoriteListsLock) {
            preferredList = mFavoriteLists.get(StringUtils.toLowerCase(preferredFavListName));
        }
        return preferredList;
    }

    public boolean isPreferredFavoriteList(String listName) {
        String preferredFavList = mPreferencesService.getPreferredFavoriteList(mCountryCode);
        return StringUtils.equalsIgnoreCase(preferredFavList, listName);
    }

    public boolean isFavoriteListNameAvailable(String newlistName) {
        synchronized (mFavoriteListsLock) {
            return !mFavoriteLists.containsKey(StringUtils.toLowerCase(newlistName));
        }
    }

    /**
     * Updates the location of a favorite item, can also set the location to favorite if it isn't favorite yet.
     *
     * @return true if the item was added to at least one list it wasn't in before, otherwise false
     */
    public boolean updateFavoriteItemLocation(Context context, Item item, List<String> selectedListNames) {
        boolean hasBeenAdded = false;

        List<String> favoriteListNamesToAddItem = new ArrayList<>();
        for(String listName:selectedListNames) {
            favoriteListNamesToAddItem.add(StringUtils.toLowerCase(listName));
        }

        List<String> listsContainingItem = new ArrayList<>();
        synchronized (mFavoriteListsLock) {
            for (VmList list : mFavoriteLists.values()) {
                if (ArrayUtils.containsValue(list.getItemIds(), item.getId()))
                    listsContainingItem.add(StringUtils.toLowerCase(list.getTitle()));
            }
        }

        for(String listName:favoriteListNamesToAddItem) {
            if(!listsContainingItem.contains(listName)) {
                hasBeenAdded = true;
                addFavorite(context, item, listName);
            }
        }

        for(String listName:listsContainingItem) {
            if(!favoriteListNamesToAddItem.contains(listName)) {
                deleteFavorite(item.getId(), listName);
            }
        }
        return hasBeenAdded;
    }

    public void addFavoriteList(String listName) {
        VmList insertedList = mPersistenceService.addListSync(listName, VmList.Type.FAVORITES, mCountryCode);
        synchronized (mFavoriteListsLock) {
            mFavoriteLists.put(StringUtils.toLowerCase(listName), insertedList);
        }
    }

    /**
     * Updates the list name and sets the new list name as preferred list if the previous list name was marked as favorite
     */
    public void updateFavoriteListName(String oldName, String newName){
        String oldNameLowerCase = StringUtils.toLowerCase(oldName);

        synchronized (mFavoriteListsLock) {
            // The preference is moved before, and separately from, the check below on whether the
            // list exists and is not the default one.
            if(isPreferredFavoriteList(oldName)) setPreferredFavoriteList(newName);

            VmList list = mFavoriteLists.get(oldNameLowerCase);
            // The default list is never renamed here; the old key is removed and the new lowercase
            // key inserted so lookups by the new name work before the asynchronous update
            // finishes.
            if(list != null && !isDefaultFavoriteList(list)) {
                list.setTitle(newName);
                mFavoriteLists.remove(oldNameLowerCase);
                mFavoriteLists.put(StringUtils.toLowerCase(newName),list);
                mPersistenceService.updateListAsync(this, list, mCountryCode);
            }
        }
    }

    public void removeFavoriteListAsync(String listName) {
        String listNameLowerCase = StringUtils.toLowerCase(listName);
        synchronized (mFavoriteListsLock) {
            VmList list = mFavoriteLists.get(listNameLowerCase);

            // The default list cannot be removed; other lists leave the map at once, and the
            // persistence task's callback later reloads the stored lists.
            if(list != null && !isDefaultFavoriteList(list)) {
                mFavoriteLists.remove(listNameLowerCase);
                mPersistenceService.removeListAsync(this, list);
            }
        }
    }

    public void addFavorite(Item item, String listName) {
        addFavorite(null, item, listName);
    }

    /**
     * Adds the item to the named list (or the default list), synchronizes the favorite counter
     * and persists the item to the list.
     */
    public void addFavorite(Context context, Item item, String listName) {
        // An unknown or unmatched name falls back to the default list; null is returned only when
        // no default list exists, which ends the method before any tracking.
        VmList list = getFavoriteListOrDefault(listName);

        if(list == null) return;

        TrackingService.facebookEventTracking(item, "fb_mobile_add_to_wishlist");
        TrackingService.appBoyEventTracking(context, new AppBoyEventDetails(), "favorite");

        long[] originalIds = list.getItemIds();
        // The id is appended without checking whether the list already holds it.
        if (ArrayUtils.size(originalIds) > 0)
            list.setItemIds(ArrayUtils.concat(list.getItemIds(), new long[]{item.getId()}));
        else list.setItemIds(new long[]{item.getId()});

        // Rebuilt before the asynchronous save so that isFavorite and the global count reflect the
        // change immediately; persistence caps the list at UI.MAX_FAVORITE_ITEMS.
        updateFavoriteIdsCount();
        mPersistenceService.addItem2ListAsync(this, list, item, mCountryCode, UI.MAX_FAVORITE_ITEMS);
    }

    /**
     * Deletes the item from the list id, adjusts the favorite counter and removes the item from the database
     */
    public void deleteFavorite(long itemId, String listName){
        VmList list = getFavoriteListOrDefault(listName);

        if(list == null) return;

        long[] originalIds = list.getItemIds();
        // An empty or missing id array is left as is, but the database delete is still requested.
        if (ArrayUtils.size(originalIds) > 0)
            list.setItemIds(ArrayUtils.removeElement(originalIds, itemId));

        updateFavoriteIdsCount();
        mPersistenceService.deleteItemFromListAsync(this, list, itemId, mCountryCode);
    }

    /**
     * The item that should be deleted from the favorite list will not be deleted from any other lists.
     * This call is done asynchronously
     */
    public void deleteItemFromFavorites(long itemId) {
        VmList list = getDefaultFavoriteList();

        if(list == null) return;

        long[] originalIds = list.getItemIds();
        if (ArrayUtils.size(originalIds) > 0)
            list.setItemIds(ArrayUtils.removeElement(originalIds, itemId));

        updateFavoriteIdsCount();
        mPersistenceService.deleteItemFromListAsync(this, list, itemId, mCountryCode);
    }

    /**
     * Deletes the item from all favorite lists
     */
    public void deleteFavoriteFromAllList(long itemId) {
        // Java monitors are reentrant, so deleteFavorite can take mFavoriteListsLock again through
        // getFavoriteListOrDefault; it only replaces a list's id array, not map entries, so
        // iterating the map values stays valid.
        synchronized (mFavoriteListsLock) {
            for(VmList favoriteList : mFavoriteLists.values()) {
                if (ArrayUtils.containsValue(favoriteList.getItemIds(), itemId))
                    deleteFavorite(itemId, favoriteList.getTitle());
            }
        }
    }

    public boolean isFavorite(long id) {
        return mFavoriteIds.indexOf(id) != -1;
    }

    public int getFavoritesGlobalCount() {
        return mFavoriteIds.size();
    }

    public long[] getFavoritesIds() {
        // Copies into a new list so the returned array is a snapshot that later changes to the
        // cache do not affect.
        List<Long> ids = new ArrayList<>(mFavoriteIds.size());
        ids.addAll(mFavoriteIds);
        return ArrayUtils.longListToLongArray(ids);
    }

    public List<VmList> getFavoriteLists() {
        List<VmList> list = new ArrayList<>();
        synchronized (mFavoriteListsLock) {
            list.addAll(mFavoriteLists.values());
            return list;
        }
    }

    ///// _____ START Of recent viewed items __________________________________________________////////
    public void addRecentViewedItemAsync(Item item){
        // Checked before the reorder below, because afterwards the id is always present.
        boolean isIncludedAlready = isRecentViewedItem(item.getId());
        List<Long> original = new ArrayList<>(mRecentViewedItemsIds.size());
        original.addAll(mRecentViewedItemsIds);
        // Removes the id from wherever it is, then puts it at index 0 and refills the set, which
        // rebuilds the order newest first, e.g. [5, 9, 3] viewed 9 becomes [9, 5, 3].
        original.remove(item.getId());
        original.add(0, item.getId());
        mRecentViewedItemsIds.clear();
        mRecentViewedItemsIds.addAll(original);

        // Only a first view is persisted, with the cap UI.MAX_RECENT_ITEMS; repeat views change
        // only the in-memory order.
        if(!isIncludedAlready)
            PersistenceService.getInstance().addItem2ListAsync(this, mRecentViewedItemsList, item, mCountryCode, UI.MAX_RECENT_ITEMS);
    }

    public void clearRecentViewedItemsAsync(TaskListener listener) {
        // The cache is emptied at once, and the listener is called right away rather than after
        // the asynchronous clear has finished.
        mRecentViewedItemsIds.clear();
        if(mRecentViewedItemsList!=null) {
            PersistenceService.getInstance().clearListItemsAsync(this, mRecentViewedItemsList, mCountryCode);
        }
        if(listener!=null) {
            listener.onTaskFinished();
        }
    }

    public boolean isRecentViewedItem(long id) {
        return mRecentViewedItemsIds.contains(id);
    }

    public long getRecentViewedItemCount(){
        return mRecentViewedItemsIds.size();
    }

    public long[] getRecentViewedItemsIds(){
        List<Long> ids = new ArrayList<>(mRecentViewedItemsIds.size());
        ids.addAll(mRecentViewedItemsIds);
        return ArrayUtils.longListToLongArray(ids);
    }
    ///// ______ END Of recent viewed items ____________________________________________////////


    /**
     * Returns the favorite list by name
     * @param listName The list name of the favorite list
     * @return The favorite list or the default favorite list if list wasn't found
     */
    public VmList getFavoriteListOrDefault(String listName) {
        VmList list;
        synchronized (mFavoriteListsLock) {
            list = mFavoriteLists.get(StringUtils.toLowerCase(listName));
        }
        // A name that is not in the map falls back to the default list, which may itself be null
        // before initialize or after clear.
        return list == null ? mDefaultFavoriteList : list;
    }

    public VmList getDefaultFavoriteList() {
        return mDefaultFavoriteList;
    }

    public static boolean isDefaultFavoriteList(VmList list) {
        return list != null &&  VmList.Type.DEFAULT_FAVORITES.equals(list.getType());
    }

    public static boolean isRecentVisitedList(VmList list){
        // Recognized by title rather than by type, matching the internal name createLists gives
        // the recent list.
        return list != null &&  "recent_items".equalsIgnoreCase(list.getTitle());
    }

    /**
     * The JVM runs this class's static initializer only on first access and under its class-init
     * lock, which gives a lazily created single instance without explicit synchronization.
     */
    private static class FavoritesServiceInit {
        public static final FavoritesService instance = new FavoritesService();
    }
}

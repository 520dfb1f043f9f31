/*
 * Keeps a lazily created singleton that stores saved lists, their items, searches and cached
 * request results through ListsDataSource, ItemsDataSource, SearchesDataSource and
 * RequestDataSource. It also mirrors the saved lists for one country in an in-memory map keyed by
 * list id. Callers must call initialize with a Context first, because every data source is opened
 * with that context. Each operation has a private Internal helper that opens the data sources it
 * needs, logs the failures it catches through L.w and closes the sources in finally. Sync methods
 * run that helper on the calling thread, while Async methods pack a message code, an optional
 * weakly held TaskListener and the arguments into a PersistenceWorker submitted to
 * AsyncTask.SERIAL_EXECUTOR.
 */
package caltavio.android.services.persistence;

import android.content.Context;
import android.database.SQLException;
import android.support.v4.util.LongSparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.model.VmObject;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.AsyncTask;
import caltavio.android.util.IOUtils;
import caltavio.android.util.L;
import caltavio.android.util.TaskListener;

public class PersistenceService {

    /**
     * Message codes that PersistenceWorker.doInBackground reads from params[0] to pick a helper;
     * each code fixes the order and types of the params that follow.
     */
    private static final int MESSAGE_INIT = 0,
            MESSAGE_ADD_ITEM_2_LIST = 1,
            MESSAGE_REMOVE_ITEM_FROM_LIST = 2,
            MESSAGE_ADD_LIST = 3,
            MESSAGE_REMOVE_LIST = 4,
            MESSAGE_CLEAR_LIST = 5,
            MESSAGE_UPDATE_LIST = 6,
            MESSAGE_ADD_SEARCH = 7,
            MESSAGE_CLEAR_SEARCH = 8,
            MESSAGE_CLEAR_REQUESTS = 9,
            MESSAGE_CLEAR_ALL = 10;

    /**
     * Cache of saved lists keyed by list id; every read or write locks on this object because
     * workers and callers reach it from different threads. LongSparseArray keeps its keys sorted,
     * so iterating it follows ascending list id.
     */
    private final LongSparseArray<VmList> storedLists = new LongSparseArray<>();
    private Context context;

    /**
     * Holder class: the JVM creates instance only when getInstance first touches this class, and
     * class initialization guarantees that creation happens once even across threads.
     */
    private static class PersistenceServiceInit {

        public final static PersistenceService instance = new PersistenceService();
    }

    public static PersistenceService getInstance() {

        return PersistenceServiceInit.instance;
    }

    private PersistenceService() {
    }

    /**
     * Must run before any async worker executes, because doInBackground calls assertInitialized
     * and throws IllegalStateException while context is null. Calling it again drops all cached
     * lists until the next load.
     */
    public PersistenceService initialize(Context ctx) {

        synchronized (storedLists) {
            storedLists.clear();
        }
        this.context = ctx;

        return this;
    }

    /**
     * Runs the reload and its database query on the calling thread.
     */
    public PersistenceService loadListSync(String countryCode) {

        initOrUpdateListsInternal(countryCode);

        return this;
    }

    /**
     * Returns at once; the cache is refilled only when the queued worker runs, so getLists called
     * straight after may still return the old contents.
     */
    public PersistenceService loadListsAsync(String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_INIT, null, countryCode);

        return this;
    }

    /**
     * The listener is wrapped in a WeakReference so the queued task does not keep it reachable; if
     * it has been collected by the time the work ends, no callback is made.
     */
    public PersistenceService loadListsAsync(TaskListener listener, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_INIT, new WeakReference<>(listener), countryCode);

        return this;
    }

    /**
     * Returns null, not an empty list, when opening or querying the searches store throws.
     */
    public List<VmObject> getAllSearchesSync() {

        return getAllSearchesInternal();
    }

    public PersistenceService addSearchAsync(VmObject search) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_ADD_SEARCH, null, search);

        return this;
    }

    public PersistenceService addSearchAsync(TaskListener listener, VmObject search) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_ADD_SEARCH,
                new WeakReference<>(listener), search);

        return this;
    }

    public PersistenceService addSearchSync(VmObject search) {

        addSearchInternal(search);

        return this;
    }

    public PersistenceService clearSearchesSync() {

        clearSearchesInternal();

        return this;
    }

    public PersistenceService clearSearchesAsync() {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_CLEAR_SEARCH, null);

        return this;
    }

    public PersistenceService clearSearchesAsync(TaskListener listener) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_CLEAR_SEARCH, new WeakReference<>(listener));

        return this;
    }

    /**
     * Returns the VmList built in memory, with an empty item id array and the id returned by the
     * insert.
     */
    public VmList addListSync(String title, VmList.Type type, String countryCode) {

        return addListInternal(title, type, countryCode);
    }

    public PersistenceService addListAsync(String title, VmList.Type type, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_ADD_LIST, null, title, type, countryCode);

        return this;
    }

    public PersistenceService addListAsync(TaskListener listener, String title, VmList.Type type, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_ADD_LIST,
                new WeakReference<>(listener), title, type, countryCode);

        return this;
    }

    public PersistenceService updateListSync(VmList list, String countryCode) {

        updateListInternal(list, countryCode);

        return this;
    }

    public PersistenceService updateListAsync(VmList list, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_UPDATE_LIST, null, list, countryCode);

        return this;
    }

    public PersistenceService updateListAsync(TaskListener listener, VmList list, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_UPDATE_LIST,
                new WeakReference<>(listener), list, countryCode);

        return this;
    }

    public PersistenceService removeListAsync(VmList list) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_REMOVE_LIST, null, list);

        return this;
    }

    public PersistenceService removeListAsync(TaskListener listener, VmList list) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_REMOVE_LIST,
                new WeakReference<>(listener), list);

        return this;
    }

    /**
     * maxAmountOfItems caps the list: after the item is linked, entries beyond the cap are
     * unlinked and items left in no list are deleted.
     */
    public PersistenceService addItem2ListAsync(VmList list, Item item, String countryCode, int maxAmountOfItems) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_ADD_ITEM_2_LIST, null,
                list, item, countryCode, maxAmountOfItems);

        return this;
    }

    public PersistenceService addItem2ListAsync(TaskListener listener, VmList list, Item item, String countryCode, int maxAmountOfItems) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_ADD_ITEM_2_LIST,
                new WeakReference<>(listener), list, item, countryCode, maxAmountOfItems);

        return this;
    }

    public PersistenceService clearListItemsAsync(VmList list, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_CLEAR_LIST, null, list, countryCode);

        return this;
    }

    public PersistenceService clearListItemsAsync(TaskListener listener, VmList list, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_CLEAR_LIST,
                new WeakReference<>(listener), list, countryCode);

        return this;
    }

    /**
     * The Item overloads forward item.getId(), so item must be non-null here, on the calling
     * thread.
     */
    public PersistenceService deleteItemFromListAsync(VmList list, Item item, String countryCode) {

        return deleteItemFromListAsync(null, list, item.getId(), countryCode);
    }

    public PersistenceService deleteItemFromListAsync(TaskListener listener, VmList list, Item item, String countryCode) {

        return deleteItemFromListAsync(listener, list, item.getId(), countryCode);
    }

    public PersistenceService deleteItemFromListAsync(VmList list, long itemId, String countryCode) {

        return deleteItemFromListAsync(null, list, itemId, countryCode);
    }

    /**
     * Overloads without a listener pass null, which becomes a WeakReference to null; the worker's
     * get() then returns null and no callback fires.
     */
    public PersistenceService deleteItemFromListAsync(TaskListener listener, VmList list, long itemId, String countryCode) {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_REMOVE_ITEM_FROM_LIST,
                new WeakReference<>(listener), list, itemId, countryCode);

        return this;
    }

    /**
     * Returns a new ArrayList snapshot in ascending id order, so later cache changes do not alter
     * it, although the VmList objects inside are the same instances the cache holds.
     */
    public List<VmList> getLists() {

        synchronized (storedLists) {
            final List<VmList> listData = new ArrayList<>(storedLists.size());
            for (int pos = 0; pos < storedLists.size(); pos++) {

                listData.add(storedLists.valueAt(pos));
            }

            return listData;
        }
    }

    /**
     * Runs on the calling thread; failures are only logged, so the caller cannot tell whether the
     * result was stored.
     */
    public PersistenceService addRequestSync(RequestContract.Result result) {

        addRequestInternal(result);

        return this;
    }

    public PersistenceService removeRequestSync(RequestContract.Result result) {

        removeRequestInternal(result);

        return this;
    }

    public PersistenceService removeOutDatedRequestSync() {

        removeOutDatedRequestInternal();

        return this;
    }

    public PersistenceService clearAllRequestSync() {

        removeAllRequestInternal();

        return this;
    }

    public PersistenceService clearAllRequestAsync() {

        PersistenceWorker worker = new PersistenceWorker();
        worker.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MESSAGE_CLEAR_REQUESTS, null);

        return this;
    }

    /**
     * Returns null when the lookup throws; otherwise whatever getResultFromKey yields for the key.
     */
    public RequestContract.Result getRequestResult(String requestKey) {

        return getRequestResultInternal(requestKey);
    }

    /**
     * One instance carries one operation. params[0] is the message code, params[1] the
     * WeakReference to the listener or null, and params[2] onward the arguments of the matching
     * helper.
     */
    class PersistenceWorker extends AsyncTask<Object, Void, Void> {

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Object... params) {

            // The code arrives boxed as an Integer, and the (int) cast unboxes it; itemId and
            // maxAmountOfItems below are unboxed from Long and Integer the same way.
            final int message = (int) params[0];
            final WeakReference<TaskListener> refCallback = (WeakReference<TaskListener>) params[1];
            // Checked before the switch, so an uninitialized service fails the task with
            // IllegalStateException before any data source is opened, and the listener is never
            // called.
            assertInitialized();

            switch (message) {

                case MESSAGE_INIT:
                    initOrUpdateListsInternal((String) params[2]);
                    break;

                case MESSAGE_ADD_ITEM_2_LIST:
                    addItem2ListInternal((VmList) params[2], (Item) params[3], (String) params[4], (int) params[5]);
                    break;

                case MESSAGE_REMOVE_ITEM_FROM_LIST:
                    deleteItemFromListInternal((VmList) params[2], (long) params[3], (String) params[4]);
                    break;

                case MESSAGE_ADD_LIST:
                    addListInternal((String) params[2], (VmList.Type) params[3], (String) params[4]);
                    break;

                case MESSAGE_REMOVE_LIST:
                    removeListInternal((VmList) params[2]);
                    break;

                case MESSAGE_CLEAR_LIST:
                    clearListItemsInternal((VmList) params[2], (String) params[3]);
                    break;

                case MESSAGE_UPDATE_LIST:
                    updateListInternal((VmList) params[2], (String) params[3]);
                    break;

                case MESSAGE_ADD_SEARCH:
                    addSearchInternal((VmObject) params[2]);
                    break;

                case MESSAGE_CLEAR_SEARCH:
                    clearSearchesInternal();
                    break;

                case MESSAGE_CLEAR_REQUESTS:
                    removeAllRequestInternal();
                    break;

                case MESSAGE_CLEAR_ALL:
                    clearAllInternal();
                    break;

                // Unknown codes return before the callback step, so their listener is never
                // notified.
                default:
                    return null;
            }

            // The helpers catch and log their failures, so onTaskFinished signals that the work
            // ran, not that it succeeded. It is called inside doInBackground, on the thread that
            // runs the task.
            if (refCallback != null) {

                final TaskListener callback = refCallback.get();
                if (callback != null) {

                    callback.onTaskFinished();
                }
            }

            return null;
        }
    }

    /**
     * Reads every list for countryCode and rebuilds storedLists from them; it serves both the
     * first load and the refresh after item changes.
     */
    private void initOrUpdateListsInternal(String countryCode) {

        ListsDataSource listDS = null;
        try {

            listDS = new ListsDataSource(context);
            final List<VmList> lists = listDS.getAllByCountry(countryCode);
            // The cache is replaced whenever the query succeeds, so an empty or null result
            // empties it. A failure, which is only logged, leaves the existing storedLists
            // entries in place.
            synchronized (storedLists) {

                storedLists.clear();

                if (ArrayUtils.size(lists) != 0) {

                    for (VmList list : lists) {

                        storedLists.put(list.getId(), list);
                    }
                }
            }
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            // In finally so the data source is closed both after a successful query and after a
            // logged failure.
            IOUtils.closeQuietly(listDS);
        }
    }

    /**
     * The sync methods do not call this check, so they open data sources with whatever context
     * holds.
     */
    public void assertInitialized() {

        if (context == null) {

            throw new IllegalStateException("PersistenceService not initialized");
        }
    }

    /**
     * Runs on whichever thread calls it: directly from addSearchSync, or inside a worker for
     * addSearchAsync.
     */
    private void addSearchInternal(VmObject objectToStore) {

        SearchesDataSource searchesDataSource = null;
        try {

            searchesDataSource = new SearchesDataSource(context);
            searchesDataSource.insertOrUpdate(objectToStore);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(searchesDataSource);
        }
    }

    private List<VmObject> getAllSearchesInternal() {

        SearchesDataSource searchesDataSource = null;
        try {

            searchesDataSource = new SearchesDataSource(context);

            return searchesDataSource.getAll();
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(searchesDataSource);
        }
        // Reached only after a caught failure; a successful getAll returns from inside the try,
        // after finally has closed the data source.
        return null;
    }

    private void clearSearchesInternal() {

        SearchesDataSource searchesDS = null;
        try {

            searchesDS = new SearchesDataSource(context);
            searchesDS.deleteAll();
        } catch (SQLException ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(searchesDS);
        }
    }

    /**
     * Stores the item, links it to the list, trims the list to maxAmountOfItems, deletes items no
     * list references any more, then reloads the cache for countryCode. A failure at any step is
     * logged and skips the steps after it, including the reload.
     */
    private void addItem2ListInternal(VmList list, Item item, String countryCode, int maxAmountOfItems) {

        ItemsDataSource itemsDS = null;
        ListsDataSource listsDS = null;
        try {

            itemsDS = new ItemsDataSource(context);
            listsDS = new ListsDataSource(context);
            itemsDS.insertOrUpdate(item);
            listsDS.insertOrUpdateItemInList(list.getId(), item.getId());
            // The limit test uses the id array of the VmList passed in, not the database, so it
            // reflects the list as the caller last held it. With maxAmountOfItems 10, an array of
            // 11 ids starts trimming, while exactly 10 does not, because the test is strict.
            if (ArrayUtils.size(list.getItemIds()) > maxAmountOfItems) {

                // The data source decides which of this list's item ids lie beyond the first
                // maxAmountOfItems and returns them.
                final long[] itemsIdToRemove = listsDS.getItemsIdsOutLimit(list.getId(), maxAmountOfItems);
                for (long itemToRemove : itemsIdToRemove) {

                    // The link is deleted before isItemInAnyList runs; otherwise the check would
                    // still find this list and the item row would never be deleted.
                    listsDS.deleteItemReferenceInList(list.getId(), itemToRemove);
                    if (!listsDS.isItemInAnyList(itemToRemove)) {

                        itemsDS.deleteByProductId(itemToRemove);
                    }
                }
            }

            // re init storedLists
            initOrUpdateListsInternal(countryCode);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(listsDS);
            IOUtils.closeQuietly(itemsDS);
        }
    }

    /**
     * Removes all of the list's item links in one call, then deletes each former item that no
     * other list still references, and finally reloads the cache.
     */
    private void clearListItemsInternal(VmList list, String countryCode) {

        ListsDataSource listsDS = null;
        ItemsDataSource itemsDS = null;
        try {

            listsDS = new ListsDataSource(context);
            itemsDS = new ItemsDataSource(context);
            listsDS.deleteItemsReferencesInList(list.getId());
            // Iterates the ids held by the VmList object, because the database links are already
            // gone at this point. A null id array throws here, and the exception is only logged,
            // which also skips the cache reload.
            for (long itemId : list.getItemIds()) {

                if (!listsDS.isItemInAnyList(itemId)) {

                    itemsDS.deleteByProductId(itemId);
                }
            }

            // re init storedLists
            initOrUpdateListsInternal(countryCode);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(itemsDS);
            IOUtils.closeQuietly(listsDS);
        }
    }

    /**
     * Uses the same unlink-then-check order as addItem2ListInternal. The ItemsDataSource is opened
     * only when the item is in no list any more, so itemsDS can still be null when finally runs.
     */
    private void deleteItemFromListInternal(VmList list, long itemId, String countryCode) {

        ItemsDataSource itemsDS = null;
        ListsDataSource listsDS = null;
        try {

            listsDS = new ListsDataSource(context);
            listsDS.deleteItemReferenceInList(list.getId(), itemId);
            if (!listsDS.isItemInAnyList(itemId)) {

                itemsDS = new ItemsDataSource(context);
                itemsDS.deleteByProductId(itemId);
            }

            // re init storedLists
            initOrUpdateListsInternal(countryCode);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(itemsDS);
            IOUtils.closeQuietly(listsDS);
        }
    }

    /**
     * Builds the VmList in memory, inserts it for countryCode and caches it under the id that
     * insertOrUpdate returns, without reloading the whole cache.
     */
    private VmList addListInternal(String title, VmList.Type type, String countryCode) {

        final VmList insertedList = new VmList();
        insertedList.setTitle(title);
        insertedList.setType(type);
        insertedList.setItemIds(ArrayUtils.EMPTY_LONG_ARRAY);

        ListsDataSource listsDS = null;
        try {

            listsDS = new ListsDataSource(context);
            final long insertedListId = listsDS.insertOrUpdate(insertedList, countryCode);
            insertedList.setId(insertedListId);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(listsDS);
        }
        synchronized (storedLists) {
            storedLists.put(insertedList.getId(), insertedList);
        }

        return insertedList;
    }

    /**
     * Writes the list, then puts the caller's own VmList instance into the cache under its id, so
     * later getLists calls return that same object.
     */
    private void updateListInternal(VmList list, String countryCode) {

        ListsDataSource listsDS = null;
        try {

            listsDS = new ListsDataSource(context);
            listsDS.updateList(list, countryCode);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(listsDS);
        }
        synchronized (storedLists) {
            storedLists.put(list.getId(), list);
        }
    }

    /**
     * Deletes the list row by id and removes its cache entry directly, without reloading the
     * cache.
     */
    private void removeListInternal(VmList list) {

        ListsDataSource listsDS = null;
        try {

            listsDS = new ListsDataSource(context);
            listsDS.deleteList(list.getId());
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(listsDS);
        }
        synchronized (storedLists) {
            storedLists.delete(list.getId());
        }
    }

    /**
     * Each request helper opens its own RequestDataSource per call and never touches storedLists.
     */
    private void addRequestInternal(RequestContract.Result requestResult) {

        RequestDataSource reqDS = null;
        try {

            reqDS = new RequestDataSource(context);
            reqDS.insertOrUpdate(requestResult);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(reqDS);
        }
    }

    private void removeOutDatedRequestInternal() {

        RequestDataSource reqDS = null;
        try {

            reqDS = new RequestDataSource(context);
            reqDS.deleteOutDated();
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(reqDS);
        }
    }

    private void removeRequestInternal(RequestContract.Result requestResult) {

        RequestDataSource reqDS = null;
        try {

            reqDS = new RequestDataSource(context);
            // requestResult.key is read inside the try, so a null requestResult raises a
            // NullPointerException that is caught and only logged.
            reqDS.deleteByKey(requestResult.key);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(reqDS);
        }
    }

    private RequestContract.Result getRequestResultInternal(String requestKey) {

        RequestDataSource reqDS = null;
        // Starts as null so that a caught failure returns null.
        RequestContract.Result result = null;
        try {

            reqDS = new RequestDataSource(context);
            result = reqDS.getResultFromKey(requestKey);
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(reqDS);
        }

        return result;
    }

    private void removeAllRequestInternal() {

        RequestDataSource reqDS = null;
        try {

            reqDS = new RequestDataSource(context);
            reqDS.deleteAll();
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            IOUtils.closeQuietly(reqDS);
        }
    }

    /**
     * Empties searches, lists, items and requests in that order. They share one try block, so a
     * failure stops the deletes that follow it. storedLists is left as it is.
     */
    private void clearAllInternal() {

        SearchesDataSource searchesDataSource = null;
        ListsDataSource listsDS = null;
        RequestDataSource reqDS = null;
        ItemsDataSource itemsDS = null;
        try {

            searchesDataSource = new SearchesDataSource(context);
            searchesDataSource.deleteAll();

            listsDS = new ListsDataSource(context);
            listsDS.deleteAll();

            itemsDS = new ItemsDataSource(context);
            itemsDS.deleteAll();

            reqDS = new RequestDataSource(context);
            reqDS.deleteAll();
        } catch (Exception ex) {

            L.w(ex);
        } finally {

            // Every data source that was opened is closed here; any whose step was never reached
            // is still null.
            IOUtils.closeQuietly(searchesDataSource);
            IOUtils.closeQuietly(listsDS);
            IOUtils.closeQuietly(itemsDS);
            IOUtils.closeQuietly(reqDS);
        }
    }
}

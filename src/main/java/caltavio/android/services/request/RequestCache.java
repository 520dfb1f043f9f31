/*
 * Caches API results so repeated requests can be answered without the network, using a storage
 * rule chosen by API method id. Imprint and category tree results are held in fields and written
 * as raw JSON files in the app cache. For these, get serves the field, otherwise parses the file
 * under a one-day lifetime and keeps the result. Recent searches are rebuilt on each call from
 * stored search history. Every other method is stored in PersistenceService under the handler's
 * unique request key with the handler's lifetime, and get re-parses the stored text with the same
 * handler.
 */
package caltavio.android.services.request;

import android.content.Context;

import java.io.BufferedReader;
import java.util.List;

import caltavio.android.constants.API;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.persistence.RequestContract;
import caltavio.android.services.request.handler.ApiMethodHandler;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.CacheUtils;
import caltavio.android.util.IOUtils;
import caltavio.android.util.StringUtils;

class RequestCache {

    // One day in milliseconds
    private static final long LONG_LIFETIME = 86400000L;

    private static final String CATEGORY_TREE_FILENAME = "struct";

    private static final String IMPRINT_CONTENT_FILENAME = "content";

    /**
     * The switch labels below need compile-time constants, so these ids must be constant ints in
     * API.
     */
    private static final int ID_IMPRINT = API.GET_IMPRINT;

    private static final int ID_SEARCH = API.GET_RECENT_SEARCHS;

    private static final int ID_STRUCT = API.GET_STRUCTURE;

    private final Context context;

    private VmCategoryTreeResult categoryTree;

    private VmImprintResult imprintContent;

    private final PersistenceService persistenceService;

    RequestCache(final Context ctx, final PersistenceService service) {
        // The application context is kept so this long-lived cache holds no Activity.
        this.context = ctx.getApplicationContext();
        persistenceService = service;
    }

    public VmCategoryTreeResult getCategoryTreeFromMem() {
        return categoryTree;
    }

    public VmImprintResult getImprintFromMem() {
        return imprintContent;
    }

    /**
     * Clears the memory fields and files first, then the persisted responses of all other methods.
     */
    public void clearAllCacheData() {
        clearCategoryTreeAndImprintCacheData();
        persistenceService.clearAllRequestSync();
    }

    public void clearCategoryTreeAndImprintCacheData() {
        categoryTree = null;
        imprintContent = null;
        CacheUtils.removeFileFromCache(context, CATEGORY_TREE_FILENAME);
        CacheUtils.removeFileFromCache(context, IMPRINT_CONTENT_FILENAME);
    }

    public void removeOutdatedData() {
        persistenceService.removeOutDatedRequestSync();
    }

    public void put(final ApiMethodHandler handler, final VmBaseResult src) {
        final String rawSrc = src.getRawSourceOfData();
        // Without raw text there is nothing to write to a file or database, so such a result is
        // not cached at all, not even in memory.
        if (!StringUtils.isEmptyOrNull(rawSrc)) {
            switch (handler.getApiMethodId()) {
                case ID_IMPRINT:
                    imprintContent = (VmImprintResult) src;
                    CacheUtils.saveFileOnCache(context, IMPRINT_CONTENT_FILENAME, rawSrc);
                    break;
                case ID_STRUCT:
                    categoryTree = (VmCategoryTreeResult) src;
                    CacheUtils.saveFileOnCache(context, CATEGORY_TREE_FILENAME, rawSrc);
                    break;
                default:
                    // get finds stored results by this key alone, so the key must tell apart calls
                    // to the same method with different arguments.
                    final RequestContract.Result result = new RequestContract.Result(handler.getUniqueRequestKey(),
                            rawSrc, handler.getLifetime());
                    persistenceService.addRequestSync(result);
                    break;
            }
        }
    }

    public VmBaseResult get(final ApiMethodHandler handler) {
        VmBaseResult result = null;

        switch (handler.getApiMethodId()) {
            case ID_IMPRINT:
                result = imprintContent;
                if (result == null) {
                    // Reads through CacheUtils with the one-day lifetime, and the finally block
                    // closes the reader even if parsing throws.
                    final BufferedReader reader = CacheUtils.getFileFromCacheIfNotDeprecated(context,
                            IMPRINT_CONTENT_FILENAME, LONG_LIFETIME);
                    try {
                        result = JsonParser.parseAsImprint(reader);
                    } finally {
                        IOUtils.closeQuietly(reader);
                    }
                    if (result != null) {
                        imprintContent = (VmImprintResult) result;
                    }
                }
                break;
            case ID_SEARCH:
                // Built fresh on every call. A null list leaves the result without items, but it
                // is still tagged with ID_SEARCH.
                final List<VmObject> searchRequests = persistenceService.getAllSearchesSync();
                final VmListResult<VmObject> searchesResult = new VmListResult<VmObject>();
                if (searchRequests != null) {
                    searchesResult.setItemsDownloaded(searchRequests);
                }
                searchesResult.setMethod(ID_SEARCH);
                result = searchesResult;
                break;
            case ID_STRUCT:
                result = categoryTree;
                if (result == null) {
                    final BufferedReader reader = CacheUtils.getFileFromCacheIfNotDeprecated(context,
                            CATEGORY_TREE_FILENAME, LONG_LIFETIME);
                    try {
                        result = JsonParser.parseAsCategoryTree(reader);
                    } finally {
                        IOUtils.closeQuietly(reader);
                    }
                    if (result != null) {
                        categoryTree = (VmCategoryTreeResult) result;
                        // Only a tree read back from file is marked as from cache; a tree set by
                        // put is not.
                        categoryTree.setFromCache(true);
                    }
                }
                break;
            default:
                final RequestContract.Result rs = persistenceService.getRequestResult(handler.getUniqueRequestKey());
                if (rs != null) {
                    // The handler that made the request parses the stored text, so the stored data
                    // must match that handler's response format. A miss leaves result null.
                    result = handler.parseResponse(rs.data);
                }
                break;
        }
        return result;
    }

}

/*
 * Entry point for issuing requests: request parks the caller's RequestResultReceiver under the
 * request key, stores the Request in DataStoreService and starts RequestIntentService with the
 * resulting data key. A RequestThread later calls createLoader to do the work and deliver to hand
 * back the VmResponse. deliver looks the receiver up by the same key, stores the result in
 * DataStoreService again and sends it on the main thread. Instances are assembled through Builder,
 * and the cache methods do nothing without a cache.
 */
package caltavio.android.services.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import caltavio.android.model.api.VmCategoryTreeResult;
import caltavio.android.model.api.VmImprintResult;
import caltavio.android.model.api.VmResponse;
import caltavio.android.services.DataStoreService;
import caltavio.android.services.net.HttpDownloader;
import caltavio.android.services.persistence.PersistenceService;
import caltavio.android.services.stats.DeviceStatsBuilder;

public class RequestService {

    /**
     * Bound to the main looper so receivers are called on the UI thread, whatever thread runs
     * deliver.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final HttpDownloader downloader;
    private final RequestCache cache;
    private final RequestStats stats;
    private final DeviceStatsBuilder deviceStatsBuilder;
    /**
     * Receivers waiting for a result, keyed by Request.getKey; an entry, possibly a null receiver,
     * lives from request until deliver removes it.
     */
    private final LongSparseArray<RequestResultReceiver> pendingRequest;
    public static final String EXTRA_RESULTS = "EXTRA_RESULTS";

    private RequestService(Builder builder) {
        this.context = builder.context.getApplicationContext();
        this.cache = builder.cache;
        this.stats = builder.stats;
        this.deviceStatsBuilder = builder.deviceStatsBuilder;
        this.downloader = builder.downloader;

        this.pendingRequest = new LongSparseArray<>();
    }

    /**
     * Each service built this way gets its own RequestStats, shared by every loader it creates.
     */
    public static Builder with(Context context) {
        return new Builder(context, new RequestStats());
    }

    public RequestStats.Snapshot getStatsSnapshot() {
        return stats.createSnapshot();
    }

    public void resetStats() {
        stats.reset();
    }

    /**
     * A new loader per call; all loaders share this service's downloader, cache, stats and stats
     * builder.
     */
    public RequestLoader createLoader() {
        return new RequestLoader(
                context,
                downloader,
                cache,
                stats,
                deviceStatsBuilder);
    }

    public void clearAllCacheData() {
        if (cache != null) {
            cache.clearAllCacheData();
        }
    }

    public void clearCategoryTreeAndImprintCacheData() {
        if (cache != null) {
            cache.clearCategoryTreeAndImprintCacheData();
        }
    }

    public VmCategoryTreeResult getCategoryTreeFromMem() {
        return (cache != null) ? cache.getCategoryTreeFromMem() : null;
    }
    
    public VmImprintResult getImprintFromMem() {
        return (cache != null) ? cache.getImprintFromMem() : null;
    }

    public void request(@NonNull Request request) {
        this.request(null, request);
    }

    public void request(
                @Nullable RequestResultReceiver receiver,
                @NonNull Request request) {
        if (request == null) {
            throw new IllegalArgumentException("Request must be not null");
        }
        
        // Empty requests are dropped without starting the service, so their receiver is never
        // called.
        if (!request.isEmpty()) {
            pendingRequest.append(request.getKey(), receiver);
            
            // The intent carries only this long key; RequestIntentService uses it to fetch the
            // Request back.
            long dataKey = DataStoreService.store(request);

            Intent intent = new Intent(context, RequestIntentService.class);
            intent.putExtra(RequestIntentService.EXTRA_DATA_KEY, dataKey);
            context.startService(intent);
        }
    }

    public void deliver(final long receiverKey, final VmResponse result) {
        final RequestResultReceiver receiver = pendingRequest.get(receiverKey);
        // Removing the entry first means a second deliver for the same key finds no receiver and
        // does nothing.
        pendingRequest.remove(receiverKey);

        if (receiver != null) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    Bundle bundle = new Bundle();

                    // Only the key of the stored result goes in the bundle under EXTRA_RESULTS;
                    // RequestServiceUiHelper reads that key to fetch the VmResponse.
                    long key = DataStoreService.store(result);
                    bundle.putLong(EXTRA_RESULTS, key);

                    receiver.send(result.getStatus(), bundle);
                }
            });
        }
    }

    /**
     * build requires only the downloader; without useCaches the cache stays null and loaders
     * always go to the network.
     */
    public static class Builder {

        final Context context;

        final RequestStats stats;

        HttpDownloader downloader;
        RequestCache cache;
        DeviceStatsBuilder deviceStatsBuilder;

        Builder(Context context, RequestStats stats) {
            this.context = context;
            this.stats = stats;
        }

        public Builder httpDownloader(HttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder useCaches(PersistenceService service) {
            this.cache = new RequestCache(this.context, service);
            return this;
        }

        public Builder deviceStatsBuilder(DeviceStatsBuilder statsBuilder) {
            this.deviceStatsBuilder = statsBuilder;
            return this;
        }

        public RequestService build() {
            if (downloader == null) {
                throw new IllegalStateException(
                        "A HttpDownloader must be provided for the RequestService");
            }

            return new RequestService(this);
        }
    }
}

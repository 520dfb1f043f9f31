/*
 * Serves one Request by splitting its handlers into those answered from RequestCache and those
 * that must go to the server. The server-bound handlers are sent in one call built by buildJson,
 * which also carries device stats and click-tracking events from DeviceStatsBuilder. Network
 * results are written back to the cache and merged with the cached ones into one VmResponse, and
 * each round trip is recorded in the shared RequestStats. RequestService creates a fresh loader
 * per request, reusing its downloader, cache, stats and stats builder.
 */
package caltavio.android.services.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import caltavio.android.model.DeviceStats;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmResponse;
import caltavio.android.services.LockService;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.net.HttpDownloader;
import caltavio.android.services.request.handler.ApiMethodHandler;
import caltavio.android.services.request.json.JsonBuilder;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.services.stats.DeviceStatsBuilder;
import caltavio.android.util.Converter;
import caltavio.android.util.EncryptUtils;
import caltavio.android.util.StringUtils;

public class RequestLoader {

    private final Context ctx;

    private final HttpDownloader downloader;
    private final RequestCache cache;
    private final RequestStats stats;
    private final DeviceStatsBuilder deviceStatsBuilder;

    /**
     * Protected so instances come from RequestService.createLoader; the application context is
     * kept rather than the caller's.
     */
    protected RequestLoader(
            final Context ctx,
            final HttpDownloader downloader,
            final RequestCache cache,
            final RequestStats stats,
            final DeviceStatsBuilder statsBuilder) {

        this.ctx = ctx.getApplicationContext();
        this.cache = cache;
        this.downloader = downloader;
        this.stats = stats;
        this.deviceStatsBuilder = statsBuilder;
    }

    /**
     * Never returns null; when no handler needs the network, the status is OK if the cache
     * supplied anything and ERROR for an empty handler list.
     */
    public VmResponse load(Request request) {
        List<ApiMethodHandler> apiCallHandlers = request.getApiCallHandlers();
        List<VmBaseResult> fromCache = new ArrayList<>();
        List<ApiMethodHandler> fromNet = new ArrayList<>();

        if (cache != null) {
            // forceLive handlers skip the lookup, and a cache miss also falls through to the
            // network list. Example: handlers A (cached), B (forceLive), C (miss) give
            // fromCache=[A's result] and fromNet=[B, C].
            for (ApiMethodHandler handler : apiCallHandlers) {
                if (!handler.forceLive()) {
                    VmBaseResult cachedData = cache.get(handler);
                    if (cachedData != null) {
                        fromCache.add(cachedData);
                        continue;
                    }
                }
                fromNet.add(handler);
            }
        } else {
            // Without a cache every handler goes to the network and fromCache stays empty.
            fromNet.addAll(apiCallHandlers);
        }

        VmResponse asyncResult = null;

        if (fromNet.size() > 0) {
            final long initTime = System.currentTimeMillis();

            LockService.get().getRequestLoaderLock();
            // When a user update is pending, the request loader lock is held for the whole round
            // trip, so two loads that both update the user never overlap; plain loads run
            // unlocked.
            boolean updateUser = deviceStatsBuilder.isUpdateUser();
            if (updateUser) {
                LockService.get().getRequestLoaderLock().lock();
            }
            HttpDownloader.Response httpResponse;
            try {
                DeviceStats statsSnapshot = deviceStatsBuilder.buildDeviceStatusSnapshot();
                List<Map<String, Object>> clickTrackingData = deviceStatsBuilder.buildClickTrackingData();

                String jsonBody = buildJson(fromNet, statsSnapshot, clickTrackingData);
                httpResponse = downloader.request(statsSnapshot.getServerUrl(), jsonBody);

                if (httpResponse != null && httpResponse.isOk()) {
                    // Click-tracking events are reset only after the server accepted them; on
                    // failure this reset is skipped.
                    deviceStatsBuilder.resetClickTrackingData();
                    
                    asyncResult = JsonParser.parseResponse(
                            StringUtils.bytes2String(httpResponse.getData()),
                            fromNet);
                    asyncResult.setNewAnalyticsSession(httpResponse.isNewSession());
                    
                    // The gender-changed flag is cleared only after a successful update round
                    // trip.
                    if (updateUser) {
                        PreferencesService preferencesService = PreferencesService.get(ctx);
                        preferencesService.setGenderChanged(false);
                    }
                }
            } finally {
                // Unlocks only what this thread took, even when building the body or sending the
                // request throws.
                if (updateUser &&
                        LockService.get().getRequestLoaderLock().isHeldByCurrentThread()) {
                    LockService.get().getRequestLoaderLock().unlock();
                }
            }

            if (VmResponse.success(asyncResult)) {
                if (cache != null) {
                    // The cache is only updated after a successful transmission
                    for (int i = 0; i < asyncResult.getData().size(); i++) {
                        ApiMethodHandler handler = fromNet.get(i);
                        if (!handler.skipCache()) {
                            VmBaseResult result = asyncResult.getData().get(i);
                            cache.put(handler, result);

                            // The raw source is dropped from the returned object only after
                            // cache.put has received it.
                            result.setRawSourceOfData(null);
                        }
                    }

                    // Cached results are appended after the network ones, so with A cached and B,
                    // C fetched the data reads B, C, A rather than handler order.
                    asyncResult.addAllData(fromCache);
                }
            } else if (asyncResult == null) {
                // No usable HTTP response leaves asyncResult null, so an empty VmResponse is
                // returned instead.
                asyncResult = new VmResponse();

            } else {
                // A parsed response that VmResponse.success rejects is marked ERROR, and the
                // cached results are not added to it.
                asyncResult.setStatus(VmResponse.Status.STATUS_ERROR);
            }

            // Elapsed time includes any wait for the lock; the byte count is 0 when no HTTP
            // response came back.
            long finalTimeMs = Math.abs(initTime - System.currentTimeMillis());
            stats.dispatchRequestFetched(
                    (httpResponse != null) ? httpResponse.getDataLength() : 0L,
                    finalTimeMs);

        } else {
            asyncResult = new VmResponse();
            if (fromCache.size() > 0) {
                asyncResult.setStatus(VmResponse.Status.STATUS_OK);
                asyncResult.addAllData(fromCache);

            } else {
                asyncResult.setStatus(VmResponse.Status.STATUS_ERROR);
            }
        }

        return asyncResult;
    }

    /**
     * Builds a map with "version", "call" (one entry per handler that has call parameters,
     * carrying its method name, the key from EncryptUtils.encryptKey and the parameters) and
     * "stats", then serializes it with JsonBuilder.
     */
    private String buildJson(
            List<ApiMethodHandler> apiHandlers,
            DeviceStats status,
            List<Map<String, Object>> clickTrackingData) {
        Map<String, Object> jsonMap = new ArrayMap<>();

        jsonMap.put("version", status.getApiVersion());

        List<Map<String, Object>> calls = new ArrayList<>();

        for (ApiMethodHandler handler : apiHandlers) {
            Map<String, Object> callParameters = handler.getCallParameters();
            
            if (callParameters != null) {
                Map<String, Object> handlerData = new ArrayMap<>();
    
                handlerData.put("methodName", handler.getApiMethodName());
                handlerData.put("methodKey", EncryptUtils.encryptKey(handler.getSecurityKey()));
                handlerData.put("parameter", callParameters);
                calls.add(handlerData);
            }
        }

        jsonMap.put("call", calls);

        Map<String, Object> statsData = new ArrayMap<>();
        statsData.put("appVersion", status.getAppVersion());
        statsData.put("notificationVersion", status.getNotificationVersion());
        statsData.put("appType", status.getAppType());
        statsData.put("deviceType", status.getDeviceType());
        statsData.put("deviceToken", status.getDeviceToken());
        statsData.put("deviceDetails", status.getDeviceDetails());
        statsData.put("systemVersion", status.getDeviceSystemVersion());
        statsData.put("connectionType", status.getDeviceConnectionType());
        statsData.put("userType", status.getUserType());
        statsData.put("userGender", status.getUserGender());
        statsData.put("updateUser", status.isForceUserDataUpdate());
        statsData.put("appStartTime", status.getAppStartTime());
        statsData.put("history", status.getTrackedViews());

        // Timings go through Converter.convertMsToSec and byte totals through convertBytesToKb,
        // with JSON and image figures reported separately.
        statsData.put(
                "jsonAvgFetchTime",
                Converter.convertMsToSec(status.getAverageJsonRequestTimeMs()));
        statsData.put(
                "jsonCacheDataSize",
                Converter.convertBytesToKb(status.getTotalJsonDataBytesFetchFromCache()));
        statsData.put(
                "jsonFetchDataSize",
                Converter.convertBytesToKb(status.getTotalJsonDataBytesFetchFromNet()));

        statsData.put(
                "imageAvgFetchTime",
                Converter.convertMsToSec(status.getAverageImageFetchedTimeMs()));
        statsData.put(
                "imageCacheDataSize",
                Converter.convertBytesToKb(status.getTotalImagesBytesFetchFromCache()));
        statsData.put(
                "imageFetchDataSize",
                Converter.convertBytesToKb(status.getTotalImagesBytesFetchFromNet()));

        // These are the click-tracking events built just before the call, which load resets after
        // a successful response.
        statsData.put("events", clickTrackingData);

        jsonMap.put("stats", statsData);

        return JsonBuilder.toJson(jsonMap);
    }
}

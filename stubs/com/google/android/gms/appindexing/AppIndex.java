// Stand-in for Google Play services' App Indexing: answers success for a connected client that has the API; does no indexing work.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {

    public static final Api APP_INDEX_API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return result(client);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return result(client);
        }
    };

    /**
     * Settles the status at call time; Play services instead delivers it later, once its service
     * replies.
     */
    private static PendingResult<Status> result(GoogleApiClient client) {
        boolean ok = client != null && client.isConnected() && client.hasApi(APP_INDEX_API);
        return new PendingResult<Status>(new Status(ok ? Status.SUCCESS : Status.API_NOT_CONNECTED));
    }

    private AppIndex() {
    }
}

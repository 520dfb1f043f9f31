/*
 * Background service that, for each intent, first loads a dispatch-stats request through the
 * configured request service, then dispatches the locally stored tracking hits.
 */
package caltavio.android.services.tracking;

import android.app.IntentService;
import android.content.Intent;

import caltavio.android.services.ConfigurationService;
import caltavio.android.services.request.Request;

public class TrackingDeliveryIntentService extends IntentService {

    public TrackingDeliveryIntentService() {
        // IntentService uses this name for its worker thread, where intents are handled one at a
        // time.
        super("TrackingDeliveryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ConfigurationService.get(getBaseContext()).getRequestService().createLoader().load(Request.newBuilder()
                .withDispatchStats()
                .build());

        TrackingService.dispatchLocalHits(getBaseContext(), false);
    }
}

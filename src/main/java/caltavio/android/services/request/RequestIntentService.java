/*
 * Receives the key that RequestService.request puts into the intent and looks up what
 * DataStoreService holds for it. If that is a Request, it is handed to a new RequestThread bound
 * to the configured RequestService, so the network work runs on that thread and onHandleIntent
 * returns at once.
 */
package caltavio.android.services.request;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import caltavio.android.services.ConfigurationService;
import caltavio.android.services.DataStoreService;

public class RequestIntentService extends IntentService {

    public static final String EXTRA_DATA_KEY = "EXTRA_DATA";

    public RequestIntentService() {
        super("RequestIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            long dataKey = intent.getLongExtra(EXTRA_DATA_KEY, 0);
            
            // A missing extra yields key 0, and anything other than a Request, including nothing
            // at all, is dropped without a reply.
            Object data = DataStoreService.getAndRemove(dataKey);
            if ((data instanceof Request)) {
                Request request = (Request) data;
                
                Context context = getApplicationContext();
                Thread requestHandler = new RequestThread(
                        context,
                        ConfigurationService
                            .get(context)
                            .getRequestService(),
                        request);
                requestHandler.start();
            }
        }
    }
}

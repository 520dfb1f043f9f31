package caltavio.android.services.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver that passes results on to a Listener, which can be swapped or cleared while the
 * receiver travels in Bundles and Intents. Results arriving without a Listener are dropped.
 */
public class RequestResultReceiver extends ResultReceiver {

    public interface Listener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Listener receiver;

    public RequestResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Listener receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}

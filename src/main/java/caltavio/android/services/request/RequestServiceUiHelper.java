/*
 * Ties a screen's lifecycle to RequestService results. It owns the RequestResultReceiver passed
 * with each sendRequest, keeps it across recreation by saving it as a Parcelable, and forwards OK
 * and ERROR results to the Receiver delegate. A result that arrives while no context is attached
 * is held in status and resultData and delivered on the next onResume. onCreate has to run before
 * sendRequest, otherwise a null receiver is sent and no result comes back.
 */
package caltavio.android.services.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmResponse;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.DataStoreService;

public final class RequestServiceUiHelper implements RequestResultReceiver.Listener {

    public static final String SAVE_RECEIVER = "_receiver";

    private final Receiver receiverDelegate;
    private RequestResultReceiver receiver;
    private RequestService requestService;
    private Bundle resultData;
    /**
     * Status of the last result not yet handled; STATUS_NONE means nothing is pending.
     */
    private int status;

    private Context attachedActivity;

    public RequestServiceUiHelper(Receiver receiverDelegate) {
        this.receiverDelegate = receiverDelegate;
        this.status = VmResponse.Status.STATUS_NONE;
    }

    public RequestServiceUiHelper(Receiver receiverDelegate, Context attachedActivity) {
        this.receiverDelegate = receiverDelegate;
        this.status = VmResponse.Status.STATUS_NONE;
        this.attachedActivity = attachedActivity;
    }

    public void onAttach(Context activity) {
        this.attachedActivity = activity;
    }

    public void onDetach() {
        this.attachedActivity = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SAVE_RECEIVER, receiver);
    }

    public void onCreate(Bundle savedInstanceState) {
        status = VmResponse.Status.STATUS_NONE;

        // Restores the receiver saved by onSaveInstanceState, so a request issued before
        // recreation still reaches this helper.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_RECEIVER)) {
            receiver = savedInstanceState.getParcelable(SAVE_RECEIVER);
        } else {
            receiver = new RequestResultReceiver(new Handler());
        }
        
        // Pointing the receiver at this helper is what routes onReceiveResult here, including
        // after recreation.
        this.receiver.setReceiver(this);
    }

    public void onCreate(RequestResultReceiver receiver) {
        status = VmResponse.Status.STATUS_NONE;

        if (receiver == null) {
            this.receiver = new RequestResultReceiver(new Handler());
        } else {
            this.receiver = receiver;
        }

        this.receiver.setReceiver(this);
    }

    public void onResume() {
        // Replays a result that arrived while detached; handleResult then clears status so a later
        // onResume does not replay it.
        if (status != VmResponse.Status.STATUS_NONE) {
            handleResult(status, resultData);
        }
    }

    public void onDestroy() {
        if (receiver != null) {
            // Unhooks the helper so the receiver no longer refers to it after destruction.
            receiver.setReceiver(null);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        status = resultCode;
        if (attachedActivity != null) {
            handleResult(status, resultData);
        } else {
            this.resultData = resultData;
        }
    }

    private void handleResult(int status, Bundle resultData) {
        // The bundle holds only the DataStoreService key written by RequestService.deliver, and
        // the VmResponse is fetched through it; other statuses are ignored but still reset status.
        long key = resultData.getLong(RequestService.EXTRA_RESULTS);
        Object object = DataStoreService.getAndRemove(key);

        if (object instanceof VmResponse) {
            VmResponse result = (VmResponse) object;

            switch (status) {
                case VmResponse.Status.STATUS_OK:
                    receiverDelegate.handleDataFromRequest(result.getData());
                    break;
                case VmResponse.Status.STATUS_ERROR:
                    receiverDelegate.handleErrorOnRequest(result.getErrorMessage());
                    break;
                default:
                    break;
            }
        }
        this.status = VmResponse.Status.STATUS_NONE;
    }

    /**
     * Does nothing while no context is attached; the RequestService is looked up once through
     * ConfigurationService and then reused.
     */
    public final void sendRequest(Request request) {
        if (attachedActivity != null) {
            if (requestService == null) {
                requestService = ConfigurationService.get(attachedActivity).getRequestService();
            }
            requestService.request(receiver, request);
        }
    }

    public interface Receiver {
        void handleDataFromRequest(List<VmBaseResult> data);
        void handleErrorOnRequest(String errorMessage);
    }
}

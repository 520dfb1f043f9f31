/*
 * Fetches the tag ids for a link path from the server through a RequestServiceUiHelper, which
 * reports back to this object as its Receiver. A request is built from the path and sent, and the
 * reply is scanned for the first tag-set result. The outcome goes to the onFinished listener set
 * by the presenter, which must be in place before any reply arrives. The lifecycle methods only
 * forward to the helper so it follows the host activity.
 */
package caltavio.android.new_app.firebaseindexing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmTagSetFromUrlResult;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestServiceUiHelper;

public class FirebaseIndexingInteractor implements FirebaseIndexingMVP.Model,RequestServiceUiHelper.Receiver {

    /**
     * Takes this object as its callback target, so replies arrive in handleDataFromRequest and
     * handleErrorOnRequest.
     */
    private final RequestServiceUiHelper mRequestServiceHelper;
    /**
     * Must be set before a reply arrives, since both handlers call it without a null check; the
     * presenter's constructor sets it.
     */
    private FirebaseIndexingMVP.onFinished onFinish;
    /**
     * Used only to read the fallback error string.
     */
    private Context context;

    /**
     * CONSTRUCTOR
     * --------------------------------------------------------------------------------------------
     */


    public FirebaseIndexingInteractor(Context context) {
        this.context = context;
        mRequestServiceHelper = new RequestServiceUiHelper(this);
    }

    /**
     * SET ON FINISH
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void setOnFinish(final FirebaseIndexingMVP.onFinished onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * B-END CONNECTION
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void fetchTagIDFromServer(final String oldTagPath) {
        // The whole link string from the activity is handed to the request builder as is.
        final Request request = Request.newBuilder().withURLtoTagHandler(oldTagPath).build();
        mRequestServiceHelper.sendRequest(request);
    }

    /**
     * HANDLER FROM REQUEST
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void handleErrorOnRequest(final String pErrorMessage) {
        onFinish.onGetTagIDError(pErrorMessage);
    }

    @Override
    public void handleDataFromRequest(final List<VmBaseResult> pVmBaseResults) {
        boolean isTagId = false;
        // Starts empty and stays empty if no tag-set result is found.
        int[] tagsArray =new int[]{};
        for (final VmBaseResult vmBaseResult : pVmBaseResults) {
            if(vmBaseResult instanceof VmTagSetFromUrlResult){
                isTagId = true;
                VmTagSetFromUrlResult urlTagSet = (VmTagSetFromUrlResult) vmBaseResult;
                // The first tag-set result wins and later ones are ignored; an empty array here
                // still counts as success and reaches the view, which then goes home.
                tagsArray = urlTagSet.getResult();
                break;
            }
        }

        if (isTagId) {
            onFinish.onGetTagIDSuccess(tagsArray);
        } else {
            // Replies without a tag-set result are reported with the no-connection title text.
            String errorMsg = context.getResources().getString(R.string.translations_app_android_net_noconnection_title);
            onFinish.onGetTagIDError(errorMsg);
        }
    }

    /**
     * LYFECYCLER  METHODS
     * --------------------------------------------------------------------------------------------
     */

    @Override
    public void onDetach() {
        mRequestServiceHelper.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mRequestServiceHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        mRequestServiceHelper.onResume();
    }

    @Override
    public void onDestroy() {
        mRequestServiceHelper.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        // Only an Activity context reaches the helper; the activity passes itself here.
        if (context instanceof Activity) {
            mRequestServiceHelper.onAttach(context);
        }
    }
}

/*
 * Model side of the item-detail screen: it builds one combined request per item and sends it
 * through a RequestServiceUiHelper, which it created with itself as the receiver. Data or an error
 * then comes back through handleDataFromRequest or handleErrorOnRequest and is passed straight to
 * the listener set with setOnItemDetailFinishedListener. Lifecycle calls are forwarded to the
 * helper where it has a matching hook; the rest are empty. Event tracking and the click-out count
 * go straight to their services.
 */
package caltavio.android.new_app.NewDetail;

import android.content.Context;

import java.util.List;

import caltavio.android.constants.UI;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.NetUtils;
import caltavio.android.util.Utils;

public class NewItemDetailInteractor implements NewItemDetailMVP.Model{
    private final Context context;
    private OnItemDetailFinishedListener onItemDetailFinishedListener;
    private final RequestServiceUiHelper mRequestServiceHelper;

    public NewItemDetailInteractor(Context context) {
        this.context = context;
        mRequestServiceHelper = new RequestServiceUiHelper(this, context);
    }

    @Override
    public void setOnItemDetailFinishedListener(OnItemDetailFinishedListener onItemDetailFinishedListener) {
        this.onItemDetailFinishedListener = onItemDetailFinishedListener;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        mRequestServiceHelper.onDetach();
    }

    @Override
    public void onCreate(RequestResultReceiver receiver) {
        mRequestServiceHelper.onCreate(receiver);
    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onResume() {
        mRequestServiceHelper.onResume();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        mRequestServiceHelper.onDestroy();
    }

    @Override
    public void dispatchAppBoyEvent(AppBoyEventDetails appBoyEventDetails, String superCategory) {
        TrackingService.appBoyEventTracking(context, appBoyEventDetails, superCategory);
    }

    @Override
    public void fetchItemByIdAndSimilarItemsAndShareableContent(long itemId) {
        // Offline, no request is built and the listener receives an empty error string at once, so
        // the listener must be set before this call.
        if(NetUtils.isNetworkConnected(context)) {
            Request request = Request.newBuilder()
                    .withItemById(itemId)
                    .withItemsBySimilarity(0, Utils.isTablet(context) ? UI.SIMILAR_ITEMS_TABLET : UI.SIMILAR_ITEMS_MOBILE, itemId)
                    .withShareableContent(new long[]{itemId})
                    .withImprintContent()
                    .build();
            mRequestServiceHelper.sendRequest(request);
        }
        else
            onItemDetailFinishedListener.onFinished("");
    }

    @Override
    public void updateClickoutCount() {
        PreferencesService.get(context).countTotalAppClickOut();
    }

    @Override
    public void handleErrorOnRequest(String error) {
        // Errors reach the listener as a String through onFinished, and data reaches it as a
        // result list through the same method name.
        onItemDetailFinishedListener.onFinished(error);
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> results) {
        onItemDetailFinishedListener.onFinished(results);
    }
}

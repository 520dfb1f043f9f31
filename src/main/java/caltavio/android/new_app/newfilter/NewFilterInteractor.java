/*
 * Serves as the model for the filter screen: it sends filter suggestion requests through a
 * RequestServiceUiHelper and reports results or errors to the listener set by
 * setOnFinishedListener. Lifecycle calls are passed on to the helper, which gets this object as
 * its receiver. The listener has to be set before any result or error comes back, because both
 * handlers call it directly.
 */
package caltavio.android.new_app.newfilter;

import android.content.Context;

import java.util.List;

import caltavio.android.constants.API;
import caltavio.android.constants.UI;
import caltavio.android.model.PriceRange;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.NetUtils;

public class NewFilterInteractor implements NewFilterMVP.model {

	private final RequestServiceUiHelper mRequestServiceHelper;
	private NewFilterMVP.onFinishedListener onFinishedListener;
	private Context context;

	public NewFilterInteractor(Context context) {
		this.context = context;
		mRequestServiceHelper = new RequestServiceUiHelper(this, context);
	}

	@Override
	public void setOnFinishedListener(NewFilterMVP.onFinishedListener listener) {
		this.onFinishedListener = listener;
	}

	@Override
	public void getFilterSuggestionsByQuery(final String key, final String query, final int[] tagSet, final PriceRange priceRange) {
		// When offline, nothing is tracked or sent and the listener is never called.
		if(NetUtils.isNetworkConnected(context)) {
			TrackingService.trackEvent(Tracking.acquireEvent()
					.setCategory("uiAction")
					.setAction("filterSearch").setLabel(key));
			// The request carries the key, the FILTER_SUGGESTIONS constant, the query, the tag set
			// and the price range.
			final Request request = Request.newBuilder()
					.withFilterSuggestionsByQuery(key, UI.filter.FILTER_SUGGESTIONS, query, tagSet, priceRange)
					.build();

			mRequestServiceHelper.sendRequest(request);
		}
	}

	@Override
	public void handleErrorOnRequest(String errorMessage) {
		onFinishedListener.onError(errorMessage);
	}

	@Override
	public void handleDataFromRequest(List<VmBaseResult> list) {
		// Only suggestion results that are list results with at least one item reach onSuccess;
		// other methods and empty lists are dropped without a callback.
		for (VmBaseResult result : list) {
			switch (result.getMethod()) {
				case API.GET_FILTER_SUGGESTIONS_BY_QUERY:
					if (result instanceof VmListResult<?>) {
						final VmListResult<VmObject> vres = (VmListResult<VmObject>) result;
						if (ArrayUtils.size(vres.getItemsDownloaded()) > 0) {
							onFinishedListener.onSuccess(vres);
						}
					}
					break;
			}
		}
	}

	@Override
	public void onAttach() {
		mRequestServiceHelper.onAttach(context);
	}

	@Override
	public void onDetach() {
		mRequestServiceHelper.onDetach();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		mRequestServiceHelper.onResume();
	}

	@Override
	public void onCreate(RequestResultReceiver receiver) {
		mRequestServiceHelper.onCreate(receiver);
	}

	@Override
	public void onActivityCreated() {
		// nop
	}

	@Override
	public void onDestroy() {
		mRequestServiceHelper.onDestroy();
	}
}

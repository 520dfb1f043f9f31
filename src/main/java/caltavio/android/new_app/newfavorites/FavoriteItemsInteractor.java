/*
 * Backs the favorites screen's model side. It loads the items of the default favorite list through
 * a request helper and deletes selected items through the favorites service, reporting each
 * outcome to a single onFinished callback. fetchFavoriteItems sends a request whose result arrives
 * later through handleDataFromRequest or handleErrorOnRequest, while deletion completes within the
 * call. The lifecycle methods forward to the request helper. setOnFinished has to be called before
 * any result or deletion, since the callback is used directly.
 */
package caltavio.android.new_app.newfavorites;

import android.content.Context;

import java.util.List;

import caltavio.android.constants.API;
import caltavio.android.model.Item;
import caltavio.android.model.VmList;
import caltavio.android.model.api.VmBaseResult;
import caltavio.android.model.api.VmListResult;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.request.Request;
import caltavio.android.services.request.RequestResultReceiver;
import caltavio.android.services.request.RequestServiceUiHelper;

public class FavoriteItemsInteractor implements FavoriteItemsMVP.Model {

    /**
     * The helper is built with this object as its receiver, so request results come back into the
     * handle methods below.
     */
    private final RequestServiceUiHelper mRequestServiceHelper = new RequestServiceUiHelper(this);
    private FavoriteItemsMVP.onFinished onFinished;
    private Context context;

    public FavoriteItemsInteractor(Context context) {
        this.context = context;
    }

    @Override
    public void setOnFinished(FavoriteItemsMVP.onFinished onFinished) {
        this.onFinished = onFinished;
    }

    @Override
    public void fetchFavoriteItems() {
        VmList favoriteList = FavoritesService.getInstance().getDefaultFavoriteList();
        // The request carries every id of the default favorite list, with 0 and the id count as
        // its first two arguments; nothing is returned here.
        Request request = Request.newBuilder().withItemsByIds(0, favoriteList.getItemIds().length, favoriteList.getItemIds()).build();
        mRequestServiceHelper.sendRequest(request);
    }

    @Override
    public void deleteItemsFromFavorites(Long[] selectdItemsIds) {
        FavoritesService favoritesService = FavoritesService.getInstance();
        // Each Long is unboxed to long, so a null entry would throw; the service is called once
        // per id.
        for (long currentItemId : selectdItemsIds) {
            favoritesService.deleteItemFromFavorites(currentItemId);
        }
        // The no-argument onSuccess signals that deletion finished, and the presenter answers it
        // by fetching the list again.
        onFinished.onSuccess();
    }

    @Override
    public void handleErrorOnRequest(String error) {
        onFinished.onError(error);
    }

    @Override
    public void handleDataFromRequest(List<VmBaseResult> data) {
        for (VmBaseResult receivedData : data) {
            // Only GET_ITEMS_BY_IDS results are handled; other methods fall through without
            // effect, and each matching result triggers its own onSuccess call.
            switch (receivedData.getMethod()) {
                // items-by-ids request result
                case API.GET_ITEMS_BY_IDS:
                    VmListResult<Item> items = (VmListResult<Item>) receivedData;
                    onFinished.onSuccess(items);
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
    public void onCreate(RequestResultReceiver receiver) {
        mRequestServiceHelper.onCreate(receiver);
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
    public void onActivityCreated() {

    }
}

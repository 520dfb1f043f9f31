/*
 * Contract for the item-detail screen's model, view and presenter. Model and Presenter share the
 * MVPUiLifecycle callbacks. Model is also a RequestServiceUiHelper.Receiver, so request results
 * arrive on it and it reports them through its finished listener. The View shows an item with
 * related items or an error. The Presenter takes user actions, beginning with onStart, which takes
 * an item id and a tag set.
 */
package caltavio.android.new_app.NewDetail;

import java.util.List;

import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.MVPUiLifecycle;

public interface NewItemDetailMVP {

    interface Model extends MVPUiLifecycle, RequestServiceUiHelper.Receiver {

        void fetchItemByIdAndSimilarItemsAndShareableContent(long itemId);

        void setOnItemDetailFinishedListener(OnItemDetailFinishedListener onItemDetailFinishedListener);

        void dispatchAppBoyEvent(AppBoyEventDetails appBoyEventDetails, String superCategory);

        void updateClickoutCount();

    }

    interface View {

        void showContent(Item item, List<Item> relatedItems);
        void showError(String error);

        void updateOptionsMenu(long itemIdToQuery);
    }

    interface Presenter extends MVPUiLifecycle {

        void onStart(long itemId, int[] tagSet);

        void onAddFavorite();

        void onRemoveFavorite();

        void onShopClick();

        void onGoToShopClick(long itemId);

        void onShareClick();

        void onBrandClick();

        void onCreateOptionsMenu();

        void onPriceHintClick();

        //Clicking an image item
        void onItemImageClick(int position);

        void onSimilarItemsClick(Object obj, int position);
    }
}

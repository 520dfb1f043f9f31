/*
 * Declares the contracts of the favorites screen: a View that renders items and selection marks, a
 * Presenter that turns user events and lifecycle calls into actions, a Model that loads and
 * deletes favorites and receives request results, and an onFinished callback through which the
 * Model reports back. Presenter and Model share the MVPUiLifecycle methods, so the presenter can
 * pass lifecycle events straight through.
 */
package caltavio.android.new_app.newfavorites;

import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.model.api.VmListResult;
import caltavio.android.services.request.RequestServiceUiHelper;
import caltavio.android.ui.fragment.MVPUiLifecycle;

public interface FavoriteItemsMVP {


    interface View {
        void showItems(List<Item> items, int[] itemsNotFound);

        void showLoading();

        void hideLoading();

        void showDeleteButton();

        void hideDeleteButton();

        void deletionDone();

        void clearAllSelectedItems();

        void toggleSelectModeForItem(int position);

    }

    interface Presenter extends MVPUiLifecycle {
        void onItemClick(Item item, int position);

        void onItemLongClick(Item item, final int position);

        void onDeleteItemClick();

        void onPrepareActionMode();

        void onDestroyActionMode();

        void onStart();

        void onGoToShopClick(Item itemToGoTo);
    }

    interface Model extends MVPUiLifecycle, RequestServiceUiHelper.Receiver {
        void setOnFinished(onFinished onFinished);

        void fetchFavoriteItems();

        void deleteItemsFromFavorites(Long[] selectdItemsIds);


    }

    interface onFinished {
        void onError(String message);

        void onSuccess(VmListResult<Item> itemsResult);

        void onSuccess();
    }
}

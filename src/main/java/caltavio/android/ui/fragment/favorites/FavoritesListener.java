/*
 * Callbacks through which a favorites screen tells its host about item selection, view changes,
 * missing network, errors and requests to open the item shop. sDummyCallbacks implements each
 * method as a no-op, so a field can point to it instead of null when no host is attached and its
 * methods can be called without checks.
 */
package caltavio.android.ui.fragment.favorites;

import caltavio.android.model.Item;
import caltavio.android.model.navigation.NavigationListStateData;

public interface FavoritesListener {
	void onItemSelected(final NavigationListStateData navigationItemData, int[] selectedIds);

	void onViewChanged(String currentSubViewTag, String currentTitle);

	void onNoNetworkConnection();

	void onErrorReceived(String errorMessage);

	void onGoToItemShop(Item vmItem);

	FavoritesListener sDummyCallbacks = new FavoritesListener() {
		@Override
		public void onItemSelected(final NavigationListStateData navigationItemData, int[] selectedIds) {
			// intentionally left blank
		}

		@Override
		public void onViewChanged(String currentSubViewTag, String currentTitle) {
			// intentionally left blank
		}

		@Override
		public void onNoNetworkConnection() {
			// intentionally left blank
		}

		@Override
		public void onErrorReceived(String errorMessage) {
			// intentionally left blank
		}

		@Override
		public void onGoToItemShop(Item vmItem) {
			// intentionally left blank
		}
	};
}

/*
 * Package-private contract between each user-space block and its parent fragment. The getters
 * supply recent searches, recent items, the banner and the most-wanted items per category; the
 * other methods report selections and clear requests. sDummyCallbacks is installed when a block
 * detaches. It returns null from every getter and ignores every event, so the null checks in the
 * banner and most-wanted blocks leave them unfilled.
 */
package caltavio.android.ui.fragment.user;

import java.util.List;

import caltavio.android.model.Banner;
import caltavio.android.model.Item;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationListStateData;

interface UserSpaceBlockListener {
	UserSpaceBlockListener sDummyCallbacks = new UserSpaceBlockListener() {

		@Override
		public List<VmObject> getRecentSearches() {
			return null;
		}

		@Override
		public List<Item> getRecentItems() {
			return null;
		}

		@Override
		public Banner getBanner() {
			return null;
		}

		@Override
		public void onBannerSelected(Banner banner) {
			// NOP
		}

		@Override
		public List<Item> getMostWantedItemsInCategory(int position) {
			return null;
		}

		@Override
		public void onItemSelected(NavigationListStateData navData, String fromWhere) {
			// NOP
		}

		@Override
		public void onSuggestionSelected(Suggestion suggestion, String fromWhereTrackingLabel, int suggestionIndex) {
			// NOP
		}

		@Override
		public void onClearSearches() {
			// NOP
		}

		@Override
		public void onClearRecentItems() {
			// NOP
		}
	};

	public List<VmObject> getRecentSearches();

	public List<Item> getRecentItems();

	public Banner getBanner();

	public void onBannerSelected(Banner banner);

	/**
	 * position is a category index, the same value a most-wanted block keeps as its category
	 * position.
	 */
	public List<Item> getMostWantedItemsInCategory(int position);

	public void onItemSelected(NavigationListStateData navData, String fromWhere);

	public void onSuggestionSelected(Suggestion suggestion, String fromWhereTrackingLabel, int suggestionIndex);

	public void onClearSearches();

	public void onClearRecentItems();
}

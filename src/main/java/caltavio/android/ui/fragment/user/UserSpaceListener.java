/*
 * Callbacks the user space screen sends to its host activity for banner, item and suggestion taps
 * and for clearing history. UserSpaceFragment requires its activity to implement this interface
 * and swaps in sDummyCallbacks after detach.
 */
package caltavio.android.ui.fragment.user;

import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationListStateData;

public interface UserSpaceListener {

    /**
     * categoryPosition and color describe the category whose banner was tapped; the two labels are
     * passed through for tracking.
     */
    void onBannerSelected(VmObject banner, int categoryPosition, int color, final String fromWhereTrackingLabel, final String bannerClickedTrackingLabel);

    void onItemSelected(NavigationListStateData navData, final String fromWhereTrackingLabel);

    void onSuggestionSelected(Suggestion suggestion, final String fromWhereTrackingLabel, final int suggestionIndex);

    void onClearSearches();

    void onClearRecentItems();

    /**
     * No-op implementation used in place of a detached activity, so callers need no null check
     * before calling back.
     */
    public static final UserSpaceListener sDummyCallbacks = new UserSpaceListener() {

        @Override
        public void onItemSelected(NavigationListStateData navData, final String fromWhereTrackingLabel) {
        }

        @Override
        public void onClearSearches() {
        }

        @Override
        public void onClearRecentItems() {
        }

        @Override
        public void onBannerSelected(VmObject banner, int categoryPosition, int color, final String fromWhereTrackingLabel, final String bannerClickedTrackingLabel) {
        }

        @Override
        public void onSuggestionSelected(Suggestion suggestion, final String fromWhereTrackingLabel, final int suggestionIndex) {
        }
    };
}

/*
 * Callbacks that the home fragments send to their host: category and banner taps with page
 * position, color and tracking labels, data arrival, and action bar recoloring. sDummyCallbacks
 * implements each one as a no-op, so a fragment can hold it instead of null after detaching.
 */
package caltavio.android.ui.fragment.home;

import caltavio.android.model.Category;
import caltavio.android.model.VmObject;

public interface HomeListener {
  void onCategorySelected(Category category, int categoryPosition, int categoryColor, String fromWhereTrackingLabel);

  /**
   * Typed as VmObject so that both Banner and BannerTitle taps go through it.
   */
  void onBannerSelected(VmObject banner, int categoryPosition, int categoryColor, String fromWhereTrackingLabel, String bannerClickedTrackingLabel);

  void onDataReceived();

  void updateActionBarColor(int categoryColor);

  HomeListener sDummyCallbacks = new HomeListener() {

    @Override
    public void onCategorySelected(Category category, int categoryPosition, int categoryColor, String fromWhereTrackingLabel) {
    }

    @Override
    public void onBannerSelected(VmObject banner, int categoryPosition, int categoryColor,
                                 String fromWhereTrackingLabel, String bannerClickedTrackingLabel) {
    }

    @Override
    public void onDataReceived() {

    }

    @Override
    public void updateActionBarColor(int topCategoryColor) {

    }
  };
}

/*
 * Displays one pager page: a grid of a category's banners and subcategories, reporting taps to the
 * hosting activity. newInstance stores the category, page index and tracking label as arguments.
 * onCreate unpacks them and builds the grid list, and onActivityCreated binds it to a
 * HomeTileAdapter sized by the parent fragment's measurements. onClick dispatches on the type of
 * the tapped view's data tag. The activity must implement HomeListener; after detach, a no-op
 * listener replaces it.
 */
package caltavio.android.ui.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Banner;
import caltavio.android.model.BannerTitle;
import caltavio.android.model.Category;
import caltavio.android.model.VmObject;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.ui.adapter.HomeTileAdapter;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringUtils;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

/**
 * A page of home categories on tablet devices, shown in a grid.
 */
public class HomeFragmentTabletPage extends Fragment implements View.OnClickListener {

  public static final String EXTRA_CATEGORY = "category";
  public static final String EXTRA_PAGE_INDEX = "index";
  public static final String EXTRA_PAGE_TRACKING = "tracking";

  private Category mCategory;
  private HomeListener mCallBack;
  private int mPageIndex;
  private GridView mGridView;
  /**
   * Derived from the page index, so the grid matches the color of its tab.
   */
  private int mCategoryColor;
  private List<VmObject> mAdapterData;
  private String mTrackingLabel;

  public static HomeFragmentTabletPage newInstance(final Category category, int pageIndex, String trackingLabel) {
    final HomeFragmentTabletPage f = new HomeFragmentTabletPage();

    final Bundle bdl = new Bundle(3);
    bdl.putParcelable(EXTRA_CATEGORY, category);
    bdl.putInt(EXTRA_PAGE_INDEX, pageIndex);
    bdl.putString(EXTRA_PAGE_TRACKING, trackingLabel);
    f.setArguments(bdl);
    return f;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      mCallBack = (HomeListener) activity;
    } catch (ClassCastException e) {
      // Fails fast at attach time with a message naming the activity.
      throw new ClassCastException(activity.toString() + " must implement HomeListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The no-op listener lets later clicks run without reaching a detached activity or a null
    // reference.
    mCallBack = HomeListener.sDummyCallbacks;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle args = getArguments();
    mCategory = (Category) args.getParcelable(EXTRA_CATEGORY);
    mTrackingLabel = args.getString(EXTRA_PAGE_TRACKING);
    mPageIndex = args.getInt(EXTRA_PAGE_INDEX, 0);
    mCategoryColor = ColorizeService.getTopCategoryColor(mPageIndex);
    // concat the banner and categories
    if (ArrayUtils.size(mCategory.getBanner()) > 0) {
      // Capacity is banners plus subcategories.
      mAdapterData = new ArrayList<>(ArrayUtils.size(mCategory.getBanner()) + ArrayUtils.size(mCategory.getSubcategories()));
      if (StringUtils.equals(mCategory.getBanner()[0].getPosition(), "top")) {
        Collections.addAll(mAdapterData, mCategory.getBanner());
        Collections.addAll(mAdapterData, mCategory.getSubcategories());
      } else {
        Collections.addAll(mAdapterData, mCategory.getSubcategories());
        Collections.addAll(mAdapterData, mCategory.getBanner());
      }
    } else {
      mAdapterData = new ArrayList<>(Arrays.asList(mCategory.getSubcategories()));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.home_page, container, false);
    mGridView = (GridView) v.findViewById(R.id.home_categories_grid);
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    final Fragment frg = getParentFragment();
    // The adapter is bound only when the page sits inside HomeFragmentTabletImpl; otherwise the
    // grid stays empty.
    if (frg instanceof HomeFragmentTabletImpl) {
      final HomeTileAdapter.Measurements measurements = ((HomeFragmentTabletImpl) frg).getMeasurements();
      final HomeTileAdapter adapter = new HomeTileAdapter(getActivity(), measurements, this, mCategoryColor);
      adapter.setData(mAdapterData);
      mGridView.setAdapter(adapter);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes the grid adapter each time the page resumes.
    UiUtil.notifyDataSetChangedIfAny(mGridView);
  }

  @Override
  public void onClick(View v) {

    // The tapped item comes from the view's data tag; its type chooses the callback.
    final Object obj = v.getTag(R.id.tag_data);
    if (obj instanceof Category) {
      // Category views must carry a view_position tag; its 1-based value names the small tile in
      // tracking.
      final int viewPosition = (Integer)v.getTag(R.id.view_position);
      mCallBack.onCategorySelected((Category) obj, mPageIndex, mCategoryColor, "structure");
      // Tablets report a numbered grid area with "Large Left" or "Small Right n"; other devices
      // report the main navigation with "Banner n". In both cases n is the 1-based page index.
      if(Utils.isTablet(getActivity())) {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Category Banner")
                .setArea("Category Grid " + (mPageIndex + 1))
                .setSubArea(v.getId() == R.id.home_category ? "Large Left" : "Small Right " + (viewPosition + 1))
                .setTagId(((Category) obj).getTagSet())
                .setCurrentView("Home")
                .setTime(System.currentTimeMillis())
        );
      } else {
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
                .setType("Click")
                .setCategory("Navigated")
                .setDetail("Category Banner")
                .setArea("Category Navigation - Main")
                .setSubArea("Banner " + (mPageIndex + 1))
                .setTagId(((Category) obj).getTagSet())
                .setCurrentView("Home")
                .setTime(System.currentTimeMillis())
        );
      }
    } else if (obj instanceof Banner) {
      // Banner and BannerTitle are both passed as VmObject, together with this page's tracking
      // label.
      mCallBack.onBannerSelected((Banner) obj, mPageIndex, mCategoryColor, "homeBanner", mTrackingLabel);
    } else if (obj instanceof BannerTitle) {
      mCallBack.onBannerSelected((BannerTitle) obj, mPageIndex, mCategoryColor, "homeBanner", mTrackingLabel);
    }
  }
}

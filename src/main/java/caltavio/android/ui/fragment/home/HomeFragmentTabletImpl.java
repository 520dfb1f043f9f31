/*
 * Shows the top categories on a tablet as a row of tabs kept in step with a ViewPager of grid
 * pages. Once the activity exists, it computes tile measurements from the screen width, attaches a
 * pager adapter, and then either loads the categories or populates from those already held.
 * Populating builds at most five tabs and folds any categories from the fifth onward into one
 * extra category. Tab clicks and page swipes pass through onTabChanged and onPageSelected, which
 * share mPosition. That index is saved across recreation and drives the tab colors and the action
 * bar color. Child pages read the measurements back through getMeasurements.
 */
package caltavio.android.ui.fragment.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Banner;
import caltavio.android.model.Category;
import caltavio.android.model.enums.Gender;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.adapter.HomeTileAdapter;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.DrawableUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.UiUtil;
import caltavio.android.util.Utils;

public class HomeFragmentTabletImpl extends HomeFragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

  private static final int EXTRA_BANNER = 2;
  /**
   * Upper bound on tabs: the loop in populateData breaks right after adding the tab at index
   * MAX_TABS - 1.
   */
  private static final int MAX_TABS = 5;
  /**
   * Bundle key under which mPosition is saved and restored.
   */
  private static String currentTabPosition = "currentTab";
  private TabHost mTabHost;
  private ViewPager mViewPager;
  /**
   * Selected tab and page index; restored in onCreate and assigned only in onTabChanged.
   */
  private int mPosition = 0;

  private HomeTileAdapter.Measurements mPageMeasurements;
  /**
   * Whether the current tab title views were already enlarged, so coloringUI, which runs on every
   * tab change, scales the text only once per view hierarchy.
   */
  private boolean mTextResized;
  private View mProgressBarLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps fields such as mCategoriesTree and mPageMeasurements across
    // configuration changes; the saved bundle covers a full recreation.
    setRetainInstance(true);
    if (savedInstanceState != null) {
      mPosition = savedInstanceState.getInt(currentTabPosition);
    }
    mTextResized = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(currentTabPosition, mPosition);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.home, container, false);
    mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
    mTabHost.setup();
    mViewPager = (ViewPager) v.findViewById(R.id.home_viewpager);
    // Keeps two pages on each side of the current one alive, so nearby grids are not rebuilt on
    // every swipe.
    mViewPager.setOffscreenPageLimit(2);
    mProgressBarLayout = v.findViewById(R.id.home_loading_layout);
    // The loading layout stays visible until populateData hides it.
    mProgressBarLayout.setVisibility(View.VISIBLE);
    return v;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The next view gets fresh tab title views at their default size, so they must be enlarged
    // again.
    mTextResized = false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    final Resources resources = getResources();
    int columnWidth;
    final int screenWidth = Utils.getScreenwidth(getActivity());
    final int imageMultiplier = resources.getInteger(R.integer.home_tile_num_columns);
    final int padding = (int) resources.getDimension(R.dimen.home_page_horgrid_space);
    final int internalGaps = padding * (imageMultiplier - 1);
    final int paddingAndSpaces = padding * 2 + internalGaps;
    // The division is integer, so it already truncates before floor runs. For example, a 1280 px
    // screen with 3 columns and padding 16 gives gaps 32 and a total of 64, so (1280 - 64) / 3 =
    // 405.
    columnWidth = (int) Math.floor((screenWidth - paddingAndSpaces) / imageMultiplier);
    final int imagePadding = 4;
    final int marginLarge = (int)resources.getDimension(R.dimen.sp_large);
    mPageMeasurements = HomeTileAdapter.measureSpec(columnWidth, imagePadding, marginLarge);

    // Child fragment manager, so each page is nested in this fragment; HomeFragmentTabletPage
    // relies on that through getParentFragment to reach the measurements.
    final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
    mViewPager.setAdapter(adapter);
    // data to populate the UI
    if (mCategoriesTree == null) {
      loadData();
    } else {
      populateData();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    final PagerAdapter adapter = (PagerAdapter) mViewPager.getAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void populateData() {
    // Returns early until both the categories and the pager adapter exist, so it does nothing if
    // called before onActivityCreated.
    if (mCategoriesTree == null || mViewPager.getAdapter() == null) {
      return;
    }
    mProgressBarLayout.setVisibility(View.GONE);
    final PagerAdapter adapter = (PagerAdapter) mViewPager.getAdapter();
    adapter.clear();
    final int size = mCategoriesTree.length;
    final TabFactory tabFactory = new TabFactory(getActivity());
    Category category;
    for (int i = 0; i < size; i++) {
      // The first four categories become tabs directly; at index 4 every remaining one is folded,
      // and the loop then breaks. For example, 7 categories give tabs 0 to 3 plus a "more" tab
      // holding categories 4 to 6; with exactly 5, the fifth is used as is.
      if (i < 4) {
        category = mCategoriesTree[i];
      } else {
        category = prepareSpecialCategory(mCategoriesTree, getString(R.string.translations_app_android_pad_home_more),
                i, size);

      }
      final TabHost.TabSpec tabSpec = mTabHost.newTabSpec(category.getTitle()).setIndicator(category.getTitle());
      // Tab content is an empty view; the ViewPager shows the real pages.
      tabSpec.setContent(tabFactory);
      mTabHost.addTab(tabSpec);
      adapter.addCategory(category);
      if (i == MAX_TABS - 1) {
        break;
      }
    }
    adapter.notifyDataSetChanged();
    //initial page...
    mViewPager.setCurrentItem(mPosition);
    mTabHost.setCurrentTab(mPosition);
    mTabHost.setOnTabChangedListener(this);
    mViewPager.setOnPageChangeListener(this);
    // Applied explicitly because no listener ran for the initial selection.
    coloringUI();
  }

  /**
   * If there's more than one category left, an artificial category will be created from the categories
   * between start and end.
   * @param topCategories top categories
   * @param name the title of the category
   * @param start the first category index
   * @param end the index after the last category
   * @return new category
   */
  private Category prepareSpecialCategory(Category[] topCategories, String name, int start, int end) {
    // Number of categories from start up to end; abs makes the argument order irrelevant.
    final int length = Math.abs(start - end);
    final Category category;

    // Only two or more leftover categories get a synthetic parent; a single one is returned
    // unchanged.
    if (length > 1) {
      category = new Category();
      category.setTitle(name);
      List<Banner> collectedBanners = new ArrayList<>(2);
      final Category[] subcategories = new Category[length];
      int j = 0;
      for (int i = start; i < end; i++, j++) {
        subcategories[j] = topCategories[i];
        // collect banner
        if (collectedBanners.size() < 2) {
          if (ArrayUtils.size(topCategories[i].getBanner()) > 0)
            Collections.addAll(collectedBanners, topCategories[i].getBanner());
        }
      }
      // Pads with an empty Banner so the banner count is always even.
      if ((collectedBanners.size() % 2) != 0) {
        collectedBanners.add(new Banner());
      }
      category.setSubcategories(subcategories);
      category.setBanner(collectedBanners.toArray(new Banner[collectedBanners.size()]));
    } else {
      category = topCategories[start];
    }
    return category;
  }

  private void coloringUI() {
    final Resources resources = getResources();
    // Every tab's look is derived from the selected index's color.
    final int backgroundColor = ColorizeService.getTopCategoryColor(mPosition);
    final int strokeWidth = (int) resources.getDimension(R.dimen.ab_stroke_width);
    // One drawable, stroked with the selected color, is shared by all unselected tabs.
    final Drawable backgroundDrawable = DrawableUtils.setColorStrokeInResourceShape(getResources(),
            R.drawable.ab_background, R.id.shape_decorative_rectangle, backgroundColor,strokeWidth);
    final TabWidget tabWidget = mTabHost.getTabWidget();
    tabWidget.setDividerDrawable(null);
    for (int i = 0; i < tabWidget.getChildCount(); i++) {
      final View tabView = tabWidget.getChildAt(i);
      TextView tabTv;
      // The selected tab is filled with its color and uses white text; the others get the stroked
      // background and text in their own category color.
      if (i == mPosition) {
        tabView.setBackgroundColor(backgroundColor);
        tabTv = (TextView) tabView.findViewById(android.R.id.title);
        tabTv.setTextColor(Color.WHITE);
      } else {
        UiUtil.setBackgroundDrawable(tabView, backgroundDrawable);
        tabTv = (TextView) tabView.findViewById(android.R.id.title);
        tabTv.setTextColor(ColorizeService.getTopCategoryColor(i));
      }
      if (!mTextResized) {
        float size = tabTv.getTextSize();
        // Grows the text by 40 percent, for example from 20 px to 28 px, and only on the first
        // pass after a view is created.
        float inc = size * 0.4f;
        tabTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + inc);
      }
      tabTv.setGravity(Gravity.CENTER);

      FontUtil.setCustomFont(getActivity(), tabTv);
    }
    mTextResized = true;
    // The activity's action bar follows the selected category color.
    mCallBack.updateActionBarColor(backgroundColor);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * We want to let the tabHost know which is the selected tab when ever a page view is selected
   * on the ViewPager.
   * Then we want to report that the tabHost has selected a tab actively so the page changes in the
   * views pager.
   *
   * @param position the selected view page
   * @see #onTabChanged(String)
   */
  @Override
  public void onPageSelected(int position) {
    //disable while we perform page change
    final TabWidget tabWidget = mTabHost.getTabWidget();
    // Descendant focus is blocked while the tab is switched and the old setting is restored
    // afterwards.
    int old = tabWidget.getDescendantFocusability();
    tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    // For a swipe, mPosition still holds the previous tab here, because it is only updated in
    // onTabChanged, which setCurrentTab triggers below. For a tab click it already equals position.
    if (position != mPosition) {
    // The swipe direction comes from comparing the new page with the previous tab index.
    ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
            .setType("Click")
                    .setCategory("Swiped")
                    .setDetail(position > mPosition ? "Next_Category" : "Previous_Category")
                    .setArea("Category Navigation")
                    .setSubArea("Category Navigation")
                    .setCurrentView("Home")
                    .setTime(System.currentTimeMillis())
    );
    }
    // If the tab differs, this triggers onTabChanged, which updates mPosition, recolors, and moves
    // the pager to the page already shown. Selecting the current index again fires no further
    // callback, so the two views do not loop.
    mTabHost.setCurrentTab(position);
    tabWidget.setDescendantFocusability(old);
    // A page view event is sent for every selected page, whether reached by swipe or by tab click.
    TrackingService.trackEvent(Tracking.acquireEvent()
            .setCategory("uiView")
            .setAction("homeBanner")
            .setLabel(getTabTrackingLabel(position)));
  }

  @Override
  public void onTabChanged(String tabId) {
    // On a tab click, this updates the index first, so the onPageSelected that follows sees
    // position equal to mPosition and sends no swipe event.
    mPosition = mTabHost.getCurrentTab();
    coloringUI();
   mViewPager.setCurrentItem(mPosition);
  }

  private String getTabTrackingLabel(int position) {
    // Gender value when the position matches the female or male tab position, otherwise the index
    // as text; for example, position 3 with neither match gives "3".
    return position == mFemaleTabPosition ? Gender.FEMALE.getValue()
            : position == mMaleTabPosition ? Gender.MALE.getValue() : String.valueOf(position);
  }

  @Override
  public void homeCategorySelected(AdapterView<?> adapterView, int position) {
    // not used
  }

  /**
   * Pages come from mCategories in order; mFragments caches the live page fragment per position.
   */
  public class PagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Category> mCategories = new ArrayList<Category>();
    private final SparseArrayCompat<HomeFragmentTabletPage> mFragments = new SparseArrayCompat<HomeFragmentTabletPage>();

    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Both lists are emptied before populateData adds the categories again.
     */
    public void clear() {
      mFragments.clear();
      mCategories.clear();
    }

    public void addCategory(Category category) {
      mCategories.add(category);
    }

    @Override
    public int getCount() {
      return mCategories.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The cache entry is dropped when its page is destroyed, so getItem creates a fresh page
      // next time.
      mFragments.remove(position);
      super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the cached page or creates one from the category at this position and caches it.
      HomeFragmentTabletPage cachedFragment = mFragments.get(position);
      if (cachedFragment == null) {
        final HomeFragmentTabletPage fragment = HomeFragmentTabletPage
          .newInstance(mCategories.get(position), position, getTabTrackingLabel(position));
        mFragments.put(position, fragment);
        cachedFragment = fragment;
      }
      return cachedFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The base class may reuse a fragment already held by the FragmentManager without calling
      // getItem, so the result is recorded here to keep the cache matching the shown pages. The
      // cast requires every page to be a HomeFragmentTabletPage.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      mFragments.put(position, (HomeFragmentTabletPage) fragment);
      return fragment;
    }
  }

  /**
   * Supplies zero-size empty views as tab content, since the tabs only act as indicators for the
   * pager.
   */
  static class TabFactory implements TabHost.TabContentFactory {

    private final Context mContext;

    public TabFactory(Context context) {
      mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
      final View v = new View(mContext);
      v.setMinimumWidth(0);
      v.setMinimumHeight(0);
      return v;
    }
  }

  /**
   * @return the measurements of a grid item.
   */
  public HomeTileAdapter.Measurements getMeasurements() {
    // Null until onActivityCreated has computed it.
    return mPageMeasurements;
  }

  @Override
  public void onSearchSuggestionSelected() {
    // N/A
  }

  @Override
  public void trackSearchTextChanged(int numberOfLetters) {
    // N/A
  }

  @Override
  public boolean onSearchBoxKeyboardAction(int actionId, KeyEvent event) {
    // Keyboard actions from the search box are not consumed here.
    return false;
  }
}

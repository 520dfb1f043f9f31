/*
 * Tablet detail screen that shows a result list next to the detail pager, building on the mobile
 * detail activity's pager, counter and shared mNavigationData. bindViews attaches or reuses the
 * list fragment tagged "ITEMRESULT", clears any leftover full-screen fragment and binds the
 * navigation menu, while recreateContentFragments swaps in a fresh list fragment. Picking an item
 * in the list moves the selection and the pager, removes any open "WEB" shop fragment and records
 * tracking. Going to a shop opens a WebFragment in the detail container on Honeycomb or later, or
 * the browser otherwise. Full-screen mode hides the pager, the list and the action bar, and
 * disableFullScreeMode restores them.
 */
package caltavio.android.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.ItemImages;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.itemdetail.ItemDetailFullScreenFragment;
import caltavio.android.ui.fragment.itemdetail.ItemDetailListener;
import caltavio.android.ui.fragment.itemresult.ItemResultFragment;
import caltavio.android.ui.fragment.itemresult.ItemResultListener;
import caltavio.android.ui.fragment.navigation.NavigationFragment;
import caltavio.android.ui.fragment.web.WebFragment;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.FontUtil;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

/**
 * Acts as the listener for both the result list fragment and the detail fragments, so list clicks
 * and detail actions both come back through this activity.
 */
public class DetailTabletActivity extends DetailMobileActivity implements ItemResultListener, ItemDetailListener {
  /**
   * Assigned in bindViews and replaced in recreateContentFragments; refreshData and the
   * full-screen methods use it without a null check, so they depend on bindViews having run first.
   */
  private ItemResultFragment mListController;

  @Override
  protected final void bindViews() {
    mDetailPageCounter = (TextView) findViewById(R.id.main_bottomdecorator_view);
    FontUtil.setCustomFont(getApplicationContext(), mDetailPageCounter);
    populatePagerAdapter();

    FragmentManager fm = getSupportFragmentManager();
    // Looking the fragment up by tag first reuses the one the FragmentManager restored after a
    // configuration change, so a second list is not stacked into the container.
    mListController = (ItemResultFragment) fm.findFragmentByTag("ITEMRESULT");
    if (mListController == null) {
      mListController =
          ItemResultFragment.newListInstance(mNavigationData, getCurrentThemeColor(), true,
              !mIsFromFavoriteActivity);
      fm.beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
          .replace(R.id.list_fragment_container, mListController, "ITEMRESULT").commit();
    }

    // Check whether fullscreen fragment might have been created and restore view lineage properly
    final Fragment fullScreenFrg = fm.findFragmentByTag("ITEMDETAILFULL");
    // onFullScreenModeOn hides the list, so a restored full-screen fragment is removed and the
    // list shown again to get back to the normal two-pane layout.
    if (fullScreenFrg != null) {
      fm.beginTransaction().remove(fullScreenFrg).setCustomAnimations(R.anim.fadein, R.anim.fadeout)
          .show(mListController).commit();
    }

    bindNavigationMenu(R.id.navigation_fragment_container, new NavigationFragment.BundleBuilder()
        .withMainBlockShowingHome().withCategoriesBlock(mCategoryIndexForNavigation).build());
  }

  @Override
  protected void recreateContentFragments() {
    // The flag is false only when opened from favorites with an empty mStatesStack; from favorites
    // with one stacked state it is true, and from anywhere else it is always true.
    final boolean showFavoriteFlag = !mIsFromFavoriteActivity || (mIsFromFavoriteActivity && !mStatesStack.isEmpty());
    mListController =
        ItemResultFragment
            .newListInstance(mNavigationData, getCurrentThemeColor(), true, showFavoriteFlag);
    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
        .replace(R.id.list_fragment_container, mListController, "ITEMRESULT").commitAllowingStateLoss();
    populatePagerAdapter();
  }

  @Override
  public void refreshData() {
    mListController.reloadData();
    mDetailPagerAdapter.notifyDataSetChanged();
  }

  @Override
  protected String getActionBarTitle() {
    return PreferencesService.get(this).getCountryHost();
  }

  @Override
  protected void updateCounter() {
    // The counter is one-based: selected position 0 of 12 items reads "1/12"; the pooled builder
    // goes back to its pool through toStringAndRelease.
    mDetailPageCounter.setText(StringBuilderPooled.obtein()
        .append(mNavigationData.getSelectedItemPositionInList() + 1).append('/')
        .append(ArrayUtils.size(mNavigationData.getItems())).toStringAndRelease());
  }

  @Override
  protected void updateUI() {
    updateCurrentDetailItem();
    updateNavigationMenu();
    supportInvalidateOptionsMenu();

    // Guarded because updateUI may run before bindViews has assigned the list fragment.
    if (mListController != null) {
      mListController.updateUnderlyingDataSet();
    }
  }

  @Override
  public String getAnalyticsLabel() {
    // An open shop web fragment overrides the inherited label, so analytics report "Web" while it
    // is showing.
    final Fragment webFragment = getFragmentByTag("WEB");
    return webFragment != null ? "Web" : super.getAnalyticsLabel();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Clearing first keeps repeated calls from supportInvalidateOptionsMenu from adding the items
    // twice.
    menu.clear();
    getMenuInflater().inflate(R.menu.actionbar_base, menu);

    final MenuItem searchItem = menu.findItem(R.id.menu_search);
    final MenuItem favoritesItem = menu.findItem(R.id.menu_favorites);
    // The favorites action shows the global favorites count as its title.
    favoritesItem.setTitle(String.valueOf(FavoritesService.getInstance().getFavoritesGlobalCount()));

    // The favorites action is hidden while search is expanded and shown again on collapse;
    // returning true lets the expand or collapse go ahead.
    MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        favoritesItem.setVisible(false);
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        favoritesItem.setVisible(true);
        return true;
      }
    });

    createSearchItem(searchItem);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final boolean handled;
    if (item.getItemId() == R.id.menu_favorites) {
      // When already reached from the favorites activity, finishing returns to it instead of
      // opening a second one.
      if (mIsFromFavoriteActivity) {
        finish();
      }
      else {
        sendIntentNavigation(null, NavigationHelper.getFavoritesActivityClass(this));

        // Send click tracking
        ConfigurationService.trackClickEvent(ClickTracking.getClickTracking()
            .setType("Click").setCategory("Navigated")
            .setDetail("Favourites").setArea("Main_Navigation")
            .setSubArea("Right").setCurrentView("ItemDetail")
            .setTime(System.currentTimeMillis()));
      }
      handled = true;
    }
    else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onItemSelected(NavigationListStateData navData, boolean isDirectClickout) {
    final int position = navData.getSelectedItemPositionInList();
    // Reselecting the current position does nothing, so the pager, web fragment and tracking are
    // left alone.
    if (position != mNavigationData.getSelectedItemPositionInList()) {
      // Read before the selection changes and the web fragment is removed, so it serves as the
      // referrer, for example "Web" if a shop page was open.
      final String previousAnalytics = getAnalyticsLabel();
      mNavigationData.setSelectedItemPositionInList(position);

      final ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
      if (pager != null) {
        pager.setCurrentItem(position, true);
      }

      final Fragment webFragment = getFragmentByTag("WEB");
      if (webFragment != null) {
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout)
            .remove(webFragment).commitAllowingStateLoss();
      }

      TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation")
          .setAction("itemDetail").setLabel("itemDetailTopList"));

      // super.getAnalyticsLabel skips this class's "Web" check, so the new label is the detail one
      // even while the web fragment's removal is still pending.
      forceNewAnalyticsTrack(super.getAnalyticsLabel(), previousAnalytics,
          String.valueOf(mNavigationData.getSelectedItem().getId()),
          StringUtils.join(mNavigationData.getTagSet(), ","), "ItemDetail", null);
    }
  }

  @Override
  public void onGoToShop(Item item) {
    TrackingService.ecommerceTracking(item, "itemDetail");
    TrackingService.facebookEventTracking(item, "fb_mobile_purchase");

    // On Honeycomb or later the shop page opens in the detail container; addToBackStack lets back
    // return to the detail.
    if (Utils.hasHoneycomb()) {
      final WebFragment webFragment =
          WebFragment.newInstance(new NavigationUrlData(item.getShopUrl(), item
              .isShopUrlNonMobile(), String.valueOf(item.getId())));
      webFragment.setHasOptionsMenu(true);
      getSupportFragmentManager()
          .beginTransaction()
          .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
              R.anim.push_right_out).replace(R.id.detail_fragment_container, webFragment, "WEB")
          .addToBackStack(null).commit();

      // "Web" is tracked as the new view with the current label as the referrer.
      forceNewAnalyticsTrack("Web", getAnalyticsLabel(),
          String.valueOf(item.getId()), StringUtils.join(mNavigationData.getTagSet(), ","),
          "ItemDetail", null);
    }
    else {
      // Older platforms get an external browser intent for the shop URL instead.
      startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
    }
  }

  @Override
  public void onShopOrBrandLinkClicked(NavigationData navigationData) {
    sendIntentNavigation(navigationData, NavigationHelper.getGridActivityClass(this));
  }

  @Override
  public void onFullScreenModeOn(ItemImages[] images, int currentImagePosition) {
    // Set before the fragment change so the rest of the activity sees full-screen mode while the
    // pager, list and action bar are hidden.
    mIsInFullScreenMode = true;
    ((ViewPager) findViewById(R.id.detail_pager)).setVisibility(View.GONE);
    getSupportFragmentManager()
        .beginTransaction()
        .hide(mListController)
        .replace(R.id.detail_fullscreen_fragment_container,
            ItemDetailFullScreenFragment.newInstance(images, currentImagePosition),
            "ITEMDETAILFULL").commitAllowingStateLoss();

    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  @Override
  protected void disableFullScreeMode() {
    mIsInFullScreenMode = false;
    final ViewPager pager = ((ViewPager) findViewById(R.id.detail_pager));
    pager.setVisibility(View.VISIBLE);

    // The fragment is removed only if it exists, but the pager and action bar are restored in
    // every case.
    final Fragment fullScreenFrg = getFragmentByTag("ITEMDETAILFULL");
    if (fullScreenFrg != null) {
      getSupportFragmentManager().beginTransaction().remove(fullScreenFrg)
          .setCustomAnimations(R.anim.fadein, R.anim.fadeout).show(mListController).commitAllowingStateLoss();
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().show();
    }
  }
}

/*
 * Phone screen that shows a category tree in a fragment and lets the user drill down. onCreate
 * accepts only NavigationItemResultData intents and closes otherwise. bindViews reuses or creates
 * the tagged fragment. Choosing a category either opens the item grid activity or swaps in a
 * fragment for the subcategory on the back stack. Choosing an item opens a shop page or the item
 * detail. mNavigationData holds the current level and supplies the toolbar title, analytics label
 * and tag set, and every selection also sends a click-tracking event.
 */
package caltavio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import caltavio.android.R;
import caltavio.android.model.Category;
import caltavio.android.model.Item;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationItemResultData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.tracking.ClickTracking;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.fragment.categorylist.CategoryListFragment;
import caltavio.android.ui.fragment.categorylist.CategoryListListener;
import caltavio.android.util.StringBuilderPooled;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

public class CategoryListMobileActivity extends AppCompatAbstractBaseActivity implements CategoryListListener {
	protected NavigationItemResultData mNavigationData;
	protected CategoryListFragment mCategoryController;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		createSearchItem(searchItem);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any other navigation data type finishes the activity without setting a layout.
		NavigationData receivedNavData = super.handleIntentNavigation(getIntent());
		if (receivedNavData instanceof NavigationItemResultData) {
			mNavigationData = (NavigationItemResultData) receivedNavData;

			// mNavigationData is assigned first because bindViews and getToolBarTitle read it.
			super.initialize(R.layout.activity_categorylist);

		} else {
			finish();
		}
	}

	@Override
	protected void bindViews() {
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the fragment under "CATEGORYLIST", so a
		// new one is created only on first start. Drill-down replaces use the same tag, so the
		// lookup finds the latest level.
		mCategoryController = (CategoryListFragment) fm.findFragmentByTag("CATEGORYLIST");
		if (mCategoryController == null) {
			mCategoryController = CategoryListFragment.newInstance(mNavigationData, super.getCurrentThemeColor());
			fm.beginTransaction().replace(R.id.main_fragment_container, mCategoryController, "CATEGORYLIST").commit();
		}
        // Wires the drawer navigation menu after the fragment is in place.
        bindNavigationMenu(R.id.drawer_layout, navigationView, null);
    }

	@Override
	 public void refreshData() {
	}


	@Override
	protected String getToolBarTitle() {
		//Returns the title of the current category
		return mNavigationData.getCategoryTitle();
	}

    @Override
    protected void refreshNavigationItems() {
		// Marks the categories entry as the current drawer item.
		navigationView.getMenu().findItem(R.id.main_nav_categories).setChecked(true);
    }

	@Override
	public String getAnalyticsLabel() {
		// For a category titled Shoes the label is Navigation: "Shoes". toStringAndRelease returns
		// the pooled builder, so it must not be used afterwards.
		StringBuilderPooled analyticsLabel = StringBuilderPooled.obtein().append("Navigation");
		if (mNavigationData != null) {
			analyticsLabel.append(": \"").append(mNavigationData.getCategoryTitle()).append("\"");
		}
		return analyticsLabel.toStringAndRelease();
	}

	@Override
	public String getPageType() {
		return "Navigation";
	}
	
	@Override
	public String getItemId() {
		return null;
	}

	@Override
	public String getTagSet() {
		// Tags are joined with commas, e.g. a and b become "a,b".
		return StringUtils.join(mNavigationData.getCategoryTagSet(), ",");
	}

    @Override
    public String getSortType() {
        return null;
    }

	@Override
	public final void onCategorySelected(Category category, int position) {
        // A category leads to item results only if it has a tag set and does not prefer entries;
        // otherwise it drills down to its subcategories.
        boolean targetIsItemResult = category.getTagSet() != null && !category.isPreferEntries();
        NavigationItemResultData navigationData = new NavigationItemResultData(category);
        if (targetIsItemResult) {
            TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemResult").setLabel("structure"));
            sendIntentNavigation(navigationData, NavigationHelper.getGridActivityClass(this));
        } else {
            // The old label is read before mNavigationData changes so analytics receive both the
            // previous and the new page.
            String previousAnalytics = getAnalyticsLabel();
			mNavigationData = navigationData;
			mCategoryController = CategoryListFragment.newInstance(mNavigationData, super.getCurrentThemeColor());
			// Back-stacked with slide animations so Back returns to the parent level.
			// commitAllowingStateLoss lets the swap go through even after state has been saved.
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
					.replace(R.id.main_fragment_container, mCategoryController, "CATEGORYLIST")
					.addToBackStack(null)
					.commitAllowingStateLoss();

			forceNewAnalyticsTrack(getAnalyticsLabel(), previousAnalytics, null, StringUtils.join(mNavigationData.getCategoryTagSet(), ","), "Navigation", null);
		}

        ConfigurationService.trackClickEvent(
                ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Navigated")
                        .setDetail("Category Banner")
                        .setArea("Category Selection")
                        .setSubArea("Category " + position)
                        .setTagId(category.getTagSet())
                        .setCurrentView(getmReferredView())
                        .setTime(System.currentTimeMillis()));
    }
	
	@Override
	public final void onItemSelected(NavigationListStateData navData, boolean isDirectClickout) {
		// A direct clickout opens the shop URL in the in-app web activity on Honeycomb and later,
		// and in an external browser before that.
		if (isDirectClickout) {
			Item item = navData.getSelectedItem();
			TrackingService.ecommerceTracking(item, "mostWantedItemList");
			if (Utils.hasHoneycomb()) {
				sendIntentNavigation(new NavigationUrlData(item.getShopUrl(), item.isShopUrlNonMobile(), String.valueOf(item.getId())), NavigationHelper.getWebActivityClass(this));
			} else { 
				startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
			}
		} else {
			TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation").setAction("itemDetail").setLabel("mostWantedItemList"));
			sendIntentNavigation(navData, NavigationHelper.getDetailActivityClass(this));			
		}

        ConfigurationService.trackClickEvent(
                ClickTracking.getClickTracking()
                        .setType("Click")
                        .setCategory("Navigated")
                        .setDetail("Item_Image_")
                        .setArea("Popular Products")
                        .setSubArea("Item" + (navData.getSelectedItemPositionInList() + 1))
                        .setItemId(String.valueOf(navData.getSelectedItem().getId()))
                        .setTagId(navData.getTagSet())
                        .setCurrentView(getmCurrentView())
                        .setTime(System.currentTimeMillis()));

    }

    @Override
	public void onViewUpdated(NavigationItemResultData navData) {
		// Called with the level the fragment now shows; storing it first lets displayToolBar pick
		// up the new title.
		mNavigationData = navData;
		displayToolBar();
	}
}

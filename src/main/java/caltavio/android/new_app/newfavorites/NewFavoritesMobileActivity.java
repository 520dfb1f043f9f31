/*
 * Hosts the favorites screen and acts as its listener. It places the favorite items fragment in
 * its container, marks the favorites entry in the navigation drawer, and turns listener callbacks
 * into dialogs, navigation and tracking. Opening an item goes to the detail activity. Going to a
 * shop fires several tracking events and then opens the shop URL either in an in-app web activity
 * or in an external browser. Analytics labels are fixed strings, while item id, tag set and sort
 * type return null.
 */
package caltavio.android.new_app.newfavorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import caltavio.android.R;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.new_app.NewHome.activity.AppCompatAbstractBaseActivity;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.util.Utils;

public class NewFavoritesMobileActivity extends AppCompatAbstractBaseActivity implements NewFavoritesListener {

    private FavoriteItemsFragment favoriteItemsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(R.layout.new_activity_favorites);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest intent rather than
        // the one that first started the activity.
        setIntent(intent);
    }

    @Override
    protected void bindViews() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already registered under its tag, as after the system restores the
        // activity, and only creates and adds one when none exists, so two copies are never
        // stacked.
        favoriteItemsFragment = (FavoriteItemsFragment) fm.findFragmentByTag(FavoriteItemsFragment.TAG);
        if (favoriteItemsFragment == null) {
            favoriteItemsFragment = FavoriteItemsFragment.newInstance();
            fm.beginTransaction().replace(R.id.main_fragment_container, favoriteItemsFragment, FavoriteItemsFragment.TAG).commit();
        }
        bindNavigationMenu(R.id.favorite_drawer_layout, this.navigationView, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNavigationItems();
    }

    @Override
    public final void onErrorReceived(String message) {
        // A null message falls back to the generic connection error dialog instead of a message
        // dialog.
        if (message != null) {
            Dialogs.showDialog(message, this);
        } else {
            Dialogs.showConnectionErrorDialog(this);
        }
    }

    @Override
    public final void onNoNetworkConnection() {
        Dialogs.showErrorNoNetworkDialog(this);
    }

    @Override
    public void onItemSelected(NavigationListStateData navigationItemData, int[] notFound) {
        sendIntentNavigationFromFavorites(navigationItemData, NavigationHelper.getDetailActivityClass(this), notFound);
    }

    @Override
    public final void onGoToItemShop(Item itemToGoTo) {
        TrackingService.ecommerceTracking(itemToGoTo, "favoriteItems");
        TrackingService.facebookEventTracking(itemToGoTo, "fb_mobile_purchase");

        AppBoyEventDetails mAppboyEventDetails = new AppBoyEventDetails();
        TrackingData trackingData = new TrackingData();
        // The TrackingData is newly constructed, so category, style and gender come from its
        // defaults rather than from the item.
        mAppboyEventDetails.setCATEGORY(trackingData.getCategoryName()).setSTYLE(trackingData.getStyleName()).setGENDER(trackingData.getGenderName());
        mAppboyEventDetails.setItem(itemToGoTo);
        // The same event details are sent twice, once as a clickout and once as a purchase.
        TrackingService.appBoyEventTracking(getApplicationContext(), mAppboyEventDetails, "clickout");
        TrackingService.appBoyEventTracking(getApplicationContext(), mAppboyEventDetails, "purchase");

        // On Honeycomb or later the in-app web activity gets the shop URL, its non-mobile flag and
        // the item id as a string; otherwise the URL goes to an external browser intent.
        if (Utils.hasHoneycomb()) {
            sendIntentNavigation(new NavigationUrlData(itemToGoTo.getShopUrl(), itemToGoTo.isShopUrlNonMobile(), String.valueOf(itemToGoTo.getId())), NavigationHelper.getWebActivityClass(this));
        } else {
            startActivity(NavigationHelper.buildBrowserShopLinkIntent(itemToGoTo.getShopUrl()));
        }
    }

    @Override
    public void onViewChanged(String currentViewName, String referrerView) {
        forceNewAnalyticsTrack(currentViewName, referrerView, null, null, "favoriteLists", null);

    }

    @Override
    protected String getToolBarTitle() {
        return getString(R.string.translations_app_android_actionbar_favorites);
    }

    @Override
    protected void refreshNavigationItems() {
        // Runs on every resume so the favorites entry is checked again after returning from
        // another screen.
        navigationView.getMenu().findItem(R.id.main_nav_favorites).setChecked(true);
    }

    @Override
    public final void refreshData() {
        //do nothing
    }

    @Override
    public final String getAnalyticsLabel() {
        return "FavoriteLists";
    }

    @Override
    public String getPageType() {
        return "favoriteLists";
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public String getTagSet() {
        return null;
    }

    @Override
    public String getSortType() {
        return null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back-navigation tracking event is sent after the superclass has handled the back
        // press.
        super.onBackPressed();

        TrackingService.trackEvent(Tracking.acquireEvent()
                .setCategory("navigation")
                .setAction("backPressed")
                .setLabel("favourite"));
    }
}

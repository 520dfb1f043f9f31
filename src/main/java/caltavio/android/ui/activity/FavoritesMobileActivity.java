/*
 * Favorites screen that hosts one FavoritesFragment under the tag "FAVORITES", created in
 * bindViews or reused after a restore. The activity listens to that fragment and to the name and
 * option picker dialogs: most dialog callbacks dismiss the active dialog and pass the result to
 * the fragment, which performs list creation, renames and moves. Back presses reach the fragment
 * first. Selecting an item opens the detail activity, and a shop link opens a web activity or the
 * browser. The analytics label comes from the fragment once it exists.
 */
package caltavio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.Item;
import caltavio.android.model.VmObject;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.model.navigation.NavigationUrlData;
import caltavio.android.services.ColorizeService;
import caltavio.android.services.FavoritesService;
import caltavio.android.services.NavigationHelper;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.dialog.Dialogs;
import caltavio.android.ui.dialog.NamePickerDialog;
import caltavio.android.ui.dialog.OptionPickerDialog;
import caltavio.android.ui.fragment.favorites.FavoritesFragment;
import caltavio.android.ui.fragment.favorites.FavoritesListener;
import caltavio.android.util.Utils;

/**
 * Activity for Favorites list
 */
public class FavoritesMobileActivity extends AbstractBaseActivity implements FavoritesListener,
    NamePickerDialog.Listener, OptionPickerDialog.Listener {

  /**
   * Notification ID 2
   */
  public static final int NOTIFICATION_ID = 2;

  /**
   * Assigned in bindViews; refreshData, onBackPressed and the dialog callbacks use it without a
   * null check, and only getAnalyticsLabel falls back to "FavoriteLists" when it is null.
   */
  private FavoritesFragment mFavoriteController;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.initialize(R.layout.activity_favorites, ColorizeService.getFavoritesColor());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent makes later getIntent calls return the newest intent rather than
    // the one that first started the activity.
    setIntent(intent);
  }

  @Override
  protected void bindViews() {
    FragmentManager fm = getSupportFragmentManager();
    mFavoriteController = (FavoritesFragment) fm.findFragmentByTag("FAVORITES");
    if (mFavoriteController == null) {
      mFavoriteController = FavoritesFragment.newInstance();
      fm.beginTransaction().replace(R.id.main_fragment_container, mFavoriteController, "FAVORITES")
          .commit();
    }
  }

  @Override
  public final void refreshData() {
    mFavoriteController.requestFavoriteListsItems();
  }

  @Override
  public final String getAnalyticsLabel() {
    return mFavoriteController != null ? mFavoriteController.getCurrentAnalyticLabel()
        : "FavoriteLists";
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
  public final void onBackPressed() {
    // The fragment gets the first chance; the default back behavior runs only when it returns
    // false.
    if (!mFavoriteController.handleBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Nothing is inflated, so this screen adds no action bar items of its own.
    return true;
  }

  @Override
  public final void onErrorReceived(String message) {
    // A null message falls back to the generic connection error dialog.
    if (message != null) {
      Dialogs.showDialog(message, this);
    }
    else {
      Dialogs.showConnectionErrorDialog(this);
    }
  }

  @Override
  public final void onNoNetworkConnection() {
    Dialogs.showErrorNoNetworkDialog(this);
  }

  @Override
  public void onItemSelected(NavigationListStateData navigationItemData, int[] notFound) {
    TrackingService.trackEvent(Tracking.acquireEvent().setCategory("navigation")
        .setAction("itemDetail").setLabel("favoriteLists"));
    // The notFound positions are passed along with the list state to the detail activity.
    sendIntentNavigationFromFavorites(navigationItemData, NavigationHelper.getDetailActivityClass(this), notFound);
  }

  @Override
  public final void onGoToItemShop(Item item) {
    TrackingService.ecommerceTracking(item, "favoriteItems");
    TrackingService.facebookEventTracking(item, "fb_mobile_purchase");

    // On Honeycomb or later the shop opens in the app's web activity; older platforms get a
    // browser intent.
    if (Utils.hasHoneycomb()) {
      sendIntentNavigation(new NavigationUrlData(item.getShopUrl(), item.isShopUrlNonMobile(),
          String.valueOf(item.getId())), NavigationHelper.getWebActivityClass(this));
    }
    else {
      startActivity(NavigationHelper.buildBrowserShopLinkIntent(item.getShopUrl()));
    }
  }

  @Override
  public void onViewChanged(String currentView, String refererView) {
    // View changes are tracked with no item id or tag set, under the "favoriteLists" page type.
    forceNewAnalyticsTrack(currentView, refererView, null, null, "favoriteLists", null);
  }

  @Override
  public boolean isNameAvailable(String name) {
    return FavoritesService.getInstance().isFavoriteListNameAvailable(name);
  }

  @Override
  public final void onNameSubmit(String name) {
    // The dialog is dismissed before the fragment creates the list under the submitted name.
    Dialogs.dismissActiveDialogIfAny(this);
    mFavoriteController.onNewListCreated(name);
  }

  @Override
  public final void onCancel() {
    Dialogs.dismissActiveDialogIfAny(this);
    supportInvalidateOptionsMenu();
  }

  @Override
  public final void onRenameSubmit(String oldName, String newName) {
    Dialogs.dismissActiveDialogIfAny(this);
    mFavoriteController.onFavoriteListRenamed(oldName, newName);
  }

  @Override
  public final void onOptionListSubmit(List<VmObject> object2relocate, List<String> selectedLists) {
    Dialogs.dismissActiveDialogIfAny(this);
    // Each item is moved with its own call using the same selectedLists; an empty list moves
    // nothing, but the dialog is still dismissed.
    for (VmObject item : object2relocate) {
      mFavoriteController.onFavoriteItemMoved((Item) item, selectedLists);
    }
  }

  @Override
  public final void onOptionCreated(String option) {
    // Unlike the other dialog callbacks, this one forwards the new option as a new list without
    // dismissing the active dialog.
    mFavoriteController.onNewListCreated(option);
  }

  @Override
  public void onOptionCheckboxUpdated(boolean state, List<String> selectedOptions) {
  }

  @Override
  protected String getActionBarTitle() {
    // The action bar title is the stored country host from preferences.
    return PreferencesService.get(this).getCountryHost();
  }
}

package caltavio.android.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.net.URL;
import java.util.List;

import caltavio.android.constants.Config;
import caltavio.android.model.Item;
import caltavio.android.model.TrackingData;
import caltavio.android.model.navigation.NavigationData;
import caltavio.android.model.navigation.NavigationListStateData;
import caltavio.android.new_app.NewCategories.CategoriesActivity;
import caltavio.android.new_app.NewDetail.NewDetailMobileActivity;
import caltavio.android.new_app.NewGrid.GridMobileActivity;
import caltavio.android.new_app.NewHome.activity.NewHomeActivity;
import caltavio.android.new_app.NewWeb.NewWebMobileActivity;
import caltavio.android.new_app.newConfiguration.NewConfigurationActivity;
import caltavio.android.new_app.newPreference.NewPreferenceMobileActivity;
import caltavio.android.new_app.newfavorites.NewFavoritesMobileActivity;
import caltavio.android.new_app.tcandimprint.ImprintDataProtectionActivity;
import caltavio.android.services.net.CookieService;
import caltavio.android.services.report.ReportIntentService;
import caltavio.android.services.tracking.Tracking;
import caltavio.android.services.tracking.TrackingService;
import caltavio.android.ui.activity.CategoryListMobileActivity;
import caltavio.android.ui.activity.CategoryListTabletActivity;
import caltavio.android.ui.activity.ConfigMobileActivity;
import caltavio.android.ui.activity.ConfigTabletActivity;
import caltavio.android.ui.activity.DeepLinkActivity;
import caltavio.android.ui.activity.DetailMobileActivity;
import caltavio.android.ui.activity.DetailTabletActivity;
import caltavio.android.ui.activity.FavoritesMobileActivity;
import caltavio.android.ui.activity.FavoritesTabletActivity;
import caltavio.android.ui.activity.GridTabletActivity;
import caltavio.android.ui.activity.HomeActivity;
import caltavio.android.ui.activity.HomeTabletActivity;
import caltavio.android.ui.activity.ImprintMobileActivity;
import caltavio.android.ui.activity.ImprintTabletActivity;
import caltavio.android.ui.activity.PersistentSearchActivity;
import caltavio.android.ui.activity.TutorialMobileActivity;
import caltavio.android.ui.activity.TutorialTabletActivity;
import caltavio.android.ui.activity.WebMobileActivity;
import caltavio.android.ui.activity.WebTabletActivity;
import caltavio.android.util.StringUtils;
import caltavio.android.util.Utils;

/**
 * Reusable stuff for easing navigation throug the app data.
 * 
 */
public class NavigationHelper {

	// Current activity navigation constants
	public static final String EXTRA_NAV_DATA = "DATA";
	public static final String EXTRA_NAV_COLOR = "COLOR";
	public static final String EXTRA_NAV_COLOR_TRANSP = "COLOR_TRANSP";
	public static final String EXTRA_NAV_CATEGORY_INDEX = "INDEX";
	/**
	 * Read back by getNavigationCategoryIndex when the extra is absent.
	 */
	public static final int DEFAULT_CATEGORY_INDEX = -1;
	/**
	 * Holds an int[] of positions, written by the int[] overload of buildIntentNavigation and read
	 * by getIsNotFound.
	 */
	public static final String EXTRA_NOT_FOUND = "NOT_FOUND";

	// Tracking constants
	public static final String EXTRA_TRC_REFERER_VIEW = "REFERERVIEW";
	public static final String EXTRA_TRC_CURRENT_VIEW = "CURRENT";
	public static final String EXTRA_TRC_ITEMID = "ITEMID";
	public static final String EXTRA_TRC_INIT_TIME = "TIME";
	public static final String EXTRA_TRC_SORTTYPE = "SORTTYPE";
	public static final String EXTRA_TRC_TAGSET = "TAGSET";
	public static final String EXTRA_TRC_PAGETYPE = "PAGETYPE";

	// Push notification extras point
	public static final String EXTRA_NOTIFICATION_ID = "NOT_ID";
	
	// tracking if intent comes from deep link
	public static final String EXTRA_FROM_DEEP_LINKING = "FROM_DEEP_LINKING";
	
	// tracking if intent comes from favorites
	public static final String EXTRA_FROM_FAVS = "FROM_FAVS";

	
	public static Intent buildBrowserShopLinkIntent(String url) {

		// Unlike openInBrowser, the URL goes through CookieService first and the intent is only
		// built; the caller must start it.
		Uri uri = CookieService.addVmCookiesAsGetParameter(url);

		Intent browser = new Intent(Intent.ACTION_VIEW, uri);

		return browser;
	}

	/**
	 * opens the given url in an external browser (NOT the browser controler)
	 * 
	 * @param ctx
	 * @param urlString
	 */
	public static void openInBrowser(Context ctx, String urlString) {
		// A malformed URL or a missing activity for the intent is swallowed, and the caller gets
		// no signal of failure.
		try {
			URL url = new URL(urlString);

			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url
					.toString())));
		} catch (Exception e) {
		}
	}
	
	public static void rateApp(Activity activity){
		if(activity != null){
			
			//track rating by user
			TrackingService.trackEvent(Tracking.acquireEvent()
					.setCategory("appRating").setAction("optToRate")
					.setLabel(""));
			
			// Marked as rated before the store is opened, so the user counts as rated even if no
			// store page can be shown. A null activity skips both tracking and marking.
			RatingService.getInstance(activity).markAsRated();
			// The market: scheme fails when no store app handles it; the catch then tries to open
			// a web store page instead.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(Config.ACTIVE_STORE
								+ activity.getPackageName())));
			} catch (Exception e) {

				// Fall back to the web page of the store in use
				if (Config.stores.GOOGLE_PLAY
						.equals(Config.ACTIVE_STORE)) {

					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(Config.stores.GOOGLE_PLAY_WEB
									+ activity.getPackageName())));

				} else if (Config.stores.SAMSUNG
						.equals(Config.ACTIVE_STORE)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(Config.stores.SAMSUNG_WEB)));

				} else if (Config.stores.AMAZON
						.equals(Config.ACTIVE_STORE)) {

					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(Config.stores.AMAZON_WEB
									+ activity.getPackageName())));

				}
			}
		}
	}

	public static void sendErrorReport(Context ctx, Throwable throwable) {
		
		// A null throwable throws here. A null or empty message is sent as "" by the overload
		// below.
		sendErrorReport(ctx, throwable, throwable.getMessage());
	}

	public static void sendErrorReport(Context ctx, Throwable throwable,
			String note) {

		Intent i = new Intent(ctx, ReportIntentService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(ReportIntentService.EXTRA_STACK_TRACE,
				Log.getStackTraceString(throwable));
		i.putExtra(ReportIntentService.EXTRA_MSG,
				StringUtils.isNotEmptyOrNull(note) ? note : "");

		ctx.startService(i);
	}

	/**
	 * Searchs for possible activity specific resources that should be freed.
	 * 
	 * @param activity
	 */
	public static void onActivityFinishing(Activity activity) {
		// check if really is finished
		if (activity.isFinishing()) {
			// Find stored local resources in navigation data
			NavigationData navData = activity.getIntent().getParcelableExtra(
					EXTRA_NAV_DATA);
			// Only runs when isFinishing() is true, so a recreated activity (e.g. after rotation)
			// keeps its cached list for restoring; freeing it earlier would leave
			// getNavigationData with nothing to recover.
			freeLinkedNavigationResources(navData);
		}
	}

	/**
	 * Tries to replace possible large values on navigation data object by
	 * generic (storable) objects. In case of NavigationListStateData, it stores
	 * the list and inits it for restoring.
	 * 
	 * @param navigationData
	 */
	public static void storeLinkedNavigationResources(
			NavigationData navigationData) {
		if (navigationData instanceof NavigationListStateData) {
			NavigationListStateData data = ((NavigationListStateData) navigationData);
			List<Item> itemList = data.getItems();
			// Try to store list in support cache
			if (itemList != null) {
				// If there was a list on that holder, remove it and
				// store again
				long storeId = data.getItemListStoreId();
				// The old entry is removed before storing again so the store holds only one copy
				// per holder; the new id must replace the old one, or later frees and lookups
				// would hit the removed entry.
				DataStoreService.remove(storeId);
				// Add the resource again
				storeId = DataStoreService.store(itemList);
				data.setItemListStoreId(storeId);
			}
		}
	}

	/**
	 * Deletes possible not necessary resources for the received navigation data
	 * object.
	 * 
	 * @param navigationData
	 */
	public static void freeLinkedNavigationResources(
			NavigationData navigationData) {

		if (navigationData instanceof NavigationListStateData) {
			NavigationListStateData data = ((NavigationListStateData) navigationData);
			DataStoreService.remove(data.getItemListStoreId());
		}
	}

	/**
	 * Builds correctly a complete navigation list state object
	 * 
	 * @param data
	 * @param navType
	 * @param size
	 * @param index
	 * @param items
	 * @param trackData
	 * @return
	 */
	public static NavigationListStateData buildNavigationList(int data,
			NavigationData navType, int size, int index, List<Item> items,
			TrackingData trackData) {

		NavigationListStateData l = new NavigationListStateData();

		// Store resources in support cache handler and save reference
		long storeId = DataStoreService.store(items);
		l.setItems(items);
		l.setItemListStoreId(storeId);

		l.setTotalItemsOnServer(size);
		l.setNavigationData(navType);
		l.setApiSourceData(data);
		l.setSelectedItemPositionInList(index);
		l.setTrackingData(trackData);
		return l;
	}

	/**
	 * A navigation list state object received from Android persistent storage
	 * needs to be recompleted, and this is the method to do it.
	 * 
	 * @param l
	 */
	public static void completeNavigationList(NavigationListStateData l) {
		// Check if there's any stored object for recovering last state
		long storeId = l.getItemListStoreId();
		@SuppressWarnings("unchecked")
		List<Item> items = (List<Item>) DataStoreService.get(storeId);
		// If the store has no entry for this id, the items are left as they were, which may be
		// null.
		if (items != null)
			l.setItems(items);
	}

	public static Intent buildHomeIntent(Context cxt, String view,
			boolean newTask) {
		Intent i = new Intent(cxt, NavigationHelper.getHomeActivityClass(cxt));

		// NEW_TASK is required when the context is not an activity; otherwise SINGLE_TOP with
		// CLEAR_TOP reuses an existing home instance on the stack instead of creating a second
		// one.
		if (newTask) {
			// Clear activity stack in order to prevent activity building
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// With a null view no referrer extra is set, so getNavigationReferrerView returns null on
		// the receiving side.
		if (view != null) {

			// Send previous view and navigation data for
			// analytics client (if necessary)
			i.putExtra(EXTRA_TRC_REFERER_VIEW, view);
		}

		return i;
	}
	
	public static Intent buildCategoriesIntent(Context cxt,
			 String view) {
		Intent i = new Intent(cxt, NavigationHelper.getCategoriesActivity(cxt));
		
			// Clear activity stack in order to prevent activity building
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if (view != null) {

			// Send previous view and navigation data for
			// analytics client (if necessary)
			i.putExtra(EXTRA_TRC_REFERER_VIEW, view);
		}

		return i;
	}

	public static Intent buildSearchIntent(Context ctx, String view) {
		Intent i = new Intent(ctx, PersistentSearchActivity.class);

		return i;
	}

	public static TaskStackBuilder buildStackWithHomeParent(Context cxt,
			Intent resultIntent) {
		// Before Honeycomb the result intent also gets NEW_TASK; in both cases CLEAR_TOP keeps
		// repeated launches from piling up copies.
		if (Utils.hasHoneycomb()) {
			// Clear activity stack in order to prevent activity building
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			// Clear activity stack in order to prevent activity building
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// The home activity's parent stack goes in before the result intent, so back navigation
		// from the result leads to home.
		return TaskStackBuilder.create(cxt)
				.addParentStack(getHomeActivityClass(cxt))
				.addNextIntentWithParentStack(resultIntent);
	}

	public static Intent buildIntentNavigation(Context packageContext,
			Class<?> receptor, NavigationData navType, String view, int color,
			int index) {
		Intent i = new Intent(packageContext, receptor);
		i.putExtra(EXTRA_NAV_DATA, navType);
		i.putExtra(EXTRA_NAV_COLOR, color);
		i.putExtra(EXTRA_NAV_CATEGORY_INDEX, index);
		i.putExtra(EXTRA_TRC_REFERER_VIEW, view);
		return i;
	}

	public static Intent buildIntentNavigation(Context packageContext,
			Class<?> receptor, NavigationData navType, String view, int color,
			int statusColor, int index) {
		Intent i = new Intent(packageContext, receptor);
		i.putExtra(EXTRA_NAV_DATA, navType);
		i.putExtra(EXTRA_NAV_COLOR, color);
		i.putExtra(EXTRA_NAV_COLOR_TRANSP, statusColor);
		i.putExtra(EXTRA_NAV_CATEGORY_INDEX, index);
		i.putExtra(EXTRA_TRC_REFERER_VIEW, view);
		return i;
	}

	public static Intent buildIntentNavigation(Context packageContext,
			Class<?> receptor, NavigationData navType, String view) {
		Intent i = new Intent(packageContext, receptor);
		i.putExtra(EXTRA_NAV_DATA, navType);
		i.putExtra(EXTRA_NAV_COLOR, ColorizeService.getDefault());
		// This overload sends index 0, not DEFAULT_CATEGORY_INDEX (-1), so a receiver sees a real
		// first index rather than "no index".
		i.putExtra(EXTRA_NAV_CATEGORY_INDEX, 0);
		i.putExtra(EXTRA_TRC_REFERER_VIEW, view);
		return i;
	}
	
	public static Intent buildIntentNavigation(Context packageContext,
			Class<?> receptor, NavigationData navType, String view, int color,
			int index, int[] pos) {
		Intent i = new Intent(packageContext, receptor);
		i.putExtra(EXTRA_NOT_FOUND, pos);
		i.putExtra(EXTRA_NAV_DATA, navType);
		i.putExtra(EXTRA_NAV_COLOR, color);
		i.putExtra(EXTRA_NAV_CATEGORY_INDEX, index);
		i.putExtra(EXTRA_TRC_REFERER_VIEW, view);
		return i;
	}

	public static Intent buildIntentNavigation(Context packageContext,
			Class<?> receptor, NavigationData navType, String view, int color) {

		// Delegates with DEFAULT_CATEGORY_INDEX. Overloads without statusColor never set
		// EXTRA_NAV_COLOR_TRANSP, so getNavigationStatusColor falls back to
		// ColorizeService.getStatusDefault().
		return buildIntentNavigation(packageContext, receptor, navType, view,
				color, DEFAULT_CATEGORY_INDEX);
	}

	/**
	 * Returns correct the navigation data object from an intent, checking if it
	 * has or needs some Android storage level data recompleting.
	 * 
	 * @param incomingIntent
	 * @return
	 */
	public static NavigationData getNavigationData(Intent incomingIntent) {
		NavigationData dataNavData = incomingIntent
				.getParcelableExtra(EXTRA_NAV_DATA);
		if (dataNavData instanceof NavigationListStateData) {
			NavigationListStateData listNavData = (NavigationListStateData) dataNavData;
			// Returning null when the cached list can't be recovered tells the caller to load
			// default content; the Bundle overload below keeps the object even then, so its items
			// may be null.
			completeNavigationList(listNavData);

			// Return null for asking for default content if the list wasn't
			// recovered
			if (listNavData.getItems() == null)
				dataNavData = null;
		}
		return dataNavData;
	}

	/**
	 * Returns the navigation data object stored in a bundle, recompleting its
	 * Android storage level data if needed.
	 * 
	 * @param bundle
	 * @param savedNavigationKey
	 * @return
	 */
	public static NavigationData getNavigationData(Bundle bundle,
			String savedNavigationKey) {
		NavigationData dataNavData = bundle
				.getParcelable(savedNavigationKey);
		if (dataNavData instanceof NavigationListStateData) {
			NavigationListStateData listNavData = (NavigationListStateData) dataNavData;
			completeNavigationList(listNavData);
		}
		return dataNavData;
	}

	/**
	 * Returns correct the navigation color for a navigation sent with an
	 * intent.
	 * 
	 * @param incomingIntent
	 * @return
	 */
	public static int getNavigationColor(Intent incomingIntent) {
		return incomingIntent.getIntExtra(EXTRA_NAV_COLOR,
				ColorizeService.getDefault());
	}

	/**
	 * Transparent color for status bar.
	 * 
	 * @param incomingIntent
	 * @return
	 */
	public static int getNavigationStatusColor(Intent incomingIntent) {
		return incomingIntent.getIntExtra(EXTRA_NAV_COLOR_TRANSP,
				ColorizeService.getStatusDefault());
	}

	/**
	 * Returns the "not found" positions sent with an intent.
	 * 
	 * @param incomingIntent
	 * @return
	 */
	public static int[] getIsNotFound(Intent incomingIntent) {
		// Returns null when no positions were sent.
		return incomingIntent.getIntArrayExtra(EXTRA_NOT_FOUND);
	}

	/**
	 * Returns the category index sent with an intent, or the default index.
	 * 
	 * @param incomingIntent
	 * @return
	 */
	public static int getNavigationCategoryIndex(Intent incomingIntent) {
		return incomingIntent.getIntExtra(EXTRA_NAV_CATEGORY_INDEX,
				DEFAULT_CATEGORY_INDEX);
	}

	public static void addReferrerView(Intent anIntent, String view) {
		anIntent.putExtra(EXTRA_TRC_REFERER_VIEW, view);
	}

	/**
	 * Returns the category referer view string sent from the parent activity.
	 * 
	 * @param incomingIntent
	 * @return
	 */
	public static String getNavigationReferrerView(Intent incomingIntent) {
		return incomingIntent.getStringExtra(EXTRA_TRC_REFERER_VIEW);
	}

	/**
	 * Returns the push notification id sent with an intent.
	 * 
	 * @param incomingIntent
	 * @return
	 */
	public static String getNavigationNotificationId(Intent incomingIntent) {
		return incomingIntent.getStringExtra(EXTRA_NOTIFICATION_ID);
	}

	public static void addNotificationId(Intent i, String notId) {
		i.putExtra(EXTRA_NOTIFICATION_ID, notId);
	}

	/**
	 * Returns if the activity has been opened by a push notification
	 * 
	 * @param anIntent
	 * @return true or false.
	 */
	public static boolean isFromPushNotification(Intent anIntent) {
		// Only the key's presence counts, so an id put as null still marks the intent as coming
		// from a notification.
		return anIntent.getExtras() != null && anIntent.getExtras().containsKey(EXTRA_NOTIFICATION_ID);
	}
	
	/**
	 * Returns if the activity has been opened by a deep linking from outside activities
	 * 
	 * @param anIntent
	 * @return true or false.
	 */
	public static boolean isFromDeepLinking(Intent anIntent) {
		return anIntent.getExtras() != null && anIntent.getBooleanExtra(EXTRA_FROM_DEEP_LINKING, false);
	}

	public static void addIsFromDeepLinking(Intent anIntent) {
		anIntent.putExtra(EXTRA_FROM_DEEP_LINKING, true);
	}

	public static void addIsFromFavoritesActivity(Intent anIntent) {
		anIntent.putExtra(EXTRA_FROM_FAVS, true);
	}

	public static boolean isFromFavoritesActivity(Intent anIntent) {
		return anIntent.getExtras() != null && anIntent.getBooleanExtra(EXTRA_FROM_FAVS, false);
	}
	
	
	/** ACTIVITIES **/

	public static Class<?> getHomeActivityClass(Context context) {
		// Tablet is checked first, so Config.NEW_DESIGN only picks between the phone activities.
		return Utils.isTablet(context) ? HomeTabletActivity.class : Config.NEW_DESIGN ? NewHomeActivity.class : HomeActivity.class;
	}
	
	public static Class<?> getCategoriesActivity(Context context) {
		// On tablets categories open in HomeTabletActivity; there is no separate tablet categories
		// screen here.
		return Utils.isTablet(context) ? HomeTabletActivity.class : Config.NEW_DESIGN ? CategoriesActivity.class :CategoryListMobileActivity.class ;
	}
	
	public static Class<?> getCategoryListActivityClass(Context context) {
		// Ignores Config.NEW_DESIGN; the same phone activity is used in both designs.
		return Utils.isTablet(context) ? CategoryListTabletActivity.class : CategoryListMobileActivity.class;
	}

	public static Class<?> getConfigActivityClass(Context context) {
		return Utils.isTablet(context) ? ConfigTabletActivity.class : Config.NEW_DESIGN ? NewConfigurationActivity.class : ConfigMobileActivity.class;
	}
	
	public static Class<?> getPreferncesActivityClass(Context context) {
		// Tablets get HomeTabletActivity, and old-design phones get the config screen for
		// preferences.
		return Utils.isTablet(context) ? HomeTabletActivity.class : Config.NEW_DESIGN ? NewPreferenceMobileActivity.class :ConfigMobileActivity.class;
	}
	
	public static Class<?> getImprintActivityClass(Context context) {
		return Utils.isTablet(context) ? ImprintTabletActivity.class : Config.NEW_DESIGN ? ImprintDataProtectionActivity.class :ImprintMobileActivity.class;
	}


	public static Class<?> getDetailActivityClass(Context context) {
		return Utils.isTablet(context) ? DetailTabletActivity.class : Config.NEW_DESIGN ? NewDetailMobileActivity.class : DetailMobileActivity.class;
	}

	public static Class<?> getFavoritesActivityClass(Context context) {
		return Utils.isTablet(context) ? FavoritesTabletActivity.class : Config.NEW_DESIGN ? NewFavoritesMobileActivity.class : FavoritesMobileActivity.class;
	}

	public static Class<?> getGridActivityClass(Context context) {
		// The fully qualified name is needed because the new-design class has the same simple
		// name.
		return Utils.isTablet(context) ? GridTabletActivity.class : Config.NEW_DESIGN ? GridMobileActivity.class : caltavio.android.ui.activity.GridMobileActivity.class; 
	}
	
	public static Class<?> getTutorialActivityClass(Context context){
		return Utils.isTablet(context)? TutorialTabletActivity.class : TutorialMobileActivity.class;
	}

	public static Class<?> getWebActivityClass(Context context) {
		return Utils.isTablet(context) ? WebTabletActivity.class : Config.NEW_DESIGN ? NewWebMobileActivity.class : WebMobileActivity.class;
	}
	
	public static Class<?> getDeepLinkActivityClass(Context context) {
		return DeepLinkActivity.class;
	}

}

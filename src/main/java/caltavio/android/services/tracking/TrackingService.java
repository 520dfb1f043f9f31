/*
 * Queues analytics hits in five static lists, each guarded by its own lock: screen views, plain
 * events, ecommerce clicks, Facebook events and AppBoy events. Callers add entries through
 * trackView, trackEvent and the *Tracking methods, and nothing is sent at that point.
 * dispatchLocalHits later empties each list in turn: it sends one or more hits per entry to Google
 * Analytics, Facebook app events or AppBoy, hands the entry to Tracking.release and clears the
 * list. AppBoy entries can also be flushed by themselves right after being queued, and exceptions
 * go to Google Analytics immediately without queueing.
 */
package caltavio.android.services.tracking;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import caltavio.android.R;
import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.services.PreferencesService;
import caltavio.android.services.RatingService;
import caltavio.android.services.tracking.Tracking.AppBoyEvent;
import caltavio.android.services.tracking.Tracking.EcommerceEvent;
import caltavio.android.services.tracking.Tracking.Event;
import caltavio.android.services.tracking.Tracking.FacebookEvent;
import caltavio.android.services.tracking.Tracking.View;
import caltavio.android.util.ArrayUtils;

public final class TrackingService {

	// View Events
	private static final Object sTrackedViewsLock = new Object();
	/**
	 * Created lazily by the first trackView, so both null and empty mean nothing is pending; it is
	 * only read or changed while holding sTrackedViewsLock. The other pending lists below follow
	 * the same rule with their own locks.
	 */
	private static List<View> sPendingTrackedViews;
	
	// Normal Events
	private static final Object sTrackedEventsLock = new Object();
	private static List<Event> sPendingTrackedEvents;
	
	// Ecommerce Events
	private static final Object sTrackedEcommerceEventsLock = new Object();
	private static List<EcommerceEvent> sPendingTrackedEcommerceEvents;
	
	// Facebook Events
	private static final Object sTrackedFacebookEventsLock = new Object();
	private static List<FacebookEvent> sPendingTrackedFacebookEvents;
	
	// AppBoy Events
	private static final Object sTrackedAppBoyEventsLock = new Object();
	private static List<AppBoyEvent> sPendingTrackedAppBoyEvents;

	
	/**
	 * The single Google Analytics tracker that every hit in this class goes through, created on
	 * first use by getTracker.
	 */
	private static Tracker sTracker;
	
	/**
	 * Wall-clock milliseconds recorded by initialize; it stays zero until initialize has run.
	 */
	private static long sAppStartTime;
	
	/**
	 * Plain holder with a getter and a setter, and not read anywhere else in this class.
	 */
	private static String sTempReferrerView;
	
	
	
	/**
	 * Creates the shared tracker, records the start time and sets the local dispatch period on the
	 * Google Analytics instance.
	 */
	public static void initialize(Context context) {
		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
		sTracker = getTracker(context);
		// A period of zero turns off timed dispatching in the Google Analytics library, so queued
		// hits leave through the explicit dispatchLocalHits call at the end of this class's
		// dispatch.
		googleAnalytics.setLocalDispatchPeriod(0);
		sAppStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Builds the tracker once, using the tracking id from string resources and with IP
	 * anonymization on. Later calls return the same instance and ignore the context they are
	 * given.
	 */
	private static Tracker getTracker(Context context) {
		if(sTracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
			sTracker = googleAnalytics.newTracker(context.getResources().getString(R.string.app_tracking_id));
			sTracker.setAnonymizeIp(true);
		}
		return sTracker;
	}
	
	
	/**
	 * Only queues the view. The hit is built and sent by dispatchLocalHits, and the capacity of 15
	 * is just the list's starting size.
	 */
	public static void trackView(View view) {
		synchronized (sTrackedViewsLock) {
			if(sPendingTrackedViews == null) {
				sPendingTrackedViews = new ArrayList<View>(15);
			}
			sPendingTrackedViews.add(view);
		}
	}
	
	public static void trackEvent(Event event) {
		synchronized (sTrackedEventsLock) {
			if(sPendingTrackedEvents == null) {
				sPendingTrackedEvents = new ArrayList<Event>(20);
			}
			sPendingTrackedEvents.add(event);
		}
	}
	
	/**
	 * Track a fatal exception on GoogleAnalytics.
	 * @param context - context
	 * @param name - exception description
	 */
	public static void trackException(Context context, String name) {
		// Unlike the queued hits, the exception is sent at once and is always marked fatal.
		Tracker tracker = getTracker(context);
		tracker.send(
				new HitBuilders.ExceptionBuilder()
					.setDescription(name)
					.setFatal(true)
					.build()
		);
	}
	
	/**
	 * Activates Facebook app events logging for the application.
	 * @param application - the application
	 */
	public static void trackActivateApp(Application application) {
		AppEventsLogger.activateApp(application);
	}

	/**
	 * Track an event for ecommerce analytics.
	 * @param item - the item clicked
	 * @param referralLabel - the affiliation label of the click
	 */
	public static void ecommerceTracking(Item item, String referralLabel) {
		
		// Each shop click is queued twice: once as a plain uiAction/shopButton event and once as
		// an ecommerce entry. Both carry referralLabel, as the event label and as the affiliation.
		trackEvent(
			Tracking.acquireEvent()
				.setCategory("uiAction")
				.setAction("shopButton")
				.setLabel(referralLabel)
		);
		
		synchronized(sTrackedEcommerceEventsLock) {
			if(sPendingTrackedEcommerceEvents == null) {
				sPendingTrackedEcommerceEvents = new ArrayList<EcommerceEvent>(10);
			}
			sPendingTrackedEcommerceEvents.add(
				Tracking.acquireEcommerceEvent()
					.setProduct(item)
					.setAffiliationLabel(referralLabel)
			);
		}
		
	}
	
	/**
	 * Track an event for FacebookEvents analytics.
	 * @param item - the item clicked
	 * @param referralLabel - the Facebook event label
	 */
	public static void facebookEventTracking(Item item, String referralLabel) {
		
		// Queued only. The item's price, currency, id and title are read when dispatchLocalHits
		// sends it.
		synchronized(sTrackedFacebookEventsLock) {
			if(sPendingTrackedFacebookEvents == null) {
				sPendingTrackedFacebookEvents = new ArrayList<FacebookEvent>(10);
			}
			sPendingTrackedFacebookEvents.add(
				Tracking.acquireFacebookEvent()
					.setProduct(item)
					.setFacebookEventLabel(referralLabel)
			);
		}
		
	}
	
	/*
	 * Track an event for AppBoyEvents analytics.
	 */
	public static void appBoyEventTracking(AppBoyEventDetails appBoyDetails, String referralLabel) {
		// Queues the details and label. The label decides in dispatchLocalAppBoyHits which custom
		// event or purchase is logged.
		synchronized(sTrackedAppBoyEventsLock) {
			if(sPendingTrackedAppBoyEvents == null) {
				sPendingTrackedAppBoyEvents = new ArrayList<AppBoyEvent>(10);
			}
			sPendingTrackedAppBoyEvents.add(
				Tracking.acquireAppBoyEvent()
					.setProduct(appBoyDetails)
					.setAppBoyEventLabel(referralLabel)
			);
		}
	}
		
	/*
	 * Track an event for AppBoyEvents analytics and dispatch it right away when a context is given.
	 */
	public static void appBoyEventTracking(Context context, AppBoyEventDetails appBoyDetails, String referralLabel) {
		// Queues first and then flushes, so this event goes out together with any AppBoy events
		// queued earlier. With a null context it simply waits for the next dispatchLocalHits.
		appBoyEventTracking(appBoyDetails, referralLabel);
		
		if(context != null) {
			dispatchLocalAppBoyHits(context);
		}
	}
		
	
	
	/*
	 * Dispatch AppBoy event hits.
	 */
	private static void dispatchLocalAppBoyHits(Context context) {
		synchronized (sTrackedAppBoyEventsLock) {
			if(ArrayUtils.isNotEmptyOrNull(sPendingTrackedAppBoyEvents)) {
				boolean logAppBoyevnts = false;
				// A single properties object is shared by every event in the batch, so keys added
				// for one event stay on the later ones. For example, a "favorite" after a
				// "landing" is logged with the landing's utm values.
				AppboyProperties properties = new AppboyProperties();
				Appboy appboy = Appboy.getInstance(context);
				for (AppBoyEvent AppBoyEvent : sPendingTrackedAppBoyEvents) {
					
					// An empty details object stands in for missing details, so the getters below
					// are called on a non-null object.
					AppBoyEventDetails appBoyEventDetails = AppBoyEvent.appBoyEventDetails == null ? 
						new AppBoyEventDetails() : AppBoyEvent.appBoyEventDetails;
					
					String label = AppBoyEvent.appBoyEventLabel;
					// Labels outside the six checked here log nothing, and the flag keeps its
					// value from the previous event.
					if("landing".equals(label)) {
						properties.addProperty("utm_source", 
												appBoyEventDetails.getUTM_SOURCE());
						properties.addProperty("utm_medium", 
												appBoyEventDetails.getUTM_MEDIUM());
						properties.addProperty("utm_campaign", 
												appBoyEventDetails.getUTM_CAMPAIGN());
						logAppBoyevnts = appboy.logCustomEvent("landing", properties);
					
					} else if("favorite".equals(label)){
						logAppBoyevnts = appboy.logCustomEvent("favorite", properties);
					
					} else  if("category".equals(label)) {
						properties.addProperty("category", 
												appBoyEventDetails.getCATEGORY());
						properties.addProperty("style", 
												appBoyEventDetails.getSTYLE());
						properties.addProperty("gender", 
												appBoyEventDetails.getGENDER());
						logAppBoyevnts = appboy.logCustomEvent("category", properties);
					
					} else  if("detail".equals(label)) {
						properties.addProperty("category", 
											appBoyEventDetails.getCATEGORY());
						properties.addProperty("style", 
											appBoyEventDetails.getSTYLE());
						properties.addProperty("gender", 
											appBoyEventDetails.getGENDER());
						logAppBoyevnts = appboy.logCustomEvent("detail", properties);
						
					} else if("clickout".equals(label)){
						// The click-out count is read from preferences at dispatch time, not when
						// the event was queued.
						properties.addProperty("nclickouts",
								PreferencesService.get(context).getTotalAppClickOuts());
						properties.addProperty("category", 
							appBoyEventDetails.getCATEGORY());
						properties.addProperty("style", 
							appBoyEventDetails.getSTYLE());
						logAppBoyevnts = appboy.logCustomEvent("clickout", properties);
					
					} else if("purchase".equals(label)){
						
						// Unlike the other branches, this reads the item from the event's own
						// details and not from the defaulted local.
						Item item = AppBoyEvent.appBoyEventDetails.getItem();							
						// Revenue stays zero when the item has no cpc value. Otherwise the value
						// passes through float first, so 12.5 becomes 12.5, while a value that
						// float cannot hold exactly is rounded.
						BigDecimal cpcValue = new BigDecimal(0.0);
						if(item.getCpcValue() != null) {
							cpcValue = BigDecimal.valueOf(item.getCpcValue().floatValue());
						}
						
						logAppBoyevnts = appboy.logPurchase(String.valueOf(item.getId()), item.getCpcCurrency(),
									cpcValue);
						
					}
					
					// Only logs whether AppBoy accepted the call. The event is released either
					// way.
					if(logAppBoyevnts){
						Log.d("appboy","good");
					}else{
						Log.d("appboy","bad");
					}
					
					Tracking.release(AppBoyEvent);
					
				}
				// Asks AppBoy to send at once, then empties the queue, after every entry has been
				// released.
				appboy.requestImmediateDataFlush();
				sPendingTrackedAppBoyEvents.clear();
			}
		}
	}
	
	/**
	 * Dispatch all pending hits.
	 * @param context - context
	 * @param newSession - whether the first view hit starts a new analytics session
	 */
	public static void dispatchLocalHits(Context context, boolean newSession) {
		// Drops the first three characters of the stored language and lowercases the rest, so
		// "de_DE" gives "de". The value is sent as custom dimension 2 on every view hit.
		String appLanguage = PreferencesService.get(context).getAppLanguage()
							.substring(3).toLowerCase();
		Tracker tracker = getTracker(context);
		
		// Views Hits
		boolean hasSentNewSession = false;
		synchronized (sTrackedViewsLock) {
			if(ArrayUtils.isNotEmptyOrNull(sPendingTrackedViews)) {
				for (View view : sPendingTrackedViews) {
					tracker.setScreenName(view.currentViewName);
					// Only the first view in a batch starts a session. For three queued views with
					// newSession true, the first is sent with setNewSession and the other two
					// without.
					if(newSession && !hasSentNewSession) {
						hasSentNewSession = true;
						tracker.send(
							new HitBuilders.AppViewBuilder()
								.setNewSession()
								.setCustomDimension(2, appLanguage)
								.build()
						);
					} else {
						tracker.send(
							new HitBuilders.AppViewBuilder()
								.setCustomDimension(2, appLanguage)
								.build()
						);
					}
					
					// Clearing the screen name keeps later hits from this shared tracker from
					// being attributed to this view.
					tracker.setScreenName(null);
					Tracking.release(view);
				}
				sPendingTrackedViews.clear();
			}
		}
		
		// Events Hits
		synchronized (sTrackedEventsLock) {
			if(ArrayUtils.isNotEmptyOrNull(sPendingTrackedEvents)) {
				for (Event event : sPendingTrackedEvents) {
					tracker.send(
						new HitBuilders.EventBuilder()
							.setCategory(event.category)
							.setAction(event.action)
							.setLabel(event.label)
							.build()
					);
					Tracking.release(event);
				}
				sPendingTrackedEvents.clear();
			}
		}
		
		// Ecommerce Hits
		synchronized (sTrackedEcommerceEventsLock) {
			if(ArrayUtils.isNotEmptyOrNull(sPendingTrackedEcommerceEvents)) {
				RatingService ratingService = RatingService.getInstance(context);
				long transactionId;
				Item item;
				String affiliationLabel;
				
				for (EcommerceEvent event : sPendingTrackedEcommerceEvents) {
					// One rating click-out is counted for each queued ecommerce entry.
					ratingService.countRatingClickoutIfNeeded();
						
					// The nanoTime value serves as the transaction id that links the transaction
					// hit to its item hit.
					transactionId = System.nanoTime();
					item = event.product;
					affiliationLabel = event.affiliationLabel;
					// Revenue and item price both equal the item's cpc value, or 0 when it is
					// null. Tax, shipping and category come from Tracking.ecommerce constants.
					tracker.send(
						new HitBuilders.TransactionBuilder()
							.setTransactionId(String.valueOf(transactionId))
							.setAffiliation(affiliationLabel)
							.setRevenue(item.getCpcValue() != null ? item.getCpcValue().doubleValue() : 0)
							.setTax(Tracking.ecommerce.TAX)
							.setShipping(Tracking.ecommerce.SHIPPING)
							.setCurrencyCode(item.getCpcCurrency() != null ? item.getCpcCurrency() : "")
							.build()
					);
					tracker.send(
						new HitBuilders.ItemBuilder()
							.setTransactionId(String.valueOf(transactionId))
							.setName(item.getTitle())
							.setSku(String.valueOf(item.getId()))
							.setCategory(Tracking.ecommerce.PRODUCT_CATEGORY)
							.setPrice(item.getCpcValue() != null ? item.getCpcValue().doubleValue() : 0)
							.setQuantity(1)
							.setCurrencyCode(item.getCpcCurrency())
							.build()
					);
					
					Tracking.release(event);
				}
				sPendingTrackedEcommerceEvents.clear();
			}
		}
		
		// Facebook Events Hits
		synchronized (sTrackedFacebookEventsLock) {
			if(ArrayUtils.isNotEmptyOrNull(sPendingTrackedFacebookEvents)) {
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				Item item = null;
				
				Bundle facebookParameters = new Bundle();
				// The bundle and valueToSum are shared across the loop and only replaced for
				// events that carry a product. An event without a product is logged with the
				// previous product's value and parameters, or with 0 and an empty bundle if none
				// came before.
				double valueToSum = 0;
			   
				for (FacebookEvent event : sPendingTrackedFacebookEvents) { 
				
					if(event.product != null) {
						item = event.product;
						valueToSum = item.getCpcValue() == null ? 0 : item.getCpcValue().floatValue();
						
						facebookParameters.putString("fb_currency", item.getCpcCurrency()); 
						facebookParameters.putString("fb_content_id", String.valueOf(item.getId())); 
						facebookParameters.putString("fb_description", item.getTitle());
						facebookParameters.putString("fb_content_type", "product");
					}

					
					String fbLabel = event.facebookEventLabel;
					if("fb_mobile_add_to_wishlist".equals(fbLabel)) {
						logger.logEvent("fb_mobile_add_to_wishlist", 
								valueToSum, facebookParameters);
					} else if("fb_mobile_content_view".equals(fbLabel)){
						logger.logEvent("fb_mobile_content_view", 
								valueToSum, facebookParameters);
					} else if("fb_mobile_add_to_cart".equals(fbLabel)){
						logger.logEvent("fb_mobile_add_to_cart", 
								valueToSum, facebookParameters);
					} else if("fb_mobile_purchase".equals(fbLabel)){
						// The purchase currency is taken from the last product seen in this batch,
						// and "EUR" is used when no product has appeared yet.
						logger.logPurchase(
								BigDecimal.valueOf(valueToSum), 
								Currency.getInstance(item != null ? item.getCpcCurrency() : "EUR") 
								);
					} 
					
					Tracking.release(event);
				}
				sPendingTrackedFacebookEvents.clear();
			}
		}
		
		// AppBoy Events Hits
		dispatchLocalAppBoyHits(context);
		
		// Sends everything the tracker queued above. With the dispatch period set to zero in
		// initialize, this is when those hits leave the device.
		GoogleAnalytics.getInstance(context).dispatchLocalHits();
		
		
	}
	
	/**
	 * Returns a copy of the pending views without null entries, so callers can read it freely
	 * without touching the queue or its lock.
	 */
	public static List<View> getTrackedViews() {
		List<View> returnViews = new ArrayList<View>();
		synchronized (sTrackedViewsLock) {
			if(ArrayUtils.isNotEmptyOrNull(sPendingTrackedViews)) {
				for (View view : sPendingTrackedViews) {
					if(view != null) {
						returnViews.add(view);
					}
				}
			}
		}
		return returnViews;
	}
	
	public static long getAppStartTime() {
		return sAppStartTime;
	}
	
	public static String getTempReferrerView() {
		return sTempReferrerView;
	}
	
	public static void setTempReferrerView(String newTemp) {
		sTempReferrerView = newTemp;
	}

}

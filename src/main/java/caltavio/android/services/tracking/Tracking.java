/*
 * Pools reusable tracking payloads (screen views, category/action/label events, and ecommerce,
 * Facebook and AppBoy events) and holds the string constants used to fill them. A caller takes an
 * instance from the matching static pool with an acquire method and fills it through chained
 * setters that each return the same object. It then hands the instance back through the
 * package-private release overloads, which skip null. Every payload's reset zeroes or nulls all of
 * its fields, so after reset an instance is in the same state as a newly constructed one. The five
 * pools are static, so one of each is shared by the whole process, and each is built with its own
 * factory that calls the payload's package-private constructor.
 */
package caltavio.android.services.tracking;

import com.google.gson.annotations.SerializedName;

import caltavio.android.model.AppBoyEventDetails;
import caltavio.android.model.Item;
import caltavio.android.util.Pools;

public final class Tracking {

    /**
     * Built with the factory that creates Views. The numeric argument is 5 here and for the
     * ecommerce, Facebook and AppBoy pools, and 10 only for the Event pool below.
     */
    private static final Pools.SynchronizedPool<View> sViewPool = new Pools.SynchronizedPool<>(new ViewPoolFactory(), 5);
    private static final Pools.SynchronizedPool<Event> sEventPool = new Pools.SynchronizedPool<>(new EventPoolFactory(), 10);

    private static final Pools.SynchronizedPool<EcommerceEvent> sEcommercePool = new Pools.SynchronizedPool<>(new EcommercePoolFactory(), 5);
    private static final Pools.SynchronizedPool<FacebookEvent> sFacebookePool = new Pools.SynchronizedPool<>(new FacebookPoolFactory(),5);
    private static final Pools.SynchronizedPool<AppBoyEvent> sAppBoyPool = new Pools.SynchronizedPool<>(new AppBoyPoolFactory(),5);

    /**
     * Returns an Event from the shared pool, ready for chaining. For example,
     * acquireEvent().setCategory(category.UI_ACTION).setAction(action.SORT).setLabel(label.GRIDLIST)
     * yields category "uiAction", action "sort" and label "gridList" on one object.
     */
    public static Event acquireEvent() {
        return sEventPool.acquire();
    }

    /**
     * The acquire methods are public while the release methods are package-private, so code
     * outside this package can obtain payloads but only code inside it can return them to a pool.
     */
    public static View acquireView() {
        return sViewPool.acquire();
    }

    public static EcommerceEvent acquireEcommerceEvent() {
        return sEcommercePool.acquire();
    }

    public static FacebookEvent acquireFacebookEvent() {
        return sFacebookePool.acquire();
    }

    public static AppBoyEvent acquireAppBoyEvent() {
        return sAppBoyPool.acquire();
    }

    /**
     * Returns an Event to its pool, and a null argument is ignored rather than passed on. The
     * overload is chosen by the argument's static type, so each payload goes back to the pool of
     * its own class.
     */
    static void release(Event instance) {
        if(instance != null) {
            sEventPool.release(instance);
        }
    }

    static void release(View instance) {
        if(instance != null) {
            sViewPool.release(instance);
        }
    }

    static void release(EcommerceEvent instance) {
        if(instance != null) {
            sEcommercePool.release(instance);
        }
    }

    static void release(FacebookEvent instance) {
        if(instance != null) {
            sFacebookePool.release(instance);
        }
    }

    static void release(AppBoyEvent instance) {
        if(instance != null) {
            sAppBoyPool.release(instance);
        }
    }

    /**
     * Category strings for Event.setCategory. UI_NAVIGATION is "navigation", the same text as
     * action.NAVIGATION and label.NAVIGATION, so the value alone does not show which field it was
     * placed in.
     */
    public static final class category {

        public static final String APPRATING = "appRating";
        public static final String SHARE_ITEM = "shareItem";
        public static final String UI_ACTION = "uiAction";
        public static final String UI_VIEW = "uiView";
        public static final String UI_NAVIGATION = "navigation";
        public static final String EVENT = "event";
    }

    /**
     * Action strings for Event.setAction. SEARCH and MENU_SEARCH share the value "search", while
     * CATEGORY ("Category") and MENU_CATEGORY ("category") differ only in case, so a
     * case-sensitive comparison treats those two as different.
     */
    public static final class action {

        public static final String RATEUS = "rateus";
        public static final String EMPTY_RESULT = "emptyResult";
        public static final String CATEGORY = "Category";
        public static final String CATEGORY_ITEM = "categoryItem";
        public static final String IMGSIZE = "imageSize";
        public static final String HOME_BANNER = "homeBanner";
        public static final String USERSPACE_BANNER = "userSpaceBanner";
        public static final String DEEP_LINK = "deepLink";
        public static final String NOTIFICATIONBTN = "notificationButton";
        public static final String COUNT = "count";
        public static final String DONEBTN = "doneButton";
        public static final String CLEARBTN = "clearButton";
        public static final String CLOSE = "close";
        public static final String FEMALEBTN = "femaleButton";
        public static final String MALEBTN = "maleButton";
        public static final String REGIONBTN = "regionButton";
        public static final String SHOPBTN = "shopButton";
        public static final String GENDERBTN = "genderButton";
        public static final String SORT = "sort";
        public static final String BLOCK = "block";
        public static final String DEEP_LINK_CHANGE = "deepLinkChange";
        public static final String FILTER_BTN = "filterButton";
        public static final String FAVORITE_BTN = "favoriteButton";
        public static final String MOTE_DETAILS = "moreDetails";
        public static final String SHARE = "shareButton";
        public static final String MENU_BTN = "menuButton";
        public static final String TYPE = "type";
        public static final String SEARCH = "search";
        public static final String ITEM_RESULT = "itemResult";
        public static final String LONGCLICK = "longClick";
        public static final String NAVIGATION = "navigation";
        public static final String REMOVE = "remove";
        public static final String FAVORITE_LISTS = "favoriteLists";
        public static final String FAVORITE = "favorite";
        public static final String NAVIGATION_BREADCRUMB = "navigationBreadcrumb";
        public static final String NEVER_SHOW_TUTORIAL = "neverShowTutorial";
        public static final String CLOSE_TUTORIAL = "closeTutorial";
        public static final String BACK_PRESSED = "backPressed";
        public static final String FLTR_CHANGE = "filterChange";
        public static final String MENU_BURGER = "burger";
        public static final String MENU_SETTINGS = "settings";
        public static final String MENU_SEARCH = "search";
        public static final String MENU_FAVORITE = "favorites";
        public static final String MENU_CATEGORY = "category";
        public static final String MENU_TERMS = "terms";
        public static final String MENU_HOME = "home";
        public static final String OPTION = "option";
        public static final String SWIPE_IMG = "swipeImage";
        public static final String FLTR_ACTIVE = "filterActive";
        public static final String OPEN_IN_BROWSER = "openBrowser";
        public static final String BROWSER_URL_LOADED = "browserUrlLoaded";
        public static final String MENU_RATEUS = "rateUs";
        public static final String IMG_PREVIEW = "imagePreview";
        public static final String FLTR_VISIBILITY = "filterVisibility";
        public static final String SHOW_TUTORIAL = "showTutorial";
        public static final String FLTR_SEARCH = "filterSearch";
        public static final String OPT_REMIND = "optToRemindLater";
        public static final String OPT_DECLINE_RATING = "declineToRate";
        public static final String OPT_RATE = "optToRate";
        public static final String SHOW_RATING = "showRating";
        public static final String SIMILAR_ITEMS = "similarItems";
        public static final String FAVOURITES = "favourites";
        public static final String ITEM_DETAIL = "itemDetail";


    }

    /**
     * Label strings for Event.setLabel. Some values repeat: HOME and TUTORIAL_PAGE_HOME are both
     * "home", and ITEMDETAIL and TUTORIAL_PAGE_DETAIL are both "itemDetail". Each constant is its
     * own field, so editing one of a pair does not change the other.
     */
    public static final class label {

        public static final String EMPTY = "";
        public static final String HOME_BANNER = "homeBanner";
        public static final String USERSPACE_BANNER = "userSpaceBanner";
        public static final String SEARCH = "search";
        public static final String MENU_POPULAR_ITEMS = "popular items";
        public static final String MENU_POPULAR_BRANDS = "popular brands";
        public static final String TAG_IDS = "tagIds";
        public static final String CATEGORY = "category";
        public static final String USERSPACE_SEARCH = "userSpaceSearch";
        public static final String USERSPACE_MOSTWANTEDLIST = "userSpaceMostWantedItemList";
        public static final String USERSPACE_RECENTLIST = "userSpaceRecentItemList";
        public static final String MOSTWANTEDLIST = "mostWantedItemList";
        public static final String HORLIST = "itemDetailTopList";
        public static final String SIMILARLIST = "itemDetailSimilarList";
        public static final String GRIDLIST = "gridList";
        public static final String ITEMDETAIL = "itemDetail";
        public static final String FAVOURITE = "favourite";
        public static final String ITEMDETAILFULLSCREEN = "itemDetailFullScreen";
        public static final String RENAME = "rename";
        public static final String ADD = "add";
        public static final String CANCEL = "cancel";
        public static final String CONFIRM = "confirm";
        public static final String GENDERPREFERENCES = "genderPreference";
        public static final String REGIONPREFERENCE = "regionPreference";
        public static final String TERMSANDCONDITIONS = "termsAndConditions";
        public static final String LANDING_SCREEN = "landingScreen";
        public static final String TUTORIAL_PAGE_HOME = "home";
        public static final String TUTORIAL_PAGE_FAVORITES = "favoritesLists";
        public static final String TUTORIAL_PAGE_ITEMRESULT = "itemResult";
        public static final String TUTORIAL_PAGE_DETAIL = "itemDetail";
        public static final String ITEMRESULT_SUGGESTION = "itemResultSuggestion";
        public static final String FAVORITE_ITEMS = "favoriteItems";
        public static final String HOME = "home";
        public static final String STRUCTURE = "structure";
        public static final String FIREBASE_INDEX = "firebaseIndex";
        public static final String REMOVE = "remove";
        public static final String NAVIGATION = "navigation";
        public static final String CLEAR = "clear";
        public static final String TUTORIAL_PAGE_ALL = "all";
        public static final String DEEP_LINK = "deepLink";
        public static final String CONFIGURATION = "configuration";
        public static final String TOGGLE_FULL_SCREEN = "toggleFullscreen";
        public static final String FILTER = "filter";
        public static final String FAVORITE_LISTS = "favoriteLists";
        public static final String EMPTY_RESULT = "emptyResult";
    }

    /**
     * Capitalised screen names. HOME, COUNTRY, ITEM_RESULT, ITEM_DETAIL, SEARCH, WEB, NAVIGATION
     * and CONTENT have the same text as the pageType constants of the same name, but the two
     * holders are separate, so a change in one is not reflected in the other.
     */
    public static final class viewName {
        public static final String HOME = "Home";
        public static final String CATEGORY = "Category";
        public static final String COUNTRY = "Country";
        public static final String SEARCH = "Search";
        public static final String ITEM_DETAIL = "ItemDetail";
        public static final String CONFIG = "Config";
        public static final String ITEM_RESULT = "ItemResult";
        public static final String FAVORITES_LISTS = "FavoriteLists";
        public static final String FAVORITES_ITEMS = "FavoriteItems";
        public static final String UNKNOWN = "Unknown";

        public static final String WEB = "Web";
        public static final String CONTENT = "Content";
        public static final String DEEP_LINK = "DeepLink";
        public static final String NAVIGATION = "Navigation";
        public static final String TUTORIAL = "Tutorial";
        public static final String TERMS = "Terms";
        public static final String IMPRINT = "Imprint";
        public static final String PUSH_NOTIFICATION = "PushNotification";
        public static final String FIREBASE_APPINDEX = "FirebaseAppIndex";
        public static final String PREFERENCE_START_UP_SCREEN = "PreferenceStartUpScreen";
        public static final String FILTER = "Filter";
    }

    /**
     * Page type strings for View.setPageType. FAVORITE_LISTS is "favoriteLists", which matches
     * action.FAVORITE_LISTS and label.FAVORITE_LISTS but not viewName.FAVORITES_LISTS
     * ("FavoriteLists").
     */
    public static final class pageType {
        public static final String HOME = "Home";
        public static final String COUNTRY = "Country";
        public static final String ITEM_RESULT = "ItemResult";
        public static final String FAVORITE_LISTS = "favoriteLists";
        public static final String ITEM_DETAIL = "ItemDetail";
        public static final String SEARCH = "Search";
        public static final String WEB = "Web";
        public static final String NAVIGATION = "Navigation";
        public static final String CONTENT = "Content";
    }

    /**
     * Fixed ecommerce values. Tax and shipping are both 0.0, and PRODUCT_CATEGORY shares its text
     * "clickout" with AppBoyEvents.CLICKOUT.
     */
    public static final class ecommerce {

        public static final String PRODUCT_CATEGORY = "clickout";
        public static final double TAX = 0d;
        public static final double SHIPPING = 0d;
    }

    /**
     * AppBoy event names, with the keys for their properties nested in the properties class below.
     */
    public static final class AppBoyEvents{
        public static final String ADD_TO_FAVORITES = "favorite";
        public static final String CLICKOUT = "clickout";
        public static final String PURCHASE = "purchase";
        public static final String CAT_BROWSING = "category";
        public static final String DETAIL_BROWSING = "detail";
        public static final String FIRST_LANDING = "landing";

        public static final class properties{
            public static final String UTM_MEDIUM = "utm_medium";
            public static final String UTM_SOURCE = "utm_source";
            public static final String UTM_CAMPAIGN = "utm_campaign";
            public static final String CATEGORY = "category";
            public static final String STYLE = "style";
            public static final String GENDER = "gender";
            public static final String N_CLICKOUTS = "nclickouts";
        }
    }

    public static class View implements Pools.PoolObject {

        /**
         * Left at 0 by both construction and reset.
         */
        @SerializedName("currentViewStartTime")
        public long currentViewStartTime;

        @SerializedName("currentViewName")
        public String currentViewName;

        @SerializedName("referrerViewName")
        public String referrerViewName;

        @SerializedName("referrerUrl")
        public String referrerUrl;

        @SerializedName("utm")
        public String utm;

        @SerializedName("utm_source")
        public String source;

        @SerializedName("utm_medium")
        public String medium;

        @SerializedName("utm_campaign")
        public String campaign;

        @SerializedName("utm_term")
        public String term;

        @SerializedName("utm_content")
        public String content;

        @SerializedName("sortType")
        public String sortType;

        @SerializedName("itemId")
        public String itemId;

        @SerializedName("tagSet")
        public String tagSet;

        @SerializedName("pageType")
        public String pageType;

        /**
         * Package-private, so outside this package a View is obtained only through acquireView;
         * ViewPoolFactory also calls this constructor.
         */
        View() {
        }

        public View setCurrentViewStartTime(long currentViewStartTime) {
            this.currentViewStartTime = currentViewStartTime;
            return this;
        }

        public View setCurrentViewName(String currentViewName) {
            this.currentViewName = currentViewName;
            return this;
        }

        public View setReferrerViewName(String referrerViewName) {
            this.referrerViewName = referrerViewName;
            return this;
        }

        public View setReferrerUrl(String referrerUrl) {
            this.referrerUrl = referrerUrl;
            return this;
        }

        public View setSortType(String sortType) {
            this.sortType = sortType;
            return this;
        }

        public View setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public View setTagSet(String tagSet) {
            this.tagSet = tagSet;
            return this;
        }

        public View setPageType(String pageType) {
            this.pageType = pageType;
            return this;
        }

        public View setMedium(String medium){
            this.medium = medium;
            return this;
        }

        /**
         * Sets the single field serialized as "utm". It is independent of source, medium,
         * campaign, term and content, and none of those is derived from it.
         */
        public View setUTM(String utm){
            this.utm = utm;
            return this;
        }

        public View setSource(String source) {
            this.source = source;
            return this;
        }

        public View setTerm(String term) {
            this.term = term;
            return this;
        }

        public View setContent(String content) {
            this.content = content;
            return this;
        }

        public View setCampaign(String campaign) {
            this.campaign = campaign;
            return this;
        }

        /**
         * Returns all fourteen fields to their defaults, 0 for the start time and null for every
         * string, which is the state the constructor leaves. Any field added to View must also be
         * cleared here, or a reused instance would keep its previous value.
         */
        @Override
        public void reset() {
            currentViewStartTime = 0;
            currentViewName = null;
            referrerViewName = null;
            referrerUrl = null;
            utm = null;
            source = null;
            medium = null;
            term = null;
            content = null;
            campaign = null;
            itemId = null;
            tagSet = null;
            pageType = null;
            sortType = null;
        }

        /**
         * Only the start time and the current and referrer view names appear in the text. The UTM
         * data, item id, tag set, sort type, page type and referrer URL are left out.
         */
        @Override
        public String toString() {
            return "Tracking.View [currentViewStartTime=" + currentViewStartTime + ", currentViewName="
                    + currentViewName + ", referrerViewName=" + referrerViewName + "]";
        }

    }

    /**
     * Facebook payload holding an Item and a label. Its fields are package-private, so code
     * outside this package sets them only through the chained setters.
     */
    public static class FacebookEvent implements Pools.PoolObject{
        Item product;
        String facebookEventLabel;

        FacebookEvent() {
        }

        public FacebookEvent setProduct(Item product) {
            this.product = product;
            return this;
        }

        public FacebookEvent setFacebookEventLabel(String facebookEventLabel) {
            this.facebookEventLabel = facebookEventLabel;
            return this;
        }


        /**
         * Clears both fields, matching a newly constructed FacebookEvent.
         */
        @Override
        public void reset() {
            this.product = null;
            this.facebookEventLabel = null;
        }

        /**
         * Calls product.getTitle(), so product must be set before this runs. Only the item's title
         * is shown, not the whole Item.
         */
        @Override
        public String toString() {
            return "FacebookEvent [product=" + product.getTitle() + ", facebookEventLabel="
                    + this.facebookEventLabel + "]";
        }
    }

    /**
     * AppBoy payload. Its setProduct stores an AppBoyEventDetails rather than an Item, alongside a
     * label string.
     */
    public static class AppBoyEvent implements Pools.PoolObject{
        AppBoyEventDetails appBoyEventDetails;
        String appBoyEventLabel;

        AppBoyEvent() {
        }

        public AppBoyEvent setProduct(AppBoyEventDetails appBoyEventDetails) {
            this.appBoyEventDetails = appBoyEventDetails;
            return this;
        }

        public AppBoyEvent setAppBoyEventLabel(String appBoyEventLabel) {
            this.appBoyEventLabel = appBoyEventLabel;
            return this;
        }


        @Override
        public void reset() {
            this.appBoyEventDetails = null;
            this.appBoyEventLabel = null;
        }

        /**
         * Calls appBoyEventDetails.toString(), so the details must be set before this runs.
         */
        @Override
        public String toString() {
            return "AppBoyEvent [product=" + appBoyEventDetails.toString() + ", AppBoyEventLabel="
                    + this.appBoyEventLabel + "]";
        }
    }

    /**
     * Ecommerce payload pairing an Item with the affiliation label set through
     * setAffiliationLabel.
     */
    public static class EcommerceEvent implements Pools.PoolObject{
        Item product;
        String affiliationLabel;

        EcommerceEvent() {
        }

        public EcommerceEvent setProduct(Item product) {
            this.product = product;
            return this;
        }

        public EcommerceEvent setAffiliationLabel(String label) {
            this.affiliationLabel = label;
            return this;
        }


        @Override
        public void reset() {
            this.product = null;
            this.affiliationLabel = null;
        }

        /**
         * Calls product.getTitle(), so product must be set before this runs.
         */
        @Override
        public String toString() {
            return "EcommerceEvent [product=" + product.getTitle() + ", affiliationLabel="
                    + this.affiliationLabel + "]";
        }
    }

    /**
     * Three-string event. The category, action and label constant holders above supply values for
     * its three public fields.
     */
    public static class Event implements Pools.PoolObject {

        public String category;

        public String action;

        public String label;

        Event() {
        }

        public Event setCategory(String category) {
            this.category = category;
            return this;
        }

        public Event setAction(String action) {
            this.action = action;
            return this;
        }

        public Event setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * Prints all three fields, so a cleared Event shows null for each.
         */
        @Override
        public String toString() {
            return "Tracking.Event [category=" + category + ", action=" + action + ", label="
                    + label + "]";
        }

        /**
         * Nulls all three fields, matching a newly constructed Event.
         */
        @Override
        public void reset() {
            this.category = null;
            this.action = null;
            this.label = null;
        }
    }

    /**
     * Called by the View pool to create a new View through the package-private constructor. It
     * returns the instance typed as Pools.PoolObject, as the interface method declares. The four
     * factories below follow the same pattern for their own payload types.
     */
    static class ViewPoolFactory implements Pools.PoolObjectFactory<Tracking.View> {
        @Override
        public Pools.PoolObject createPoolObject() {
            return new Tracking.View();
        }
    }

    static class EventPoolFactory implements Pools.PoolObjectFactory<Tracking.Event> {
        @Override
        public Pools.PoolObject createPoolObject() {
            return new Tracking.Event();
        }
    }

    static class AppBoyPoolFactory implements Pools.PoolObjectFactory<Tracking.AppBoyEvent> {
        @Override
        public Pools.PoolObject createPoolObject() {
            return new Tracking.AppBoyEvent();
        }
    }

    static class FacebookPoolFactory implements Pools.PoolObjectFactory<Tracking.FacebookEvent> {
        @Override
        public Pools.PoolObject createPoolObject() {
            return new Tracking.FacebookEvent();
        }
    }

    static class EcommercePoolFactory implements Pools.PoolObjectFactory<Tracking.EcommerceEvent> {
        @Override
        public Pools.PoolObject createPoolObject() {
            return new Tracking.EcommerceEvent();
        }
    }

}

/*
 * Defines the string vocabulary for interaction tracking and a mutable event record that carries
 * one interaction. Nested constant holders group the labels by role (field keys, type, category,
 * area, sub-area, detail, item and tag), matching ClickEvent's fields by name. An event comes from
 * getClickTracking, is filled with chained setters that each return the same instance, and can be
 * cleared with reset for reuse. getTrackingSearchBox maps a view name onto one of three searchbox
 * detail labels.
 */
package caltavio.android.services.tracking;

/**
 * All members are static, so nothing here depends on a ClickTracking instance.
 */
public class ClickTracking {

	/**
	 * The eleven keys line up by name with ClickEvent's eleven fields, with view standing for
	 * currentView and tagset for tagId. Every key is lowercase with no separator, so camelCase
	 * field names such as shopId or subArea are not equal to them.
	 */
	public static final class keys {
		public static final String type       = "type";
		public static final String time       = "time";
		public static final String view       = "view";
		public static final String category   = "category";
		/**
		 * The shopid and query keys correspond to the two ClickEvent fields that have no setter.
		 */
		public static final String shopid     = "shopid";
		public static final String query      = "query";
		public static final String area       = "area";
		public static final String subarea    = "subarea";
		public static final String detail     = "detail";
		public static final String itemid     = "itemid";
		public static final String tagset     = "tagset";
	}

	/**
	 * Values for ClickEvent.type; string comparison is case-sensitive, so the capitalised forms
	 * must be used exactly.
	 */
	public static final class eventType {
		public static final String CLICK = "Click";
		public static final String TEXT  = "Text";
	}

	/**
	 * Labels for ClickEvent.category. All are single capitalised words except CLICKEDOUT, whose
	 * value keeps an underscore that its constant name lacks.
	 */
	public static final class eventCategory {
		public static final String NAVIGATED	= "Navigated";
		public static final String ENTERED	    = "Entered";
		public static final String CLEARED	    = "Cleared";
		public static final String ADDED	    = "Added";
		public static final String REMOVED	    = "Removed";
		public static final String SELECTED	    = "Selected";
		public static final String UNSELECTED	= "Unselected";
		public static final String OPENED	    = "Opened";
		public static final String CLOSED	    = "Closed";
		public static final String SUBMITTED	= "Submitted";
		public static final String CLICKEDOUT	= "Clicked_Out";
		public static final String FILTERED	    = "Filtered";
		public static final String SWIPED	    = "Swiped";
	}

	/**
	 * Labels for ClickEvent.area. Separator style is mixed: some values use underscores, such as
	 * Top_Banners, and others spaces and hyphens, such as Category Navigation - Main, so reference
	 * the constant instead of retyping its text.
	 */
	public static final class eventArea {
		public static final String TOP_BANNERS				           = "Top_Banners";
		public static final String TOP_PAGE_OPTIONS			           = "Top_Page_Options";
		public static final String MAIN_NAVIGATION			           = "Main_Navigation";
		/**
		 * The same text is also eventSubArea.CATEGORY_NAVIGATION, so an area value and a sub-area
		 * value can be equal strings.
		 */
		public static final String CATEGORY_NAVIGATION                 = "Category Navigation";
		public static final String CATEGORY					           = "Category";
		public static final String SUB_CATEGORY				           = "Sub_Category";
		public static final String ITEM_GRID				           = "Item_Grid";
		public static final String SUGGESTED_ITEMS_GRID	    	       = "Suggested_Items_Grid";
		public static final String FAV_LIST_ITEM			           = "Fav_List_Item";
		public static final String ITEM_DETAIL				           = "Item_Detail";
		public static final String LUCENE					           = "Lucene";
		public static final String CAT_NAV_MAIN				           = "Category Navigation - Main";
		public static final String CAT_NAV_TOP_PAGE_OPTIONS	           = "Category Navigation - Top Page Options";
		public static final String CAT_NAV_MENU		        		   = "Category Navigation - Menu";
		public static final String UNKNOWN					           = "Unknown";
		public static final String CATEGORY_SELECTION				   = "Category Selection";
		/**
		 * The value ends in a space, so it is not equal to "Category Grid" written without one.
		 */
		public static final String CATEGORY_GRID		       		   = "Category Grid ";
		public static final String USER_AREA_TOP_PAGE_OPTIONS          = "User Area - Top Page Options";
		public static final String USER_AREA_BANNER               	   = "User Area - Banner";
		public static final String USER_AREA_SUGGESTED_ITEMS_GRID      = "User Area - Suggested Items Grid";
		public static final String USER_AREA_RECENTLY_VIEWED_GRID      = "User Area - Recently Viewed Grid";
		public static final String USER_AREA_MENU                      = "User Area - Menu";
		public static final String USER_AREA_SEARCHES                  = "User Area - Searches";
		public static final String FILTER                              = "Filter";
		public static final String MAIN_MENU_TOP                       = "Main Menu - Top";
		public static final String MAIN_MENU_OPTIONS                   = "Main Menu - Options";
		public static final String MAIN_MENU_CATEGORIES				   = "Main Menu - Categories";
		public static final String PREFERENCES_OPTIONS				   = "Preferences Options";
		public static final String GENDER_OPTIONS					   = "Gender Options";
		public static final String COUNTRY_OPTIONS					   = "Country Options";
		public static final String POPULAR_PRODUCTS				 	   = "Popular Products";
		public static final String SHARE_POPUP						   = "Share Popup";
		public static final String SORT_OPTIONS_POPUP			 	   = "Sort Options Popup";
		public static final String SORT_OPTIONS_DROPDOWN		 	   = "Sort Options Dropdown";
		public static final String CONFIRMATION					 	   = "Confirmation";
	}

	/**
	 * Labels for ClickEvent.subArea. Several values end in an underscore (IMAGE, OPTION,
	 * FILTER_OPTION) or a space (CATEGORY, SMALL_RIGHT, BREADCRUMB, BANNER, BOTTOM,
	 * PREVIOUS_SEARCH). Anything concatenated onto them joins directly after that character, e.g.
	 * IMAGE + 2 gives "Image_2".
	 */
	public static final class eventSubArea {
		public static final String EMPTY	  	= "";
		public static final String SEARCHBOX 	= "Searchbox";
		public static final String SEARCH_SUGGESTIONS 	= "Search Suggestions";
		public static final String LEFT_PRICE_TEXTBOX 	= "Left Price Textbox";
		public static final String RIGHT_PRICE_TEXTBOX 	= "Right Price Textbox";
		public static final String LARGE_LEFT   = "Large Left";
		public static final String BACKGROUND 	= "Background";
		/**
		 * Differs from eventArea.CATEGORY only by its trailing space, so the two strings are not
		 * equal.
		 */
		public static final String CATEGORY  	= "Category ";
		public static final String IMAGE     	= "Image_";
		public static final String CENTER 		= "Center";
		public static final String LEFT 		= "Left";
		public static final String RIGHT 		= "Right";
		public static final String SMALL_RIGHT 	   = "Small Right ";
		public static final String ITEM_NAVIGATION = "Item_Navigation";
		/**
		 * Same text as eventDetail.ITEM_TEXT.
		 */
		public static final String ITEM_TEXT       = "Item Text";
		public static final String BREADCRUMB = "Breadcrumb ";
		public static final String TOP_BANNER = "Top Banner";
		public static final String OPTION = "Option_";
		public static final String ITEM = "Item";
		public static final String BANNER = "Banner ";
		public static final String BOTTOM = "Bottom ";
		public static final String CATEGORY_NAVIGATION = "Category Navigation";
		public static final String TOP = "Top";
		public static final String SUGGESTIONS = "Suggestions";
		public static final String TAB_OPTION_1 = "Tab Option 1";
		public static final String TAB_OPTION_2 = "Tab Option 2";
		public static final String PREVIOUS_SEARCH_MODULE = "Previous Search Module";
		public static final String PREVIOUS_SEARCH        = "Previous Search ";
		public static final String FILTER_OPTION   = "Filter_Option_";
		public static final String NOTIFICATION = "Notification";
	}

	/**
	 * Labels for ClickEvent.detail. Values ending in an underscore (ITEM_REMOVE_BUTTON, CATEGOEY,
	 * SUB_CATEGORY_BUTTON, ITEM_IMAGE, SHOP_BUTTON, BREADCRUMB_TEXT, FILTER_OPTION_BUTTON) follow
	 * the same joining rule as the sub-area labels, e.g. SHOP_BUTTON + 4 gives "Shop_Button_4".
	 */
	public static final class eventDetail {
		public static final String HOME_BUTTON 	        	   = 				"Home_Button";
		public static final String FAVOURITES		           = 				"Favourites";
		public static final String MALE_BUTTON 	        	   = 				"Male_Button";
		public static final String FEMALE_BUTTON 	           = 				"Female_Button";
		public static final String PROMO_BANNER  	           = 				"Promo_Banner";
		public static final String POPULAR_ITEMS 	           = 				"Popular_Items";
		public static final String POPULAR_BRANDS 	           = 				"Popular_Brands";
		public static final String ITEM_REMOVE_BUTTON  	       = 				"Item_Remove_Button_";
		public static final String PREVIOUS_CATEGORY 		   = 				"Previous_Category";
		public static final String NEXT_CATEGORY 			   = 				"Next_Category";
		public static final String LUCENE_SEARCHBOX			   = 				"Lucene Searchbox";
		public static final String LUCENE_SUGGESTION		   = 				"Lucene_Suggestion";
		public static final String CATEGOEY					   = 				"Category_";
		public static final String SUB_CATEGORY_BUTTON   	   = 				"Sub_Category_Button_";
		public static final String ITEM_IMAGE				   = 				"Item_Image_";
		public static final String SIMILIAR_ITEMS			   = 				"Similar_Items";
		public static final String PREVIOUS_ITEM_IMAGE 		   = 				"Previous Item Image";
		public static final String NEXT_ITEM_IMAGE 			   =  				"Next_Item_Image";
		public static final String ITEM_TEXT 		 		   = 	        		"Item Text";
		public static final String ITEM_DESCRIPTION_TEXT  	   =    			"Item Description Text";
		public static final String ITEM_BUTTON  		 	   =    			"Item_Button";
		public static final String SHOP_BUTTON		 	   	   =    			"Shop_Button_";
		public static final String SHOP_TEXT		 	   	   =    			"Shop Text";
		public static final String WISHLIST_BUTTON			   = 				"Wishlist_Button";
		public static final String MORE_DETAILS				   = 				"More_Details";
		public static final String SHARE_BUTTON				   = 				"Share_Button";
		public static final String ALERTS					   = 				"Alerts";
		public static final String BACK_BUTTON				   = 				"Back_Button";
		/**
		 * getTrackingSearchBox returns this for the "brand" view; SHOP_SEARCHBOX and
		 * UNKNOWN_SEARCHBOX below are its other two possible results.
		 */
		public static final String BRAND_SEARCHBOX		  	   = 			    "Brand Searchbox";
		public static final String BRAND_SEARCHBOX_SUGGESTION  =				"Brand Searchbox Suggestion";
		public static final String SHOP_SEARCHBOX	  	   	   = 			    "Shop Searchbox";
		public static final String SHOP_SEARCHBOX_SUGGESTION   =				"Shop Searchbox Suggestion";
		public static final String UNKNOWN_SEARCHBOX  		   =				"Unknown Searchbox";
		public static final String SEARCH_BUTTON   		   	   =				"Search_Button";
		public static final String CATEGORY_BUTTON  		   =				"Category_Button";
		public static final String LUCENE_BUTTON                = 				    "Lucene_Button" ;
		public static final String FILTER_OPTIONS_BUTTON       =			           "Filter_Options_Button" ;
		public static final String PREVIOUS_ITEM_SWIPE        =					"Previous Item Swipe";
		public static final String NEXT_ITEM_SWIPE             =		    	    "Next Item Swipe";
		public static final String PRICE_TEXTBOX			   =				    "Price Textbox";
		public static final String SORT_OPTION_BUTTON		   =					"Sort_Option_Button";
		public static final String FAVOURITES_BUTTON		   =					"Favourites_Button";
		public static final String CATEGORY_FILTER_BUTTON	   =					"Category Filter Button";
		public static final String PREVIOUS_SUGGESTED_ITEMS    =					"Previous Suggested Items";
		public static final String NEXT_SUGGESTED_ITEMS		   =					"Next Suggested Items";
		public static final String SETTINGS        			   =				    "Settings";
		public static final String SETTINGS_BUTTON			   =					"Settings_Button";
		public static final String REGION_BUTTON 			   =					"Region Button"; 
		public static final String GENDER_BUTTON			   =					"Gender Button";
		public static final String MATERIAL_BUTTON 			   =					"Material Button";
		public static final String SIZE_BUTTON 				   =					"Size Button";
		public static final String STYLE                       =					"Style";
		public static final String COLOUR_BUTTON               =					"Colour Button"; 
		public static final String NEXT_ITEM_BUTTON            =					"Next Item Button";
		public static final String PREVIOUS_ITEM_BUTTON		   =					"Previous Item Button";
		public static final String MORE_BUTTON				   =					"More Button";
		public static final String MORE_SHOPS_BUTTON		   =					"More Shops Button";
		public static final String MOST_WANTED_TAB		       =					"Most Wanted Tab";
		public static final String RECENT_ITEMS_TAB		   	   =					"Recent Items Tab";
		public static final String RECENT_SEARCH_BUTTON		   =			    	"Recent Search Button"; 
		public static final String SITE_SEARCH_BOX			   =					"Site Search Box";
		public static final String SHOP_SEARCHBOX_BUTTON	   =					"Shop Searchbox Button";
		public static final String MORE_CATEGORIES_BUTTON	   =					"More Categories Button";
		public static final String MORE_BRANDS_BUTTON	   	   =					"More Brands Button";
		public static final String BREADCRUMB_TEXT  		   =		    		"Breadcrumb_Text_";
		public static final String FULL_SCREEN_ITEM_IMAGE	   =					"Full_Screen_Item_Image";
		public static final String CATEGORY_BANNER			   =					"Category Banner";
		public static final String EMAIL_BUTTON				   =					"Email Button";
		public static final String CONTACT_BUTTON			   =					"Contact_Button";
		public static final String ABOUTUS_BUTTON			   =					"AboutUs_Button";
		public static final String TERMS_BUTTON				   =					"Terms_Button";
		public static final String LIKE_BUTTON				   =					"Like_Button";
		public static final String FACEBOOK_BUTTON			   =					"Facebook Button";
		public static final String TWITTER_BUTTON			   =					"Twitter Button";
		public static final String NOTIFICATION_SELECTED 	   = 				    "Notification Selected";
		public static final String LARGE_ITEMS_BUTTON 	   	   =					"Large Items Button";
		public static final String SMALL_ITEMS_BUTTON 	   	   =					"Small Items Button";
		public static final String BURGER_MENU_BUTTON		   =					"Burger_Menu_Button";
		public static final String SORT_OPTIONS_TEXT		   =					"Sort Options Text";
		public static final String SORT_OPTIONS_BUTTON		   =					"Sort Options Button";
		public static final String FILTER_CLEAR_BUTTON		   =					"Filter_Clear_Button";
		public static final String FILTER_APPLY_BUTTON		   =					"Filter_Apply_Button";
		public static final String FILTER_MENU_BUTTON		   =					"Filter Menu Button";
		public static final String FILTER_MENU_BACKGROUND	   =					"Filter Menu Background";
		public static final String FILTER_OPTION_BUTTON		   =					"Filter_Option_Button_";
		public static final String MERCHANDISE_BUTTON		   = 				    "Merchandise Button";
		public static final String PATTERN_BUTTON			   = 				    "Pattern Button";
		public static final String CATEGORY_SEARCH_BUTTON	   =					"Category_Search_Button";
		public static final String TUTORIAL_BUTTON			   =					"Tutorial Button";
		/**
		 * The value is "Confirmation_Button", which shares no words with the constant name, so the
		 * text carried in an event will not contain the name.
		 */
		public static final String GENDER_COUNTRY_CONFIRM_BUTTON =					"Confirmation_Button";
	}

	/**
	 * Holds a single constant, whose value equals eventSubArea.EMPTY and eventTagId.EMPTY.
	 */
	public static final class eventItemId {
		public static final String EMPTY	  	= "";
	}

	/**
	 * EMPTY here is a String while ClickEvent.tagId is an int array, so this constant cannot be
	 * passed to setTagId.
	 */
	public static final class eventTagId {
		public static final String EMPTY	  	= "";
	}

	/**
	 * Mutable record of one interaction. Every field is public, so it can be set directly as well
	 * as through the setters; shopId and query have no setter and are set only by direct
	 * assignment. Nothing is validated, and any field left unset stays null.
	 */
	public static class ClickEvent {
		public String currentView;
		public String category;
		public String type;
		public String detail;
		public String shopId;
		public String query;
		public String area;
		public String subArea;
		/**
		 * Held by reference: setTagId stores the caller's array itself, so later changes to that
		 * array show up in the event.
		 */
		public int[] tagId;
		public String itemId;
		/**
		 * Boxed Long, so an unset time is null rather than 0; reset returns it to null.
		 */
		public Long time;

		/**
		 * Package-private, so code outside this package gets instances through getClickTracking.
		 */
		ClickEvent() {

		}

		/**
		 * Each setter stores its argument unchanged, null included, and returns this so calls
		 * chain, e.g.
		 * getClickTracking().setType(eventType.CLICK).setCategory(eventCategory.OPENED).
		 */
		public ClickEvent setCurrentView(String currentView) {
			this.currentView = currentView;
			return this;
		}

		public ClickEvent setType(String type) {
			this.type = type;
			return this;
		}

		/**
		 * The only getter; other fields are read directly. Returns null if setTime was never
		 * called or reset has run.
		 */
		public Long getTime() {
			return time;
		}

		public ClickEvent setTime(Long time) {
			this.time = time;
			return this;
		}

		public ClickEvent setCategory(String category) {
			this.category = category;
			return this;
		}

		public ClickEvent setDetail(String detail) {
			this.detail = detail;
			return this;
		}

		public ClickEvent setArea(String area) {
			this.area = area;
			return this;
		}

		public ClickEvent setSubArea(String subArea) {
			this.subArea = subArea;
			return this;
		}

		public ClickEvent setTagId(int[] tagId) {
			this.tagId = tagId;
			return this;
		}

		public ClickEvent setItemId(String itemId) {
			this.itemId = itemId;
			return this;
		}


		/**
		 * Prints only category, type and detail; view, area, sub-area, ids, shop, query and time
		 * are left out, so two different events can print the same text.
		 */
		@Override
		public String toString()
		{
			return "ClickTracking.Event [category=" + category + ", type=" + type + ", detail=" + detail + "]";
		}

		/**
		 * Sets all eleven fields back to null, matching a newly constructed event, so an instance
		 * can be reused instead of allocating a new one.
		 */
		public void reset() {
			currentView = null;
			category = null;
			type = null;
			detail = null;
			area = null;
			subArea = null;
			tagId = null;
			itemId = null;
			time = null;
			shopId = null;
			query = null;
		}

	}

	/**
	 * Returns a new, empty event on every call; instances are never shared, so one caller's
	 * setters cannot change another caller's event.
	 */
	public static ClickEvent getClickTracking() {

		return new ClickEvent();
	}

	/**
	 * Maps a view name to a searchbox detail label. The match is exact and case-sensitive: "shop"
	 * gives SHOP_SEARCHBOX, "brand" gives BRAND_SEARCHBOX, and null, "Shop" or any other text
	 * falls through to UNKNOWN_SEARCHBOX.
	 */
	public static String getTrackingSearchBox(String view) {
		// Guards the equals calls below, which would throw NullPointerException on a null view.
		if(view != null){
			if (view.equals("shop"))
				return ClickTracking.eventDetail.SHOP_SEARCHBOX;
			else if (view.equals("brand"))
				return ClickTracking.eventDetail.BRAND_SEARCHBOX;
		}

		return ClickTracking.eventDetail.UNKNOWN_SEARCHBOX;
	}
}

/*
 * Collects the app's protocol vocabulary as compile-time constants: integer action codes at the
 * top level, and under json the message keys, remote method names with their parameter keys,
 * enumerated values, response statuses and cache settings. The action codes and the method-name
 * strings are separate sets, and nothing in this class links a code to its method, so any pairing
 * between them is made outside it. Every field is static final with a literal initializer, so the
 * compiler copies each value into the classes that use it, and a changed value only reaches them
 * once they are recompiled.
 */
package caltavio.android.constants;

public final class API {

    /**
     * Zero is not used by any action code below, so it can never be mistaken for one.
     */
    public static final int NONE = 0;

    //ACTION ID's
    public static final int CONFIRM_NOTIFICATION = 1;
    public static final int GET_FILTER_SUGGESTIONS_BY_QUERY = 2;
    public static final int GET_IMPRINT = 3;
    public static final int GET_ITEM_BY_ID = 4;
    public static final int GET_ITEMS_BY_IDS = 5;
    public static final int GET_ITEMS_BY_FILTER = 6;
    public static final int GET_ITEMS_BY_SIMILARITY = 7;
    public static final int GET_MOST_WANTED_ITEMS = 8;
    public static final int GET_MOST_WANTED_SHOPS = 9;
    public static final int GET_RECENT_SEARCHS = 10;
    public static final int GET_SHARE_CONTENT = 11;
    public static final int GET_STRUCTURE = 12;
    public static final int GET_SUGGESTIONS_BY_QUERY = 13;
    public static final int GET_RECENT_VIEWED_ITEMS = 14;
    public static final int CRASH_REPORT = 15;
    public static final int DISPATCH_STATS = 16;
    public static final int DEVICE_DATA = 17;
    public static final int GET_HOME_CONTENT = 18;
    public static final int GET_URL_TO_TAGIDS = 19;

    /**
     * Nested classes group the strings by role: call entry keys, stats keys, method names with
     * per-method parameter keys, fixed values, response statuses and cache settings.
     */
    public static final class json {
        public static final class call {
            public static final String METHODKEY = "methodKey";
            public static final String METHODNAME = "methodName";
            public static final String PARAMETER = "parameter";
        }

        public static final class stats {
            /**
             * Some key strings do not echo their constant names, for example STATS_HISTORY is
             * "history" and FORCE_USER_DATA_UPDATE is "updateUser", so search by the string when
             * matching a payload.
             */
            public static final String APP_TYPE = "appType";
            public static final String DEVICE_TYPE = "deviceType";
            public static final String APP_VERSION = "appVersion";
            public static final String SYSTEM_VERSION = "systemVersion";
            public static final String USER_TYPE = "userType";
            public static final String USER_GENDER = "userGender";
            public static final String DEVICE_DETAILS = "deviceDetails";
            public static final String APP_START_TIME = "appStartTime";
            public static final String CONNECTION_TYPE = "connectionType";
            /**
             * This is only the key "notificationVersion"; the number that goes with it is
             * values.NOTIFICATION_VERSION, a separate constant with the same simple name, so
             * imports must keep the two apart.
             */
            public static final String NOTIFICATION_VERSION = "notificationVersion";
            public static final String DEVICE_TOKEN = "deviceToken";
            public static final String STATS_HISTORY = "history";
            public static final String FORCE_USER_DATA_UPDATE = "updateUser";
            public static final String STATS_JSON_CACHE_DATA_SIZE = "jsonCacheDataSize";
            public static final String STATS_JSON_AVG_FETCH_TIME = "jsonAvgFetchTime";
            public static final String STATS_JSON_FETCH_DATA_SIZE = "jsonFetchDataSize";
            public static final String STATS_IMAGE_DISKCACHE_DATA_SIZE = "imageCacheDataSize";
            public static final String STATS_IMAGE_AVG_FETCH_TIME = "imageAvgFetchTime";
            public static final String STATS_IMAGE_FETCH_DATA_SIZE = "imageFetchDataSize";
        }

        public static final class method {
            /**
             * Several method strings differ from their constant names: GET_IMPRINT is
             * "getContent", CRASH_REPORT is "reportCrash", and GET_TAG_SET_FROM_URL sits beside
             * the action code GET_URL_TO_TAGIDS and the parameter class GetTagIdsFromUrl.
             */
            public static final String GET_TAG_SET_FROM_URL = "getTagSetFromUrl";
            public static final String GET_HOME_CONTENT = "getHomeContent";
            public static final String GET_ITEMS_BY_FILTER = "getItemsByFilter";
            public static final String GET_ITEMS_BY_IDS = "getItemsByIds";
            public static final String GET_FILTER_SUGGESTIONS_BY_QUERY = "getFilterSuggestionsByQuery";
            public static final String GET_ITEMS_BY_SIMILARITY = "getItemsBySimilarity";
            public static final String GET_ITEM_BY_ID = "getItemById";
            public static final String GET_MOST_WANTED_ITEMS = "getMostWantedItems";
            public static final String GET_MOST_WANTED_SHOPS = "getMostWantedShops";
            public static final String GET_RECENT_SEARCHS = "getRecentSearchs";
            public static final String GET_RECENT_VIEWED_ITEMS = "getRecentViewedItems";
            public static final String GET_STRUCTURE = "getStructure";
            public static final String GET_SUGGESTIONS_BY_QUERY = "getSuggestionsByQuery";
            public static final String GET_IMPRINT = "getContent";
            public static final String GET_SHARE_CONTENT = "getShareContent";
            public static final String CONFIRM_NOTIFICATION = "confirmNotification";
            public static final String GET_DEVICE_DATA = "getDeviceData";
            public static final String CRASH_REPORT = "reportCrash";

            /**
             * Each nested class lists the parameter keys for one method. Shared keys such as
             * "pageSize", "offset", "priceFrom" and "priceTo" are declared again in each class, so
             * changing one of them leaves the equal strings in the other classes as they were.
             */
            public static final class GetTagIdsFromUrl {
                public static final String URL = "url";
            }

            public static final class CrashReport {
                public static final String TITLE = "title";
                public static final String DETAIL = "detail";
                public static final String REPORT = "report";
            }

            public static final class GetShareContent {
                public static final String SKIP_PROMO_LINKS = "skipPromoLinks";
                /**
                 * The string "itemIds" is also the value of GetItemsByIds.IDS.
                 */
                public static final String ITEM_IDS = "itemIds";
            }

            public static final class GetStructure {
                public static final String TEST = "test";
            }

            public static final class GetMostWantedShops {
                public static final String PAGESIZE = "pageSize";
                public static final String OFFSET = "offset";
            }

            public static final class GetMostWantedItems {
                /**
                 * TAGSETS is the plural "tagSets", unlike the singular "tagSet" used by
                 * GetFilterSuggestionsByQuery and GetItemsByFilter.
                 */
                public static final String TAGSETS = "tagSets";
                public static final String PAGESIZE = "pageSize";
                public static final String OFFSET = "offset";
            }

            public static final class GetItemsBySimilarity {
                public static final String ITEMID = "itemId";
                public static final String PRICETO = "priceTo";
                public static final String PRICEFROM = "priceFrom";
                public static final String PAGESIZE = "pageSize";
                public static final String OFFSET = "offset";
            }

            public static final class GetItemsByIds {
                /**
                 * The constant is named IDS, but its key string is "itemIds".
                 */
                public static final String IDS = "itemIds";
                public static final String PAGESIZE = "pageSize";
                public static final String OFFSET = "offset";
            }

            public static final class GetItemById {
                public static final String ITEMID = "itemId";
            }

            public static final class GetFilterSuggestionsByQuery {
                public static final String QUERY = "query";
                public static final String PAGESIZE = "pageSize";
                public static final String PRICETO = "priceTo";
                public static final String PRICEFROM = "priceFrom";
                public static final String TAGSET = "tagSet";
                public static final String TYPE = "type";
            }

            public static final class GetItemsByFilter {
                public static final String QUERY = "query";
                public static final String TAGSET = "tagSet";
                public static final String PRICETO = "priceTo";
                public static final String PRICEFROM = "priceFrom";
                /**
                 * SORTYPE's key string is "sortType".
                 */
                public static final String SORTYPE = "sortType";
                public static final String OFFSET = "offset";
                public static final String PAGESIZE = "pageSize";
            }

            public static final class GetSuggestionsByQuery {
                public static final String QUERY = "query";
                public static final String PAGESIZE = "pageSize";
                public static final String OFFSET = "offset";
            }

            public static final class ConfirmNotification {
                public static final String NOTIFICATION_ID = "notificationId";
                /**
                 * The key string here is just "fetch".
                 */
                public static final String FETCH_NOTIFICATION_CONTENT = "fetch";
            }
        }

        public static final class values {
            /**
             * These are value strings rather than keys; note that APP_RELEASE is "final".
             */
            public static final String CONNECTION_CELLULAR = "cellular";
            public static final String CONNECTION_WIFI = "wifi";
            public static final String DEVICE_PHONE = "phone";
            public static final String DEVICE_TABLET = "tablet";
            public static final String USER_EXTERN = "extern";
            public static final String USER_INTERN = "intern";
            public static final String APP_DEVELOPMENT = "development";
            public static final String APP_RELEASE = "final";
            /**
             * API_VERSION and NOTIFICATION_VERSION are ints, unlike the String members above them.
             */
            public static final int API_VERSION = 6;
            public static final int NOTIFICATION_VERSION = 1;
        }

        public final static class response {
            public static final String OK = "ok";
            public static final String ERROR = "error";
        }

        /**
         * Top-level keys declared directly in json, next to its nested classes.
         */
        public static final String CALL = "call";
        public static final String EVENTS = "events";
        public static final String STATS = "stats";
        public static final String VERSION = "version";

        public static final class cache {

            /**
             * MOSTWANTED_LIFETIME is twice STANDARD_LIFETIME (600000 against 300000); the file
             * durations below, 86400000, are 288 times STANDARD_LIFETIME and 144 times
             * MOSTWANTED_LIFETIME.
             */
            public static final long STANDARD_LIFETIME = 300000;
            public static final long MOSTWANTED_LIFETIME = 600000;

            /**
             * Each file entry pairs a FILENAME with a FILEDURATION; both entries here use the same
             * duration but different names, "struct" and "content".
             */
            public static final class categoryTree {
                public static final String FILENAME = "struct";
                public static final long FILEDURATION = 86400000;
            }

            public static final class extraImprint {
                public static final String FILENAME = "content";
                public static final long FILEDURATION = 86400000;
            }
        }
    }

}

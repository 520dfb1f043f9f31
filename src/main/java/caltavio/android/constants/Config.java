/*
 * Holds store link prefixes and app-wide switches. The fields declared final, including
 * ACTIVE_STORE, are compile-time constants, while the other flags are mutable statics that any
 * code can reassign at run time.
 */
package caltavio.android.constants;

public class Config {
    public final static class stores {
        /**
         * Each store has an app-scheme prefix and a web prefix; all but SAMSUNG_WEB end in an
         * empty query parameter or a path slash, so text appended goes straight into the link.
         */
        public final static String GOOGLE_PLAY = "market://details?id=";
        public final static String GOOGLE_PLAY_WEB = "https://play.google.com/store/apps/details?id=";
        public final static String AMAZON = "amzn://apps/android?p=";
        public final static String AMAZON_WEB = "http://www.amazon.com/gp/mas/dl/android?p=";
        public final static String SAMSUNG = "samsungapps://ProductDetail/";
        public final static String SAMSUNG_WEB = "http://apps.samsung.com";
    }

    public final static boolean TEST_PROJECT = false;

    public static final boolean IMAGE_DEBUGGING = false;

    public static final String ACTIVE_STORE = Config.stores.GOOGLE_PLAY;

    public static boolean TEST_CATEGORY_TREE = false;

    public static boolean DEVELOPER_MODE = false;

    public static boolean NEW_DESIGN = true;

    public static boolean STOP_LOADING_IMAGES = false;

    public static boolean USE_CLEAN_ARCHI = false;

    public static boolean PICASSO_DEBUG = false;

    public static boolean ENABLE_STRICT_MODE = false;

    public static boolean IS_AMAZON_RELEASE = false;
}

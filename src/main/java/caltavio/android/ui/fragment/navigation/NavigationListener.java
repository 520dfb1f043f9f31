package caltavio.android.ui.fragment.navigation;

import caltavio.android.model.Category;
import caltavio.android.model.ImprintContent;

/**
 * A callback interface that the subscribing activity must implement, to make it possible for
 * this list of items to communicate with activity and appropriate fragments.

 * If the subscriber does not implement this interface, it will encounter a
 * {@link ClassCastException} as the UI interaction will trigger this interface.
 */
public interface NavigationListener {

    /**
     * Class definition of all used action for callback
     */
    class Action {
        /**
         * Codes passed to onNavigationAction. Values must stay distinct, because hosts tell
         * actions apart by value alone.
         */
        public static final int RATE_US = 0;
        public static final int SETTINGS = 1;
        public static final int DEV_STATS = 2;
        public static final int HOME = 3;
        public static final int FAVORITES = 4;
        public static final int TUTORIAL = 5;
        public static final int DEV_MODE = 6;
        public static final int TOOGLE_CATEGORY_TREE = 7;
        public static final int IMPRINT = 8;
        public static final int SEARCH = 9;
        public static final int DEV_CLEAR_IMAGE_CACHE = 10;
        public static final int DEV_CLEAR_REQUEST_CACHE = 11;
        public static final int DEV_USE_PICASSO = 12;
        public static final int DEV_SHOW_DB = 13;
        public static final int CATEGORIES = 14;
    }

    /**
     * selPosition is the index in the top-level tree. color is the colour ColorizeService assigned
     * to that index.
     */
    void onTopCategorySelected(Category category,int selPosition,int color);

    /**
     * Will be called whenever a an action will be clicked
     */
    void onNavigationAction(int action);

    /**
     *  Will be called whenever a imprint entry is selected
     */
    void onImprintContentSelected(ImprintContent content,boolean isPrice);

    /**
     * A dummy implementation of {@link NavigationListener} callbacks interface
     */
    NavigationListener sDummyCallbacks = new NavigationListener () {
        // One shared no-op instance. NavigationFragment installs it on detach, so calls after
        // detach are ignored.
        @Override
        public void onImprintContentSelected(ImprintContent content,boolean isPrice) {
            // Stub
        }
        @Override
        public void onTopCategorySelected(Category category,int topCategoryIndexPosition,int categoryThemeColor) {
            // Stub
        }
        @Override
        public void onNavigationAction(int action) {
            // Stub
        }
    };

}

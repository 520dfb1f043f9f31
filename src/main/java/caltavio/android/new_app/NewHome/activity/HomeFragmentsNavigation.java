/*
 * Switches between the home, search and category screens and locks or unlocks the drawer.
 */
package caltavio.android.new_app.NewHome.activity;

public interface HomeFragmentsNavigation {

    void showSearchFragment(boolean micClick);

    void showHomeFragment();

    void showCategories();

    void toggleBlockDrawer(boolean block);
}

package caltavio.android.ui.activity;

/**
 * Activity for Favorites list
 */
public class FavoritesTabletActivity extends FavoritesMobileActivity {

}

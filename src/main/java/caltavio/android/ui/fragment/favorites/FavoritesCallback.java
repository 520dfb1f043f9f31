/*
 * Reports that an entry was added or removed at an adapter position.
 */
package caltavio.android.ui.fragment.favorites;

public interface FavoritesCallback {
	void itemAdded(int position);
	void itemRemoved(int position);
}

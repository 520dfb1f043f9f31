/*
 * Callback receiving the suggestion cursor and the clicked row's adapter position.
 */
package caltavio.android.ui.adapter;

import android.database.Cursor;

public interface SuggestionSelected {
    void onItemClick(Cursor cursor, int position);
}

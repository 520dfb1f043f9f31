/*
 * Turns a list of stored searches into a cursor laid out in SearchManager's suggestion columns,
 * and reads the intent data back out of a selected suggestion row. Each row carries its list
 * position as both _id and intent data id, plus the same lastSearchId as intent data. This lets
 * buildUriDataFromSuggestionCursor rebuild a path of lastSearchId followed by position from any
 * row. Suggestion rows get a search icon and their type as a second line, while SearchTerm rows
 * get a different icon and no second line.
 */
package caltavio.android.services.persistence;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import caltavio.android.R;
import caltavio.android.model.SearchTerm;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;

public class SuggestionsContract {

	public static final String PATH = "search_suggest_query";

	public static final Uri CONTENT_URI = CaltavioProvider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.caltavio." + PATH;

	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.caltavio." + PATH;

	/**
	 * Index constants below must follow this column order.
	 */
	public static final String[] PROJECTION = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

	public static final int PROJECTION_ID_INDEX = 0;
	public static final int PROJECTION_ICON_INDEX = 1;
	public static final int PROJECTION_TITLE_INDEX = 2;
	public static final int PROJECTION_SUBTITLE_INDEX = 3;
	public static final int PROJECTION_INTENT_DATA_INDEX = 4;
	public static final int PROJECTION_INTENT_DATA_ID_INDEX = 5;

	public static MatrixCursor buildSearchSuggestionsCursor(List<VmObject> suggestions, long lastSearchId) {
		// The 10 is only the starting row capacity, and more rows can still be added.
		final MatrixCursor result = new MatrixCursor(PROJECTION, 10);

		if (suggestions.size() > 0) {
			Object row;
			String icon;
			Suggestion sug;
			SearchTerm search;
			// Items that are neither Suggestion nor SearchTerm add no row but still use up a
			// position, so ids can skip numbers.
			for (int i = 0, size = suggestions.size(); i < size; i++) {
				final Object[] columns = new Object[PROJECTION.length];
				row = suggestions.get(i);

				if (row instanceof Suggestion) {
					sug = (Suggestion) row;
					columns[PROJECTION_INTENT_DATA_ID_INDEX] = Integer.toString(i);
					// Icons are passed as drawable resource ids in string form.
					icon = Integer.toString(R.drawable.ic_suggestion_search);
					columns[PROJECTION_TITLE_INDEX] = sug.getTitle();
					columns[PROJECTION_SUBTITLE_INDEX] = sug.getType();
					columns[PROJECTION_ICON_INDEX] = icon;
					columns[PROJECTION_ID_INDEX] = Integer.toString(i);
					columns[PROJECTION_INTENT_DATA_INDEX] = Long.toString(lastSearchId);
					result.addRow(columns);

				} else if (row instanceof SearchTerm) {
					search = (SearchTerm) row;
					columns[PROJECTION_INTENT_DATA_ID_INDEX] = Integer.toString(i);
					icon = Integer.toString(R.drawable.ic_suggestion_store);
					columns[PROJECTION_TITLE_INDEX] = search.getTitle();
					columns[PROJECTION_ICON_INDEX] = icon;
					columns[PROJECTION_ID_INDEX] = Integer.toString(i);
					columns[PROJECTION_INTENT_DATA_INDEX] = Long.toString(lastSearchId);
					result.addRow(columns);
				}
			}

		}
		return result;

	}

	public static Uri buildUriDataFromSuggestionCursor(Cursor cursor) {

		// The cursor must be positioned on a row built by buildSearchSuggestionsCursor. With
		// lastSearchId 7 on the row at position 2, this gives a uri whose path segments are 7 and
		// then 2.
		final Uri result = Uri.EMPTY.buildUpon().appendPath(cursor.getString(PROJECTION_INTENT_DATA_INDEX)).appendPath(cursor.getString(PROJECTION_INTENT_DATA_ID_INDEX))
				.build();

		return result;
	}

}

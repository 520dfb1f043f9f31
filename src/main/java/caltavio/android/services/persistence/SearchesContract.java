/*
 * Defines the table, content URIs, columns and projection for stored searches, and converts
 * between its rows and the SearchTerm and Suggestion models. Rows live in an FTS3 virtual table
 * whose title column is queried either by exact equality or by full-text MATCH, and sColumnMap
 * exposes the implicit rowid as _id. Writers build ContentValues stamped with the current time in
 * the timestamp column, which DEFAULT_SORT orders newest first. Readers walk a cursor in
 * PROJECTION order and choose the model type per row from whether the tag-ids column is null, so a
 * row written from a SearchTerm, which has no tag ids, reads back as a SearchTerm.
 */
package caltavio.android.services.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import caltavio.android.model.SearchTerm;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.util.Converter;
import caltavio.android.util.UiUtil;

public class SearchesContract {

	public static final String PATH = "searches";

	public static final Uri CONTENT_URI = CaltavioProvider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.caltavio." + PATH;
	
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.caltavio." + PATH;
	
	public static final String DEFAULT_SORT = Columns.DATE + " DESC";

	public static final String TABLE = "FTS" + PATH;
	
	/**
	 * A full-text virtual table is used so the title column can be searched with MATCH, as in
	 * MATCH_TITLE_SELECTION.
	 */
	public static final String CREATE_STATEMENT = "CREATE VIRTUAL TABLE " + TABLE + " USING fts3 (" + Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ", " + Columns.TITLE + " TEXT" + ", " + Columns.TYPE + " TEXT" + ", " + Columns.TAG_IDS + " TEXT" + ", " + Columns.DATE + " INTEGER" + "); ";
	
	/**
	 * Column order here fixes the PROJECTION_*_INDEX constants below, so reordering one means
	 * changing the other.
	 */
	public static final String[] PROJECTION = { Columns.ID, Columns.TITLE, Columns.TYPE, Columns.TAG_IDS, Columns.DATE };
	
	public static final int PROJECTION_ID_INDEX = 0;
	
	public static final int PROJECTION_TITLE_INDEX = 1;
	
	public static final int PROJECTION_TYPE_INDEX = 2;
	
	public static final int PROJECTION_TAGIDS_INDEX = 3;
	
	public static final int PROJECTION_DATE_INDEX = 4;

	/**
	 * Must be followed by an already quoted literal, e.g. title = 'shoes', so callers escape the
	 * value themselves.
	 */
	public static final String TITLE_EQUAL = Columns.TITLE + " = ";

	/**
	 * Projection map from public column names to SQL expressions. Each name maps to itself except
	 * _id, which reads the virtual table's rowid under that alias: a request for _id selects rowid
	 * AS _id.
	 */
	public static final ArrayMap<String, String> sColumnMap = buildColumnMap();

	public static final String MATCH_TITLE_SELECTION = Columns.TITLE + " MATCH ?";

	private static ArrayMap<String, String> buildColumnMap() {
		final ArrayMap<String, String> map = new ArrayMap<>();
		map.put(Columns.TITLE, Columns.TITLE);
		map.put(Columns.TYPE, Columns.TYPE);
		map.put(Columns.TAG_IDS, Columns.TAG_IDS);
		map.put(Columns.DATE, Columns.DATE);
		map.put(Columns.ID, "rowid AS " + BaseColumns._ID);
		return map;
	}

	public static final class Columns {

		public static final String ID = BaseColumns._ID;
		public static final String TITLE = "title";
		public static final String TYPE = "type";
		public static final String TAG_IDS = "tagIds";
		public static final String DATE = "timestamp";
	}

	public static Uri buildUri(long id) {
		return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
	}

	/**
	 * Expects the id as the second path segment, as buildUri makes it, so searches/42 gives "42".
	 * A null uri yields "-1", which callers parse to -1.
	 */
	public static String getId(Uri uri) {
		return (uri != null) ? uri.getPathSegments().get(1) : "-1";
	}

	/**
	 * Reads every row from the first onward and closes the cursor in all cases. A null cursor
	 * gives an empty list, and an exception midway returns the rows converted before it.
	 */
	public static List<VmObject> cursorToDomainObjectList(final Cursor cursor) {
		final List<VmObject> values = new ArrayList<VmObject>();
		VmObject value;
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					value = cursorToDomainObject(cursor);
					values.add(value);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				// Return the entries read so far
				return values;
			} finally {
				cursor.close();
			}
		}
		return values;
	}

	/**
	 * Reads by the PROJECTION_*_INDEX positions, so the cursor must come from a query that used
	 * PROJECTION.
	 */
	public static VmObject cursorToDomainObject(Cursor cursor) {
		VmObject value = null;

		// Rows with tag ids are suggestions, the others plain search terms
		final String type = cursor.getString(PROJECTION_TAGIDS_INDEX);
		if (type != null) {
			final Suggestion suggestion = new Suggestion();
			suggestion.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
			suggestion.setType(UiUtil.replaceHtmlNewLine(cursor.getString(PROJECTION_TYPE_INDEX)).toString());
			suggestion.setTagSet(Converter.getFromString(cursor.getString(PROJECTION_TAGIDS_INDEX)));
			value = suggestion;

		} else {
			final SearchTerm searchEntry = new SearchTerm();
			searchEntry.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
			value = searchEntry;
		}

		return value;
	}

	/**
	 * Sets only title and timestamp. Leaving tag ids null is what makes cursorToDomainObject read
	 * the row back as a SearchTerm.
	 */
	public static ContentValues buildContentValues(SearchTerm search) {
		final ContentValues values = new ContentValues();
		values.put(Columns.TITLE, search.getTitle());
		values.put(Columns.DATE, Calendar.getInstance().getTimeInMillis());
		return values;
	}

	public static ContentValues buildContentValues(Suggestion suggestion) {
		final ContentValues values = new ContentValues();
		values.put(Columns.TITLE, suggestion.getTitle());
		values.put(Columns.TYPE, suggestion.getType());
		// The tag set is stored as text through Converter.getAsString, and cursorToDomainObject
		// reads it back with Converter.getFromString.
		values.put(Columns.TAG_IDS, Converter.getAsString(suggestion.getTagSet()));
		values.put(Columns.DATE, Calendar.getInstance().getTimeInMillis());
		return values;
	}

}

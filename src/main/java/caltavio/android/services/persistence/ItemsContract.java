/*
 * Defines the items table, its columns, projection and sort, and the content URIs and MIME types
 * for items. It converts between Item objects and rows. Each item is stored as compressed JSON in
 * a BLOB keyed by product id, with a timestamp for newest-first order.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.services.request.json.JsonBuilder;
import caltavio.android.services.request.json.JsonParser;
import caltavio.android.util.StringUtils;

public class ItemsContract {

	public static final String TABLE = "items";
	/**
	 * In SQLite an INTEGER PRIMARY KEY column is the rowid, so an insert with a product id returns
	 * that id as the row id.
	 */
	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS "//
			+ TABLE //
			+ " ("//
			+ Columns.PRODUCT_ID + " INTEGER PRIMARY KEY, " //
			+ Columns.DATA + " BLOB NOT NULL, " //
			+ Columns.DATE + " INTEGER NOT NULL" //
			+ ");";

	public static final class Columns {
		public static final String PRODUCT_ID = "product_id";
		public static final String DATE = "timestamp";
		public static final String DATA = "data";
	}

	/**
	 * These indexes must follow the order of PROJECTION.
	 */
	public static final int PROJECTION_PRODUCT_ID_INDEX = 0;
	public static final int PROJECTION_DATA_INDEX = 1;

	public static final String[] PROJECTION = {Columns.PRODUCT_ID, Columns.DATA};
	/**
	 * Callers append the id, for example "product_id = " + 42 gives "product_id = 42".
	 */
	public static final String MATCH_PRODUCT_ID_EQUAL = Columns.PRODUCT_ID + " = ";
	/**
	 * Newest rows first, by the time they were last written.
	 */
	public static final String DEFAULT_SORT = Columns.DATE + " DESC";

	// contract

	public static final String PATH = "items";
	public static final Uri CONTENT_URI = CaltavioProvider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.caltavio.items";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.caltavio.items";

	///////////////////////////////////////////////////////////////////////////
	// Helper methods
	///////////////////////////////////////////////////////////////////////////

	public static Uri buildUri(long itemId) {
		return CONTENT_URI.buildUpon().appendPath(String.valueOf(itemId)).build();
	}

	public static String getId(Uri uri) {
		return uri != null ? uri.getPathSegments().get(1) : "-1";
	}

	public static List<Item> cursorToDomainObjectList(Cursor cursor) {
		List<Item> items = new ArrayList<Item>();
		if (cursor != null) {
			try {
				// Rewinds to the first row, so a cursor already moved by a query is read from the
				// start.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Item item = cursorToDomainObject(cursor);
					items.add(item);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				return items; // return partial list
			} finally {
				cursor.close();
			}
		}
		return items;
	}

	public static Item cursorToDomainObject(Cursor cursor) {
		byte[] compressedData = cursor.getBlob(PROJECTION_DATA_INDEX);
		// The BLOB is decompressed back to JSON, the reverse of buildContentValues.
		String jsonData = StringUtils.decompress(compressedData);
		return JsonParser.parse(jsonData, Item.class);
	}

	public static ContentValues buildContentValues(Item item) {
		String json = JsonBuilder.toJson(item, Item.class);
		byte[] compressData = StringUtils.compress(json);

		ContentValues values = new ContentValues();
		values.put(ItemsContract.Columns.PRODUCT_ID, item.getId());
		values.put(ItemsContract.Columns.DATA, compressData);
		// The timestamp is renewed on every build, so an update moves the item to the front of
		// DEFAULT_SORT.
		values.put(ItemsContract.Columns.DATE, Calendar.getInstance().getTimeInMillis());
		return values;
	}
}

/*
 * Defines the listed_items link table, which ties list rows to item rows. It holds the table's
 * schema, its content URIs under lists/{listId}/items, its projections, and the selection
 * fragments the data source appends ids to. Helpers turn cursors into id arrays and build insert
 * values stamped with the current time. Because of that stamp, sorting by timestamp descending
 * puts the most recently added or refreshed entries first.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import caltavio.android.util.ArrayUtils;

public class ListedItemsContract {

    public static final String PATH = "items";
    /**
     * The MATCH_ fragments end in "= " and expect a numeric id appended: MATCH_LIST_ID_EQUAL + 7
     * gives "list_id = 7".
     */
    public static final String MATCH_LIST_ID_EQUAL = Columns.LIST_ID + " = ";
    public static final String MATCH_ITEM_ID_EQUAL = Columns.ITEM_ID + " = ";

    public static final String TABLE = "listed_items";
    /**
     * The "*" segment sits where the list id goes, so one URI addresses entries of any list, and
     * queries through it narrow rows by their selection.
     */
    public static final Uri CONTENT_URI = CaltavioProvider.BASE_CONTENT_URI.buildUpon()
            .appendPath(ListsContract.PATH).appendPath("*").appendPath(PATH).build();

    /**
     * item_id references the product_id column of the items table, not that table's row id.
     */
    public static final String CREATE_STATMENT = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Columns.LIST_ID + " INTEGER, "
            + Columns.ITEM_ID + " INTEGER, "
            + Columns.DATE + " INTEGER NOT NULL, "
            + "FOREIGN KEY (" + Columns.LIST_ID + ") REFERENCES " + ListsContract.TABLE + " (" + ListsContract.Columns.ID + ")" + ", "
            + "FOREIGN KEY (" + Columns.ITEM_ID + ") REFERENCES " + ItemsContract.TABLE + " (" + ItemsContract.Columns.PRODUCT_ID + ")" + ");";

    static final public String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.caltavio.listeditems";
    static final public String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.caltavio.listeditems";

    public static final String[] PROJECTION = new String[]{
            Columns.ID,
            Columns.LIST_ID,
            Columns.ITEM_ID
    };

    /**
     * Single-column projection for a row count, whose value is read at PROJECTION_COUNT_INDEX.
     */
    public static final String[] PROJECTION_COUNT = new String[]{
            "Count (*)"
    };

    /**
     * These indexes follow the order of PROJECTION, so cursors read with them must have been
     * queried with that projection.
     */
    public static final int PROJECTION_ID_INDEX = 0;
    public static final int PROJECTION_LIST_ID_INDEX = 1;
    public static final int PROJECTION_ITEM_ID_INDEX = 2;
    public static final int PROJECTION_COUNT_INDEX = 0;

    public static final String DEFAULT_SORT = ListedItemsContract.Columns.DATE + " DESC";
    /**
     * Matches rows whose rowid is not among the newest LIMIT rows of the list bound to the first
     * argument. With limit 3 and five entries in that list, the two oldest of them match. Both
     * arguments are passed as strings: list id first, then limit.
     */
    public static final String FIND_ENTRY_OUT_OF_LIST_LIMIT =
            "rowid" + " NOT IN " +
                    "(SELECT rowid from listed_items " +
                    "WHERE list_id =  ? " +
                    "ORDER BY "+DEFAULT_SORT+" " +
                    "LIMIT ? )";

    public static final class Columns {
        public static final String ID = "_id";
        public static final String LIST_ID = "list_id";
        public static final String ITEM_ID = "item_id";
        public static final String DATE = "timestamp";
    }

    /**
     * Builds lists/{listId}/items/{itemId} under the provider base URI.
     */
    public static Uri buildUri(long listId, long itemId) {
        return CaltavioProvider.BASE_CONTENT_URI.buildUpon()
                .appendPath(ListsContract.PATH).appendPath(String.valueOf(listId))
                .appendPath(PATH).appendPath(String.valueOf(itemId)).build();
    }

    public static Uri buildUriInListDir(long listId) {
        return CaltavioProvider.BASE_CONTENT_URI.buildUpon()
                .appendPath(ListsContract.PATH).appendPath(String.valueOf(listId)).appendPath(PATH).build();
    }

    /**
     * Takes the last path segment, so for an inserted entry URI it yields the new row id; a null
     * URI gives "-1".
     */
    public static String getId(Uri uri) {
        return uri != null ? uri.getLastPathSegment() : "-1";
    }

    /**
     * Path segment 1 holds the list id in lists/{listId}/items/...; a null URI gives "-1".
     */
    public static String getListId(Uri uri) {
        return uri != null ? uri.getPathSegments().get(1) : "-1";
    }

    /**
     * Walks every row from the first and collects the item id column as longs, closing the cursor
     * in all cases. Any exception ends the walk and returns the ids collected so far. A null
     * cursor returns an empty array.
     */
    public static long[] cursorToItemIds(Cursor cursor) {
        List<Long> data = new ArrayList<Long>();
        if (cursor == null) {
            return ArrayUtils.EMPTY_LONG_ARRAY;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Pair<Integer, Integer> ids = cursorToReferenceIds(cursor);
                data.add((long) ids.second);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return ArrayUtils.longListToLongArray(data);
    }

    /**
     * Same walk as cursorToItemIds, but it collects the list id column as ints.
     */
    public static int[] cursorToListsIds(Cursor cursor) {
        List<Integer> data = new ArrayList<Integer>();
        if (cursor == null) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Pair<Integer, Integer> ids = cursorToReferenceIds(cursor);
                data.add(ids.first);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return ArrayUtils.intListToIntArray(data);
    }

    /**
     * first is the list id and second the item id, both read by PROJECTION index.
     */
    public static Pair<Integer, Integer> cursorToReferenceIds(Cursor cursor) {
        return new Pair<Integer, Integer>(cursor.getInt(PROJECTION_LIST_ID_INDEX), cursor.getInt(PROJECTION_ITEM_ID_INDEX));
    }

    public static ContentValues buildContentValues(long listId, long itemId) {
        ContentValues values = new ContentValues();
        values.put(Columns.ITEM_ID, itemId);
        values.put(Columns.LIST_ID, listId);
        // Every insert or update stamps the current time, which is what moves a re-added item to
        // the front of DEFAULT_SORT.
        values.put(Columns.DATE, Calendar.getInstance().getTimeInMillis());
        return values;
    }
}

/*
 * Describes the lists table: its schema, the lists content URI, projection and selection
 * fragments, and the mapping between cursor rows and VmList objects. ListsDataSource builds its
 * queries from these pieces and converts rows with cursorToDomainObjectList. It then fills each
 * list's item ids itself, since list rows carry none. Written values always get a fresh timestamp,
 * so DEFAULT_SORT orders lists by their last insert or update.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import caltavio.android.model.VmList;

public class ListsContract {

    public static final String PATH = "lists";

    public static final String MATCH_TYPE = Columns.CONTENT_TYPE + " = ";
    public static final String MATCH_COUNTRY_CODE_EQUAL = Columns.COUNTRY_CODE + " = ";
    /**
     * Matches on SQLite's rowid; an INTEGER PRIMARY KEY column such as _id is an alias for it, so
     * a list id can be appended here.
     */
    public static final String MATCH_ID_EQUAL = "rowid" + " = ";
    public static final String MATCH_TITLE_EQUAL = Columns.TITLE + " = ";
    public static final String MATCH_TITLE_NOT_EQUAL = Columns.TITLE + " != ";

    public static final String TABLE = "lists";
    public static final Uri CONTENT_URI = CaltavioProvider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String LIST_RECENT_ITEMS = "recent_items";
    public static final String LIST_FAVORITES_ITEMS = "default_favorites";

    public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Columns.TITLE + " TEXT NOT NULL, "
            + Columns.CONTENT_TYPE + " TEXT NOT NULL, "
            + Columns.COUNTRY_CODE + " TEXT NOT NULL, "
            + Columns.DATE + " INTEGER NOT NULL); ";

    static final public String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.caltavio.lists";
    static final public String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.caltavio.lists";

    public static final String[] PROJECTION = new String[]{
            Columns.ID,
            Columns.TITLE,
            Columns.CONTENT_TYPE,
            Columns.COUNTRY_CODE,
            Columns.DATE
    };

    public static final int PROJECTION_ID_INDEX = 0;
    public static final int PROJECTION_TITLE_INDEX = 1;
    public static final int PROJECTION_CONTENT_TYPE_INDEX = 2;
    /**
     * The country code sits at index 3, but cursorToDomainObject does not read it.
     */
    public static final int PROJECTION_COUNTRY= 3;
    public static final int PROJECTION_DATE_INDEX = 4;

    public static final String DEFAULT_SORT = ListsContract.Columns.DATE + " DESC";

    public static final class Columns {
        public static final String ID = "_id";
        public static final String TITLE = "title";
        public static final String CONTENT_TYPE = "content_type";
        public static final String COUNTRY_CODE = "country_code";
        public static final String DATE = "timestamp";
    }

    public static Uri buildUri(long listId) {
        return CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(listId)).build();
    }

    /**
     * Path segment 1 of lists/{id}; a null URI gives "-1", which parses to -1.
     */
    public static String getId(Uri uri) {
        return uri != null ? uri.getPathSegments().get(1) : "-1";
    }

    /**
     * A null cursor returns an empty list. Any exception while reading ends the walk and keeps the
     * rows read so far, and the cursor is always closed.
     */
    public static List<VmList> cursorToDomainObjectList(Cursor cursor) {
        List<VmList> data = new ArrayList<VmList>();
        if (cursor == null) {
            return data;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VmList list = cursorToDomainObject(cursor);
                data.add(list);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * The id is found by column name, but the other fields by PROJECTION index, so the cursor must
     * follow PROJECTION order from title onward. Item ids stay null until the caller loads them
     * from listed_items.
     */
    public static VmList cursorToDomainObject(Cursor cursor) {
        VmList list = new VmList();
        list.setId(cursor.getLong(cursor.getColumnIndex(Columns.ID)));
        list.setTitle(cursor.getString(PROJECTION_TITLE_INDEX));
        list.setType(VmList.Type.fromIdentifier(cursor.getString(PROJECTION_CONTENT_TYPE_INDEX)));
        list.setTimestamp(cursor.getLong(PROJECTION_DATE_INDEX));
        list.setItemIds(null);
        return list;
    }

    /**
     * The country code comes as a separate argument and the id is not written, so the database
     * assigns the id on insert and keeps it on update.
     */
    public static ContentValues buildContentValues(VmList list, String countryCode) {
        ContentValues values = new ContentValues();
        values.put(Columns.TITLE, list.getTitle());
        values.put(Columns.CONTENT_TYPE, list.getType().getIdentifier());
        values.put(Columns.COUNTRY_CODE, countryCode);
        values.put(Columns.DATE, Calendar.getInstance().getTimeInMillis());
        return values;
    }
}

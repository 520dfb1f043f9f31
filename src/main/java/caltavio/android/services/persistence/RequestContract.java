/*
 * Defines the requests table, a cache keyed by request key. Each row stores the response text
 * compressed into a blob, plus creation and expiry times in milliseconds. Result is the in-memory
 * form: buildContentValues compresses its text with StringUtils, and cursorToDomainObject
 * decompresses it back. Expiry is fixed when a Result is built, and RequestDataSource deletes rows
 * whose expiry time has passed.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import caltavio.android.util.StringUtils;

public class RequestContract {
    public static final String PATH = "requests";
    /**
     * Expects a millisecond time appended: + 1000 gives "date_expired < 1000".
     */
    public static final String DATA_EXPERID_MINOR_TO = Columns.DATE_EXPIRED + " < ";
    /**
     * Matching uses =, so in SQLite the key must equal the stored key exactly, case included.
     */
    public static final String MATCH_REQUEST_KEY_EQUAL = Columns.REQUEST_KEY +  " = ";

    public static final String TABLE = "requests";
    public static final Uri CONTENT_URI = CaltavioProvider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    /**
     * Nothing here makes request_key unique, so RequestDataSource checks for an existing key
     * before inserting.
     */
    public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Columns.REQUEST_KEY + " TEXT NOT NULL, "
            + Columns.REQUEST_DATA + " BLOB NOT NULL, "
            + Columns.DATE_CREATED + " INTEGER NOT NULL, "
            + Columns.DATE_EXPIRED + " INTEGER NOT NULL);";

    static final public String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.caltavio.requests";
    static final public String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.caltavio.requests";

    public static final String[] PROJECTION = new String[]{
            Columns.ID,
            Columns.REQUEST_KEY,
            Columns.REQUEST_DATA,
            Columns.DATE_CREATED,
            Columns.DATE_EXPIRED
    };

    /**
     * These indexes must follow PROJECTION order, because cursorToDomainObject reads by them.
     */
    public static final int PROJECTION_ID_INDEX = 0;
    public static final int PROJECTION_REQUEST_KEY_INDEX = 1;
    public static final int PROJECTION_REQUEST_DATA_INDEX = 2;
    public static final int PROJECTION_DATE_CREATED_INDEX = 3;
    public static final int PROJECTION_DATE_EXPIRED_INDEX = 4;

    /**
     * Newest first, so when several rows share a key, the first row read is the most recently
     * created.
     */
    public static final String DEFAULT_SORT = Columns.DATE_CREATED + " DESC";

    public static final class Columns {
        public static final String ID = "_id";
        public static final String REQUEST_KEY = "request_key";
        public static final String REQUEST_DATA = "request_data";
        public static final String DATE_CREATED = "date_created";
        public static final String DATE_EXPIRED = "date_expired";
    }

    public static Uri buildUri(long itemId) {
        return CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(itemId)).build();
    }

    /**
     * Path segment 1 of requests/{id}, which is the new row id for an inserted URI; a null URI
     * gives "-1".
     */
    public static String getId(Uri uri) {
        return uri != null ? uri.getPathSegments().get(1) : "-1";
    }

    /**
     * A null cursor yields an empty list. An exception while reading or decompressing ends the
     * walk with the rows read so far, and the cursor is closed in every case.
     */
    public static List<Result> cursorToDomainObjectList(Cursor cursor) {
        List<Result> data = new ArrayList<Result>();
        if (cursor == null) {
            return data;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Result item = cursorToDomainObject(cursor);
                data.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return data;
    }

    /**
     * The blob is decompressed here, so each row read costs a full decompression even when only
     * the key or dates are needed.
     */
    public static Result cursorToDomainObject(Cursor cursor) {
        String key = cursor.getString(PROJECTION_REQUEST_KEY_INDEX);
        long dateExpired = cursor.getLong(PROJECTION_DATE_EXPIRED_INDEX);
        long dateCreated = cursor.getLong(PROJECTION_DATE_CREATED_INDEX);
        byte[] compressedData = cursor.getBlob(PROJECTION_REQUEST_DATA_INDEX);
        String stringData = StringUtils.decompress(compressedData);

        return new RequestContract.Result(key, stringData, dateCreated, dateExpired);
    }

    /**
     * Stores the Result's creation and expiry times as they are, without restamping them.
     */
    public static ContentValues buildContentValues(Result data) {
        byte[] compressedData = StringUtils.compress(data.data);

        ContentValues values = new ContentValues();
        values.put(Columns.REQUEST_KEY, data.key);
        values.put(Columns.REQUEST_DATA, compressedData);
        values.put(Columns.DATE_CREATED, data.creationDateMs);
        values.put(Columns.DATE_EXPIRED, data.expiredDateMs);
        return values;
    }

    /**
     * Immutable cache entry whose times are epoch milliseconds.
     */
    public static class Result  {
        public final String key;
        public final String data;
        public final long creationDateMs;
        public final long expiredDateMs;

        /**
         * Creation time is now and expiry is now plus the lifetime: created at 5000 with a
         * lifetime of 60000, the entry expires at 65000. A zero lifetime makes expiry equal
         * creation, and a negative one puts expiry before it.
         */
        public Result(String key, String data, long expiredLifetime) {
            this.key = key;
            this.data = data;
            this.creationDateMs = Calendar.getInstance().getTimeInMillis();
            this.expiredDateMs = this.creationDateMs + expiredLifetime;
        }

        /**
         * Used when rebuilding an entry from a stored row, so the stored times are kept.
         */
        public Result(String key, String data, long creationDateMs, long expiredDateMs) {
            this.key = key;
            this.data = data;
            this.creationDateMs = creationDateMs;
            this.expiredDateMs = expiredDateMs;
        }
    }
}

/*
 * Stores and reads cached request results by key in the requests table, on top of BaseDataSource
 * and the RequestContract mappings. Writes are upserts by key, lookups return the newest row for a
 * key, and expired rows are removed in a single delete by expiry time.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.Calendar;
import java.util.List;

import caltavio.android.util.ArrayUtils;

class RequestDataSource extends BaseDataSource<RequestContract.Result> {

    public RequestDataSource(Context context) {
        super(context, RequestContract.CONTENT_URI);
    }

    /**
     * Inserts when no row has this key and returns the new id. Otherwise it overwrites every row
     * with that key, creation and expiry times included, and returns 0.
     */
    @Override
    public long insertOrUpdate(RequestContract.Result data) {
        long result = 0;
        ContentValues values = RequestContract.buildContentValues(data);
        RequestContract.Result dbItem;
        dbItem = getResultFromKey( data.key);
        if (dbItem == null) { //Not contains
            Uri insertedUri = this.insert(values);
            String uriId = RequestContract.getId(insertedUri);
            result = Long.parseLong(uriId);
        } else {
            String itemWhere = RequestContract.MATCH_REQUEST_KEY_EQUAL + DatabaseUtils.sqlEscapeString(dbItem.key);
            this.update( values, itemWhere, null);
        }
        return result;
    }

    /**
     * Returns the first row of the newest-first query, or null when no row matches.
     */
    public RequestContract.Result getResultFromKey(String key) {
        String selection = RequestContract.MATCH_REQUEST_KEY_EQUAL + DatabaseUtils.sqlEscapeString(key);
        Cursor cursor = this.query( RequestContract.CONTENT_URI, RequestContract.PROJECTION, selection , null, RequestContract.DEFAULT_SORT);
        List<RequestContract.Result> items = RequestContract.cursorToDomainObjectList(cursor);
        return ArrayUtils.getItemOrNull(items, 0);
    }

    @Override
    public List<RequestContract.Result> getAll() {
        String selection = null;
        Cursor cursor = this.query(RequestContract.CONTENT_URI, RequestContract.PROJECTION, selection, null, RequestContract.DEFAULT_SORT);
        return RequestContract.cursorToDomainObjectList(cursor);
    }

    /**
     * Deletes rows whose expiry time is earlier than now; a row expiring exactly now stays until a
     * later call.
     */
    public void deleteOutDated() {
        String where = RequestContract.DATA_EXPERID_MINOR_TO + Calendar.getInstance().getTimeInMillis();
        this.delete(where);
    }

    public void deleteByKey(String key) {
        String itemWhere = RequestContract.MATCH_REQUEST_KEY_EQUAL + DatabaseUtils.sqlEscapeString(key);
        this.delete(itemWhere);
    }
}

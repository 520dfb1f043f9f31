/*
 * Reads and writes VmList data for the lists table and its listed_items link table through the
 * BaseDataSource query, insert, update and delete helpers. Each list-returning query maps the
 * lists rows, then runs one more listed_items query per list to fill its item ids. Writes are
 * upserts: look for an existing row, insert if none, otherwise update the matching rows and
 * refresh their timestamp. Deletes remove link rows before the list rows they refer to.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.List;

import caltavio.android.model.VmList;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.L;

class ListsDataSource extends BaseDataSource<VmList> {

    public ListsDataSource(Context context) {
        super(context, ListsContract.CONTENT_URI);
    }

    /**
     * Adds itemId to the list, or refreshes its timestamp if it is already there so it sorts as
     * newest. On insert it returns the new row id from the inserted URI's last segment, or -1 if
     * insert returns null. On update it returns the count of rows updated.
     */
    public long insertOrUpdateItemInList(long listId, long itemId) {
        long result;
        ContentValues values = ListedItemsContract.buildContentValues(listId, itemId);
        long[] listItemsIds;
        listItemsIds = this.getListItemsIdsByListId(listId);
        // Membership comes from a fresh query of the list's item ids, since the table has no
        // unique constraint on the list and item pair.
        if ( !ArrayUtils.containsValue( listItemsIds, (int) itemId) ) {
            //Not contains
            Uri insertedUri = this.insert(ListedItemsContract.buildUriInListDir(listId), values);
            String uriId = ListedItemsContract.getId(insertedUri);
            result = Long.parseLong(uriId);
        } else {
            String itemWhere = ListedItemsContract.MATCH_LIST_ID_EQUAL + listId + " AND " + ListedItemsContract.MATCH_ITEM_ID_EQUAL + itemId;
            result = this.update(ListedItemsContract.buildUriInListDir(listId), values, itemWhere, null);
        }
        return result;
    }

    /**
     * Upserts by title and country code, so a list with the same title in another country is a
     * separate row. Returns the new id on insert or the number of rows updated.
     */
    public long insertOrUpdate(VmList list, String countryCode) {
        long result;
        ContentValues values = ListsContract.buildContentValues(list, countryCode);
        List<VmList> dbData;
        dbData = getListByTitleAndCountry(list.getTitle(), countryCode);
        if (ArrayUtils.size(dbData) == 0) {
            //Not contains
            Uri insertedUri = this.insert(values);
            String uriId = ListsContract.getId(insertedUri);
            result = Long.parseLong(uriId);
        } else {
            // Title and country are quoted with sqlEscapeString because they are free text, unlike
            // the numeric ids appended elsewhere.
            String itemWhere = ListsContract.MATCH_TITLE_EQUAL + DatabaseUtils.sqlEscapeString(values.getAsString(ListsContract.Columns.TITLE))
                    + " AND " + ListsContract.MATCH_COUNTRY_CODE_EQUAL + DatabaseUtils.sqlEscapeString(countryCode);
            result = this.update( values, itemWhere, null);
        }
        return result;
    }

    /**
     * Updates the row whose rowid equals list.getId(), rewriting title, type, country and
     * timestamp, and returns the affected row count.
     */
    public long updateList(VmList list, String countryCode) {
        long result;
        ContentValues values = ListsContract.buildContentValues(list, countryCode);

        String itemWhere = ListsContract.MATCH_ID_EQUAL + list.getId();
        result = this.update( values, itemWhere, null);

        return result;
    }

    /**
     * Lists need a country code, so callers must use insertOrUpdate(VmList, String).
     */
    @Override
    public long insertOrUpdate(VmList data) {
        throw new UnsupportedOperationException("Not allow operation");
    }


    /**
     * Queries through the wildcard CONTENT_URI with FIND_ENTRY_OUT_OF_LIST_LIMIT, newest first.
     * With limit 10 and 12 entries in the list, the 2 oldest item ids of that list come back.
     */
    public long[] getItemsIdsOutLimit(long listId, int limit) {
        String selection = ListedItemsContract.FIND_ENTRY_OUT_OF_LIST_LIMIT;
        String[] selectionArgs = new String[] { String.valueOf(listId), String.valueOf(limit)};
        Cursor cursor = this.query(ListedItemsContract.CONTENT_URI, ListedItemsContract.PROJECTION, selection , selectionArgs, ListedItemsContract.DEFAULT_SORT);
        return ListedItemsContract.cursorToItemIds(cursor);
    }

    /**
     * Counts link rows with this item id across lists and reads the count from index 0. Any
     * exception is logged and leaves the count at 0, giving false.
     */
    public boolean isItemInAnyList(long productId) {
        int result = 0;
        String selection = ListedItemsContract.MATCH_ITEM_ID_EQUAL + productId;
        Cursor cursor = this.query( ListedItemsContract.CONTENT_URI, ListedItemsContract.PROJECTION_COUNT, selection , null, ListedItemsContract.DEFAULT_SORT);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = cursor.getInt(ListedItemsContract.PROJECTION_COUNT_INDEX);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            L.w(ex);
        } finally {
            cursor.close();
        }

        return result > 0;
    }

    /**
     * Returns the list's item ids newest first, or an empty array when the list has none.
     */
    public long[] getListItemsIdsByListId(long listId) {
        String selection = ListedItemsContract.MATCH_LIST_ID_EQUAL + listId;
        Cursor cursor = this.query(ListedItemsContract.buildUriInListDir(listId), ListedItemsContract.PROJECTION, selection , null, ListedItemsContract.DEFAULT_SORT);
        return ListedItemsContract.cursorToItemIds(cursor);
    }

    /**
     * The type identifier and country are escaped and combined with AND, and each matched list
     * then gets its item ids.
     */
    public List<VmList> getListByType(VmList.Type type, String countryCode) {
        String selection = ListsContract.MATCH_TYPE + DatabaseUtils.sqlEscapeString(type.getIdentifier())
                + " AND " + ListsContract.MATCH_COUNTRY_CODE_EQUAL + DatabaseUtils.sqlEscapeString(countryCode);
        Cursor cursor = this.query( ListsContract.CONTENT_URI, ListsContract.PROJECTION, selection , null, ListsContract.DEFAULT_SORT);
        List<VmList> lists = ListsContract.cursorToDomainObjectList(cursor);
        if (ArrayUtils.size(lists) > 0) {
            for (VmList list : lists) {
                list.setItemIds(this.getListItemsIdsByListId(list.getId()));
            }
        }
        return lists;
    }

    /**
     * Returns a List rather than a single VmList; since rowid is unique, it holds at most one
     * element.
     */
    public List<VmList> getListById(int id) {
        String selection = ListsContract.MATCH_ID_EQUAL + + id;
        Cursor cursor = this.query( ListsContract.CONTENT_URI, ListsContract.PROJECTION, selection , null, ListsContract.DEFAULT_SORT);
        List<VmList> lists = ListsContract.cursorToDomainObjectList(cursor);
        if (ArrayUtils.size(lists) > 0) {
            for (VmList list : lists) {
                list.setItemIds(this.getListItemsIdsByListId(list.getId()));
            }
        }
        return lists;
    }

    /**
     * insertOrUpdate uses this for its existence check. Titles must match exactly under SQLite's
     * default case-sensitive = comparison.
     */
    public List<VmList> getListByTitleAndCountry(String rawtitle, String countryCode) {
        String selection = ListsContract.MATCH_TITLE_EQUAL + DatabaseUtils.sqlEscapeString(rawtitle)
                + " AND " + ListsContract.MATCH_COUNTRY_CODE_EQUAL + DatabaseUtils.sqlEscapeString(countryCode);
        Cursor cursor = this.query( ListsContract.CONTENT_URI, ListsContract.PROJECTION, selection , null, ListsContract.DEFAULT_SORT);
        List<VmList> lists = ListsContract.cursorToDomainObjectList(cursor);
        if (ArrayUtils.size(lists) > 0) {
            for (VmList list : lists) {
                list.setItemIds(this.getListItemsIdsByListId(list.getId()));
            }
        }
        return lists;
    }

    @Override
    public List<VmList> getAll() {
        // With no selection this returns every list in every country.
        Cursor cursor = this.query( ListsContract.CONTENT_URI, ListsContract.PROJECTION, null, null, ListsContract.DEFAULT_SORT);
        List<VmList> lists =  ListsContract.cursorToDomainObjectList(cursor);
        if (ArrayUtils.size(lists) > 0) {
            for (VmList list : lists) {
                list.setItemIds(this.getListItemsIdsByListId(list.getId()));
            }
        }
        return lists;
    }

    public List<VmList> getAllByCountry(String countryCode) {
        String selection = ListsContract.MATCH_COUNTRY_CODE_EQUAL + DatabaseUtils.sqlEscapeString(countryCode);
        Cursor cursor = this.query( ListsContract.CONTENT_URI, ListsContract.PROJECTION, selection, null, ListsContract.DEFAULT_SORT);
        List<VmList> lists =  ListsContract.cursorToDomainObjectList(cursor);
        if (ArrayUtils.size(lists) > 0) {
            for (VmList list : lists) {
                list.setItemIds(this.getListItemsIdsByListId(list.getId()));
            }
        }
        return lists;
    }


    /**
     * Link rows are deleted first so no listed_items row is left pointing at the deleted list id.
     */
    public void deleteList(long listId) {
        this.deleteItemsReferencesInList(listId);
        String itemWhere = ListsContract.MATCH_ID_EQUAL + listId;
        this.delete(itemWhere);
    }

    public void deleteItemsReferencesInList(long listId) {
        String itemWhere = ListedItemsContract.MATCH_LIST_ID_EQUAL + listId;
        this.delete(ListedItemsContract.buildUriInListDir(listId), itemWhere);
    }

    public void deleteItemReferenceInList(long listId, long itemid) {
        String itemWhere = ListedItemsContract.MATCH_LIST_ID_EQUAL + listId + " AND " + ListedItemsContract.MATCH_ITEM_ID_EQUAL + itemid;
        this.delete(ListedItemsContract.buildUriInListDir(listId), itemWhere);
    }


    @Override
    public void deleteAll() {
        // Sends a null selection to a list-items directory URI with list id -1, then lets the base
        // class clear the lists table, so link rows go before the lists they reference.
        this.delete(ListedItemsContract.buildUriInListDir(-1), null);
        super.deleteAll();
    }
}

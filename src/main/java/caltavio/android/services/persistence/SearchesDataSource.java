/*
 * Stores search history through the content URI of SearchesContract, keeping one row per title and
 * only the newest entries. insertOrUpdate first looks the title up by exact equality. A new title
 * is inserted and the table is then pruned, while a known title only gets its timestamp refreshed,
 * which moves it to the top of the newest-first order. Reads query with
 * SearchesContract.PROJECTION and DEFAULT_SORT and hand the cursor to cursorToDomainObjectList,
 * which converts and closes it.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.Calendar;
import java.util.List;

import caltavio.android.model.SearchTerm;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.util.ArrayUtils;

class SearchesDataSource extends BaseDataSource<VmObject> {

	/**
	 * Number of rows deleteOldRows keeps after each insert.
	 */
	private static final int LIMIT_RECENT_SEARCH = 10;

	public SearchesDataSource(Context ctx) {
		super(ctx, SearchesContract.CONTENT_URI);
	}

	@Override
	public long insertOrUpdate(VmObject data) {
		long result = -1;

		ContentValues values = null;
		if (data instanceof Suggestion) {
			values = SearchesContract.buildContentValues((Suggestion) data);
		} else if (data instanceof SearchTerm) {
			values = SearchesContract.buildContentValues((SearchTerm) data);
		}

		final String title = data.getTitle();
		final List<VmObject> dbData = getSearchByTitle(title);

		if(ArrayUtils.size(dbData) == 0){
			// If insert yields no uri, getId returns "-1", so the method returns -1.
			final Uri uri = insert(SearchesContract.CONTENT_URI, values);
			final String returnedID = SearchesContract.getId(uri);
			// Pruning runs after the insert so the new row, which holds the latest timestamp, is
			// among the ten kept. With ten rows stored, adding an eleventh removes the oldest.
			deleteOldRows();
			result = Long.parseLong(returnedID);
		}else{
			// sqlEscapeString wraps the title in quotes and doubles inner quotes, so it's becomes
			// 'it''s'. This is needed because the value is pasted into the where clause rather
			// than bound.
			final String incomingTitle = DatabaseUtils.sqlEscapeString(title);
			final String whereSelection = SearchesContract.TITLE_EQUAL + incomingTitle;
			final ContentValues cv = new ContentValues();
			cv.put(SearchesContract.Columns.DATE, Calendar.getInstance().getTimeInMillis());
			// Only the timestamp changes, while title, type and tag ids keep their stored values.
			// The method returns whatever update returns for this selection.
			result = update(cv, whereSelection, null);
		}

		return result;
	}

	public List<VmObject> getSearchMatch(final String searchTerm) {
		final String incomingTitle = DatabaseUtils.sqlEscapeString(searchTerm);
		final String whereSelection = SearchesContract.MATCH_TITLE_SELECTION;
		final String whereArgs[] = { incomingTitle };
		final Cursor cursor = query(SearchesContract.CONTENT_URI, SearchesContract.PROJECTION, whereSelection, whereArgs, SearchesContract.DEFAULT_SORT);
		return SearchesContract.cursorToDomainObjectList(cursor);
	}
	
	public List<VmObject> getSearchByTitle(final String searchTerm) {
		final String incomingTitle = DatabaseUtils.sqlEscapeString(searchTerm);
		final String whereSelection = SearchesContract.TITLE_EQUAL + incomingTitle;
		final Cursor cursor = query(SearchesContract.CONTENT_URI, SearchesContract.PROJECTION, whereSelection, null, SearchesContract.DEFAULT_SORT);
		return SearchesContract.cursorToDomainObjectList(cursor);
	}

	@Override
	public List<VmObject> getAll(){
		// Returns all stored rows newest first, which after any insert is at most ten.
		final Cursor cursor = query(SearchesContract.CONTENT_URI, SearchesContract.PROJECTION, null, null, SearchesContract.DEFAULT_SORT);
		return SearchesContract.cursorToDomainObjectList(cursor);
	}

	// Keeps only the most recent searches
	private void deleteOldRows() {
		// Deletes every row whose rowid is not among the ten with the latest timestamps.
		final String selection = "rowid NOT IN (SELECT rowid from " + SearchesContract.TABLE + " ORDER BY " + SearchesContract.Columns.DATE + " DESC LIMIT "
				+ LIMIT_RECENT_SEARCH + " )";
		delete(SearchesContract.CONTENT_URI, selection);
	}
}

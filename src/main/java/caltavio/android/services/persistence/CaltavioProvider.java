/*
 * Content provider under the "caltavio.android" authority, backed by SQLite tables for searches,
 * lists, listed items, items and requests, plus a search-suggestion path. A static UriMatcher
 * turns each URI into a code. getType, query, update, delete and insert switch on that code, and
 * getUriTable maps codes to table names. Suggestion queries longer than one character go to the
 * server through the request service; shorter ones read recent searches from the local table. Both
 * kinds of result are stored in DataStoreService and returned as a suggestions cursor carrying the
 * storage key. The single-row codes have MIME types, but query, update, delete and insert reject
 * them.
 */
package caltavio.android.services.persistence;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.constants.UI;
import caltavio.android.model.Suggestion;
import caltavio.android.model.VmObject;
import caltavio.android.model.api.VmListResult;
import caltavio.android.model.api.VmResponse;
import caltavio.android.services.ConfigurationService;
import caltavio.android.services.DataStoreService;
import caltavio.android.services.request.Request;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringUtils;

/**
 * Content provider for search suggestions, recent searches, lists, listed items, items and requests.
 */
@SuppressLint("DefaultLocale")
public class CaltavioProvider extends ContentProvider {

	/**
	 * Every URI this provider matches or builds uses this authority.
	 */
	static final String CONTENT_AUTHORITY = "caltavio.android";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	// Structure:
	// search_suggest_query/query/searchId
	// searches/search
	// lists/list
	// lists/list/items
	// items/item
	// requests/request

	private static final int SEARCH_SUGGEST = 100;
	/**
	 * Each resource has its own hundred; adding 1 marks a single row, and 302 is the items of one
	 * list.
	 */
	private static final int SEARCH_REQUEST = 200;
	private static final int SEARCH_REQUEST_ID = 201;
	private static final int LISTS = 300;
	private static final int LISTS_ID = 301;
	private static final int LISTS_ID_ITEMS = 302;
	private static final int ITEMS = 400;
	private static final int ITEMS_ID = 401;
	private static final int REQUEST = 500;
	private static final int REQUEST_ID = 501;

	/**
	 * Built once when the class loads and shared by all instances.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	private DatabaseHelper database;

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// to get suggestions...
		matcher.addURI(CONTENT_AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		// "*" matches one segment, so this takes the suggest path plus two more segments, such as
		// a query and a search id.
		matcher.addURI(CONTENT_AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*/*", SEARCH_SUGGEST);
		// returns collection of recent query, on full search view
		matcher.addURI(CONTENT_AUTHORITY, SearchesContract.PATH, SEARCH_REQUEST);
		// Matches searches/<any single segment>.
		matcher.addURI(CONTENT_AUTHORITY, SearchesContract.PATH + "/*", SEARCH_REQUEST_ID);
		// returns list of lists
		matcher.addURI(CONTENT_AUTHORITY, ListsContract.PATH, LISTS);
		// returns a list, by list_id
		matcher.addURI(CONTENT_AUTHORITY, ListsContract.PATH + "/*", LISTS_ID);
		// returns items inside a list (by list_id )
		matcher.addURI(CONTENT_AUTHORITY, ListsContract.PATH + "/*/" + ListedItemsContract.PATH, LISTS_ID_ITEMS);
		// returns list of items
		matcher.addURI(CONTENT_AUTHORITY, ItemsContract.PATH, ITEMS);
		// returns a full item, by item_id
		matcher.addURI(CONTENT_AUTHORITY, ItemsContract.PATH + "/*", ITEMS_ID);
		// Add requests
		matcher.addURI(CONTENT_AUTHORITY, RequestContract.PATH, REQUEST);
		matcher.addURI(CONTENT_AUTHORITY, RequestContract.PATH + "/*", REQUEST_ID);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		// The helper comes from a shared instance, so every provider call uses the same database
		// helper.
		database = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// An unmatched URI throws instead of returning null.
		switch (sURIMatcher.match(uri)) {
			case SEARCH_SUGGEST:
				type = "vnd.android.cursor.dir/vnd.caltavio.suggestions";
				break;
			case SEARCH_REQUEST:
				type = SearchesContract.CONTENT_TYPE;
				break;
			case SEARCH_REQUEST_ID:
				type = SearchesContract.CONTENT_ITEM_TYPE;
				break;
			case LISTS:
				type = ListsContract.CONTENT_TYPE;
				break;
			case LISTS_ID:
				type = ListsContract.CONTENT_ITEM_TYPE;
				break;
			case LISTS_ID_ITEMS:
				type = ListedItemsContract.CONTENT_TYPE;
				break;
			case ITEMS:
				type = ItemsContract.CONTENT_TYPE;
				break;
			case ITEMS_ID:
				type = ItemsContract.CONTENT_ITEM_TYPE;
				break;
			case REQUEST:
				type = RequestContract.CONTENT_TYPE;
				break;
			case REQUEST_ID:
				type = RequestContract.CONTENT_ITEM_TYPE;
				break;
			default:
				throw new UnsupportedOperationException("unknown uri type: " + uri);
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A writable database is opened even for reads.
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor;
		switch (sURIMatcher.match(uri)) {
			case SEARCH_SUGGEST:
				// The search text arrives only through selectionArgs[0].
				if (selectionArgs == null) {// the search text arrives as selectionArgs[0]
					throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
				}
				// The text is cropped to MAX_QUERY_SIZE before being lowercased.
				String query = StringUtils.toLowerCase(StringUtils.crop(selectionArgs[0], UI.search.MAX_QUERY_SIZE));
				List<VmObject> suggestions = new ArrayList<VmObject>();
				// For example, "ab" (length 2) asks the server, while "a" searches recent searches
				// locally. An empty query gets every recent search in the default sort.
				if (StringUtils.length(query) > 1) {
					// if query length is bigger than 1, call server
					suggestions.addAll(queryFromNet(query));
				} else {
					String selectionClause = null;
					String[] selectionValues = null;
					if (StringUtils.isNotEmptyOrNull(query)) {
						selectionClause = SearchesContract.MATCH_TITLE_SELECTION;
						selectionValues = new String[1];
						// The value is the query with "*" appended, for example "a*".
						selectionValues[0] = query + "*";
					}
					suggestions.addAll(SearchesContract.cursorToDomainObjectList(db.query(SearchesContract.TABLE, SearchesContract.PROJECTION,
							selectionClause, selectionValues, null, null, SearchesContract.DEFAULT_SORT)));
				}
				// 0 is kept when there are no suggestions, so nothing is stored.
				long storageKey = 0;
				if (suggestions.size() > 0) {
					storageKey = DataStoreService.store(suggestions);
				}
				// The storage key goes into the cursor along with the suggestions.
				cursor = SuggestionsContract.buildSearchSuggestionsCursor(suggestions, storageKey);
				break;
			case SEARCH_REQUEST:
			case LISTS:
			case LISTS_ID_ITEMS:
			case ITEMS:
			case REQUEST:
				// For a list-items URI, the list id in the path is not added to the selection; the
				// caller's selection decides which rows match.
				cursor = db.query(getUriTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("query unknown Uri: " + uri);
		}
		return cursor;
	}

	private List<Suggestion> queryFromNet(String query) {
		List<Suggestion> suggestions = new ArrayList<Suggestion>(10);
		// The load runs synchronously inside query(). It asks for page 0 with N_SUGGESTIONS
		// entries.
		VmResponse result = ConfigurationService.get(getContext()).getRequestService().createLoader()
				.load(Request.newBuilder().withSuggestionsByQuery(0, UI.search.N_SUGGESTIONS, query).build());
		// A failed response leaves the list empty.
		if (VmResponse.success(result)) {
			@SuppressWarnings("unchecked")
			VmListResult<Suggestion> listResult = (VmListResult<Suggestion>) ArrayUtils.getItemOrNull(result.getData(), 0);
			if (listResult != null && ArrayUtils.size(listResult.getItemsDownloaded()) > 0) {
				suggestions.addAll(listResult.getItemsDownloaded());
			}
		}
		return suggestions;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();
		switch (sURIMatcher.match(uri)) {
			case SEARCH_REQUEST:
			case LISTS:
			case LISTS_ID_ITEMS:
			case ITEMS:
			case REQUEST:
				// Returns the number of rows changed in the mapped table.
				return db.update(getUriTable(uri), values, selection, selectionArgs);
			default:
				throw new IllegalArgumentException("update Unknown Uri: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();
		switch (sURIMatcher.match(uri)) {
			case SEARCH_REQUEST:
			case LISTS:
			case LISTS_ID_ITEMS:
			case ITEMS:
			case REQUEST:
				return db.delete(getUriTable(uri), selection, selectionArgs);
			default:
				throw new IllegalArgumentException("delete unknown Uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertedUri = null;
		SQLiteDatabase db = database.getWritableDatabase();
		switch (sURIMatcher.match(uri)) {
			case SEARCH_REQUEST:
				long insertId = db.insert(SearchesContract.TABLE, null, values);
				// SQLiteDatabase.insert returns -1 on failure, which leaves insertedUri null.
				if (insertId != -1) {
					insertedUri = SearchesContract.buildUri(insertId);
				}
				break;
			case LISTS:
				insertId = db.insert(ListsContract.TABLE, null, values);
				if (insertId != -1) {
					insertedUri = ListsContract.buildUri(insertId);
				}
				break;
			case LISTS_ID_ITEMS:
				long insertedId = db.insert(ListedItemsContract.TABLE, null, values);
				if (insertedId != -1) {
					// The list id is read from the request URI and must be numeric, or
					// Long.parseLong throws.
					insertedUri = ListedItemsContract.buildUri(Long.parseLong(ListedItemsContract.getListId(uri)), insertedId);
				}
				break;
			case ITEMS:
				insertId = db.insert(ItemsContract.TABLE, null, values);
				if (insertId != -1) {
					insertedUri = ItemsContract.buildUri(insertId);
				}
				break;
			case REQUEST:
				insertedId = db.insert(RequestContract.TABLE, null, values);
				if (insertedId != -1) {
					insertedUri = RequestContract.buildUri(insertedId);
				}
				break;
			default:
				throw new IllegalArgumentException("insert unknown Uri: " + uri);
		}
		return insertedUri;
	}

	/**
	 * Single-row codes map to the same tables as their collections, so only the path shape
	 * differs.
	 */
	private String getUriTable(Uri uri) {
		final String table;
		switch (sURIMatcher.match(uri)) {
			case SEARCH_REQUEST:
			case SEARCH_REQUEST_ID:
				table = SearchesContract.TABLE;
				break;
			case LISTS:
			case LISTS_ID:
				table = ListsContract.TABLE;
				break;
			case LISTS_ID_ITEMS:
				table = ListedItemsContract.TABLE;
				break;
			case ITEMS:
			case ITEMS_ID:
				table = ItemsContract.TABLE;
				break;
			case REQUEST:
			case REQUEST_ID:
				table = RequestContract.TABLE;
				break;
			default:
				throw new UnsupportedOperationException("unknown uri type: " + uri);
		}
		return table;
	}
}

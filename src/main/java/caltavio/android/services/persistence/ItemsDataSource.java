/*
 * Reads and writes items through BaseDataSource using the items content URI. insertOrUpdate first
 * looks the item up by product id, then inserts or updates it. Lookups build product_id selections
 * with the ids written inline and turn the cursor into Items through ItemsContract.
 */
package caltavio.android.services.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import caltavio.android.model.Item;
import caltavio.android.util.ArrayUtils;
import caltavio.android.util.StringBuilderPooled;

class ItemsDataSource extends BaseDataSource<Item> {

	public ItemsDataSource(Context context) {
		super(context, ItemsContract.CONTENT_URI);
	}

	///////////////////////////////////////////////////////////////////////////
	// API
	///////////////////////////////////////////////////////////////////////////

	@Override
	public long insertOrUpdate(Item item) {
		ContentValues values = ItemsContract.buildContentValues(item);
		long productId = item.getId();
		// insert or update
		List<Item> dbData = getItemsByProductId(productId);
		if (ArrayUtils.size(dbData) == 0) {
			// insert if not exists
			Uri uri = insert(values);
			// product_id is the table's rowid, so the returned URI ends in the item's id. A failed
			// insert gives a null URI, which getId turns into "-1", so -1 is returned.
			String id = ItemsContract.getId(uri);
			productId = Long.parseLong(id);
		} else {
			// update if exists
			String where = ItemsContract.MATCH_PRODUCT_ID_EQUAL + productId;
			// The product id is already the WHERE key, so it is left out of the new values.
			values.remove(ItemsContract.Columns.PRODUCT_ID);// no need to update product id
			// The row count is not checked; the item's own id is returned.
			update(values, where, null);
		}
		return productId;
	}

	/**
	 * For ids {3, 7} the selection is "product_id = 3 OR product_id = 7". An empty array gives an
	 * empty list.
	 */
	public List<Item> getItemsByProductIds(long[] ids) {
		if (ids.length == 0) {
			return new ArrayList<Item>();
		}
		// The pooled builder is handed back by toStringAndRelease, so it must not be used after
		// that call.
		StringBuilderPooled selectionBuilder = StringBuilderPooled.obtein();
		for (long id : ids) {
			if (selectionBuilder.length() != 0) {
				selectionBuilder.append(" OR ");
			}
			selectionBuilder.append(ItemsContract.MATCH_PRODUCT_ID_EQUAL).append(id);
		}
		String selection = selectionBuilder.toStringAndRelease();
		Cursor cursor = query(ItemsContract.CONTENT_URI, ItemsContract.PROJECTION, selection, null, ItemsContract.DEFAULT_SORT);
		return ItemsContract.cursorToDomainObjectList(cursor);
	}

	public List<Item> getItemsByProductId(long productId) {
		String selection = ItemsContract.MATCH_PRODUCT_ID_EQUAL + productId;
		// An empty result reaches cursorToDomainObjectList as a null cursor and gives an empty
		// list.
		Cursor cursor = query(ItemsContract.CONTENT_URI, ItemsContract.PROJECTION, selection, null, ItemsContract.DEFAULT_SORT);
		return ItemsContract.cursorToDomainObjectList(cursor);
	}

	@Override
	public List<Item> getAll() {
		String selection = null;
		// A null selection returns every item, newest first.
		Cursor cursor = query(ItemsContract.CONTENT_URI, ItemsContract.PROJECTION, selection, null, ItemsContract.DEFAULT_SORT);
		return ItemsContract.cursorToDomainObjectList(cursor);
	}

	public void deleteByProductId(long productId) {
		// The match is built inline against this source's URI.
		delete(ItemsContract.MATCH_PRODUCT_ID_EQUAL + productId);
	}
}

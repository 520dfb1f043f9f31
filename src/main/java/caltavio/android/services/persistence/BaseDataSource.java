/*
 * Base class for typed data sources, each tied to one content URI through a ContentProviderClient.
 * The client is acquired in the constructor and released by close(). Subclasses implement
 * insertOrUpdate and getAll on top of the protected insert, update and query helpers, which
 * default to the source's URI. A RemoteException is swallowed: insert then gives null, update
 * gives -1 and the deletes do nothing.
 */
package caltavio.android.services.persistence;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import caltavio.android.util.L;

public abstract class BaseDataSource<T> implements Closeable {
	private final Uri URI;
	private final ContentProviderClient contentProvider;

	public BaseDataSource(Context context, Uri uri) {
		this.URI = uri;
		// acquireContentProviderClient returns null when no provider serves the URI, which is why
		// close() checks for null.
		this.contentProvider = context.getContentResolver().acquireContentProviderClient(URI);
	}

	@Override
	final public void close() throws IOException {
		if (contentProvider != null) {
			contentProvider.release();
		}
	}

	public abstract long insertOrUpdate(T item);

	public abstract List<T> getAll();

	///////////////////////////////////////////////////////////////////////////
	// Content Provider communication
	///////////////////////////////////////////////////////////////////////////

	protected final Uri insert(ContentValues values) {
		return insert(URI, values);
	}

	protected final Uri insert(Uri uri, ContentValues values) {
		Uri insertedUri = null;
		try {
			insertedUri = contentProvider.insert(uri, values);
		} catch (RemoteException e) {}
		return insertedUri;
	}

	protected final long update(ContentValues values, String selection, String[] selectionArgs) {
		return update(URI, values, selection, selectionArgs);
	}

	protected final long update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// -1 marks a RemoteException, distinct from 0 rows matched.
		long rowsUpdated = -1;
		try {
			rowsUpdated = contentProvider.update(uri, values, selection, selectionArgs);
		} catch (RemoteException e) {}
		return rowsUpdated;
	}

	/**
	 * Queries the content provider for a result and checks that it can be traversed (return null otherwise).
	 */
	protected final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			cursor = contentProvider.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (RemoteException e) {}
		if (cursor == null) {
			cursor = null;
		} else {
			try {
				// An empty result is closed here. Callers therefore get either null or a cursor
				// already on its first row.
				if (!cursor.moveToFirst()) {
					// no result returned from query for uri
					cursor.close();
					cursor = null;
				}
			} catch (SQLiteException sqlex) {
				L.w(sqlex);
			}
		}
		return cursor;
	}

	public final void delete(Uri uri, String selection) {
		try {
			// Selection args are always null, so the selection must carry its values inline.
			contentProvider.delete(uri, selection, null);
		} catch (RemoteException e) {}
	}

	public final void delete(String selection) {
		delete(URI, selection);
	}

	/**
	 * A null selection deletes every row behind this source's URI.
	 */
	public void deleteAll() {
		try {
			contentProvider.delete(URI, null, null);
		} catch (RemoteException e) {}
	}
}

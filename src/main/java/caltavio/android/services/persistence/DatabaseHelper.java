/*
 * Keeps one process-wide SQLiteOpenHelper for the database file and creates all tables on the
 * first open. Callers get it through getInstance, which builds the helper once from the
 * application context.
 */
package caltavio.android.services.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one SQLiteOpenHelper of the app; onCreate makes the tables that the *Contract classes
 * declare.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "caltavio.db";
	/**
	 * Version 1. SQLiteOpenHelper calls onUpgrade only when this number is raised above the stored
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared singleton. Access goes through the synchronized getInstance so only one helper is
	 * ever built.
	 */
	private static DatabaseHelper instance;

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Uses the application context so the long-lived singleton does not keep an Activity
			// alive.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. Tables added here later would not
		// reach existing installs without a version bump and onUpgrade work.
		db.execSQL(SearchesContract.CREATE_STATEMENT);
		db.execSQL(ListsContract.CREATE_STATEMENT);
		db.execSQL(ItemsContract.CREATE_STATEMENT);
		db.execSQL(ListedItemsContract.CREATE_STATMENT);
		db.execSQL(RequestContract.CREATE_STATEMENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one schema version so far
	}
}

/*
 * Keeps a counter in a one-row SQLite table. Callers open the adapter, call countPlus or getCount,
 * then close it, since both methods use the database that open returns. DatabaseHelper creates the
 * table with a starting row of 0 on first open.
 */
package com.ellelia.vaultypro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InternalDBAdapter {
	// DB
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	/**
	 * Constructor
	 */
	public InternalDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Opens the db, creating it if it does not exist yet.
	 */
	public SQLiteDatabase open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return mDb;
	}

	/**
	 * Nulls both fields, so a second close does nothing and a later open starts with a new helper.
	 */
	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * Reads the count and then writes it back plus one, e.g. a stored 19 becomes 20. The update
	 * has no where clause, so it applies to every row; onCreate inserts just one.
	 */
	public void countPlus() {
		int current = this.getCount();
		ContentValues args = new ContentValues();
		args.put("count", current + 1);

		mDb.update("my_count", args, null, null);
	}

	/**
	 * Reads column 1, the count, from the first row ordered by _id.
	 */
	public int getCount() {
		final Cursor mCursor = mDb.query(true, "my_count", new String[] {
				"_id", "count" }, null, null, null, null, "_id", null);

		mCursor.moveToFirst();
		int count = mCursor.getInt(1);

		mCursor.close();

		return count;
	}

	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "oilpaint_collections", null, 1);
		}

		/**
		 * Runs only when the database file is created, so the starting row with count 0 is
		 * inserted once.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table my_count (_id integer primary key autoincrement,count integer unique not null);";

			db.execSQL(sql);
			
			ContentValues args = new ContentValues();
			args.put("count", 0);
			
			db.insert("my_count", null, args);
		}

		@Override
		public synchronized void close() {
			super.close();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}
}

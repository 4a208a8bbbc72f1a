/*
 * Keeps a single persistent counter in a private SQLite database. The inner helper creates table
 * my_count with one row whose count starts at 0. open must be called before getCount or countPlus,
 * since both use the database it stores, and close releases it so open can be called again.
 * countPlus reads the current value through getCount and writes it back plus one.
 */
package com.ellelia.vaultypro.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InternalDBAdapter {

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "oilpaint_collections", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String DATABASE_CREATE = "create table my_count (_id integer primary key "
					+ "autoincrement,count integer unique not null);";
			db.execSQL(DATABASE_CREATE);

			ContentValues initialValues = new ContentValues();
			initialValues.put("count", 0);

			db.insert("my_count", null, initialValues);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public synchronized void close() {
			super.close();
		}
	}

	public InternalDBAdapter(Context ctx) {
		mCtx = ctx;
	}

	public SQLiteDatabase open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return mDb;
	}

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

	public void countPlus() {
		int count = getCount();
		ContentValues initialValues = new ContentValues();
		initialValues.put("count", count + 1);
		// With no where clause the update sets every row; onCreate inserts just one, so 0 becomes
		// 1 on the first call.
		mDb.update("my_count", initialValues, null, null);
	}

	public int getCount() {
		Cursor mCursor = mDb.query(true, "my_count", new String[] { "_id",
				"count" }, null, null, null, null, "_id", null);
		// Reads column 1, which is count, from the lowest-_id row, and closes the cursor before
		// returning.
		mCursor.moveToFirst();
		int count = mCursor.getInt(1);
		mCursor.close();
		return count;
	}
}

/*
 * Reads and writes the media resource table, the config table, the storage access table and the
 * per-path video seek and encryption tables. Resource rows are found by vault path or by numeric
 * id. The Media, MediaEntity and list overloads unpack their values and pass them to the
 * path-based insert and delete. Storage paths are lower-cased before reads and writes. Some
 * methods check db for null and only log, while the rest use it directly.
 */
package com.ellelia.vaultypro.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.LogManager;

import java.util.List;

/**
 * Static helpers over the tables of DataBaseHelper. Callers own the SQLiteDatabase;
 * of these methods, only closeDB closes it.
 */
public class DBUtil {

	/**
	 * Writes one resource row from raw values; its id comes from the AUTOINCREMENT key, and the
	 * row id that insert returns is not used.
	 */
	public static void insertMediaToDB(SQLiteDatabase db,
			String originalMediaPath, String vaultyMediaPath,
			String originalMediaDate, String vaultyMediaDate, String mimeType) {

		Log.i("insertMediaToDB", "oriPath:" + originalMediaPath + "vaultyPath:"
				+ vaultyMediaPath + "oriDate:" + originalMediaDate
				+ "vaultyDate:" + vaultyMediaDate + "mimeType:" + mimeType);

		ContentValues cv = new ContentValues();
		cv.put(DataBaseHelper.ORIGINAL_MEDIA_PATH, originalMediaPath);
		cv.put(DataBaseHelper.VAULTY_MEDIA_PATH, vaultyMediaPath);
		cv.put(DataBaseHelper.ORIGINAL_MEDIA_DATE, originalMediaDate);
		cv.put(DataBaseHelper.VAULTY_MEDIA_DATE, vaultyMediaDate);
		cv.put(DataBaseHelper.MEDIA_MIME_TYPE, mimeType);
		db.insert(DataBaseHelper.RESOURCE_TABLE, null, cv);
	}

	/**
	 * Sets the original path of every row whose vault path equals the media's vault path; the
	 * number of changed rows is only logged.
	 */
	public static void updateMediaToDb(SQLiteDatabase db, Media media) {
		if (db == null) {
			LogManager.definedLog("ERROR: DBUtil.updateMediaToDb db is null");
			return;
		}
		String orginalPath = media.getPath();
		LogManager
				.definedLog("=======update test start=======  update originalPath: "
						+ orginalPath);

		ContentValues values = new ContentValues();

		values.put(DataBaseHelper.ORIGINAL_MEDIA_PATH, orginalPath);

		String vaultyPath = media.getVaultyPath();
		// String.valueOf turns a null vault path into the text "null", so the query then matches
		// rows holding that literal instead of failing on a null argument.
		int num = db.update(DataBaseHelper.RESOURCE_TABLE, values,
				DataBaseHelper.VAULTY_MEDIA_PATH + "=?",
				new String[] { String.valueOf(vaultyPath) });

		LogManager.definedLog(num + " rows updated by input path="
				+ vaultyPath + " in db:" + db.getPath());
		LogManager.definedLog("=======update test end=======");
	}

	/**
	 * Returns how many resource rows have this vault path, logging each match, or 0 when none
	 * match or the cursor is null. In the log, column 1 is the vault path and column 0 the
	 * original path, following the projection order.
	 */
	public static int selectMediaByVaultyPath(String vaultyPath,
			SQLiteDatabase db) {
		Cursor cursor = db.query(DataBaseHelper.RESOURCE_TABLE, new String[] {
				DataBaseHelper.ORIGINAL_MEDIA_PATH,
				DataBaseHelper.VAULTY_MEDIA_PATH,
				DataBaseHelper.VAULTY_MEDIA_DATE,
				DataBaseHelper.MEDIA_MIME_TYPE },
				DataBaseHelper.VAULTY_MEDIA_PATH + "=?",
				new String[] { vaultyPath }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				LogManager.definedLog("select media vaultyPath:"
						+ cursor.getString(1) + " originalPath:"
						+ cursor.getString(0));
				cursor.moveToNext();
			}
			int count = cursor.getCount();
			cursor.close();
			return count;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return 0;
		}
	}

	/**
	 * Both date columns get media.getDate(), so the original and vault dates of the new row are
	 * always equal.
	 */
	public static void insertMediaToDB(SQLiteDatabase db, Media media) {
		if (db != null) {
			String originalMediaPath = media.getPath();
			String vaultyMediaPath = media.getVaultyPath();
			String originalMediaDate = media.getDate();
			String vaultyMediaDate = media.getDate();
			String mimeType = media.getMimeType();

			DBUtil.insertMediaToDB(db, originalMediaPath, vaultyMediaPath,
					originalMediaDate, vaultyMediaDate, mimeType);
		} else {
			LogManager.definedLog("ERROR: DBUtil.insertMediaToDB db is null");
		}
	}

	/**
	 * Copies all five entity values into a new row; no null check is made on db or entity.
	 */
	public static void insertMediaEntityToDB(SQLiteDatabase db,
			MediaEntity entity) {
		String originalMediaPath = entity.getOrginalPath();
		String vaultyMediaPath = entity.getVaultyPath();
		String originalMediaDate = entity.getOrginalDate();
		String vaultyMediaDate = entity.getVaultyDate();
		String mimeType = entity.getMimeType();

		insertMediaToDB(db, originalMediaPath, vaultyMediaPath,
				originalMediaDate, vaultyMediaDate, mimeType);
	}

	/**
	 * Returns the resource row count, or -1 when the query throws; the cursor is closed in finally
	 * either way. An empty table gives 0, not -1.
	 */
	public static int getMediaRowCount(SQLiteDatabase db) {
		Cursor cursor = null;
		int ret = -1;
		try {
			cursor = db.query(DataBaseHelper.RESOURCE_TABLE,
					new String[] { DataBaseHelper.ID }, null, null, null, null,
					null);
			ret = cursor.getCount();
		} catch (Exception ex) {
			LogManager.definedLog(LogManager.getTrace(ex));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (ret == -1) {
			LogManager.definedLog("ERROR: getMediaRowCount return -1");
		}
		return ret;
	}

	/**
	 * Overwrites all five data columns of the row with this id. ID must not be null, since its
	 * toString builds the where clause.
	 */
	public static void updateDBbyMediaEntity(SQLiteDatabase db, Integer ID,
			MediaEntity entity) {
		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.ORIGINAL_MEDIA_PATH, entity.getOrginalPath());
		values.put(DataBaseHelper.VAULTY_MEDIA_PATH, entity.getVaultyPath());
		values.put(DataBaseHelper.ORIGINAL_MEDIA_DATE, entity.getOrginalDate());
		values.put(DataBaseHelper.VAULTY_MEDIA_DATE, entity.getVaultyDate());
		values.put(DataBaseHelper.MEDIA_MIME_TYPE, entity.getMimeType());

		int num = db.update(DataBaseHelper.RESOURCE_TABLE, values,
				DataBaseHelper.ID + " = " + ID.toString(), null);
		LogManager.definedLog(num + " rows update by input OrginalPath="
				+ entity.getOrginalPath() + " in db:" + db.getPath());
	}

	/**
	 * Returns the row with this id as a MediaEntity, or null when no row or more than one matches,
	 * or when the query throws. Column indices 0 to 4 follow the projection order and match the
	 * constructor's argument order.
	 */
	public static MediaEntity getMediaEntityFromDb(SQLiteDatabase db, Integer id) {
		MediaEntity result = null;
		Cursor cursor = null;
		try {
			cursor = db.query(
					DataBaseHelper.RESOURCE_TABLE,
					new String[] { DataBaseHelper.ORIGINAL_MEDIA_PATH,
							DataBaseHelper.VAULTY_MEDIA_PATH,
							DataBaseHelper.ORIGINAL_MEDIA_DATE,
							DataBaseHelper.VAULTY_MEDIA_DATE,
							DataBaseHelper.MEDIA_MIME_TYPE },
					DataBaseHelper.ID + "=" + id.toString(), null, null, null,
					null);
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				String OrginalPath = cursor.getString(0);
				String VaultyPath = cursor.getString(1);
				String OrginalDate = cursor.getString(2);
				String VaultyDate = cursor.getString(3);
				String mimeType = cursor.getString(4);
				result = new MediaEntity(OrginalPath, VaultyPath, OrginalDate,
						VaultyDate, mimeType);
			} else {
				// The text "null" is logged when the query returned no cursor at all.
				String count = "null";
				if (cursor != null) {
					count = String.valueOf(cursor.getCount());
				}

				LogManager
						.definedLog("ERROR: getMediaEntityFromDb should return only one entity, but actually returned "
								+ count + " entities");
			}
		} catch (Exception ex) {
			LogManager.definedLog(LogManager.getTrace(ex));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static void deleteMediaFromDB(SQLiteDatabase db, String deletePath) {
		if (db != null) {
			// Doubling each single quote keeps the path inside the quoted SQL literal: the path
			// it's.jpg becomes it''s.jpg, which SQLite reads back as it's.jpg.
			deletePath = deletePath.replaceAll("'", "''");
			int num = db.delete(DataBaseHelper.RESOURCE_TABLE,
					DataBaseHelper.VAULTY_MEDIA_PATH + "='" + deletePath + "'",
					null);
			// Only an unexpected count is logged: 0 when no row has the path, or more than 1 when
			// several rows shared it, all of which were deleted.
			if (num != 1) {
				LogManager.definedLog(num + " rows deleted by input path="
						+ deletePath + " in db:" + db.getPath());
			}

		} else {
			LogManager.definedLog("ERROR: DBUtil.deleteMediaFromDB db is null");
		}
	}

	/**
	 * Deletes by primary key; id must not be null, since its toString builds the where clause.
	 */
	public static void deleteMediaFromDB(SQLiteDatabase db, Integer id) {
		int num = db.delete(DataBaseHelper.RESOURCE_TABLE, DataBaseHelper.ID
				+ "=" + id.toString(), null);
		if (num != 1) {
			LogManager.definedLog(num + " rows deleted by ID=" + id.toString()
					+ " in db:" + db.getPath());
		}
	}

	public static void deleteMediaFromDB(SQLiteDatabase db, Media media) {
		String path = media.getVaultyPath();
		deleteMediaFromDB(db, path);
	}

	/**
	 * A null or empty list does nothing; each item is deleted by its vault path in a separate
	 * statement.
	 */
	public static void deleteMediaFromDB(SQLiteDatabase db, List<Media> listMedia) {
		if (listMedia != null && listMedia.size() > 0) {
			for (int i = 0; i < listMedia.size(); i++) {
				Media media = listMedia.get(i);
				deleteMediaFromDB(db, media);
			}
		}
	}

	/**
	 * Reads the is_app_first_load value and, when it is null or "yes", stores "no" and returns
	 * true, so only the first call after DataBaseHelper.onCreate inserts the row returns true. The
	 * row must exist, because column 0 is read without checking what moveToFirst returned.
	 */
	public static boolean isAppFirstLoad(SQLiteDatabase db) {
		Cursor cur = db.query(
				DataBaseHelper.CONFIG_TABLE,
				new String[] { DataBaseHelper.SETTINGS_PROPERTY_VALUE },
				DataBaseHelper.SETTINGS_PROPERTY_NAME + "='is_app_first_load'",
				null, null, null, null);
		cur.moveToFirst();
		String isFirstStr = cur.getString(0);
		boolean isFirst = false;
		cur.close();
		if (isFirstStr == null || "yes".equals(isFirstStr)) {
			isFirst = true;
			ContentValues cv = new ContentValues();
			cv.put(DataBaseHelper.SETTINGS_PROPERTY_VALUE, "no");
			db.update(DataBaseHelper.CONFIG_TABLE, cv,
					DataBaseHelper.SETTINGS_PROPERTY_NAME + "='is_app_first_load'", null);
			cv.clear();
		}
		return isFirst;
	}

	/**
	 * Closes the database before its helper; either argument may be null.
	 */
	public static void closeDB(DataBaseHelper dataBaseHelper, SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
		if (dataBaseHelper != null) {
			dataBaseHelper.close();
		}
	}

	/**
	 * Returns the stored access value for the lower-cased path, or -1 when no row, more than one
	 * row, or an exception is found. setStorageAccess reads any value of 0 or above as an existing
	 * row.
	 */
	public static int getStorageAccess(SQLiteDatabase db, String storagePath) {
		try {
			storagePath = storagePath.toLowerCase();
			Cursor cur = db.query(
					DataBaseHelper.STORAGEACL_TABLE,
					new String[] { DataBaseHelper.ACCESS },
					DataBaseHelper.STORAGE_PATH + "=?",
					new String[] { storagePath }, null, null, null);
			if (cur != null && cur.getCount() == 1) {
				cur.moveToFirst();
				int access = cur.getInt(0);
				cur.close();
				return access;
			}
			if (cur != null) {
				cur.close();
			}
		} catch (Exception e) {
			LogManager.definedLog(LogManager.getTrace(e));
		}
		return -1;
	}

	/**
	 * Updates the row when getStorageAccess finds one, otherwise inserts; returns true unless an
	 * exception is thrown. Both the lookup and the write lower-case the path, so /Storage/SD and
	 * /storage/sd share one row.
	 */
	public static boolean setStorageAccess(SQLiteDatabase db,
			String storagePath, int access) {
		try {
			int existAccess = getStorageAccess(db, storagePath);
			storagePath = storagePath.toLowerCase();
			if (existAccess >= 0) {
				ContentValues cv = new ContentValues();
				cv.put(DataBaseHelper.STORAGE_PATH, storagePath);
				cv.put(DataBaseHelper.ACCESS, access);
				db.update(DataBaseHelper.STORAGEACL_TABLE, cv,
						DataBaseHelper.STORAGE_PATH + "=?",
						new String[] { storagePath });
			} else {
				ContentValues cv = new ContentValues();
				cv.put(DataBaseHelper.STORAGE_PATH, storagePath);
				cv.put(DataBaseHelper.ACCESS, access);
				db.insert(DataBaseHelper.STORAGEACL_TABLE, null, cv);
			}
			return true;
		} catch (Exception e) {
			LogManager.definedLog(LogManager.getTrace(e));
		}
		return false;
	}

	/**
	 * Returns the saved play position of the video at this path in ms, or 0 when none is saved.
	 */
	public static long getVideoPlaySeek(SQLiteDatabase db, String path) {
		Cursor cur = db.query(DataBaseHelper.VIDEO_SEEK_TABLE,
				new String[] { DataBaseHelper.PLAY_SEEK },
				DataBaseHelper.MEDIA_PATH + "=?", new String[] { path }, null,
				null, null);
		long seek = cur.moveToFirst() ? cur.getLong(0) : 0;
		cur.close();
		return seek;
	}

	public static void setVideoPlaySeek(SQLiteDatabase db, String path, long msec) {
		ContentValues cv = new ContentValues();
		cv.put(DataBaseHelper.MEDIA_PATH, path);
		cv.put(DataBaseHelper.PLAY_SEEK, msec);
		// CONFLICT_REPLACE on the media_path primary key replaces the earlier row, so each path
		// keeps only its latest position.
		db.insertWithOnConflict(DataBaseHelper.VIDEO_SEEK_TABLE, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * True when the file at this path was recorded as stored encrypted (first bytes XORed). A path
	 * with no record reads as plain, which is how files are copied into the vault.
	 */
	public static boolean isMediaEncrypted(SQLiteDatabase db, String path) {
		Cursor cur = db.query(DataBaseHelper.MEDIA_ENCRYPTION_TABLE,
				new String[] { DataBaseHelper.ENCRYPTED },
				DataBaseHelper.MEDIA_PATH + "=?", new String[] { path }, null,
				null, null);
		// Only a stored 1 counts as encrypted; 0 or any other integer reads as plain.
		boolean encrypted = cur.moveToFirst() && cur.getInt(0) == 1;
		cur.close();
		return encrypted;
	}

	public static void updateMediaEncrypted(SQLiteDatabase db, String path,
			boolean encrypted) {
		ContentValues cv = new ContentValues();
		cv.put(DataBaseHelper.MEDIA_PATH, path);
		cv.put(DataBaseHelper.ENCRYPTED, encrypted ? 1 : 0);
		// Stores 1 or 0 and replaces any earlier row for the path, so each path holds one flag.
		db.insertWithOnConflict(DataBaseHelper.MEDIA_ENCRYPTION_TABLE, null,
				cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

}

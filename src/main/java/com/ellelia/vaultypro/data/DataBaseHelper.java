package com.ellelia.vaultypro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellelia.vaultypro.util.LogManager;

/**
 * Owns the schema of the tables. DBUtil and FileDataBaseHelper use the column names declared
 * here, so renaming one changes their queries too.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "vaultypro";
	/**
	 * Raising this runs onUpgrade on existing databases. onUpgrade only adds the storageacl table to
	 * a version 1 database; other steps leave the schema as it is.
	 */
	public static final int DATABASE_VERSION = 5;
	public static final String RESOURCE_TABLE = "resource";
	public static final String CONFIG_TABLE = "config";
	public static final String STORAGEACL_TABLE = "storageacl";
	public static final String VIDEO_SEEK_TABLE = "video_seek";
	public static final String MEDIA_ENCRYPTION_TABLE = "media_encryption";

	// RESOURCE_TABLE
	public static final String ID = "_id";
	public static final String ORIGINAL_MEDIA_PATH = "original_media_path";
	public static final String VAULTY_MEDIA_PATH = "vaulty_media_path";
	public static final String ORIGINAL_MEDIA_DATE = "original_media_date";
	public static final String VAULTY_MEDIA_DATE = "vaulty_media_date";
	public static final String MEDIA_MIME_TYPE = "media_mime_type";

	// CONFIG_TABLE
	public static final String SETTINGS_PROPERTY_NAME = "property_name";
	public static final String SETTINGS_PROPERTY_VALUE = "property_value";

	// STORAGEACL_TABLE
	public static final String STORAGE_PATH = "storage_path";
	public static final String ACCESS = "access";

	// VIDEO_SEEK_TABLE and MEDIA_ENCRYPTION_TABLE, one row per file path
	public static final String MEDIA_PATH = "media_path";
	public static final String PLAY_SEEK = "play_seek";
	public static final String ENCRYPTED = "encrypted";

	// create table RESOURCE_TABLE
	private static final String CREATE_RESOURCE_TABLE = "CREATE TABLE "
			+ RESOURCE_TABLE + " (" + ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ORIGINAL_MEDIA_PATH
			+ " text," + VAULTY_MEDIA_PATH + " text," + ORIGINAL_MEDIA_DATE
			+ " text," + VAULTY_MEDIA_DATE + " text," + MEDIA_MIME_TYPE
			+ " text)";

	private static final String CREATE_CONFIG_TABLE = "CREATE TABLE "
			+ CONFIG_TABLE + " (" + ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SETTINGS_PROPERTY_NAME
			+ " text," + SETTINGS_PROPERTY_VALUE + " text)";

	/**
	 * storage_path is the primary key, so there is one row per lower-cased path.
	 */
	private static final String CREATE_STORAGEACL_TABLE = "CREATE TABLE "
			+ STORAGEACL_TABLE + "(" +

	STORAGE_PATH + " text PRIMARY KEY" + ", " + ACCESS + " integer)";

	private static final String CREATE_VIDEO_SEEK_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_SEEK_TABLE + "(" + MEDIA_PATH + " text PRIMARY KEY, "
			+ PLAY_SEEK + " integer)";

	private static final String CREATE_MEDIA_ENCRYPTION_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ MEDIA_ENCRYPTION_TABLE + "(" + MEDIA_PATH + " text PRIMARY KEY, "
			+ ENCRYPTED + " integer)";

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_RESOURCE_TABLE);

		db.execSQL(CREATE_CONFIG_TABLE);

		db.execSQL(CREATE_STORAGEACL_TABLE);

		// Seeds the first-load flag that DBUtil.isAppFirstLoad reads and then sets to "no".
		ContentValues cv = new ContentValues();
		cv.put(SETTINGS_PROPERTY_NAME, "is_app_first_load");
		cv.put(SETTINGS_PROPERTY_VALUE, "yes");
		db.insert(CONFIG_TABLE, null, cv);
		cv.clear();
	}

	/**
	 * The play position and encrypted flag tables came after version 5. They are created on every
	 * open where they are missing, so a database already at version 5 keeps its rows.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL(CREATE_VIDEO_SEEK_TABLE);
			db.execSQL(CREATE_MEDIA_ENCRYPTION_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogManager.definedLog("----- Database onUpGrade invoked!------ oldVersion:"
				+ oldVersion + " newVersion:" + newVersion);

		// The table is created here without a primary key, unlike onCreate's storageacl table, so
		// databases upgraded this way accept duplicate paths.
		if (oldVersion == 1) {
			db.execSQL("CREATE TABLE " + STORAGEACL_TABLE + "(" + STORAGE_PATH
					+ " text, " + ACCESS + " integer)");
		}
	}

}

/*
 * Opens a second SQLite database whose onCreate and onUpgrade do nothing, so opening it creates no
 * tables. Callers run Create on an open database to get a resource table with the same columns as
 * DataBaseHelper's. Create uses IF NOT EXISTS, so calling it again leaves an existing table and
 * its rows as they are.
 */
package com.ellelia.vaultypro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "vaultypro_BackupDataBase";

    /**
     * The helper opens the database by DATABASE_NAME; this adds the ".db" suffix, giving the full
     * file name.
     */
    public static final String DB_FILE_NAME = DATABASE_NAME + ".db";
    public static final int DATABASE_VERSION = 1;

    public FileDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void Create(SQLiteDatabase db) {
        final String CREATE_RESOURCE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + DataBaseHelper.RESOURCE_TABLE
                + " ("
                + DataBaseHelper.ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DataBaseHelper.ORIGINAL_MEDIA_PATH
                + " text,"
                + DataBaseHelper.VAULTY_MEDIA_PATH
                + " text,"
                + DataBaseHelper.ORIGINAL_MEDIA_DATE
                + " text,"
                + DataBaseHelper.VAULTY_MEDIA_DATE + " text,"
                + DataBaseHelper.MEDIA_MIME_TYPE + " text)";
        db.execSQL(CREATE_RESOURCE_TABLE);
    }

    @Override
    public void close() {
        super.close();
    }
}

/*
 * Does the same database update as the scan activity, but as a plain thread with no progress UI.
 * Constructor flags choose the user-info insert with the personal-info file rename, and the
 * private-media sync between the backup database file and the app database. After the work and
 * closing both databases, it clears Session.executingScanDBActivity. If a callback was set, it
 * then runs that callback on the given activity's UI thread.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.Session;

import java.io.File;

public class ScanDBThread extends Thread {
    private boolean insertUserInfoToDB = false;
    private boolean updatePrivateMediaToDBs = false;
    private Activity mContext;
    /**
     * Read only once, at the end of run, so set it through setOnFinishCallback before start to
     * make sure it is called.
     */
    private Runnable mCallback;

    public ScanDBThread(Activity context, boolean insertInfo, boolean updateDB) {
        mContext = context;
        insertUserInfoToDB = insertInfo;
        updatePrivateMediaToDBs = updateDB;
    }

    @Override
    public void run() {
        int count = 0;
        SQLiteDatabase filedb = null;
        DataBaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            // With count at 0 the first test holds, so the backup database is always opened and
            // filedb is never read while null.
            if (count == 0 || !filedb.isOpen()) {
                File f = FileUtils.openOrCreateFile(
                        CommonConstants.VAULTYPRO_PATH, CommonConstants.VAULTYPRO_PATH
                        + "/" + "vaultypro_BackupDataBase.db");
                filedb = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE
                        | SQLiteDatabase.CREATE_IF_NECESSARY);
                FileDataBaseHelper.Create(filedb);
            }
            dbHelper = new DataBaseHelper(mContext, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION);
            db = dbHelper.getWritableDatabase();
            if (insertUserInfoToDB) {
                CommonUtils.insertUserInfoToDataBase(db);
                FileUtils.renameFile(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH,
                        CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME, CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME_DEPRECATED);
            }
            if (updatePrivateMediaToDBs) {
                CommonUtils.updatePrivateMediaToDBs(filedb, db);
            }
        } catch (Exception e) {
            LogManager.definedLog(LogManager.getTrace(e));
        }

        // Closing is kept apart from the work so handles are released even after a failure. Each
        // null check skips a handle that was never opened.
        try {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (filedb != null) {
                filedb.close();
            }
        } catch (Exception e) {
            LogManager.definedLog(LogManager.getTrace(e));
        }

        Session.executingScanDBActivity = false;
        if (mCallback != null) {
            mContext.runOnUiThread(mCallback);
        }
    };

    public void setOnFinishCallback(Runnable callback) {
        mCallback = callback;
    }
}

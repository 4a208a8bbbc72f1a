/*
 * Shows a spinner dialog while a background thread opens a backup SQLite file and the main
 * helper-managed database, then closes both and finishes the activity. Two string extras on the
 * launching intent decide which optional steps run: copying user info into the main database (then
 * renaming the personal-info file) and updating private media across both databases. All dialog
 * and finish calls are posted to a handler so they run on the UI thread.
 * Session.executingScanDBActivity is cleared both when the thread ends and in onDestroy.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.ellelia.vaultypro.constants.Constants;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.Session;

public class ScanDBActivity extends Activity {
   /**
    * Boolean.valueOf yields true only for the string "true" in any case, so a missing extra or any
    * other value leaves the step off.
    */
   private boolean insertUserInfoToDB = false;
   private boolean updatePrivateMediaToDBs = false;

   /**
    * Created while the activity is constructed on the main thread, so it binds to the main looper
    * and its posted runnables run on the UI thread.
    */
   private Handler handler = new Handler();
   ProgressDialog progressDialog;

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Cleared here as well as at the end of the worker thread, so the flag resets even if the
      // activity is destroyed first.
      Session.executingScanDBActivity = false;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.vaultypro_scan_db_activity);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // getExtras() must not be null here, or onCreate throws before the dialog or thread starts.
      insertUserInfoToDB = Boolean.valueOf(getIntent().getExtras().getString(
            Constants.INSERT_USER_INFO_TO_DATABASE));
      updatePrivateMediaToDBs = Boolean.valueOf(getIntent().getExtras().getString(
            Constants.UPDATE_PRIVATE_MEDIA_TO_DBS));

      progressDialog = new ProgressDialog(this);
      progressDialog.setTitle(getResources().getString(
            R.string.scan_db_activity_progress_title));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      // Database work runs off the UI thread; every dialog change is posted through the handler
      // instead of being called directly.
      new Thread() {
         private void updateProgressBar(final int increase) {
            handler.post(new Runnable() {
               public void run() {
                  if (progressDialog != null) {
                     progressDialog.incrementProgressBy(increase);
                  }
               }
            });
         }

         private void startProgressBarSpinner() {
            handler.post(new Runnable() {
               public void run() {
                  if (progressDialog != null) {
                     progressDialog.show();
                  }
               }
            });
         }

         @SuppressWarnings("unused")
         private void startProgressBar(final int max) {
            handler.post(new Runnable() {
               public void run() {
                  if (progressDialog != null) {
                     progressDialog.setMax(max);
                     progressDialog.show();
                  }
               }
            });
         }

         private void dismissProgressBar() {
            handler.post(new Runnable() {
               public void run() {
                  if (progressDialog != null) {
                     progressDialog.dismiss();
                  }
               }
            });
         }

         @SuppressWarnings("unused")
         private void updateProgressBarTitle(final String title) {
            handler.post(new Runnable() {
               public void run() {
                  if (progressDialog != null) {
                     progressDialog.setTitle(title);
                  }
               }
            });
         }

         public void run() {
            startProgressBarSpinner();
            SQLiteDatabase db = null;
            DataBaseHelper dataBaseHelper = null;
            SQLiteDatabase dataBase = null;
            try {
               // The backup database is opened first and kept open, because the media update below
               // receives both this handle and the main database.
               db = SQLiteDatabase.openOrCreateDatabase(FileUtils.openOrCreateFile(
                     CommonConstants.VAULTYPRO_PATH,
                     CommonConstants.VAULTYPRO_PATH
                           + "/vaultypro_BackupDataBase.db"), null);
               FileDataBaseHelper.Create(db);

               dataBaseHelper = new DataBaseHelper(getApplicationContext(), DataBaseHelper.DATABASE_NAME,
                     null, DataBaseHelper.DATABASE_VERSION);
               dataBase = dataBaseHelper.getWritableDatabase();
               if (insertUserInfoToDB) {
                  CommonUtils.insertUserInfoToDataBase(dataBase);
                  // The rename runs only if the insert returns normally; if it throws, the catch
                  // skips the rename and the file keeps its name.
                  FileUtils.renameFile(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH,
                        CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME, CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME_DEPRECATED);
               }

               if (updatePrivateMediaToDBs) {
                  CommonUtils.updatePrivateMediaToDBs(db, dataBase);
               }

            } catch (Exception e) {
               // A failure at any step is logged and the remaining steps are skipped, but cleanup
               // below still runs.
               LogManager.definedLog(LogManager.getTrace(e));
            }
            // Cleanup is in its own try so handles are closed even after a failure; they close in
            // reverse order of opening.
            try {
               if (dataBase != null) {
                  dataBase.close();
               }
               if (dataBaseHelper != null) {
                  dataBaseHelper.close();
               }
               if (db != null) {
                  db.close();
               }
            } catch (Exception e) {
               LogManager.definedLog(LogManager.getTrace(e));
            }
            Session.executingScanDBActivity = false;
            dismissProgressBar();
            // Posted after the dismiss, and the handler runs posts in order, so the dialog is gone
            // before the activity finishes.
            handler.post(new Runnable() {
               public void run() {
                  finish();
               }
            });
         }
      }.start();

   }
}

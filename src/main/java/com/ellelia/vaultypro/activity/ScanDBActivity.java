/*
 * Runs a one-off database update on a worker thread behind a spinner progress dialog, then closes
 * the activity. Two flags from the launching intent decide the work. One copies user info into the
 * app database and renames the personal-info file. The other syncs private media from the backup
 * database file into the app database. The worker opens both databases, does the chosen steps, and
 * closes whatever it opened. It then clears Session.executingScanDBActivity and posts the
 * dismissal and finish to the main thread.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.constants.Constants;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.Session;

import java.io.File;

public class ScanDBActivity extends Activity {
	ProgressDialog progressDialog;
	private boolean insertUserInfoToDB = false;
	private boolean updatePrivateMediaToDBs = false;
	/**
	 * Created while the activity is built on the main thread, so runnables posted from the worker
	 * run there, where the dialog must be touched.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker also clears this flag when it ends. Clearing it here as well covers an
		// activity destroyed first.
		Session.executingScanDBActivity = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.vaultypro_scan_db_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The intent must carry extras, or getExtras() returns null and this throws.
        // Boolean.valueOf is true only for the text "true" in any letter case, so a missing or
        // other value leaves the step off.
        insertUserInfoToDB = Boolean.valueOf(getIntent().getExtras().getString(Constants.INSERT_USER_INFO_TO_DATABASE)).booleanValue();
        updatePrivateMediaToDBs = Boolean.valueOf(getIntent().getExtras().getString(Constants.UPDATE_PRIVATE_MEDIA_TO_DBS)).booleanValue();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.scan_db_activity_progress_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Thread thread = new Thread() {
			// Each helper posts its dialog call through handler instead of touching the dialog
			// from the worker thread.
			private void updateProgressBar(final int increment) {
                handler.post(new Runnable() {
					public void run() {
                        if (progressDialog != null) {
                            progressDialog.incrementProgressBy(increment);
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
            
            private void updateProgressBarTitle(final String title) {
                handler.post(new Runnable() {
					public void run() {
                        if (progressDialog != null) {
                        	progressDialog.setTitle(title);
                        }
					}
				});
            }
			
			@Override
			public void run() {
				startProgressBarSpinner();
				int count = 0;
				SQLiteDatabase filedb = null;
				DataBaseHelper dbHelper = null;
				SQLiteDatabase db = null;
				try{
					// count is 0 here, so this branch always runs and filedb is never read while
					// null. It opens or creates the backup database file under VAULTYPRO_PATH and
					// passes it to FileDataBaseHelper.Create.
					if(count == 0 || !filedb.isOpen()){
						//init db
						File f = FileUtils
								.openOrCreateFile(
										CommonConstants.VAULTYPRO_PATH, 
										CommonConstants.VAULTYPRO_PATH
										+ "/"
										+ "vaultypro_BackupDataBase.db");
						filedb = SQLiteDatabase
								.openDatabase(
										f.getAbsolutePath(), 
										null, 
										SQLiteDatabase.NO_LOCALIZED_COLLATORS
										| SQLiteDatabase.OPEN_READWRITE
										| SQLiteDatabase.CREATE_IF_NECESSARY);
						FileDataBaseHelper.Create(filedb);
					}
					dbHelper = new DataBaseHelper(getApplicationContext(), DataBaseHelper.DATABASE_NAME,null,DataBaseHelper.DATABASE_VERSION);
					db = dbHelper.getWritableDatabase();
					if(insertUserInfoToDB){
						CommonUtils.insertUserInfoToDataBase(db);
						// Runs only if the insert returned without throwing. Any exception jumps
						// to the catch and skips the remaining steps.
						FileUtils.renameFile(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH, CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME, CommonConstants.VAULTYPRO_PERSONAL_INFO_FILE_NAME_DEPRECATED);
					}
					if(updatePrivateMediaToDBs){
						CommonUtils.updatePrivateMediaToDBs(filedb, db);
					}
				}catch(Exception e){
					LogManager.definedLog(LogManager.getTrace(e));
				}
				try{
					// Closing is in its own try so it still runs after a failure above. Each
					// handle is closed only if it was opened.
					if(db != null)
						db.close();
					if(dbHelper != null)
						dbHelper.close();
					if(filedb != null)
						filedb.close();
				}catch(Exception e){
					LogManager.definedLog(LogManager.getTrace(e));
				}
				
				Session.executingScanDBActivity = false;
				dismissProgressBar();
				// Posted after the dismissal, so the handler dismisses the dialog before finishing
				// the activity.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						ScanDBActivity.this.finish();
					}
				});
			}
		};
		
		thread.start();
		
	}
}

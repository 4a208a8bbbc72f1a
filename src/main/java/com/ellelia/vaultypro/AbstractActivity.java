/*
 * Base activity for the app's screens, handling shared lifecycle work. onCreate registers
 * receivers for the quit-app broadcast and for system-dialog closing (home key), opens the main
 * database, records display density and builds two non-cancelable progress dialogs. onResume
 * starts tracking external-storage mount state, onPause stops it, and onDestroy closes both
 * databases and unregisters the remaining receivers. Subclasses fill in the empty listener and
 * selection hooks to act on delete-dialog choices. The static lock/unlock flags decide whether a
 * home press exits the app.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.MigrationUtils;
import com.ellelia.vaultypro.util.Session;

import java.io.File;

public class AbstractActivity extends Activity {

	/**
	 * Selection codes passed to doDeleteDialogSelection and doLockOrUnLockSelection; OK goes to
	 * the delete hook, while hide and restore go to the lock hook.
	 */
	public static final int DIALOG_DELETE_OK = 1;
	public static final int DIALOG_DELETE_HIDE = 2;
	public static final int DIALOG_DELETE_RESTORE = 3;
	public static final int DIALOG_COPY = 4;
	public static final int DIALOG_MOVE = 5;
	/**
	 * Ids understood by onCreateDialog and onPrepareDialog.
	 */
	protected static final int DIALOG_DELETE_MEDIA = 100;
	protected static final int DIALOG_NO_SDCARDSPACE = 200;
	/**
	 * Static, so one value is shared by every activity; it is appended to the no-space message and
	 * must be set before that dialog is shown.
	 */
	protected static String spaceNeeded;

	protected Context mContext;
	protected Resources mResources;

	protected LayoutInflater mLayoutInflater;
	protected Dialog deleteDialog;
	protected ContentResolver mContentResolver;
	private Button delete_ok;
	private Button delete_hide_or_restore;
	private Button delete_cancel;

	protected ImageButton btn_setting;
	protected ProgressBar pb_loading;

	protected float density;
	protected ProgressDialog mProgressDialog;
	protected ProgressDialog mProgressDialogLockOrUnlock;
	protected DataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private SQLiteDatabase filedb;

	protected Folder curFolder;

	protected Handler mHandler = new Handler();

	protected DisplayMetrics metrics = new DisplayMetrics();
	protected boolean isExternalStorageMounted = true;

	/**
	 * These four static flags are shared across all activities; the home-key receiver exits the
	 * app only when all of them are false.
	 */
	public static boolean isLockProcessing = false;// used to determine if the
													// lock box is in processing
	public static boolean isUnLockProcessing = false;// used to determine if the
														// unlock is in
														// processing
	public static boolean isPauseLock = false;
	public static boolean isPauseUnLock = false;

	/**
	 * check the external storage is mounted
	 */
	public boolean isExternalSotrageMounted() {
		return isExternalStorageMounted;
	}

	// Manager
	private StorageManager mStorageManager = null;

	/**
	 * check the storage and judge if this path is accessible
	 * 
	 * @param path
	 * @return
	 */
	public boolean isPathAccessible(String path) {

		// Before onCreate has fetched the storage manager, every path counts as not accessible.
		if (mStorageManager == null)
			return false;
		boolean isHidden = false;
		// Only the hidden attribute is tested. A null path makes the File constructor throw, which
		// is caught and yields false, and a name starting with a dot counts as hidden on Android's
		// Unix file system.
		try {
			isHidden = new File(path).isHidden();
		} catch (Exception e) {
			return false;
		}
		return !isHidden;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (mStorageManager == null) {
			mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		}

		// initialize the HomeKey monitor
		mHomeKeyReceiver = new HomeKeyEventBroadCastReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyReceiver, homeFilter);

		// Must run before any content view is set, which subclasses do after calling this
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		registerReceiver(mQuitAppReceiver, new IntentFilter(CommonConstants.ACTION_QUIT_APP));
		// Initial mount state; mUSBCabelReceiver keeps it current only between onResume and
		// onPause.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageMounted = true;
		} else {
			isExternalStorageMounted = false;
		}
		// mContext has to be assigned before getDB and the progress-dialog setup, which both build
		// objects from it.
		mContext = this;
		mContentResolver = mContext.getContentResolver();
		mResources = mContext.getResources();
		getDB();
		this.mLayoutInflater = getLayoutInflater();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		initProgressDialog();
		initProgressDialogLockOrUnlock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// These broadcasts carry the storage path as a file: Uri, so only a filter with that scheme matches them.
		mediaFilter.addDataScheme("file");
		registerReceiver(mUSBCabelReceiver, mediaFilter);
		// Clears a spinner that may still be showing from before the pause.
		dismissProgressDialog();
		CommonUtils.checkSDCardAlive(mContext);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtils.checkSDCardAlive(mContext);
			}
		}, CommonConstants.CHECK_SD_CARD_DELAY_TIME); // re-check SDCard after 3 seconds
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the registration made in onResume, so media state is tracked only while the
		// activity is in the foreground.
		unregisterReceiver(mUSBCabelReceiver);
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogManager.definedLog("AbstractActivity.onDestroy: DBs are closing...");
		// The file database is opened directly rather than through a helper, so it is closed with
		// a null helper.
		DBUtil.closeDB(dbHelper, db);
		DBUtil.closeDB((DataBaseHelper) null, filedb);

		LogManager.definedLog("AbstractActivity.onDestroy: DBs closed.");

		// Registered unconditionally in onCreate, so it is always unregistered here.
		unregisterReceiver(mQuitAppReceiver);// unregister the Quit broadcast
		if (null != mHomeKeyReceiver)
			unregisterReceiver(mHomeKeyReceiver);// unregister the shut down monitor
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApp.getGaTracker().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApp.getGaTracker().activityStop(this);
	}

	/**
	 * Finishes this activity, then asks the app instance to exit.
	 */
	protected BroadcastReceiver mQuitAppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			MyApp.getInstance().exit();
		}
	};

	/**
	 * Maps eject and unmounted to not mounted and mounted to mounted; any other action leaves the
	 * flag unchanged.
	 */
	protected BroadcastReceiver mUSBCabelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
				isExternalStorageMounted = false;
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				isExternalStorageMounted = true;
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
				isExternalStorageMounted = false;
			}
		}

	};

	/**
	 * btn_setting is never assigned here, so a subclass must set it before calling this.
	 */
	protected void initSettingView() {
		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SettingActivity.class));
			}
		});
	}

	/***********************************************************************************************
	 * START here is for the setting of the Progress Dialog Window
	 **********************************************************************************************/
	private void initProgressDialog() {
		this.mProgressDialog = new ProgressDialog(this.mContext);
		// Non-cancelable so the back key cannot dismiss the dialog while work is still running.
		this.mProgressDialog.setCancelable(false);
	}

	private void initProgressDialogLockOrUnlock() {
		this.mProgressDialogLockOrUnlock = new ProgressDialog(this.mContext);
		this.mProgressDialogLockOrUnlock.setCancelable(false);
	}

	/**
	 * While the dialog is already showing, the call is ignored, so the first message stays on
	 * screen.
	 */
	protected void showProgressDialog(String content) {
		if (null != this.mProgressDialog && !this.mProgressDialog.isShowing()) {
			this.mProgressDialog.setMessage(content);
			this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.mProgressDialog.show();
		}
	}

	/**
	 * Title and max are applied only when the dialog is hidden; a call during a running operation
	 * does not reset the total.
	 */
	protected void showProgressDialogByTotal(String title, int totalCount) {
		if (null != this.mProgressDialogLockOrUnlock && !this.mProgressDialogLockOrUnlock.isShowing()) {
			this.mProgressDialogLockOrUnlock.setTitle(title);
			this.mProgressDialogLockOrUnlock.setMax(totalCount);
			this.mProgressDialogLockOrUnlock.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.mProgressDialogLockOrUnlock.show();
		}
	}

	protected boolean isProcessingDialog() {
		if (null != mProgressDialogLockOrUnlock && mProgressDialogLockOrUnlock.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Adds to the horizontal bar's current value, which counts toward the max set in
	 * showProgressDialogByTotal.
	 */
	protected void incrementProcess(int delta) {
		if (null != this.mProgressDialogLockOrUnlock) {
			this.mProgressDialogLockOrUnlock.incrementProgressBy(delta);
		}
	}

	protected void dismissProgressDialogLockOrUnlock() {
		if (null != this.mProgressDialogLockOrUnlock && this.mProgressDialogLockOrUnlock.isShowing()) {
			// Progress is reset to zero so the next showProgressDialogByTotal starts from an empty
			// bar.
			mProgressDialogLockOrUnlock.setProgress(0);
			this.mProgressDialogLockOrUnlock.dismiss();
		}
	}

	protected void dismissProgressDialog() {
		if (null != this.mProgressDialog && this.mProgressDialog.isShowing()) {
			this.mProgressDialog.dismiss();
		}
	}

	/* background tasks show their messages through this: toasts must be shown from the UI thread */
	protected void toastOnUiThread(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/***********************************************************************************************
	 * END here is for the setting of the Progress Dialog Window
	 **********************************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {

		// Only the two ids handled below produce a builder, so callers must pass one of them.
		AlertDialog.Builder builder = null;

		switch (id) {
		case DIALOG_DELETE_MEDIA:
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.media_confirm_delete_title).setMessage(R.string.media_confirm_delete_message)
					.setPositiveButton(R.string.ok, getDeletePositiveListener())
					.setNegativeButton(R.string.cancel, null);
			break;
		case DIALOG_NO_SDCARDSPACE:
			builder = new AlertDialog.Builder(mContext);
			// The message includes spaceNeeded as it stands when the dialog is first built.
			builder.setMessage(getResources().getString(R.string.no_enough_sdcard_space) + spaceNeeded)
					.setPositiveButton(R.string.ok, getNoSDCardSpaceListener());
			break;
		}
		return builder.create();
	}

	/**
	 * Subclasses override this; a null listener makes the button just close the dialog.
	 */
	protected DialogInterface.OnClickListener getDeletePositiveListener() {
		return null;
	}

	protected DialogInterface.OnClickListener getNoSDCardSpaceListener() {
		return null;
	}

	/**
	 * showDialog reuses the dialog built the first time, so the no-space message is rebuilt here
	 * with the current spaceNeeded on every show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DELETE_MEDIA:
			break;

		case DIALOG_NO_SDCARDSPACE:
			((AlertDialog) dialog).setMessage(getResources().getString(R.string.no_enough_sdcard_space) + spaceNeeded);
			break;
		}
	}

	public SQLiteDatabase getDB() {
		// A fresh helper replaces dbHelper each time the database is missing or closed, so
		// onDestroy closes the helper that opened the current db.
		if (null == db || !db.isOpen()) {
			dbHelper = new DataBaseHelper(mContext, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION);
			db = dbHelper.getWritableDatabase();
		}

		return db;
	}

	public SQLiteDatabase getFileDB() {
		if (null == filedb || !filedb.isOpen()) {
			try {
				// Opens, creating it if needed, a backup database file under VAULTYPRO_PATH, then
				// runs the file-database setup on it after every reopen.
				filedb = SQLiteDatabase.openOrCreateDatabase(
						FileUtils.openOrCreateFile(CommonConstants.VAULTYPRO_PATH, CommonConstants.VAULTYPRO_PATH
								+ "/vaultypro_BackupDataBase.db"), null);
				FileDataBaseHelper.Create(filedb);
			} catch (Exception e) {
				// On failure the error is logged and whatever filedb held is returned, which may
				// be null or closed.
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		return filedb;
	}

	/**
	 * builds the custom delete dialog view; public_or_private 1 = public (hide), otherwise private (restore)
	 * */
	public View getDeleteDialogView(final int public_or_private) {
		// The buttons are kept in fields, and the caller must assign deleteDialog before any
		// click, since every listener dismisses it.
		View v = mLayoutInflater.inflate(R.layout.vaultypro_delete_dialog_view, null);
		delete_ok = (Button) v.findViewById(R.id.delete_ok);
		delete_hide_or_restore = (Button) v.findViewById(R.id.delete_hide_or_restore);
		delete_cancel = (Button) v.findViewById(R.id.delete_cancel);

		// Public mode labels the middle button as hide, any other value as restore; the click
		// handler below uses the same test to pick DIALOG_DELETE_HIDE or DIALOG_DELETE_RESTORE.
		if (public_or_private == Session.IMAGE_SOURCE_MODE_PUBLIC) {
			delete_hide_or_restore.setText(mResources.getString(R.string.media_delete_dialog_hide));
		} else {
			delete_hide_or_restore.setText(mResources.getString(R.string.media_delete_dialog_restore));
		}

		delete_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				doDeleteDialogSelection(DIALOG_DELETE_OK);
			}
		});
		delete_hide_or_restore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				if (public_or_private == Session.IMAGE_SOURCE_MODE_PUBLIC) {
					doLockOrUnLockSelection(AbstractActivity.DIALOG_DELETE_HIDE);
				} else {
					doLockOrUnLockSelection(AbstractActivity.DIALOG_DELETE_RESTORE);
				}
			}
		});

		delete_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		return v;
	}

	public void doDeleteDialogSelection(int id) {
	}

	public void doLockOrUnLockSelection(int id) {
	}

	public void setCurFolder(Folder mFolder) {
		this.curFolder = mFolder;
	}

	/**
	 * Runs the migration off the UI thread and retries on failure by starting a new task with the
	 * count raised by one. Starting from 0, runs with counts 0 through 3 each fail into a retry,
	 * and the run with count 4 reports failure, so there are at most five attempts.
	 */
	public class MigrationTask extends AsyncTask<Void, Void, Boolean> {
		int tryTimes = 0;

		public MigrationTask(int times) {
			tryTimes = times;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return MigrationUtils.MigrateVaulty(mContext);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null result is treated the same as a failure.
			if (result != null && result) {
				dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.migration_success), Toast.LENGTH_SHORT).show();
			} else {
				// Each failure path dismisses the spinner only after the final attempt, so it
				// stays up across retries.
				if (tryTimes >= 4) {
					dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.migrate_fail), Toast.LENGTH_SHORT).show();
					MyApp.getInstance().sendTrackEvent("progress_statistic", "back_progress", "Migration Failed");

				} else {
					tryTimes++;
					new MigrationTask(tryTimes).execute();
				}
			}
		}
	}

	/**
	 * Shows the spinner and starts the first attempt only when migration is needed.
	 */
	public void attempToMigrateVaulty() {
		if (!MigrationUtils.isNeedMigration(mContext)) {
			return;
		} else {
			showProgressDialog(getString(R.string.migrate_vaultypro));
			new MigrationTask(0).execute();
		}
	}

	/**
	 * listens for the home key
	 */
	HomeKeyEventBroadCastReceiver mHomeKeyReceiver = null;

	/**
	 * Reacts to the system-dialogs-closed broadcast, reading the reason extra to tell a home press
	 * from the recent-apps button.
	 */
	protected class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						// Home key is pressed
						Session.IsPasswordEntered = false;

						// Any running or paused lock or unlock keeps the app alive; otherwise a
						// home press exits it.
						if (!isLockProcessing && !isUnLockProcessing && !isPauseLock && !isPauseUnLock) {
							MyApp.getInstance().exit();
						}
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						// recent apps button is pressed
					}
				}
			}
		}
	}
}

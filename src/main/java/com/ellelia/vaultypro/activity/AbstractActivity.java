/*
 * Base Activity that the app's screens extend. It registers broadcast receivers that force the
 * password screen again after screen-off, unlock, or the home key, and it tracks whether external
 * storage is mounted. It opens the app and backup SQLite databases lazily and closes them in
 * onDestroy. It keeps two reusable progress dialogs, builds the shared delete dialog, and runs
 * migration on a worker thread that reports back through MigrateHandler. Subclasses supply
 * behaviour by overriding getDeletePositiveListener, getNoSDCardSpaceListener,
 * doDeleteDialogSelection and doLockOrUnLockSelection, which do nothing or return null here.
 * Receivers registered in onCreate are released in onDestroy, and mUSBCabelReceiver is registered
 * in onResume and released in onPause.
 */
package com.ellelia.vaultypro.activity;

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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.HelpActivity;
import com.ellelia.vaultypro.activity.setting.SettingActivity;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.MigrationUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.widget.CustomPopupMenu;

import java.io.File;

public class AbstractActivity extends Activity {
	/**
	 * DIALOG_DELETE_OK, DIALOG_DELETE_HIDE and DIALOG_DELETE_RESTORE are the selection codes that
	 * the delete dialog buttons pass to doDeleteDialogSelection and doLockOrUnLockSelection.
	 */
	public static final int DIALOG_COPY = 4;
	public static final int DIALOG_DELETE_HIDE = 2;
	public static final int DIALOG_DELETE_OK = 1;
	public static final int DIALOG_DELETE_RESTORE = 3;
	public static final int DIALOG_MOVE = 5;
	/**
	 * These two are dialog ids handled by onCreateDialog and onPrepareDialog, separate from the
	 * selection codes above.
	 */
	protected static final int DIALOG_DELETE_MEDIA = 100;
	protected static final int DIALOG_NO_SDCARDSPACE = 200;
	/**
	 * Static, so every activity shares it; it is appended after the no_enough_sdcard_space text
	 * whenever that dialog is built or prepared, so set it before showing the dialog.
	 */
	protected static String spaceNeeded = null;
	/**
	 * Static flags shared across activities; the screen-off handler reads the lock and unlock
	 * flags so the app is not exited while either operation runs.
	 */
	public static boolean isSearchProcessing = false;
	public static boolean isLockProcessing = false;
	public static boolean isUnLockProcessing = false;
	/**
	 * Static, so one value covers all activities; screen-off, user-present and home-key events
	 * reset it to false, and onResume calls incerceptUser only while it is false.
	 */
	private static boolean mIsIncerceptUser = false;
	protected ImageButton btn_setting;
	protected Folder curFolder;
	private SQLiteDatabase db;
	protected DataBaseHelper dbHelper;
	protected AlertDialog deleteDialog;
	private Button delete_cancel;
	private Button delete_hide_or_restore;
	private Button delete_ok;
	protected float density;
	private SQLiteDatabase filedb;
	/**
	 * Built during field initialisation on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	protected Handler mHandler = new Handler();
	protected LayoutInflater mLayoutInflater;
	protected ProgressDialog mProgressDialog;
	protected ProgressDialog mProgressDialogLockOrUnlock;
	protected ContentResolver mContentResolver;
	protected Context mContext;
	protected DisplayMetrics metrics = new DisplayMetrics();
	protected ProgressBar pb_loading;
	protected Resources mResources;
	/**
	 * Starts true; onCreate sets it from Environment state and mUSBCabelReceiver updates it while
	 * the activity is resumed.
	 */
	protected boolean isExternalStorageMounted = true;
	private StorageManager mStorageManager = null;
	HomeKeyEventBroadCastReceiver mHomeKeyReceiver = null;

	public boolean isExternalSotrageMounted() {
		return isExternalStorageMounted;
	}

	/**
	 * Returns false until onCreate has fetched the StorageManager, and false when File.isHidden
	 * reports the path as hidden; any exception from the check also leaves it false.
	 */
	public boolean isPathAccessible(String strPath) {

		boolean ret = false;
		if (mStorageManager != null) {
			try {
				File f = new File(strPath);
				ret = (f.isHidden()) ? false : true;
			} catch (Exception e) {
			}
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The system services and receivers are set up before super.onCreate; the intercept
		// receiver is registered once per action, screen-off and user-present.
		if (mStorageManager == null)
			mStorageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
		mHomeKeyReceiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(mHomeKeyReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		registerReceiver(mIncerceptReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		registerReceiver(mIncerceptReceiver, new IntentFilter(
				Intent.ACTION_USER_PRESENT));
		// Window features must be requested before any content view is set, and doing it before
		// super.onCreate puts it ahead of a subclass's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageMounted = true;
		} else {
			isExternalStorageMounted = false;
		}
		// mContext has to be assigned before getDB and the two dialog initialisers, which all
		// build objects from it.
		mContext = this;
		mContentResolver = mContext.getContentResolver();
		mResources = mContext.getResources();
		getDB();// get db
		mLayoutInflater = getLayoutInflater();
		// density is the dp-to-pixel scale of the default display, e.g. 2.0 turns 10 dp into 20
		// px.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		initProgressDialog();
		initProgressDialogLockOrUnlock();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// getIntent gives the intent that started the activity; onNewIntent only calls super, so a
		// later intent delivered there is not what this reads.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_SEND.equals(action)
				|| Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			Log.e("Activity", "onResume from share!");
		}
		MyApp.getInstance().resumeScreen(this.getClass().getName());
		MyApp.getInstance().resumeActivity();
		super.onResume();
		// Registered on every resume and unregistered in onPause, so media mount and eject events
		// only update the flag while this screen is in the foreground.
		registerReceiver(mUSBCabelReceiver, new IntentFilter(
				Intent.ACTION_MEDIA_EJECT));
		registerReceiver(mUSBCabelReceiver, new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED));
		registerReceiver(mUSBCabelReceiver, new IntentFilter(
				Intent.ACTION_MEDIA_UNMOUNTED));
		// Clears any spinner left showing from before the activity was paused.
		dismissProgressDialog();
		// The SD card is checked now and again after CHECK_SD_CARD_DELAY_TIME via mHandler.
		CommonUtils.checkSDCardAlive(mContext);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtils.checkSDCardAlive(mContext);
			}
		}, CommonConstants.CHECK_SD_CARD_DELAY_TIME);
		if (!mIsIncerceptUser)
			incerceptUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApp.getInstance().pauseActivity();
		unregisterReceiver(mUSBCabelReceiver);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the two receivers from onCreate and closes both databases; a later getDB or
		// getFileDB call would open them again.
		super.onDestroy();
		unregisterReceiver(mIncerceptReceiver);
		unregisterReceiver(mHomeKeyReceiver);
		LogManager.definedLog("AbstractActivity.onDestroy: DBs are closing...");		
		DBUtil.closeDB(dbHelper, db);
		DBUtil.closeDB(null, filedb);		
		LogManager.definedLog("AbstractActivity.onDestroy: DBs closed.");
		MyApp.getInstance().removeActivity(this);
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	/* if user is not authenticated and a password is set, open the password screen */
	private void incerceptUser() {
		if (!Session.IsPasswordEntered) {
			if (!"".equals(PreferencesUtil.getPassword(mContext))) {
				Session.isUserAccessible = false;
				Intent i = new Intent(mContext, AntiVirusProActivity.class);
				startActivity(i);
			}
		}
		Session.isUserAccessible = true;
	}

	private void initProgressDialog() {
		// Not cancelable, so Back cannot close it; only dismissProgressDialog closes it.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
	}

	private void initProgressDialogLockOrUnlock() {
		mProgressDialogLockOrUnlock = new ProgressDialog(mContext);
		mProgressDialogLockOrUnlock.setCancelable(false);
	}

	/**
	 * Either event clears Session.IsPasswordEntered, so the password is asked for again.
	 */
	protected BroadcastReceiver mIncerceptReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("Base", "Incercept received!");
			mIsIncerceptUser = false;
			Session.IsPasswordEntered = false;
			String action = intent.getAction();
			// On screen-off the whole app exits when it is already in the background and no lock
			// or unlock is running; otherwise the password check runs.
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (CommonUtils.isApplicationSentToBackground(context)
						&& !isLockProcessing && !isUnLockProcessing) {
					MyApp.getInstance().exit();
				} else
					incerceptUser();
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
				incerceptUser();
			}
		}
	};

	/* display processing dialog */
	protected void showProgressDialog(String message) {
		// Does nothing while the dialog is already visible, so a second call does not replace the
		// message shown.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}
	}

	/* display processing dialog */
	protected void showProgressDialogByTotal(String title, int count) {
		// The maximum is set only when the dialog first shows; e.g. with count 10, ten
		// incrementProcess(1) calls fill the bar.
		if (mProgressDialogLockOrUnlock != null
				&& !mProgressDialogLockOrUnlock.isShowing()) {
			mProgressDialogLockOrUnlock.setTitle(title);
			mProgressDialogLockOrUnlock.setMax(count);
			mProgressDialogLockOrUnlock
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialogLockOrUnlock.show();
		}
	}

	protected boolean isProcessingDialog() {
		// Reports only the lock/unlock dialog, not the spinner from showProgressDialog.
		if (mProgressDialogLockOrUnlock != null
				&& mProgressDialogLockOrUnlock.isShowing()) {
			return true;
		} else
			return false;
	}

	/* advance the determinate progress dialog */
	protected void incrementProcess(int count) {
		if (mProgressDialogLockOrUnlock != null) {
			mProgressDialogLockOrUnlock.incrementProgressBy(count);
		}
	}

	/* dismiss processing dialog */
	protected void dismissProgressDialogLockOrUnlock() {
		if (mProgressDialogLockOrUnlock != null
				&& mProgressDialogLockOrUnlock.isShowing()) {
			// The dialog object is reused, so progress is reset to 0 before closing and the next
			// run starts empty.
			mProgressDialogLockOrUnlock.setProgress(0);
			mProgressDialogLockOrUnlock.dismiss();
		}
	}

	/* dismiss processing dialog */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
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

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder buider = null;
		switch (id) {
		case DIALOG_DELETE_MEDIA:
			buider = new AlertDialog.Builder(mContext);
			buider.setTitle(R.string.media_confirm_delete_title)
					.setMessage(R.string.media_confirm_delete_message)
					.setPositiveButton(R.string.ok,
							getDeletePositiveListener())
					.setNegativeButton(R.string.cancel, null);

			break;
		case DIALOG_NO_SDCARDSPACE:
			buider = new AlertDialog.Builder(mContext);
			buider.setMessage(
					new StringBuilder().append(
							getResources().getString(
									R.string.no_enough_sdcard_space)).append(
							spaceNeeded).toString()).setPositiveButton(
					R.string.ok, getNoSDCardSpaceListener());
			break;
		}
		return buider.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_NO_SDCARDSPACE:
			((AlertDialog) dialog).setMessage(new StringBuilder().append(
					getResources().getString(R.string.no_enough_sdcard_space))
					.append(spaceNeeded).toString());
			break;
		}
	}

	/**
	 * Returns null by default, so OK just closes the dialog until a subclass overrides it.
	 */
	protected DialogInterface.OnClickListener getDeletePositiveListener() {
		return null;
	}

	/**
	 * Same default as above: the no-space dialog's OK only closes it unless a subclass supplies a
	 * listener.
	 */
	protected DialogInterface.OnClickListener getNoSDCardSpaceListener() {
		return null;
	}

	/* Get database for vaultypro */
	public SQLiteDatabase getDB() {
		// Opens a new helper only when there is no database yet or it was closed. The helper is
		// given version 5.
		if (db == null || !db.isOpen()) {
			dbHelper = new DataBaseHelper(mContext, DataBaseHelper.DATABASE_NAME,
					null, DataBaseHelper.DATABASE_VERSION);
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/* Get database for file */
	public SQLiteDatabase getFileDB() {
		// The backup database file vaultypro_BackupDataBase.db in VAULTYPRO_PATH is created when
		// missing, and FileDataBaseHelper.Create runs on every open. Failures are only logged, and
		// the method then returns whatever filedb held, null if it was never opened.
		if (filedb == null || !filedb.isOpen()) {
			try {
				File file = FileUtils.openOrCreateFile(
						CommonConstants.VAULTYPRO_PATH, new StringBuilder()
								.append(CommonConstants.VAULTYPRO_PATH).append("/")
								.append("vaultypro_BackupDataBase.db")
								.toString());
				filedb = SQLiteDatabase.openDatabase(file.getAbsolutePath(),
						null, SQLiteDatabase.OPEN_READWRITE
								| SQLiteDatabase.CREATE_IF_NECESSARY
								| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				FileDataBaseHelper.Create(filedb);
			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
		return filedb;
	}

	/* get dialog view */
	public View getDeleteDialogView(final int public_or_private) {
		View ret = mLayoutInflater.inflate(R.layout.vaultypro_delete_dialog_view,
				null);
		this.delete_ok = ((Button) ret.findViewById(R.id.delete_ok));
		this.delete_hide_or_restore = ((Button) ret
				.findViewById(R.id.delete_hide_or_restore));
		this.delete_cancel = ((Button) ret.findViewById(R.id.delete_cancel));

		// In public mode the middle button reads hide and triggers DIALOG_DELETE_HIDE; otherwise
		// it reads restore and triggers DIALOG_DELETE_RESTORE.
		if (public_or_private == Session.IMAGE_SOURCE_MODE_PUBLIC)
			this.delete_hide_or_restore.setText(mResources
					.getString(R.string.media_delete_dialog_hide));
		else
			this.delete_hide_or_restore.setText(mResources
					.getString(R.string.media_delete_dialog_restore));

		this.delete_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.this.deleteDialog.dismiss();
				// The dialog is dismissed before the subclass hook runs, so work started by the
				// hook is not covered by it.
				AbstractActivity.this.doDeleteDialogSelection(DIALOG_DELETE_OK);
			}
		});
		this.delete_hide_or_restore
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AbstractActivity.this.deleteDialog.dismiss();
						if (public_or_private == Session.IMAGE_SOURCE_MODE_PUBLIC) {
							AbstractActivity.this.doLockOrUnLockSelection(DIALOG_DELETE_HIDE);
						} else
							AbstractActivity.this.doLockOrUnLockSelection(DIALOG_DELETE_RESTORE);
					}
				});
		this.delete_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.this.deleteDialog.dismiss();
			}
		});
		return ret;
	}

	/**
	 * Same dialog as the one-argument version, but OK and hide/restore also reset mEditBtn to the
	 * edit icon; cancel leaves the icon as it is.
	 */
	public View getDeleteDialogView(final int public_or_private,
			final ImageButton mEditBtn) {
		View ret = mLayoutInflater.inflate(R.layout.vaultypro_delete_dialog_view,
				null);
		this.delete_ok = ((Button) ret.findViewById(R.id.delete_ok));
		this.delete_hide_or_restore = ((Button) ret
				.findViewById(R.id.delete_hide_or_restore));
		this.delete_cancel = ((Button) ret.findViewById(R.id.delete_cancel));

		if (public_or_private == Session.IMAGE_SOURCE_MODE_PUBLIC)
			this.delete_hide_or_restore.setText(mResources
					.getString(R.string.media_delete_dialog_hide));
		else
			this.delete_hide_or_restore.setText(mResources
					.getString(R.string.media_delete_dialog_restore));

		this.delete_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.this.deleteDialog.dismiss();
				AbstractActivity.this.doDeleteDialogSelection(DIALOG_DELETE_OK);
				mEditBtn.setImageResource(R.drawable.img_edit);
			}
		});
		this.delete_hide_or_restore
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AbstractActivity.this.deleteDialog.dismiss();
						if (public_or_private == Session.IMAGE_SOURCE_MODE_PUBLIC) {
							AbstractActivity.this.doLockOrUnLockSelection(DIALOG_DELETE_HIDE);
						} else
							AbstractActivity.this.doLockOrUnLockSelection(DIALOG_DELETE_RESTORE);
						mEditBtn.setImageResource(R.drawable.img_edit);
					}
				});
		this.delete_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.this.deleteDialog.dismiss();
			}
		});
		return ret;
	}

	/**
	 * Eject and unmount both mark storage unavailable and mount marks it available; other actions
	 * are ignored.
	 */
	protected BroadcastReceiver mUSBCabelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction()))
				isExternalStorageMounted = false;
			else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
				isExternalStorageMounted = true;
			else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction()))
				isExternalStorageMounted = false;
		}
	};

	/**
	 * Empty hook that subclasses override to act on DIALOG_DELETE_OK.
	 */
	public void doDeleteDialogSelection(int selection) {
	}
	
	/**
	 * Empty hook that subclasses override to act on DIALOG_DELETE_HIDE or DIALOG_DELETE_RESTORE.
	 */
	public void doLockOrUnLockSelection(int selection){		
	}

	public void setCurFolder(Folder curFolder) {
		this.curFolder = curFolder;
	}

	/**
	 * Set only when a migration starts, and called by MigrateHandler only after a successful run.
	 */
	MigrationUtils.OnMigrateListener mMigrateListener;

	public void attempToMigrateVaulty(MigrationUtils.OnMigrateListener listener) {
		// Session.IsMigrating keeps two migrations from starting at once. MigrateHandler clears it
		// after a run; it is cleared at once when no migration is needed.
		if (!Session.IsMigrating) {
			Session.IsMigrating = true;
			boolean isNeed = MigrationUtils.isNeedMigration(this.mContext);
			if (isNeed) {
				mMigrateListener = listener;
				if (mMigrateDialog == null) {
					// The dialog is created once and reused on later migrations; it cannot be
					// cancelled by the user.
					mMigrateDialog = new ProgressDialog(this);
					mMigrateDialog.setCancelable(false);
					mMigrateDialog
							.setMessage(mContext
									.getString(R.string.migrate_vaultypro));
					mMigrateDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				mMigrateDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean result = false;
						int tryTimes = 0;
						// Up to four attempts, stopping at the first success; e.g. fail, fail,
						// succeed means three calls.
						while ((!result) && tryTimes < 4) {
							result = MigrationUtils
									.MigrateVaulty(AbstractActivity.this.mContext);
							tryTimes++;
						}
						Looper.prepare();
						// The result goes to the main-thread handler as what 1 for success or 0
						// for failure, so the toasts and dialog dismissal happen on the UI thread.
						AbstractActivity.this.MigrateHandler
								.sendEmptyMessage(result ? 1 : 0);
						// Nothing is posted to this thread's own looper, so it quits at once and
						// the thread ends.
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			} else {
				Session.IsMigrating = false;
			}
		}
	}

	/**
	 * Overrides dispatchMessage, so handleMessage is bypassed. Success and failure both clear
	 * Session.IsMigrating and dismiss the migrate dialog, and only success notifies the listener.
	 */
	Handler MigrateHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(AbstractActivity.this.mContext,
						AbstractActivity.this.getString(R.string.migrate_fail),
						Toast.LENGTH_SHORT).show();
				MyApp.getInstance()
						.sendTrackEvent("progress_statistic", "back_progress",
								"Migration Failed");
			} else if (msg.what == 1) {
				Toast.makeText(
						AbstractActivity.this.mContext,
						AbstractActivity.this
								.getString(R.string.migration_success), Toast.LENGTH_SHORT)
						.show();
				if (AbstractActivity.this.mMigrateListener != null)
					AbstractActivity.this.mMigrateListener.onComplete();
			}
			Session.IsMigrating = false;
			if (AbstractActivity.this.mMigrateDialog != null
					&& AbstractActivity.this.mMigrateDialog.isShowing())
				AbstractActivity.this.mMigrateDialog.dismiss();
		};
	};
	protected ProgressDialog mMigrateDialog;

	/**
	 * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra. The home key always forces the password
	 * again; recent apps does so only when the app has gone to the background and the user was
	 * authenticated or intercepted.
	 */
	protected class HomeKeyEventBroadCastReceiver extends BroadcastReceiver 
	{
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// Other broadcasts of this action may carry no reason, and those are ignored.
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						{
							Session.IsPasswordEntered = false;
							mIsIncerceptUser = false;
						}
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						Log.e("Check", "SYSTEM_RECENT_APPS");
						if ((Session.IsPasswordEntered)
								|| (mIsIncerceptUser)) {
							if (CommonUtils.isApplicationSentToBackground(mContext)) {
								Session.IsPasswordEntered = false;
								mIsIncerceptUser = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A new popup is built on each call, offering Settings and Help, and anchored below bindView.
	 */
	protected void showMoreMenu(View bindView) {
		CustomPopupMenu mPopupMenu = new CustomPopupMenu(this);
		mPopupMenu.AddItem(getString(R.string.pop_menu_item_setting),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mContext, SettingActivity.class));
					}
				});

		mPopupMenu.AddItem(getString(R.string.pop_menu_item_help),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(mContext, HelpActivity.class));
					}
				});

		mPopupMenu.showAsDropDown(bindView);
	};
}

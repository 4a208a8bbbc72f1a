package com.ellelia.vaultypro;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.util.Appsession;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import org.junit.Before;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh device for each test: mounted external storage in one fixed folder (the app fixes its vault paths from it
 * when its classes load), the storage permissions granted, a media provider, and the app's process-wide statics as a
 * new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestCase {
	protected static final File SD = new File(System.getProperty("test.sdcard", "target/sdcard")).getAbsoluteFile();

	protected Application app;
	protected TestMediaStore mediaStore;

	@Before
	public void setUpDevice() throws Exception {
		deleteTree(SD);
		SD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mediaStore = TestMediaStore.install();

		setStatic(PreferencesUtil.class, "mSharedPreferences", null);
		DataSet.getPublicFoldList().clear();
		DataSet.getPrivateFoldList().clear();
		DataSet.setPublicFoldListDirty(true);
		DataSet.setPrivateFoldListDirty(true);
		Appsession.clearAllActivity();
		Session.isUserAccessible = true;
		Session.IsPasswordEntered = false;
		Session.IsMigrating = false;
		Session.executingScanDBActivity = false;
		Session.isProcessing = false;
		AbstractActivity.isLockProcessing = AbstractActivity.isUnLockProcessing = AbstractActivity.isPauseLock = AbstractActivity.isPauseUnLock = false;
		com.ellelia.vaultypro.activity.AbstractActivity.isLockProcessing = com.ellelia.vaultypro.activity.AbstractActivity.isUnLockProcessing = false;
		Session.sharedMediaList = null;
		Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_PUBLIC;
		Session.MediaOrderType = Session.MEDIA_ORDER_BY_NAME;
		DialToEnter.isComingFromDialPin = false;
		// ButterKnife drops clicks until a posted runnable re-enables them; a test that ended before it ran leaves them off
		setStatic(DebouncingOnClickListener.class, "enabled", true);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	/** The app was opened before: its first-load flag is spent, so the home screen opens no help, and no scan while both databases agree. */
	protected void openedBefore() {
		android.database.sqlite.SQLiteDatabase db = new com.ellelia.vaultypro.data.DataBaseHelper(app, "vaultypro", null, 5).getWritableDatabase();
		com.ellelia.vaultypro.data.DBUtil.isAppFirstLoad(db);
		db.close();
	}

	/** The next activity started from anywhere in the app whose class is type (any class when null); earlier ones are skipped. */
	protected Intent nextStarted(Class<?> type) {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			if (type == null || type.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()))
				return next;
		return null;
	}

	/** Opens a detail screen as the list screens do (Session names the mode, folder and position); waits until every page shows. */
	protected static <T extends android.app.Activity> T openDetail(Class<T> screen, int mode, String folder, int position) throws Exception {
		org.robolectric.shadows.ShadowStatFs.registerStats(SD, 10000, 10000, 10000);
		Session.IMAGE_SOURCE_MODE = mode;
		Session.current_fold_path = Session.current_public_media_dir_path = folder;
		Session.current_image_position = position;
		Session.screen_width = 480;
		Session.screen_height = 800;
		T detail = org.robolectric.Robolectric.buildActivity(screen).setup().get();
		android.view.ViewGroup pager = (android.view.ViewGroup) detail.findViewById(R.id.viewpager);
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((android.widget.TextView) pager.getChildAt(i).findViewById(R.id.tv_medie_date_and_position)).length() == 0)
					return false;
			return true;
		});
		return detail;
	}

	/** Runs the main looper until done holds (AsyncTasks run their background part on real threads), at most 20 s. */
	protected static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return true;
		}
		return false;
	}

	/** The size of the image file at path, or "" while it cannot be read (the rotation writes it from its own thread). */
	protected static String size(String path) {
		try {
			android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(path);
			return b == null ? "" : b.getWidth() + "x" + b.getHeight();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Rows of the resource table of the main database, or of the backup database: {original path, vault path, mime type}. */
	protected static java.util.List<String[]> vaultRows(boolean backup) {
		android.database.sqlite.SQLiteDatabase db = backup
				? android.database.sqlite.SQLiteDatabase.openDatabase(com.ellelia.vaultypro.util.CommonConstants.VAULTYPRO_PATH + "/vaultypro_BackupDataBase.db", null, 0)
				: new com.ellelia.vaultypro.data.DataBaseHelper(RuntimeEnvironment.getApplication(), "vaultypro", null, 5).getReadableDatabase();
		android.database.Cursor c = db.rawQuery("select original_media_path, vaulty_media_path, media_mime_type from resource", null);
		java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
		while (c.moveToNext())
			rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
		c.close();
		db.close();
		return rows;
	}
}

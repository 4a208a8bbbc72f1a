/*
 * Launches the home screen MainActivity in several prepared states and checks what it shows and
 * starts. Helpers write files and a main database that differs from the backup, and pagesShow
 * waits for the folder lists that load after resume. The tests cover page switching and folder
 * taps, the side chosen by an extra, key handling, the first launch with its guide and saved vault
 * list, the password and anti-lost tips, and the move of an old vault to the current paths before
 * the launch carries on.
 */
package com.ellelia.vaultypro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.activity.setting.AntiLostNotesActivity;
import com.ellelia.vaultypro.activity.setting.SettingPWDActivity;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends VaultTestCase {

	/**
	 * Creates the parent folders first, then writes the text as UTF-8 bytes and returns the file.
	 */
	static File file(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** The main database as the app left it after an earlier launch, with a private picture listed in it only. */
	private String privatePictureInMainDatabaseOnly() throws Exception {
		SQLiteDatabase db = new DataBaseHelper(app, "vaultypro", null, 5).getWritableDatabase();
		// Spends the first-load flag so the launch opens no guide; the row goes into the main
		// database and not into the backup, so the two differ.
		DBUtil.isAppFirstLoad(db);
		String vault = file(CommonConstants.VAULTYPRO_IMAGE_PATH + "/p.jpg--1", "pppp").getPath();
		DBUtil.insertMediaToDB(db, SD + "/Private/p.jpg", vault, "1", "1", "image");
		db.close();
		return vault;
	}

	/** Lets the folder load that onResume posts run, then waits until both pages list the expected number of folders. */
	private static boolean pagesShow(final MainActivity main, final int publicFolders, final int privateFolders) throws Exception {
		// Idling 100 ms of looper time lets the posted folder load run; waitFor then polls both
		// adapters until their counts match.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return waitFor(() -> main.mPublicListView.getAdapter().getCount() == publicFolders
				&& main.mPrivateListView.getAdapter().getCount() == privateFolders);
	}

	@Test
	public void switchBarTurnsThePagesAndAFolderTapOpensItsPhotos() throws Exception {
		// One public image in the camera folder gives the public page one folder; the private row
		// gives the private page one.
		mediaStore.add(false, file(SD + "/DCIM/Camera/a.jpg", "aaaa").getPath(), 1000L);
		String vault = privatePictureInMainDatabaseOnly();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(nextStarted(GuideActivity.class));

		// the two databases differ, so the rescan copies the row into the backup and then lists the folders
		assertTrue(pagesShow(main, 1, 1));
		assertFalse(Session.executingScanDBActivity);
		// After the rescan the backup's first row carries the vault path written to the main
		// database.
		assertEquals(vault, vaultRows(true).get(0)[1]);

		main.findViewById(R.id.widget_switchbar_right_layout).performClick();
		assertEquals(1, main.mViewPager.getCurrentItem());
		main.mPrivateListView.performItemClick(null, 0, 0);
		assertNotNull(nextStarted(PhotoListActivity.class));
		assertEquals(Session.IMAGE_SOURCE_MODE_HIDDEN, Session.IMAGE_SOURCE_MODE);
		// A private folder's path is the folder of the item's original path, not the vault folder.
		assertEquals(SD + "/Private", Session.current_fold_path);

		main.findViewById(R.id.widget_switchbar_left_layout).performClick();
		assertEquals(0, main.mViewPager.getCurrentItem());
		main.mPublicListView.performItemClick(null, 0, 0);
		assertNotNull(nextStarted(PhotoListActivity.class));
		assertEquals(Session.IMAGE_SOURCE_MODE_PUBLIC, Session.IMAGE_SOURCE_MODE);
		assertEquals(SD + "/DCIM/Camera", Session.current_fold_path);
		assertEquals(Session.current_fold_path, Session.current_public_media_dir_path);
		assertEquals("Camera", ((Folder) main.mPublicListView.getAdapter().getItem(0)).name);
	}

	@Test
	public void theExtraChoosingThePrivateSideOpensThePrivatePage() {
		openedBefore();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.BUNDLE_KEY_IS_PUBLIC, false)).setup().get();
		// With the extra set to false the switch bar sits on the right and the pager on page 1.
		assertFalse(main.mSwitchbar.isLeft());
		assertEquals(1, main.mViewPager.getCurrentItem());
	}

	@Test
	public void keysOtherThanBackKeepTheirDefaultHandling() {
		openedBefore();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown returns false for a key other than back, leaving it to the default handling,
		// and the screen stays open.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(main.isFinishing());
	}

	@Test
	public void firstLoadOpensTheGuideAndReadsTheSavedVaultList() throws Exception {
		String vault = file(CommonConstants.VAULTYPRO_IMAGE_PATH + "/q.jpg--2", "qqqq").getPath();
		// Fields of the saved list are joined by #V#: original path, vault path, two more fields,
		// then the mime type.
		File saved = file(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH + "/userinfo.cfg",
				SD + "/Old/q.jpg#V#" + vault + "#V#1#V#2#V#image");
		MainActivity main = Robolectric.buildActivity(FoldListActivityFake.class).setup().get();

		// The screen is launched and used as a MainActivity; the first load starts the guide with
		// page set to fold_list_page.
		assertEquals("fold_list_page", nextStarted(GuideActivity.class).getStringExtra("page"));
		assertTrue(pagesShow(main, 0, 1));
		// The private page lists the saved item's original folder, so the list was read in.
		assertEquals(SD + "/Old", ((Folder) main.mPrivateListView.getAdapter().getItem(0)).path);
		// The saved list is renamed with a .deprecated suffix, so a later launch does not read it
		// again.
		assertFalse(saved.exists());
		assertTrue(new File(saved.getPath() + ".deprecated").exists());
		assertEquals("2222", PreferencesUtil.getDialPhotoSafePassword(app));
		assertEquals("4444", PreferencesUtil.getDialCameraPassword(app));

		// the next launch is no first load any more
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(nextStarted(GuideActivity.class));
	}

	@Test
	public void passwordTipThenAntiLostTipUntilItsNotesAreRead() throws Exception {
		privatePictureInMainDatabaseOnly();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		assertTrue(pagesShow(main, 0, 1));
		assertEquals(View.VISIBLE, main.mTipsLayout.getVisibility());
		// The password tip comes first while it is unread; ignoring it marks it read and hides the
		// bar.
		assertEquals(app.getString(R.string.tips_pwdset_title), ((TextView) main.mTipsLayout.findViewById(R.id.tips_title)).getText().toString());
		main.mTipsLayout.findViewById(R.id.tips_ignore).performClick();
		assertTrue(PreferencesUtil.getIsPWDSetTipsRead(app));
		assertEquals(View.GONE, main.mTipsLayout.getVisibility());

		// back on the screen: the anti-lost tip, without an ignore button, until its notes have been read
		screen.pause().resume();
		assertTrue(pagesShow(main, 0, 1));
		assertEquals(View.VISIBLE, main.mTipsLayout.getVisibility());
		assertEquals(View.GONE, main.mTipsLayout.findViewById(R.id.tips_ignore).getVisibility());
		main.mTipsLayout.findViewById(R.id.tips_confirm).performClick();
		// Opening the notes screen from the started intent marks the notes read, so the next
		// resume shows no tip.
		Robolectric.buildActivity(AntiLostNotesActivity.class, nextStarted(AntiLostNotesActivity.class)).setup();
		screen.pause().resume();
		assertTrue(pagesShow(main, 0, 1));
		assertEquals(View.GONE, main.mTipsLayout.getVisibility());
	}

	@Test
	public void passwordTipConfirmOpensThePasswordScreen() throws Exception {
		privatePictureInMainDatabaseOnly();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(pagesShow(main, 0, 1));
		main.mTipsLayout.findViewById(R.id.tips_confirm).performClick();
		assertNotNull(nextStarted(SettingPWDActivity.class));
		// Confirming counts as reading the tip, as ignoring does.
		assertTrue(PreferencesUtil.getIsPWDSetTipsRead(app));
	}

	@Test
	public void oldVaultIsMigratedAndTheScreenThenCarriesOn() throws Exception {
		String old = CommonConstants.OLD_VAULTYPRO_PATH + "/camera";
		file(old + "/images/m.jpg--3", "mmmm");
		// The backup database in the old vault path names the file in its old images folder.
		SQLiteDatabase backup = SQLiteDatabase.openOrCreateDatabase(old + "/" + FileDataBaseHelper.DB_FILE_NAME, null);
		FileDataBaseHelper.Create(backup);
		DBUtil.insertMediaToDB(backup, SD + "/Moved/m.jpg", old + "/images/m.jpg--3", "1", "1", "image");
		backup.close();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.migrate_vaultypro), shadowOf(progress).getMessage().toString());
		// The migration runs behind a progress dialog and ends with a success toast, which waitFor
		// polls for.
		assertTrue(waitFor(() -> app.getString(R.string.migration_success).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(progress.isShowing());
		assertFalse(Session.IsMigrating);
		// The whole old vault folder is removed, and the file keeps its name under the current
		// image folder.
		assertFalse(new File(CommonConstants.OLD_VAULTYPRO_PATH).exists());
		String moved = CommonConstants.VAULTYPRO_IMAGE_PATH + "/m.jpg--3";
		assertTrue(new File(moved).exists());

		// the listener carries on with the launch: dial codes, rescan and the folder lists
		assertTrue(pagesShow(main, 0, 1));
		// The main database row names the moved file, so the migration rewrote the vault path.
		assertEquals(moved, vaultRows(false).get(0)[1]);
		assertEquals("2222", PreferencesUtil.getDialPhotoSafePassword(app));
	}
}

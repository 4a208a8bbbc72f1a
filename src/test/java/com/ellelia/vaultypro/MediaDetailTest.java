/*
 * Tests the full-screen media viewer: paging, rotating images in place, and copying, moving,
 * restoring, deleting and sharing private items. It also covers hiding public ones and the
 * viewer's handling of stale positions, failed writes and leaving mid-task. Each test plants state
 * through the static helpers at the end, which write PNG files, vault files and rows in both the
 * main and the backup database. The viewer is then opened with Session naming mode, folder and
 * position. Work runs in background tasks, so results are awaited with waitFor, then read from
 * files, both databases, the media store and started intents.
 */
package com.ellelia.vaultypro;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MediaDetailTest extends VaultTestCase {

	/** Opens the detail screen as the list screens do: Session names the mode, folder and position. */
	static MediaDetailActivity open(int mode, String folder, int position) throws Exception {
		// Passes MediaDetailActivity with the mode, folder and position to openDetail.
		return openDetail(MediaDetailActivity.class, mode, folder, position);
	}

	private int pages(MediaDetailActivity detail) {
		// Page count of the pager, which drops as items leave the folder.
		return ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount();
	}

	/** Clicks an entry of the copy/move/delete menu of a private item. */
	private void menu(MediaDetailActivity detail, int entry) {
		detail.findViewById(R.id.btn_delete).performClick();
		// Here the popup is found as the shadow application's latest popup window.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Chooses the folder at row in the latest folder picker and confirms it. */
	private void pick(int row) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView folders = (ListView) picker.findViewById(R.id.folderlist);
		// The folder row is clicked before the positive button, so the action has a destination.
		folders.getAdapter().getView(row, null, folders).performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pagesBackAndForthAndSavesRotationsToTheFile() throws Exception {
		// A 40x20 image, so a quarter turn shows up in its size as 20x40.
		String a = hide(SD + "/DCIM/Camera/a.png", 40, 20);
		hide(SD + "/DCIM/Camera/b.png", 40, 20);
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/DCIM/Camera", 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);

		detail.findViewById(R.id.btn_next_media).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, Session.current_image_position);
		// Lets the page scroll run; the two computeScroll calls end it so the previous-button
		// click starts from a settled pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll(); // the frames that end the scroll
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		detail.findViewById(R.id.btn_pre_media).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, Session.current_image_position);

		detail.findViewById(R.id.btn_rotate_right).performClick();
		// Rotation rewrites the vault file in the background; rotating left afterwards brings it
		// back to 40x20.
		assertTrue(waitFor(() -> size(a).equals("20x40")));
		detail.findViewById(R.id.btn_rotate_left).performClick();
		assertTrue(waitFor(() -> size(a).equals("40x20")));
	}

	@Test
	public void privateItemIsCopiedMovedAndLeavesWhenMoved() throws Exception {
		String a = hide(SD + "/DCIM/Camera/a.png", 4, 4);
		hide(SD + "/Pictures/p.png", 4, 4);
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/DCIM/Camera", 0);

		menu(detail, R.id.copy);
		pick(1); // Pictures
		assertTrue(waitFor(() -> rows(mainDB()).size() == 3 && !ShadowDialog.getLatestDialog().isShowing())); // the copy task has ended
		// The copy is the third row in row order, mapping Pictures/a.png to a new vault file.
		String copy = rows(mainDB()).get(2);
		assertTrue(copy.startsWith(SD + "/Pictures/a.png|" + CommonConstants.VAULTYPRO_IMAGE_PATH + "/a.png--"));
		assertTrue(new File(copy.split("\\|")[1]).exists());
		assertEquals(rows(mainDB()), rows(backupDB()));
		// Camera still holds only a.png, so the pager keeps its single page.
		assertEquals(1, pages(detail));

		menu(detail, R.id.move);
		pick(1);
		// Moving the folder's last item out starts the private folder list.
		assertTrue(waitFor(() -> nextStarted(FoldHideListActivity.class) != null));
		// The move rewrites the first row's original path while its vault file stays put, and the
		// backup matches.
		assertEquals(SD + "/Pictures/a.png|" + a, rows(mainDB()).get(0));
		assertEquals(rows(mainDB()), rows(backupDB()));
	}

	@Test
	public void privateItemsAreRestoredAndDeletedThenTheHiddenFoldersShow() throws Exception {
		String a = hide(SD + "/DCIM/Camera/a.png", 4, 4), b = hide(SD + "/DCIM/Camera/b.png", 4, 4);
		// b's thumbnail is created so the delete can be seen removing it.
		new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH).mkdirs();
		File thumbB = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH, new File(b).getName());
		thumbB.createNewFile();
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/DCIM/Camera", 0);

		detail.findViewById(R.id.btn_lock_or_unlock).performClick();
		// Restoring a leaves one page, b.
		assertTrue(waitFor(() -> pages(detail) == 1));
		assertEquals(app.getString(R.string.media_restore_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(SD + "/DCIM/Camera/a.png").exists());
		assertFalse(new File(a).exists());
		assertEquals(Arrays.asList(SD + "/DCIM/Camera/b.png|" + b), rows(mainDB()));
		assertEquals(rows(mainDB()), rows(backupDB()));

		menu(detail, R.id.delete);
		// Confirming removes b's vault file, thumbnail and rows; with the folder empty, the hidden
		// folders screen starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertFalse(new File(b).exists());
		assertFalse(thumbB.exists());
		assertTrue(rows(mainDB()).isEmpty());
		assertTrue(rows(backupDB()).isEmpty());
		assertNotNull(nextStarted(FoldHideListActivity.class));
	}

	@Test
	public void publicItemIsHiddenThenDeletedThenHomeShows() throws Exception {
		File a = image(SD + "/DCIM/Camera/a.png"), b = image(SD + "/DCIM/Camera/b.png");
		mediaStore.add(false, a.getPath(), 1000L);
		mediaStore.add(false, b.getPath(), 2000L);
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_PUBLIC, SD + "/DCIM/Camera", 0);

		// In public mode this hides a: it moves into the vault with a thumbnail, and its
		// media-store row goes, leaving one page and one row.
		detail.findViewById(R.id.btn_lock_or_unlock).performClick();
		assertTrue(waitFor(() -> pages(detail) == 1));
		assertEquals(app.getString(R.string.media_hide_success), ShadowToast.getTextOfLatestToast());
		assertFalse(a.exists());
		String row = rows(mainDB()).get(0);
		assertTrue(row.startsWith(a.getPath() + "|" + CommonConstants.VAULTYPRO_IMAGE_PATH + "/a.png--"));
		String vaultName = new File(row.split("\\|")[1]).getName();
		assertTrue(new File(CommonConstants.VAULTYPRO_IMAGE_PATH, vaultName).exists());
		assertTrue(new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH, vaultName).exists());
		assertEquals(rows(mainDB()), rows(backupDB()));
		assertEquals(1, mediaStore.rows.size());

		// In public mode the delete button opens the confirm dialog directly, with no private
		// menu.
		detail.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertTrue(mediaStore.rows.isEmpty());
		assertNotNull(nextStarted(FoldListActivity.class));
	}

	@Test
	public void sharesAPrivateItemAsACachedCopyAndToastsAMissingOne() throws Exception {
		String a = hide(SD + "/DCIM/Camera/a.png", 4, 4);
		hide(SD + "/DCIM/Camera/b.png", 4, 4);
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/DCIM/Camera", 0);

		// Sharing wraps an ACTION_SEND in a chooser; its stream is a copy under .data in the
		// external cache, named after the original, with the vault file's length.
		detail.findViewById(R.id.btn_email_media).performClick();
		Intent send = nextStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(app.getExternalCacheDir(), ".data/a.png"), shared);
		assertEquals(new File(a).length(), shared.length());

		// With the vault file gone, sharing only toasts and starts nothing.
		new File(a).delete();
		detail.findViewById(R.id.btn_email_media).performClick();
		assertEquals(app.getString(R.string.media_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(null));
	}

	@Test
	public void restorePickerOffersStorageFoldersWithoutAddingThemToThePrivateFolders() throws Exception {
		// A path under /storage/sdcard1, outside SD.
		String e = hide("/storage/sdcard1/DCIM/e.png", 4, 4);
		new File(SD, "Pictures").mkdirs();
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, "/storage/sdcard1/DCIM", 0);
		menu(detail, R.id.copy);
		// The cancelled copy picker loads the private folders first, so the restore picker can
		// then be checked not to add to them.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		detail.findViewById(R.id.btn_lock_or_unlock).performClick(); // the card cannot be written
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		List<String> offered = new ArrayList<String>();
		ListView folders = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.folderlist);
		// The adapter's last entry is left out, as in the other pickers.
		for (int i = 0; i < folders.getAdapter().getCount() - 1; i++)
			offered.add(((Folder) folders.getAdapter().getItem(i)).path);
		assertTrue(offered.contains(SD + "/Pictures"));
		// No private folder may lie under SD, since the storage folders offered for a restore are
		// not private.
		for (Folder f : DataSet.getPrivateFoldList())
			assertFalse(f.path.startsWith(SD.getPath()));

		pick(offered.indexOf(SD + "/Pictures"));
		assertTrue(waitFor(() -> new File(SD, "Pictures/e.png").exists() && !new File(e).exists() && !AbstractActivity.isUnLockProcessing));
	}

	@Test
	public void stalePositionPastTheEndIsClampedToTheLastItem() throws Exception {
		hide(SD + "/DCIM/Camera/a.png", 4, 4);
		hide(SD + "/DCIM/Camera/b.png", 4, 4);
		hide(SD + "/Pictures/p.png", 4, 4);
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/DCIM/Camera", 1);
		Session.current_image_position = 2; // process-wide, left past the end
		menu(detail, R.id.move);
		// Moving b out leaves one item, so the stale position 2 must fall back to 0.
		pick(1);
		assertTrue(waitFor(() -> pages(detail) == 1));
		assertEquals(0, Session.current_image_position);
	}

	@Test
	public void aFailedMoveIsToasted() throws Exception {
		hide(SD + "/DCIM/Camera/a.png", 4, 4);
		hide(SD + "/Pictures/p.png", 4, 4);
		SQLiteDatabase backup = backupDB(); // the backup refuses writes, as a full card would
		// The trigger aborts any update on resource in the backup, so the move fails and toasts
		// wrong_url_2 followed by " Move ".
		backup.execSQL("create trigger full before update on resource begin select raise(abort, 'full'); end");
		backup.close();
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/DCIM/Camera", 0);
		menu(detail, R.id.move);
		pick(1);
		String failed = app.getString(R.string.wrong_url_2) + " Move ";
		// Only the start of the toast is checked; its tail varies.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(failed)));
	}

	@Test
	public void leavingDuringARestoreEndsItsTaskAndFreesTheNextRestore() throws Exception {
		hide(SD + "/DCIM/Camera/a.png", 4, 4);
		MediaDetailActivity detail = open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/DCIM/Camera", 0);
		detail.findViewById(R.id.btn_lock_or_unlock).performClick();
		// Pauses the viewer mid-restore, then waits for the static unlock flag to clear and checks
		// no folder screen starts.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail); // the user leaves
		assertTrue(waitFor(() -> !AbstractActivity.isUnLockProcessing));
		assertNull(nextStarted(FoldHideListActivity.class)); // the left screen does not open the folders
	}

	// --- the vault as the program keeps it (shared with the other tests of these jobs) ---

	static File image(String path) throws Exception {
		// 4x4 PNG by default.
		return image(path, 4, 4);
	}

	static File image(String path, int w, int h) throws Exception {
		File file = new File(path);
		// Parent directories are created so any path can be planted.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank ARGB_8888 bitmap of the given size; PNG ignores the quality argument.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A hidden image: its vault file and a row in both databases; returns the vault path. */
	static String hide(String original, int w, int h) throws Exception {
		// The vault image directory, the original's file name and --1, e.g. /x/a.png becomes
		// VAULTYPRO_IMAGE_PATH + "/a.png--1".
		String vault = CommonConstants.VAULTYPRO_IMAGE_PATH + original.substring(original.lastIndexOf('/')) + "--1";
		image(vault, w, h);
		// The same row goes into both databases, each closed after its insert; the tests then
		// expect the two to match.
		for (SQLiteDatabase db : new SQLiteDatabase[] { mainDB(), backupDB() }) {
			DBUtil.insertMediaToDB(db, original, vault, "2020-01-01", "2020-01-01", "image");
			db.close();
		}
		return vault;
	}

	static SQLiteDatabase mainDB() {
		// Opens the main database by name and version 5 through the app's helper.
		return new DataBaseHelper(RuntimeEnvironment.getApplication(), "vaultypro", null, 5).getWritableDatabase();
	}

	static SQLiteDatabase backupDB() {
		// The backup is a file under VAULTYPRO_PATH, whose directory must exist before opening;
		// FileDataBaseHelper.Create runs on it each time.
		new File(CommonConstants.VAULTYPRO_PATH).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(CommonConstants.VAULTYPRO_PATH + "/vaultypro_BackupDataBase.db", null);
		FileDataBaseHelper.Create(db);
		return db;
	}

	/** The resource rows as "original|vault", in row order; closes db. */
	static List<String> rows(SQLiteDatabase db) {
		List<String> rows = new ArrayList<String>();
		// Ordered by _id so list positions follow insert order, which the tests index into.
		Cursor c = db.rawQuery("select original_media_path, vaulty_media_path from resource order by _id", null);
		while (c.moveToNext())
			rows.add(c.getString(0) + "|" + c.getString(1));
		c.close();
		// Closes db, so callers pass a fresh handle from mainDB or backupDB each time.
		db.close();
		return rows;
	}
}

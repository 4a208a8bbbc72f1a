/*
 * Tests PhotoListActivity in public mode 1 and private mode 2. They cover loading a folder,
 * sorting, switching between list and grid, select-all, hiding public images into the vault, and
 * copying, moving, deleting and restoring hidden ones, including failures. The static helpers at
 * the end build the vault state: file and image write files, hide writes a vault image and inserts
 * the same row into the main and backup databases, and mainDB and backupDB open those databases.
 * MediaVideoActivityTest reuses these helpers too. Click helpers idle the main looper after each
 * click, and work that runs in the background is awaited with waitFor.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.adapter.FolderListAdapter;
import com.ellelia.vaultypro.adapter.MediaGridItemAdapter;
import com.ellelia.vaultypro.adapter.MediaListItemAdapter;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhotoListActivityTest extends VaultTestCase {
	/**
	 * Milliseconds in a day; dates of 1, 9 and 5 days give the date order b, c, a.
	 */
	static final long DAY = 86400000L;

	@Test
	public void publicFolderSortsSwitchesToGridSelectsAllAndHides() throws Exception {
		String dir = SD + "/DCIM/Camera";
		mediaStore.add(false, image(dir + "/a.png", 4, 4).getPath(), 1 * DAY);
		mediaStore.add(false, image(dir + "/b.png", 4, 4).getPath(), 9 * DAY);
		mediaStore.add(false, image(dir + "/c.png", 4, 4).getPath(), 5 * DAY);
		PhotoListActivity photos = open(1, dir);
		ListView list = (ListView) photos.findViewById(R.id.photo_list_listview);
		// Loading is asynchronous, so the test waits for the adapter to hold all three images
		// before reading names.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals(Arrays.asList("a.png", "b.png", "c.png"), names(list));

		click(photos, R.id.actionbar_rank);
		popupItem(photos.getString(R.string.media_list_sort_by_date));
		// Dated 9, 5 and 1 days, the images sorted newest first come out as b, c, a.
		assertEquals(Arrays.asList("b.png", "c.png", "a.png"), names(list)); // newest first

		// Toggles to the grid, which is also a ListView, and hides the list.
		click(photos, R.id.actionbar_list);
		ListView grid = (ListView) photos.findViewById(R.id.photo_grid_listview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		click(photos, R.id.photo_list_select);
		click(photos, R.id.photo_list_selectall);
		// In public mode the lock button hides the ticked images, then shows a success toast and
		// finishes the activity.
		click(photos, R.id.photo_list_lock);
		assertTrue(waitFor(() -> photos.isFinishing()));
		assertEquals(photos.getString(R.string.media_hide_success), ShadowToast.getTextOfLatestToast());
		// Both row lists gain three rows, the originals are deleted and the media store is
		// emptied.
		assertEquals(3, vaultRows(false).size());
		assertEquals(vaultRows(false).size(), vaultRows(true).size());
		assertFalse(new File(dir + "/a.png").exists());
		assertTrue(mediaStore.rows.isEmpty());
	}

	@Test
	public void lockWithNothingTickedSaysSo() throws Exception {
		mediaStore.add(false, image(SD + "/DCIM/a.png", 4, 4).getPath(), DAY);
		PhotoListActivity photos = open(1, SD + "/DCIM");
		assertTrue(waitFor(() -> ((ListView) photos.findViewById(R.id.photo_list_listview)).getCount() == 1));
		click(photos, R.id.photo_list_selectall);
		click(photos, R.id.photo_list_selectall); // and unticked again
		click(photos, R.id.photo_list_lock);
		// The expected message is two string resources joined directly.
		assertEquals(photos.getString(R.string.media_list_no_choosen_item_1) + photos.getString(R.string.media_list_no_choosen_item_2),
				ShadowToast.getTextOfLatestToast());
		assertTrue(vaultRows(false).isEmpty());
	}

	@Test
	public void privateFolderCopiesMovesDeletesAndRestoresTheTickedMedia() throws Exception {
		String cam = SD + "/DCIM/Camera";
		// Three images are hidden in Camera and one in Pictures, so Camera lists 3, and the copy
		// picker shows 2 private folders plus the create row, 3 rows in all.
		hide(cam + "/a.png");
		String b = hide(cam + "/b.png");
		hide(cam + "/c.png");
		hide(SD + "/Pictures/p.png");
		PhotoListActivity photos = open(2, cam);
		ListView list = (ListView) photos.findViewById(R.id.photo_list_listview);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getCount() == 3));

		// copy a: the picker offers the private folders and a last row that creates one
		tick(list, 0);
		edit(photos, R.id.copy);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView folders = (ListView) picker.findViewById(R.id.folderlist);
		assertEquals(3, folders.getAdapter().getCount());
		// An empty name gives the create_new_file_judge toast.
		createFolder(folders, "");
		assertEquals(photos.getString(R.string.create_new_file_judge), ShadowToast.getTextOfLatestToast());
		// "pictures" is rejected as a repeat of the existing Pictures folder even though the case
		// differs.
		createFolder(folders, "pictures");
		assertEquals(photos.getString(R.string.repeat_file_name), ShadowToast.getTextOfLatestToast());
		createFolder(folders, "Trip");
		// The new folder appears at row 2 under DCIM.
		assertEquals("/mnt/sdcard/DCIM/Trip", ((Folder) folders.getAdapter().getItem(2)).path);
		// Row 1 is Pictures, as the copy's original path below shows.
		pick(picker, 1);
		// Four rows plus one copy gives 5; the wait also needs Session.isProcessing to clear, so
		// the copy task has finished.
		assertTrue(waitFor(() -> vaultRows(false).size() == 5 && !Session.isProcessing)); // the copy task has ended
		String[] copy = vaultRows(false).get(4);
		assertEquals(SD + "/Pictures/a.png", copy[0]);
		// The copy gets a new vault file named from "a.png--", apart from the first.
		assertTrue(copy[1].startsWith(CommonConstants.VAULTYPRO_IMAGE_PATH + "/a.png--") && new File(copy[1]).exists());
		assertEquals(5, vaultRows(true).size());
		// The copy leaves a in Camera, so the list still shows 3.
		assertEquals(3, list.getCount());

		tick(list, 0);
		edit(photos, R.id.move);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		// A move drops a from Camera; row 0 of both databases now points at Pictures, so the
		// existing row is rewritten in place.
		assertTrue(waitFor(() -> list.getCount() == 2));
		assertEquals(SD + "/Pictures/a.png", vaultRows(false).get(0)[0]);
		assertEquals(SD + "/Pictures/a.png", vaultRows(true).get(0)[0]);

		tick(list, 0);
		edit(photos, R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertTrue(waitFor(() -> list.getCount() == 1));
		// Row 0 is now b; deleting it removes its vault file and takes the backup list from 5 rows
		// to 4.
		assertFalse(new File(b).exists());
		assertEquals(4, vaultRows(true).size());

		tick(list, 0);
		click(photos, R.id.photo_list_lock); // restores c
		assertTrue(waitFor(() -> photos.isFinishing()));
		assertTrue(new File(cam + "/c.png").exists());
		// Restoring c leaves 3 rows: 5 minus the deleted b and the restored c.
		assertEquals(3, vaultRows(false).size());
	}

	@Test
	public void aFailedMoveIsToastedAndTheOtherTickedMediaStillMove() throws Exception {
		String cam = SD + "/DCIM/Camera";
		hide(cam + "/a.png");
		hide(cam + "/b.png");
		hide(SD + "/Pictures/p.png");
		SQLiteDatabase backup = backupDB(); // the backup refuses writes, as a full card would
		// Aborts every update of the resource table in the backup database, so each backup update
		// during the move fails.
		backup.execSQL("create trigger full before update on resource begin select raise(abort, 'full'); end");
		backup.close();
		PhotoListActivity photos = open(2, cam);
		assertTrue(waitFor(() -> ((ListView) photos.findViewById(R.id.photo_list_listview)).getCount() == 2));

		click(photos, R.id.photo_list_selectall);
		edit(photos, R.id.move);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		// Waits until two toasts have been shown before reading the latest one.
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(photos.getString(R.string.wrong_url_2) + " Move "));
		// Row 1, b, still gets its new original path despite the failure.
		assertEquals(SD + "/Pictures/b.png", vaultRows(false).get(1)[0]);
	}

	@Test
	public void restorePickerListsTheStorageFoldersOnceAndLeavesThePrivateListAlone() throws Exception {
		String card = "/storage/0000-0000/Pics"; // on a second card with no recorded access
		hide(card + "/x.png");
		// Adds a storage folder on SD for the restore picker to list.
		new File(SD, "Music").mkdirs();
		PhotoListActivity photos = open(2, card);
		ListView list = (ListView) photos.findViewById(R.id.photo_list_listview);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getCount() == 1));
		tick(list, 0);
		// Opening the copy picker first loads the private folder list, which the checks then show
		// the restore picker leaves alone.
		edit(photos, R.id.copy); // the copy picker lists the private folders
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// -1 marks the first pass; the second pass must show the same row count, so reopening the
		// picker adds no rows.
		int rows = -1;
		for (int i = 0; i < 2; i++) {
			click(photos, R.id.photo_list_lock);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the warning
			ShadowLooper.idleMainLooper();
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			int count = ((ListView) picker.findViewById(R.id.folderlist)).getAdapter().getCount();
			assertTrue(rows == -1 || rows == count);
			rows = count;
			picker.dismiss();
		}
		// Only the card folder Pics is private, so the storage folders never reach this list.
		assertEquals(1, DataSet.getPrivateFoldList().size());
	}

	@Test
	public void selectAllTicksTheShownRowsAfterASortAndTheAdaptersRecordIt() throws Exception {
		String dir = SD + "/DCIM/Camera";
		mediaStore.add(false, image(dir + "/a.png", 4, 4).getPath(), 1 * DAY);
		mediaStore.add(false, image(dir + "/b.png", 4, 4).getPath(), 9 * DAY);
		PhotoListActivity photos = open(1, dir);
		ListView list = (ListView) photos.findViewById(R.id.photo_list_listview);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		click(photos, R.id.actionbar_rank);
		popupItem(photos.getString(R.string.media_list_sort_by_date)); // the sorted list reuses the rows
		ShadowLooper.idleMainLooper();
		click(photos, R.id.photo_list_selectall);
		// Reading the checkboxes of laid-out children proves the reused rows show the ticks after
		// the sort.
		assertEquals(Arrays.asList(true, true), ticks(list));
		MediaListItemAdapter rows = (MediaListItemAdapter) list.getAdapter();
		rows.unselectAll();
		assertEquals(Arrays.asList(false, false), ticks(list));
		assertTrue(rows.getChoosenItemPositions().isEmpty());
		rows.selectAll();
		// selectAll records every position in ascending order.
		assertEquals(Arrays.asList(0, 1), rows.getChoosenItemPositions());

		click(photos, R.id.actionbar_list);
		ListView grid = (ListView) photos.findViewById(R.id.photo_grid_listview);
		assertTrue(waitFor(() -> grid.getChildCount() == 2));
		click(photos, R.id.actionbar_rank);
		// Sorting by name in the grid, then entering select mode, repeats the check for the grid
		// adapter.
		popupItem(photos.getString(R.string.media_list_sort_by_name));
		click(photos, R.id.photo_list_select);
		click(photos, R.id.photo_list_selectall);
		assertEquals(Arrays.asList(true, true), ticks(grid));
		MediaGridItemAdapter cells = (MediaGridItemAdapter) grid.getAdapter();
		cells.unselectAll();
		assertEquals(Arrays.asList(false, false), ticks(grid));
		assertTrue(cells.getChoosenItemPositions().isEmpty());
		cells.selectAll();
		assertEquals(Arrays.asList(0, 1), cells.getChoosenItemPositions());
	}

	@Test
	public void folderRowsDrawWithTheirOwnImageLoader() throws Exception {
		Folder folder = new Folder();
		folder.name = "Camera";
		folder.medias = new ArrayList<Media>(Arrays.asList(new Media()));
		folder.medias.get(0).setPath(image(SD + "/DCIM/Camera/a.png", 4, 4).getPath());
		ListView parent = new ListView(app);
		View row = new FolderListAdapter(app, Arrays.asList(folder)).getView(0, null, parent);
		// The count text is the size of the folder's media list, here one.
		assertEquals("1", ((TextView) row.findViewById(R.id.folder_list_item_count)).getText().toString());
	}

	/**
	 * Reads only laid-out children, unlike names, which walks the adapter.
	 */
	private static List<Boolean> ticks(ListView view) {
		List<Boolean> ticks = new ArrayList<Boolean>();
		for (int i = 0; i < view.getChildCount(); i++)
			ticks.add(((CheckBox) view.getChildAt(i).findViewById(R.id.cb_choose)).isChecked());
		return ticks;
	}

	/** Opens the list as MainActivity's folder tap does. */
	private static PhotoListActivity open(int mode, String folder) {
		// Gives SD 10000 total, free and available blocks for any StatFs query the activity makes.
		ShadowStatFs.registerStats(SD, 10000, 10000, 10000);
		Session.IMAGE_SOURCE_MODE = mode;
		Session.current_fold_path = Session.current_public_media_dir_path = folder;
		Session.current_image_position = 0;
		return Robolectric.buildActivity(PhotoListActivity.class).setup().get();
	}

	/** Clicks a view; the bound (debounced) buttons take the next click only after the main looper ran. */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Uses the adapter count, so rows that are not laid out are included.
	 */
	private static List<String> names(ListView view) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++)
			names.add(new File(((Media) view.getAdapter().getItem(i)).getPath()).getName());
		return names;
	}

	private void popupItem(String text) {
		// Scans the latest popup's items and clicks each one whose text matches; a text with no
		// match clicks nothing.
		ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_layout);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView item = (TextView) menu.getChildAt(i).findViewById(R.id.popup_menu_list_item);
			if (item != null && text.equals(item.getText().toString()))
				item.performClick();
		}
	}

	private static void tick(ListView list, int row) {
		// Builds a fresh row through getView with no convertView and clicks its checkbox, so the
		// adapter's listener for that position runs even when the row is not laid out.
		list.getAdapter().getView(row, null, list).findViewById(R.id.cb_choose).performClick();
	}

	/** Clicks an entry of the edit button's copy/move/delete menu. */
	private void edit(Activity activity, int entry) {
		activity.findViewById(R.id.photo_list_edit).performClick();
		// The entry is found by id inside the popup the edit button just opened.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void createFolder(ListView folders, String name) {
		// The last picker row is the one that creates a folder.
		int last = folders.getAdapter().getCount() - 1;
		folders.getAdapter().getView(last, null, folders).performClick();
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.folder_edit)).setText(name);
		create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Chooses the folder at row in a folder picker and confirms it. */
	static void pick(AlertDialog picker, int row) {
		ListView folders = (ListView) picker.findViewById(R.id.folderlist);
		// The folder row is clicked before confirming, so the positive button acts on that choice.
		folders.getAdapter().getView(row, null, folders).performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	// --- the vault as the program keeps it ---

	static File file(String path, byte[] bytes) throws Exception {
		File file = new File(path);
		// Parent folders are created first, and an existing file is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	static File image(String path, int w, int h) throws Exception {
		// file creates the parents and an empty file, which is then overwritten with a PNG of w by
		// h pixels.
		File file = file(path, new byte[0]);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A hidden image: its vault file and a row in both databases; returns the vault path. */
	static String hide(String original) throws Exception {
		// The vault name is the image directory plus the file name and "--1", so
		// ".../Camera/a.png" becomes VAULTYPRO_IMAGE_PATH + "/a.png--1".
		String vault = CommonConstants.VAULTYPRO_IMAGE_PATH + original.substring(original.lastIndexOf('/')) + "--1";
		image(vault, 40, 20);
		// The same row goes into both databases, and each handle is closed right after its insert.
		for (SQLiteDatabase db : new SQLiteDatabase[] { mainDB(), backupDB() }) {
			DBUtil.insertMediaToDB(db, original, vault, "2020-01-01", "2020-01-01", "image");
			db.close();
		}
		return vault;
	}

	static SQLiteDatabase mainDB() {
		// Each call builds a new helper and returns a writable handle that the caller must close.
		return new DataBaseHelper(RuntimeEnvironment.getApplication(), DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION).getWritableDatabase();
	}

	static SQLiteDatabase backupDB() {
		// The folder is created first so that openOrCreateDatabase can create the file;
		// FileDataBaseHelper.Create runs on every open.
		new File(CommonConstants.VAULTYPRO_PATH).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(CommonConstants.VAULTYPRO_PATH + "/vaultypro_BackupDataBase.db", null);
		FileDataBaseHelper.Create(db);
		return db;
	}
}

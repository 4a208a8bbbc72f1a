/*
 * Tests hiding public media into the vault and restoring private media, driven through the media
 * list's buttons, popup menu and folder picker. chooseAll opens a list screen in a Session mode
 * and selects every row. choose, menu and pick then drive single rows, the private menu and the
 * picker dialog. Each scenario registers free space with ShadowStatFs and plants files and rows
 * with MediaDetailTest's helpers. It then waits for the background work and checks the vault
 * directory, thumbnails, both databases and the media store.
 */
package com.ellelia.vaultypro;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.ellelia.vaultypro.MediaDetailTest.backupDB;
import static com.ellelia.vaultypro.MediaDetailTest.hide;
import static com.ellelia.vaultypro.MediaDetailTest.image;
import static com.ellelia.vaultypro.MediaDetailTest.mainDB;
import static com.ellelia.vaultypro.MediaDetailTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HideRestoreTest extends VaultTestCase {
	/**
	 * Public camera folder on the test card, used as the original directory for planted and
	 * restored files.
	 */
	static final String CAMERA = SD + "/DCIM/Camera";

	/** Opens the media list of folder in mode (1 public, 2 private) once it shows count items, all chosen. */
	static MediaListActivity chooseAll(int mode, String folder, final int count) throws Exception {
		// Mode and both folder paths are static Session fields the list screen reads when built,
		// so they are set first.
		Session.IMAGE_SOURCE_MODE = mode;
		Session.current_fold_path = Session.current_public_media_dir_path = folder;
		MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.lv_medias);
		// Media load in the background; waitFor polls until the adapter holds count rows, and the
		// assertion fails if it never does.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == count));
		// With nothing chosen, select-all chooses every row; a second click clears the choice
		// again.
		list.findViewById(R.id.btn_selectall).performClick();
		return list;
	}

	/** Ticks the box of the row at position. */
	static void choose(MediaListActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.lv_medias);
		// Builds a row view for position and clicks its checkbox, which marks that item chosen.
		rows.getAdapter().getView(position, null, rows).findViewById(R.id.cb_choose).performClick();
	}

	/** Clicks an entry (copy, move, delete) of the private menu of btn_delete. */
	static void menu(MediaListActivity list, int entry) {
		list.findViewById(R.id.btn_delete).performClick();
		// The menu is a popup kept in the list's window field, and its content view holds the
		// entry ids.
		list.window.getContentView().findViewById(entry).performClick();
	}

	/** Checks the folder called name in the open folder picker and confirms it. */
	static void pick(String name) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView folders = (ListView) picker.findViewById(R.id.folderlist);
		// The search stops before the adapter's last entry, so that entry can never be picked by
		// name; each folder row whose name matches is clicked before confirming.
		for (int i = 0; i < folders.getAdapter().getCount() - 1; i++)
			if (name.equals(((Folder) folders.getAdapter().getItem(i)).name))
				folders.getAdapter().getView(i, null, folders).performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming starts the chosen action; idling runs whatever it posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void hidingMovesTheChosenMediaIntoTheVault() throws Exception {
		// registerStats takes path, total, free and available blocks; 100000 available blocks
		// leave well over the 1 MB the hide keeps free.
		ShadowStatFs.registerStats(SD, 100000, 100000, 100000);
		File original = image(CAMERA + "/a.jpg");
		byte[] bytes = Files.readAllBytes(original.toPath());
		mediaStore.add(false, original.getPath(), 1000L);
		final MediaListActivity list = chooseAll(1, CAMERA, 1);

		list.findViewById(R.id.btn_lock_or_unlock).performClick();
		// Hiding the only item empties the list, so the screen finishes and the home screen
		// starts.
		assertTrue(waitFor(list::isFinishing)); // emptied: back to the home screen
		assertNotNull(nextStarted(FoldListActivity.class));

		assertEquals(app.getString(R.string.media_hide_success), ShadowToast.getTextOfLatestToast());
		String[] vault = new File(CommonConstants.VAULTYPRO_IMAGE_PATH).list((dir, name) -> !name.startsWith("."));
		assertEquals(1, vault.length);
		// The vault name is the original name, two dashes and a 13-digit number; the message shows
		// the actual name on failure.
		assertTrue(vault[0], vault[0].matches("a\\.jpg--\\d{13}"));
		String vaultPath = CommonConstants.VAULTYPRO_IMAGE_PATH + "/" + vault[0];
		assertArrayEquals(bytes, Files.readAllBytes(new File(vaultPath).toPath()));
		assertTrue(new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH, vault[0]).exists());
		// Each database holds one row pairing the original path with the vault path.
		assertEquals(Collections.singletonList(original.getPath() + "|" + vaultPath), rows(mainDB()));
		assertEquals(Collections.singletonList(original.getPath() + "|" + vaultPath), rows(backupDB()));
		assertFalse(original.exists());
		// Hiding removes the original file and its media-store row too.
		assertTrue(mediaStore.rows.isEmpty());
	}

	@Test
	public void hidingNeedsAChoiceAndFreeSpace() throws Exception {
		ShadowStatFs.registerStats(SD, 100000, 1000, 100); // 409600 bytes, less than the 1 MB kept free
		File original = image(CAMERA + "/a.jpg");
		mediaStore.add(false, original.getPath(), 1000L);
		Session.current_public_media_dir_path = CAMERA;
		MediaListActivity list = chooseAll(1, CAMERA, 1);
		list.findViewById(R.id.btn_selectall).performClick(); // unselect

		list.findViewById(R.id.btn_lock_or_unlock).performClick();
		// No choice yields a toast built from two strings joined.
		assertEquals(app.getString(R.string.media_list_no_choosen_item_1) + app.getString(R.string.media_list_no_choosen_item_2),
				ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.btn_selectall).performClick();
		list.findViewById(R.id.btn_lock_or_unlock).performClick();
		AlertDialog noSpace = ShadowAlertDialog.getLatestAlertDialog();
		// The no-space alert appends the 1MB threshold, and nothing is moved or recorded.
		assertEquals(app.getString(R.string.no_enough_sdcard_space) + "1MB.", shadowOf(noSpace).getMessage().toString());
		assertTrue(original.exists());
		assertTrue(rows(mainDB()).isEmpty());
	}

	@Test
	public void restoringPutsPrivateMediaBackAndRenamesOnANameClash() throws Exception {
		ShadowStatFs.registerStats(SD, 100000, 100000, 100000);
		// Two vault files, a.jpg--1 and b.jpg--1, plus a thumbnail named after a's vault file.
		String a = hide(CAMERA + "/a.jpg", 4, 4), b = hide(CAMERA + "/b.jpg", 6, 6);
		File thumb = image(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH + "/a.jpg--1");
		byte[] bBytes = Files.readAllBytes(new File(b).toPath());
		// A public b.jpg already in Camera makes b's restore take a new name, so the existing
		// file's bytes stay as they were.
		File clash = image(CAMERA + "/b.jpg", 1, 1);
		byte[] clashBytes = Files.readAllBytes(clash.toPath());
		final MediaListActivity list = chooseAll(2, CAMERA, 2);

		list.findViewById(R.id.btn_lock_or_unlock).performClick();
		assertTrue(waitFor(list::isFinishing)); // emptied: back to the private folders
		assertNotNull(nextStarted(FoldHideListActivity.class));

		assertEquals(app.getString(R.string.media_restore_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(CAMERA, "a.jpg").exists());
		assertArrayEquals(clashBytes, Files.readAllBytes(clash.toPath()));
		// The restored b is named with a 13-digit number, two dashes and its original name.
		String[] renamed = new File(CAMERA).list((dir, name) -> name.matches("\\d{13}--b\\.jpg"));
		assertEquals(1, renamed.length);
		assertArrayEquals(bBytes, Files.readAllBytes(new File(CAMERA, renamed[0]).toPath()));
		// Restore deletes both vault files and a's thumbnail as well as the rows.
		assertFalse(new File(a).exists() || new File(b).exists() || thumb.exists());
		assertTrue(rows(mainDB()).isEmpty());
		assertTrue(rows(backupDB()).isEmpty());
	}

	@Test
	public void restoringToAnUnwritableCardOffersTheStorageFolders() throws Exception {
		ShadowStatFs.registerStats(SD, 100000, 100000, 100000);
		// A directory outside SD, which the restore cannot write to, so it asks where to put the
		// file.
		String card = "/storage/sdcard1/DCIM";
		hide(card + "/c.jpg", 4, 4);
		new File(SD, "Pictures").mkdirs();
		MediaListActivity list = chooseAll(2, card, 1);
		// a copy picker shown and cancelled first: its folders are the cached private folders
		menu(list, R.id.copy);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		list.findViewById(R.id.btn_lock_or_unlock).performClick();
		// Accepting the unwritable-card alert opens a picker of storage folders.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, DataSet.getPrivateFoldList().size()); // storage folders stay out of the private ones
		ListView folders = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.folderlist);
		// The adapter's last entry is left out of the names compared.
		String[] names = new String[folders.getAdapter().getCount() - 1];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Folder) folders.getAdapter().getItem(i)).name;
		// Sorted so the comparison does not depend on the picker's order.
		Arrays.sort(names);
		assertEquals(Arrays.asList(".photosafe", "Pictures"), Arrays.asList(names));
		pick("Pictures");

		// Done means the file is in Pictures, its row is gone and Session.isProcessing is cleared.
		assertTrue(waitFor(() -> new File(SD, "Pictures/c.jpg").exists() && rows(mainDB()).isEmpty() && !Session.isProcessing));
		assertTrue(rows(backupDB()).isEmpty());
	}

	@Test
	public void restoringWaitsWhileTheCardIsEjected() throws Exception {
		ShadowStatFs.registerStats(SD, 100000, 100000, 100000);
		hide(CAMERA + "/a.jpg", 4, 4);
		final MediaListActivity list = chooseAll(2, CAMERA, 1);
		// After an eject broadcast for SD the restore ends without moving: the file stays in the
		// vault and its row remains.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(SD)));
		ShadowLooper.idleMainLooper();
		list.findViewById(R.id.btn_lock_or_unlock).performClick();
		assertTrue(waitFor(() -> !AbstractActivity.isUnLockProcessing));
		assertFalse(new File(CAMERA, "a.jpg").exists());
		assertEquals(1, rows(mainDB()).size());

		// After the mount broadcast the row is chosen again and the restore completes.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(SD)));
		ShadowLooper.idleMainLooper();
		choose(list, 0);
		list.findViewById(R.id.btn_lock_or_unlock).performClick();
		assertTrue(waitFor(() -> new File(CAMERA, "a.jpg").exists() && rows(mainDB()).isEmpty() && !Session.isProcessing));
	}
}

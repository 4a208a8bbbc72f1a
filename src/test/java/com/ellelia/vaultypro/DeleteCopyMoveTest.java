/*
 * Drives the media list's delete, copy and move actions end to end in Robolectric, then checks the
 * files, the MediaStore rows and the rows of both the main and backup databases. Each test seeds
 * media with helpers shared from HideRestoreTest and MediaDetailTest, opens the list, chooses
 * items and waits for background work by polling. Database rows are compared as strings of the
 * original path, '|' and the vault path. The picker test also covers the create-folder row and the
 * check on OK.
 */
package com.ellelia.vaultypro;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ellelia.vaultypro.HideRestoreTest.CAMERA;
import static com.ellelia.vaultypro.HideRestoreTest.choose;
import static com.ellelia.vaultypro.HideRestoreTest.chooseAll;
import static com.ellelia.vaultypro.HideRestoreTest.menu;
import static com.ellelia.vaultypro.HideRestoreTest.pick;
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

public class DeleteCopyMoveTest extends VaultTestCase {
	static final String TRIP = SD + "/DCIM/Trip";

	@Test
	public void deletingPublicMediaGoesThroughTheMediaStore() throws Exception {
		mediaStore.add(false, image(CAMERA + "/a.jpg").getPath(), 1000L);
		mediaStore.add(true, CAMERA + "/b.mp4", 1000L);
		MediaListActivity list = chooseAll(1, CAMERA, 2);

		list.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertTrue(waitFor(list::isFinishing)); // emptied: back to the home screen
		// Public media are deleted through the MediaStore, so both rows, image and video, must be
		// gone.
		assertTrue(mediaStore.rows.isEmpty());
		assertNotNull(nextStarted(FoldListActivity.class));
	}

	@Test
	public void deletingPrivateMediaRemovesVaultFileThumbnailAndRows() throws Exception {
		String a = hide(CAMERA + "/a.jpg", 4, 4), b = hide(CAMERA + "/b.jpg", 4, 4);
		// A thumbnail named after a's vault file is planted, so the test can check that deletion
		// removes it too.
		File thumb = image(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH + "/a.jpg--1");
		MediaListActivity list = chooseAll(2, CAMERA, 2);
		list.findViewById(R.id.btn_selectall).performClick(); // unselect, then choose a alone
		choose(list, 0);
		final ListView rows = (ListView) list.findViewById(R.id.lv_medias);

		menu(list, R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		// Deletion runs in the background, so the test polls until the list shows only b.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1));
		assertFalse(new File(a).exists() || thumb.exists());
		assertTrue(new File(b).exists());
		// Both databases must keep only b's row; a's row goes from each.
		assertEquals(Collections.singletonList(CAMERA + "/b.jpg|" + b), rows(mainDB()));
		assertEquals(Collections.singletonList(CAMERA + "/b.jpg|" + b), rows(backupDB()));
	}

	@Test
	public void privateMediaIsCopiedThenMovedToAnotherPrivateFolder() throws Exception {
		String a = hide(CAMERA + "/a.jpg", 4, 4), x = hide(TRIP + "/x.jpg", 4, 4);
		MediaListActivity list = chooseAll(2, CAMERA, 1);

		menu(list, R.id.copy);
		pick("Trip");
		// The copy is done once Session.isProcessing is cleared.
		assertTrue(waitFor(() -> !Session.isProcessing));
		List<String> rows = rows(mainDB());
		assertEquals(3, rows.size());
		// The third row is the copy; its vault path is everything after the '|'.
		String copy = rows.get(2).substring(rows.get(2).indexOf('|') + 1);
		// The last 13 characters of the row, the tail of the copy's vault name after "--", are not
		// compared.
		assertEquals(TRIP + "/a.jpg|" + CommonConstants.VAULTYPRO_IMAGE_PATH + "/a.jpg--", rows.get(2).substring(0, rows.get(2).length() - 13));
		// The copy is a byte-for-byte duplicate of a's vault file.
		assertArrayEquals(Files.readAllBytes(new File(a).toPath()), Files.readAllBytes(new File(copy).toPath()));
		assertEquals(rows, rows(backupDB()));

		choose(list, 0);
		menu(list, R.id.move);
		pick("Trip");
		assertTrue(waitFor(list::isFinishing)); // the folder emptied: back to the private folders
		assertNotNull(nextStarted(FoldHideListActivity.class));
		// After the move, a's own row points to Trip but keeps its vault file; x and the copy are
		// unchanged.
		rows = Arrays.asList(TRIP + "/a.jpg|" + a, TRIP + "/x.jpg|" + x, TRIP + "/a.jpg|" + copy);
		assertEquals(rows, rows(mainDB()));
		assertEquals(rows, rows(backupDB()));
	}

	@Test
	public void aCopyWhoseVaultFileIsGoneIsToldAsAFailure() throws Exception {
		// a's vault file is deleted before the copy, so the copy has nothing to read.
		new File(hide(CAMERA + "/a.jpg", 4, 4)).delete();
		hide(TRIP + "/x.jpg", 4, 4);
		MediaListActivity list = chooseAll(2, CAMERA, 1);

		menu(list, R.id.copy);
		pick("Trip");
		assertTrue(waitFor(() -> !Session.isProcessing));
		// Lets the toast posted after the background work reach the shadow before it is read.
		ShadowLooper.idleMainLooper();
		String toast = ShadowToast.getTextOfLatestToast();
		assertNotNull(toast);
		assertTrue(toast.startsWith(app.getString(R.string.wrong_url_2) + " Copy"));
		// The failed copy adds no row.
		assertEquals(2, rows(mainDB()).size());
	}

	@Test
	public void aFolderMadeInThePickerNeedsANewNameAndOkNeedsAChoice() throws Exception {
		hide(CAMERA + "/a.jpg", 4, 4);
		hide(TRIP + "/x.jpg", 4, 4);
		MediaListActivity list = chooseAll(2, CAMERA, 1);
		menu(list, R.id.move);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView folders = (ListView) picker.findViewById(R.id.folderlist);
		assertEquals(3, folders.getAdapter().getCount()); // Camera, Trip and the create row

		// Each pair is the name typed and the toast expected, where null means none. "trip" is
		// expected to clash with the existing "Trip".
		String[][] attempts = { { "", app.getString(R.string.create_new_file_judge) },
				{ "trip", app.getString(R.string.repeat_file_name) }, { "New", null } };
		for (String[] attempt : attempts) {
			// Without this reset, a toast left over from an earlier attempt would be read as this
			// attempt's, and the null case could never pass.
			ShadowToast.reset();
			picker.findViewById(R.id.createFolder).performClick();
			AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) create.findViewById(R.id.folder_edit)).setText(attempt[0]);
			create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
		}
		// The accepted "New" adds a row, and the create row stays last, so the new folder sits at
		// index 2.
		assertEquals(4, folders.getAdapter().getCount());
		assertEquals("New", ((Folder) folders.getAdapter().getItem(2)).name);

		// No radio row was checked, so OK must refuse with the judge_radio_check toast.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.judge_radio_check), ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void deletingByMediaRemovesTheRowsOfTheirVaultFiles() throws Exception {
		String a = hide(CAMERA + "/a.jpg", 4, 4), b = hide(CAMERA + "/b.jpg", 4, 4);
		SQLiteDatabase db = mainDB();
		// Both rows are removed when a list of Media carrying their vault paths is passed.
		DBUtil.deleteMediaFromDB(db, Arrays.asList(media(CAMERA + "/a.jpg", a), media(CAMERA + "/b.jpg", b)));
		assertEquals(Collections.emptyList(), rows(db));
	}

	/**
	 * A non-empty vault path makes getIsPrivate true for the built Media.
	 */
	private static Media media(String path, String vault) {
		Media m = new Media();
		m.setPath(path);
		m.setVaultyPath(vault);
		return m;
	}
}

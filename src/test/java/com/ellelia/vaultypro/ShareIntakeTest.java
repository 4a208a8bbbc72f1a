/*
 * Drives the share path from another app into the vault. share() marks the app as opened before,
 * starts ShareActivity with the send intent, catches the home screen it starts and builds that
 * screen from the same intent, which then hides the shared items. The tests register
 * TypedMediaStore under the media authority and set storage statistics through ShadowStatFs to
 * steer the free-space check. Results are read from the provider's rows, the files, both databases
 * and the toasts, while Session statics carry the pending share and the busy flag between screens.
 */
package com.ellelia.vaultypro;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcelable;

import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareIntakeTest extends VaultTestCase {

	/** The device's media provider also names the type of each of its items, as the real one does. */
	public static class TypedMediaStore extends TestMediaStore {
		@Override
		public String getType(Uri uri) {
			// Path segment 1 of a media URI is its kind, video for video URIs and images for image
			// URIs, so a video URI answers video/mp4 and every other URI image/jpeg.
			return uri.getPathSegments().get(1).equals("video") ? "video/mp4" : "image/jpeg";
		}
	}

	/** Another app shares: ShareActivity passes it on to the home screen of an app opened before, which hides the shared media. */
	private ActivityController<FoldListActivity> share(Intent send) {
		openedBefore();
		Robolectric.buildActivity(ShareActivity.class, send).setup();
		// nextStarted skips anything else started earlier and returns null if no home screen was
		// started, which the next assert catches.
		Intent home = nextStarted(FoldListActivity.class);
		assertNotNull(home);
		// The home screen is built from the forwarded intent, so the share extras reach it.
		return Robolectric.buildActivity(FoldListActivity.class, home).setup();
	}

	@Test
	public void sharedImageAndVideoAreHiddenIntoTheVaultOnce() throws Exception {
		// registerStats takes total, free and available blocks of 4096 bytes, so 100000 available
		// blocks leave about 409 MB, far above the space the hide keeps free.
		ShadowStatFs.registerStats(SD, 100000, 100000, 100000);
		TestMediaStore store = Robolectric.setupContentProvider(TypedMediaStore.class, "media");
		// GregorianCalendar counts months from zero, so month 4 shows up as 05 in the stored date
		// below.
		long taken = new java.util.GregorianCalendar(2019, 4, 6, 15, 48).getTimeInMillis();
		File a = MediaDetailTest.image(SD + "/DCIM/Camera/a.png");
		File v = new File(SD, "DCIM/Camera/v.mp4");
		Files.write(v.toPath(), new byte[] { 1, 2, 3 });
		ArrayList<Parcelable> uris = new ArrayList<Parcelable>(Arrays.asList(store.add(false, a.getPath(), taken), store.add(true, v.getPath(), taken)));

		ActivityController<FoldListActivity> home = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
		// The hide runs in the background and Session.isProcessing falls back to false when it
		// ends, so every check below waits for that first.
		assertTrue(waitFor(() -> !Session.isProcessing));

		assertEquals(app.getString(R.string.media_hide_success), ShadowToast.getTextOfLatestToast());
		// The pending share is consumed once hidden.
		assertNull(Session.sharedMediaList);
		assertTrue(store.rows.isEmpty());
		assertFalse(a.exists() || v.exists());
		// Main and backup database each hold one row per item; row 0 is the image, row 1 the
		// video, whose vault file must exist.
		List<String[]> rows = vaultRows(false);
		assertEquals(2, rows.size());
		assertEquals(2, vaultRows(true).size());
		assertEquals(a.getPath(), rows.get(0)[0]);
		assertEquals("video", rows.get(1)[2]);
		assertTrue(new File(rows.get(1)[1]).exists());
		assertEquals("2019-05-06", DatabaseUtils.stringForQuery(MediaDetailTest.mainDB(), "select original_media_date from resource", null));
		// Opening the private folders screen reloads DataSet, which then lists both items under
		// the camera folder.
		Robolectric.buildActivity(FoldHideListActivity.class).setup();
		assertEquals(2, DataSet.getPrivateFolder(SD + "/DCIM/Camera").medias.size());

		home.pause().resume(); // the share is hidden once
		// The resume must not start a second hide of the same share, so nothing is processing.
		assertFalse(Session.isProcessing);
	}

	@Test
	public void tooLittleSpaceShowsTheDialogAndHidesNothing() throws Exception {
		ShadowStatFs.registerStats(SD, 100000, 1000, 100); // 409600 bytes, less than the 1 MB kept free
		TestMediaStore store = Robolectric.setupContentProvider(TypedMediaStore.class, "media");
		Uri image = store.add(false, MediaDetailTest.image(SD + "/DCIM/Camera/a.png").getPath(), 1000L);

		share(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image));

		AlertDialog noSpace = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message ends with the free space the hide needs, appended as 1MB.
		assertEquals(app.getString(R.string.no_enough_sdcard_space) + "1MB.", shadowOf(noSpace).getMessage().toString());
		// Nothing was hidden: no vault row, and the provider keeps its row.
		assertTrue(vaultRows(false).isEmpty());
		assertEquals(1, store.rows.size());
	}

	@Test
	public void unreadableItemsToastWrongUrl() throws Exception {
		ShadowStatFs.registerStats(SD, 100000, 100000, 100000);
		TestMediaStore store = Robolectric.setupContentProvider(TypedMediaStore.class, "media");
		File v = new File(SD, "Movies/v.mp4");
		v.getParentFile().mkdirs();
		Files.write(v.toPath(), new byte[] { 1 });
		Uri video = store.add(true, v.getPath(), 1000L);
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Parcelable>(Arrays.asList(video, new Intent())))); // the second is no Uri
		// The element that is not a Uri is toasted, yet the readable video is still hidden.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.wrong_url_2)));
		assertTrue(waitFor(() -> !Session.isProcessing));
		assertEquals(1, vaultRows(false).size());

		// No provider serves this authority, so the item cannot be read and the vault keeps its
		// one row.
		share(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://nowhere/1")));
		assertEquals(app.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());
		assertEquals(1, vaultRows(false).size());
	}

	@Test
	public void privateFoldersAlreadyOpenTakeTheNewShare() throws Exception {
		TestMediaStore store = Robolectric.setupContentProvider(TypedMediaStore.class, "media");
		Uri image = store.add(false, MediaDetailTest.image(SD + "/DCIM/Camera/a.png").getPath(), 1000L);
		ActivityController<FoldHideListActivity> folders = Robolectric.buildActivity(FoldHideListActivity.class).setup();

		folders.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image)); // singleTask: the open screen gets it
		// The share lands in Session with the file path taken from the provider's data column.
		assertNotNull(Session.sharedMediaList);
		assertEquals(SD + "/DCIM/Camera/a.png", Session.sharedMediaList.get(0).getPath());
	}
}

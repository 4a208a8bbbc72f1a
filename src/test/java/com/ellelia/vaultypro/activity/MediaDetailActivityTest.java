/*
 * Exercises MediaDetailActivity, the pager over one folder's items, for hidden and for public
 * media. Items are set up through PhotoListActivityTest's helpers or the media store, and the
 * screen is opened through openDetail, with Session naming mode, folder and position. Results are
 * read from the pager's page count, the title, popups, toasts, the vault files and both databases.
 * Copy, move, hide, rotation and sharing end on other threads, so their results are awaited with
 * waitFor.
 */
package com.ellelia.vaultypro.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.view.ViewScroll;
import com.ellelia.vaultypro.util.Session;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ellelia.vaultypro.activity.PhotoListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MediaDetailActivityTest extends VaultTestCase {
	private static final String CAM = SD + "/DCIM/Camera";

	@Test
	public void pagesShowsTheInfoPopupAndSavesARotation() throws Exception {
		String a = hide(CAM + "/a.png");
		hide(CAM + "/b.png");
		MediaDetailActivity detail = open(2, CAM, 1);
		TextView title = (TextView) detail.findViewById(R.id.actionbar_title);
		// The title shows position plus one over the item count, so position 1 of two reads 2/2.
		assertEquals("2/2", title.getText().toString());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		pager.setCurrentItem(0);
		assertEquals("1/2", title.getText().toString());
		// Turning the pager also writes the new position into Session.
		assertEquals(0, Session.current_image_position);

		detail.findViewById(R.id.actionbar_more).performClick();
		View info = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("a.png", text(info, R.id.vaultype_detail_popup_name));
		assertEquals(CAM + "/a.png", text(info, R.id.vaultype_detail_popup_origin_path));
		assertEquals(a, text(info, R.id.vaultype_detail_popup_vaulty_path));
		// The size is shown in whole KB, by integer division of the vault file's length.
		assertEquals(new File(a).length() / 1024 + " KB", text(info, R.id.vaultype_detail_popup_size));
		assertEquals("2020-01-01", text(info, R.id.vaultype_detail_popup_time));
		// The hash line is the first 10 bytes of the vault file in hex.
		assertEquals(CommonUtils.bytesToHexString(Arrays.copyOf(Files.readAllBytes(new File(a).toPath()), 10)),
				text(info, R.id.vaultype_detail_popup_hash));
		info.performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

		detail.findViewById(R.id.btn_rotate_right).performClick();
		assertTrue(waitFor(() -> !detail.isRotating && size(a).equals("20x40"))); // the task has ended and its thread written the file
	}

	@Test
	public void eachRotationOfTheOldViewerReplacesItsImage() {
		ViewScroll scroll = new ViewScroll(app, null);
		Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		scroll.initParams(480, 800, image, null);
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		scroll.rotateRightImage(480, 800, matrix, image, 90, null);
		scroll.rotateRightImage(480, 800, matrix, image, 180, null);
		// A 4x2 bitmap rotated twice still leaves one child, so each rotation replaces the shown
		// image instead of adding a view.
		assertEquals(1, scroll.getChildCount());
	}

	@Test
	public void privateItemsAreCopiedMovedDeletedAndRestored() throws Exception {
		hide(CAM + "/a.png");
		String b = hide(CAM + "/b.png");
		hide(CAM + "/c.png");
		hide(SD + "/Pictures/p.png");
		// Opened on a.png, the first of the three camera items.
		MediaDetailActivity detail = open(2, CAM, 0);

		menu(detail, R.id.copy);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1); // Pictures
		// The copy appends a row: four rows plus one is five in both databases, while the camera
		// folder still shows three pages.
		assertTrue(waitFor(() -> vaultRows(false).size() == 5 && !ShadowDialog.getLatestDialog().isShowing())); // the copy task has ended
		assertEquals(SD + "/Pictures/a.png", vaultRows(false).get(4)[0]);
		assertEquals(5, vaultRows(true).size());
		assertEquals(3, pages(detail));

		menu(detail, R.id.move);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		// Moving a.png leaves two camera pages; its backup row is edited in place, so row 0 now
		// names the new folder.
		assertTrue(waitFor(() -> pages(detail) == 2));
		assertEquals(SD + "/Pictures/a.png", vaultRows(true).get(0)[0]);

		menu(detail, R.id.delete);
		// With a.png gone, page 0 shows b.png; confirming deletes its vault file and its main row,
		// so 5 - 1 = 4.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertEquals(1, pages(detail));
		assertFalse(new File(b).exists());
		assertEquals(4, vaultRows(false).size());

		detail.findViewById(R.id.btn_lock_or_unlock).performClick();
		assertTrue(waitFor(() -> detail.isFinishing()));
		assertEquals(app.getString(R.string.media_restore_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(CAM + "/c.png").exists());
		// Restoring c.png, the last page, finishes the screen and puts the file back; the backup
		// went from 5 to 3, one row for the delete and one for the restore.
		assertEquals(3, vaultRows(true).size());
	}

	@Test
	public void publicItemIsSharedHiddenAndTheLastOneDeleted() throws Exception {
		File a = image(CAM + "/a.png", 4, 4);
		mediaStore.add(false, a.getPath(), 1000L);
		mediaStore.add(false, image(CAM + "/b.png", 8, 8).getPath(), 2000L);
		MediaDetailActivity detail = open(1, CAM, 0);

		detail.findViewById(R.id.btn_email_media).performClick();
		// Sharing first copies the file in a task, so the test waits until some activity was
		// started.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		// The started intent is a chooser whose EXTRA_INTENT carries the send.
		Intent send = nextStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The stream points at a copy in the external cache's share folder with the same bytes.
		assertEquals(new File(app.getExternalCacheDir(), "share/a.png"), shared);
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(shared.toPath()));

		detail.findViewById(R.id.btn_lock_or_unlock).performClick();
		assertTrue(waitFor(() -> pages(detail) == 1));
		assertEquals(app.getString(R.string.media_hide_success), ShadowToast.getTextOfLatestToast());
		assertFalse(a.exists());
		assertEquals(a.getPath(), vaultRows(false).get(0)[0]);
		assertTrue(new File(vaultRows(true).get(0)[1]).exists());

		detail.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertTrue(mediaStore.rows.isEmpty());
		// Deleting the last public item also removes its media store row and closes the screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aHideCutShortByLeavingStillEndsItsProgress() throws Exception {
		mediaStore.add(false, image(CAM + "/a.png", 4, 4).getPath(), 1000L);
		mediaStore.add(false, image(CAM + "/b.png", 8, 8).getPath(), 2000L);
		MediaDetailActivity detail = open(1, CAM, 0);
		detail.findViewById(R.id.btn_lock_or_unlock).performClick();
		// Waits until one of the two files has left the camera folder, or 20 s pass.
		for (long end = System.currentTimeMillis() + 20000; new File(CAM, "a.png").exists() && new File(CAM, "b.png").exists()
				&& System.currentTimeMillis() < end;)
			Thread.sleep(5); // hidden in the background, its end not yet delivered to the screen
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail); // the user leaves before the task ends
		// Pausing before the result arrives must still clear the lock flag and close the progress
		// dialog.
		assertTrue(waitFor(() -> !AbstractActivity.isLockProcessing));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, pages(detail));
	}

	@Test
	public void aFailedMoveIsToastedAndKeepsTheItem() throws Exception {
		hide(CAM + "/a.png");
		hide(CAM + "/b.png");
		hide(SD + "/Pictures/p.png");
		SQLiteDatabase db = mainDB(); // the database refuses writes, as a full storage would
		// The trigger aborts every update of the resource table, so the move's database write
		// fails.
		db.execSQL("create trigger full before update on resource begin select raise(abort, 'full'); end");
		db.close();
		MediaDetailActivity detail = open(2, CAM, 0);
		menu(detail, R.id.move);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1 && !ShadowDialog.getLatestDialog().isShowing()));
		// The failure toast starts with wrong_url_2 and the word Move, and the item stays on the
		// pager.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.wrong_url_2) + " Move "));
		assertEquals(2, pages(detail));
	}

	@Test
	public void sharingAVanishedFileSaysSo() throws Exception {
		String a = hide(CAM + "/a.png");
		MediaDetailActivity detail = open(2, CAM, 0);
		// The vault file vanishes after the screen opened, before the share task reads it.
		new File(a).delete();
		detail.findViewById(R.id.btn_email_media).performClick();
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2)); // from the task, then from its result
		assertEquals(app.getString(R.string.media_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(null));
	}

	@Test
	public void stalePositionPastTheEndIsClampedToTheLastItem() throws Exception {
		hide(CAM + "/a.png");
		hide(CAM + "/b.png");
		hide(SD + "/Pictures/p.png");
		MediaDetailActivity detail = open(2, CAM, 1);
		Session.current_image_position = 2; // process-wide, left past the end
		menu(detail, R.id.move);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		// With two items, position 2 is past the end; after the move one page remains and the
		// position is 0, its only valid index.
		assertTrue(waitFor(() -> pages(detail) == 1));
		assertEquals(0, Session.current_image_position);
	}

	/** Opens the detail screen as PhotoListActivity's item tap does. */
	private static MediaDetailActivity open(int mode, String folder, int position) throws Exception {
		return openDetail(MediaDetailActivity.class, mode, folder, position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int pages(MediaDetailActivity detail) {
		// Counts the pager adapter's pages, which shrink as items leave the folder.
		return ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount();
	}

	/** Clicks an entry of the copy/move/delete menu of a private item. */
	private void menu(MediaDetailActivity detail, int entry) {
		detail.findViewById(R.id.btn_delete).performClick();
		// btn_delete opens the popup menu, and the entry is looked up in the latest popup window's
		// content.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}
}

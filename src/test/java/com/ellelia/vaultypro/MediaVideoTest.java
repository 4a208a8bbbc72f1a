/*
 * Exercises video playback from the hidden vault. Each test writes a vault file named v.mp4--1
 * under the video path and inserts the same row into both the main and the backup database. It
 * then opens the detail or list screen in hidden mode. The first test checks that the play button
 * starts the player on the vault path and that the prepared and completion callbacks start and
 * pause it. The other two tests store scrambled content with no thumbnail. They check that the app
 * makes exactly one decrypted copy outside shared storage, that a second listing reuses the same
 * path, and that the player plays that copy.
 */
package com.ellelia.vaultypro;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.VideoView;

import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MediaVideoTest extends VaultTestCase {

	@Test
	public void videoPageOfTheDetailScreenPlaysTheVaultFile() throws Exception {
		File vault = new File(CommonConstants.VAULTYPRO_VIDEO_PATH, "v.mp4--1");
		vault.getParentFile().mkdirs();
		new FileOutputStream(vault).close();
		// The row goes into both databases, and each handle is closed so the activities open their
		// own connections.
		for (SQLiteDatabase db : new SQLiteDatabase[] { MediaDetailTest.mainDB(), MediaDetailTest.backupDB() }) {
			DBUtil.insertMediaToDB(db, SD + "/Movies/v.mp4", vault.getPath(), "2020-01-01", "2020-01-01", "video");
			db.close();
		}
		MediaDetailActivity detail = MediaDetailTest.open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/Movies", 0);

		View play = detail.findViewById(R.id.btn_detail_video);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent intent = nextStarted(MediaVideoActivity.class);
		MediaVideoActivity player = Robolectric.buildActivity(MediaVideoActivity.class, intent).setup().get();

		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(vault.getPath(), video.getVideoPath());
		// The shadow stores the listeners the player registered; calling them with a null player
		// simulates preparation, which must start playback, and completion, which must pause it.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}

	@Test
	public void decryptedCopyOfAHiddenVideoForItsThumbnailStaysInTheAppAndPlays() throws Exception {
		byte[] plain = storeVideoWithoutThumbnail();
		// the list row has no saved thumbnail, so one is made from a decrypted copy; the detail page makes it again
		Media media = listedHiddenVideo();
		MediaDetailActivity detail = MediaDetailTest.open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/Movies", 0);

		assertFalse(new File(SD, "test").exists()); // nothing decrypted in shared storage
		File copy = new File(media.getDecryptedPath());
		// The decrypted copy must live outside the SD root.
		assertFalse(copy.getPath().startsWith(SD.getPath()));
		assertEquals(1, copy.getParentFile().list().length); // one copy, not one per thumbnail
		// Matching the plain bytes shows that the scrambling of the first ten stored bytes was
		// undone.
		assertArrayEquals(plain, java.nio.file.Files.readAllBytes(copy.toPath()));
		detail.findViewById(R.id.btn_detail_video).performClick();
		MediaVideoActivity player = Robolectric.buildActivity(MediaVideoActivity.class, nextStarted(MediaVideoActivity.class)).setup().get();
		assertEquals(copy.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
	}

	@Test
	public void aHiddenVideoListedAgainReplacesItsDecryptedCopy() throws Exception {
		storeVideoWithoutThumbnail();
		File copy = new File(listedHiddenVideo().getDecryptedPath());
		// the list read again from the database holds new media, which make their thumbnail again
		assertEquals(copy.getPath(), listedHiddenVideo().getDecryptedPath());
		assertEquals(1, copy.getParentFile().list().length);
	}

	/**
	 * Builds 40 plain bytes: bytes 0 to 2 are zero, byte 3 is 0x18, and bytes 4 to 39 equal their
	 * index. The stored copy differs only in bytes 0 to 9, each XORed with 0xe7. The plain array
	 * is returned so callers can compare it with the decrypted copy.
	 */
	private static byte[] storeVideoWithoutThumbnail() throws Exception {
		byte[] plain = new byte[40];
		plain[3] = 0x18;
		for (int i = 4; i < plain.length; i++)
			plain[i] = (byte) i;
		byte[] stored = plain.clone();
		for (int i = 0; i < 10; i++)
			stored[i] ^= (byte) 0xe7;
		File vault = new File(CommonConstants.VAULTYPRO_VIDEO_PATH, "v.mp4--1");
		vault.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(vault);
		out.write(stored);
		out.close();
		for (SQLiteDatabase db : new SQLiteDatabase[] { MediaDetailTest.mainDB(), MediaDetailTest.backupDB() }) {
			DBUtil.insertMediaToDB(db, SD + "/Movies/v.mp4", vault.getPath(), "2020-01-01", "2020-01-01", "video");
			db.close();
		}
		return plain;
	}

	/**
	 * Sets hidden mode and the Movies folder in Session before building the list, because the list
	 * reads them at setup. It then waits until the single row exists and reports isDecrypted, so
	 * the copy is already on disk when the row is returned.
	 */
	private static Media listedHiddenVideo() throws Exception {
		Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_HIDDEN;
		Session.current_fold_path = SD + "/Movies";
		MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class).setup().get();
		final android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.lv_medias);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1 && ((Media) rows.getAdapter().getItem(0)).isDecrypted()));
		return (Media) rows.getAdapter().getItem(0);
	}
}

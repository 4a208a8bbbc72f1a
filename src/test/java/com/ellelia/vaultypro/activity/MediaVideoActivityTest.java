/*
 * Robolectric tests of MediaVideoActivity. A vault video is stored encrypted and flagged in the
 * main database, and the tests check that it is decrypted in place before the VideoView gets its
 * path and that it resumes from the seek position stored in the database. They also check that
 * pause saves the position, completion resets it to zero, and destroying the activity turns the
 * file back into exactly the stored encrypted bytes, even when this happens before decryption
 * ends. A public video must play from its own path with its bytes untouched.
 */
package com.ellelia.vaultypro.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.VideoView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.encrypt.FileEncryptUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static com.ellelia.vaultypro.activity.PhotoListActivityTest.file;
import static com.ellelia.vaultypro.activity.PhotoListActivityTest.mainDB;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MediaVideoActivityTest extends VaultTestCase {
	/**
	 * The plaintext every test writes; assertions compare file contents byte for byte against it
	 * or against the encrypted snapshot.
	 */
	private static final byte[] PLAIN = "0123456789 a video's bytes".getBytes();

	@Test
	public void decryptsAVaultVideoToPlayItResumesWhereItStoppedAndEncryptsItAgain() throws Exception {
		// The "--1" suffix follows the vault naming that PhotoListActivityTest.hide uses, here
		// under the video directory.
		String path = CommonConstants.VAULTYPRO_VIDEO_PATH + "/v.mp4--1";
		SQLiteDatabase db = mainDB();
		byte[] encrypted = encryptedVideo(db, path);
		// 1500 ms is stored before the player exists, so the prepared callback below must read it
		// from the database and seek there.
		DBUtil.setVideoPlaySeek(db, path, 1500);

		ActivityController<MediaVideoActivity> video = player(path).setup();
		VideoView player = (VideoView) video.get().findViewById(R.id.videoView);
		ShadowVideoView view = shadowOf(player);
		// The path reaches the view only after the decryption work has run off the main thread, so
		// the test waits instead of asserting at once; the next line then shows the file is
		// plaintext at that moment.
		assertTrue(waitFor(() -> path.equals(view.getVideoPath())));
		assertArrayEquals(PLAIN, Files.readAllBytes(new File(path).toPath()));
		assertFalse(DBUtil.isMediaEncrypted(db, path));
		// The test fires the prepared listener itself, which is the point where the stored 1500 is
		// applied and playback starts.
		view.getOnPreparedListener().onPrepared(null);
		assertEquals(1500, player.getCurrentPosition());
		assertTrue(player.isPlaying());

		player.seekTo(4000);
		// Pausing at 4000 must write that position back, replacing the earlier 1500.
		video.pause();
		assertEquals(4000, DBUtil.getVideoPlaySeek(db, path));
		view.getOnCompletionListener().onCompletion(null); // the end: the next play starts over
		assertEquals(0, DBUtil.getVideoPlaySeek(db, path));

		// The file must equal the snapshot taken right after encryption, so encrypting the same
		// plaintext again has to give identical bytes.
		video.stop().destroy();
		assertArrayEquals(encrypted, Files.readAllBytes(new File(path).toPath()));
		assertTrue(DBUtil.isMediaEncrypted(db, path));
		db.close();
	}

	@Test
	public void leavingWhileTheVideoIsStillDecryptedLeavesItEncrypted() throws Exception {
		String path = CommonConstants.VAULTYPRO_VIDEO_PATH + "/v.mp4--1";
		SQLiteDatabase db = mainDB();
		byte[] encrypted = encryptedVideo(db, path);

		// Only create runs, with no start or resume, so destroy arrives while the decryption
		// thread may still be working.
		player(path).create().destroy();
		Thread.sleep(300); // the decryption thread has ended
		// Runs whatever the finished thread posted back to the main thread, so re-encryption has
		// happened before the assertions.
		ShadowLooper.idleMainLooper();
		assertArrayEquals(encrypted, Files.readAllBytes(new File(path).toPath()));
		assertTrue(DBUtil.isMediaEncrypted(db, path));
		db.close();
	}

	@Test
	public void aPublicVideoPlaysFromItsOwnFileUntouched() throws Exception {
		// A path outside the vault with no database row, so no decrypt or encrypt pass should
		// touch it.
		String path = SD + "/DCIM/Camera/v.mp4";
		file(path, PLAIN);
		ActivityController<MediaVideoActivity> video = player(path).setup();
		assertEquals(path, shadowOf((VideoView) video.get().findViewById(R.id.videoView)).getVideoPath());
		video.pause().stop().destroy();
		// Unchanged bytes after the whole lifecycle show the public file was never rewritten.
		assertArrayEquals(PLAIN, Files.readAllBytes(new File(path).toPath()));
	}

	/** The player as the detail screen's play button starts it: a bundle "video" holding the path. */
	private static ActivityController<MediaVideoActivity> player(String path) {
		// The intent extra "video" is itself a Bundle that holds the path under the same key
		// "video".
		Bundle extra = new Bundle();
		extra.putString("video", path);
		return Robolectric.buildActivity(MediaVideoActivity.class, new Intent().putExtra("video", extra));
	}

	/** A vault video encrypted and recorded so in db, opened from the private side; returns its stored bytes. */
	private static byte[] encryptedVideo(SQLiteDatabase db, String path) throws Exception {
		file(path, PLAIN);
		FileEncryptUtils.SimpleEncryptFile(path);
		DBUtil.updateMediaEncrypted(db, path, true);
		// The global source mode marks the video as coming from the vault, so it must be set
		// before the activity is built.
		Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_HIDDEN;
		// The snapshot is taken after encryption and is what the tests expect to find after the
		// activity is destroyed.
		return Files.readAllBytes(new File(path).toPath());
	}
}

/*
 * Runs ScanDBActivity with its two string extras and checks what ends up in the vault tables. scan
 * raises Session.executingScanDBActivity, starts the activity, waits for it to finish and asserts
 * that the flag was lowered and the progress dialog closed. With both extras "true", the saved
 * list is imported and an unlisted vault file is recovered, while "false" and "no" leave the list
 * file and both tables untouched.
 */
package com.ellelia.vaultypro.activity;

import android.content.Intent;

import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.*;

public class ScanDBActivityTest extends VaultTestCase {

	private ScanDBActivity scan(String insertUserInfo, String updatePrivateMedia) throws Exception {
		// Raised before launch, so the check after finishing shows the activity itself lowered it.
		Session.executingScanDBActivity = true;
		Intent intent = new Intent().putExtra("INSERT_USER_INFO_TO_DATABASE", insertUserInfo)
				.putExtra("UPDATE_PRIVATE_MEDIA_TO_DBS", updatePrivateMedia);
		final ScanDBActivity scan = Robolectric.buildActivity(ScanDBActivity.class, intent).setup().get();
		assertTrue(waitFor(() -> scan.isFinishing()));
		assertFalse(Session.executingScanDBActivity);
		assertFalse(scan.progressDialog.isShowing());
		return scan;
	}

	@Test
	public void extrasReadTheSavedListAndBringTheBackupAndLostFilesIn() throws Exception {
		String saved = MainActivityTest.file(CommonConstants.VAULTYPRO_IMAGE_PATH + "/s.jpg--1", "ssss").getPath();
		String lost = MainActivityTest.file(CommonConstants.VAULTYPRO_VIDEO_PATH + "/l.mp4--2", "llll").getPath();
		// A saved-list line holds the original path, the vault path, two numbers and the media
		// type, joined by #V#.
		File list = MainActivityTest.file(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH + "/userinfo.cfg",
				SD + "/Old/s.jpg#V#" + saved + "#V#1#V#2#V#image");
		scan("true", "true");

		// Once read, the list is renamed with a .deprecated suffix instead of staying in place.
		assertTrue(new File(list.getPath() + ".deprecated").exists() && !list.exists());
		// Main and backup tables get the same two rows: the listed file under its recorded
		// original path, and the unlisted video, whose original path is placed in the
		// lost-and-found folder.
		for (boolean backup : new boolean[] { false, true }) {
			assertEquals(2, vaultRows(backup).size());
			assertEquals(SD + "/Old/s.jpg", vaultRows(backup).get(0)[0]);
			assertEquals(lost, vaultRows(backup).get(1)[1]);
			assertEquals(CommonConstants.LOST_AND_FOUND_PATH, new File(vaultRows(backup).get(1)[0]).getParent());
		}
	}

	@Test
	public void extrasOtherThanTrueLeaveEverythingAsItIs() throws Exception {
		MainActivityTest.file(CommonConstants.VAULTYPRO_VIDEO_PATH + "/l.mp4--2", "llll");
		File list = MainActivityTest.file(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH + "/userinfo.cfg",
				SD + "/Old/s.jpg#V#x#V#1#V#2#V#image");
		scan("false", "no");
		assertTrue(list.exists());
		assertEquals(0, vaultRows(false).size() + vaultRows(true).size());
	}
}

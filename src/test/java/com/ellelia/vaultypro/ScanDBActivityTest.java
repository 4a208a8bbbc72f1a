/*
 * Tests the database scan that the home screen triggers. homeScans starts FoldListActivity and
 * takes the ScanDBActivity intent it started. It checks the intent's two string flags and the
 * Session busy flag, then runs the scan until the activity finishes. One test imports a legacy
 * userinfo.cfg into the main database. Another makes the main and backup databases disagree and
 * checks the rebuilt rows. The last only checks that the test screen inflates.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import static com.ellelia.vaultypro.MediaDetailTest.*;
import static org.junit.Assert.*;

public class ScanDBActivityTest extends VaultTestCase {

	/** Starts the home screen, which opens the scan with these extras; runs the scan to its end. */
	private void homeScans(String insertUserInfo, String updateDBs) throws Exception {
		Robolectric.buildActivity(FoldListActivity.class).setup();
		Intent i = nextStarted(ScanDBActivity.class);
		assertEquals(insertUserInfo, i.getStringExtra("INSERT_USER_INFO_TO_DATABASE"));
		assertEquals(updateDBs, i.getStringExtra("UPDATE_PRIVATE_MEDIA_TO_DBS"));
		// The busy flag must be set before the scan runs and cleared once it finishes, as the next
		// assertions check.
		assertTrue(Session.executingScanDBActivity);
		Activity scan = Robolectric.buildActivity(ScanDBActivity.class, i).setup().get();
		assertTrue(waitFor(scan::isFinishing));
		assertFalse(Session.executingScanDBActivity);
	}

	@Test
	public void importsTheLegacyUserInfoFileIntoTheMainDatabase() throws Exception {
		File cfg = new File(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH, "userinfo.cfg");
		cfg.getParentFile().mkdirs();
		FileWriter out = new FileWriter(cfg);
		// Records are separated by &V& and fields by #V#, in the order original, vault, two dates,
		// type. Only original|vault of each record is compared below.
		out.write("/sd/DCIM/a.jpg#V#/v/a.jpg--1#V#2015-01-01#V#2015-01-02#V#image&V&"
				+ "/sd/Movies/b.mp4#V#/v/b.mp4--2#V#2015-02-01#V#2015-02-02#V#video\n");
		out.close();

		homeScans("true", "false"); // on the first load

		assertEquals(Arrays.asList("/sd/DCIM/a.jpg|/v/a.jpg--1", "/sd/Movies/b.mp4|/v/b.mp4--2"), rows(mainDB()));
		assertFalse(cfg.exists());
		// The imported file is renamed with a .deprecated suffix, not left in place.
		assertTrue(new File(CommonConstants.VAULTYPRO_PERSONAL_INFO_PATH, "userinfo.cfg.deprecated").exists());
		// The import fills only the main database.
		assertTrue(rows(backupDB()).isEmpty());
	}

	@Test
	public void rebuildsRowsFromTheVaultFoldersAndTheMainDatabaseWins() throws Exception {
		String img = CommonConstants.VAULTYPRO_IMAGE_PATH;
		image(img + "/a.png--1");
		image(img + "/b.png--1");
		image(img + "/c.png--1");
		SQLiteDatabase main = mainDB(), backup = backupDB();
		DBUtil.insertMediaToDB(main, SD + "/Pictures/a.png", img + "/a.png--1", "2020-01-01", "2020-01-01", "image");
		DBUtil.insertMediaToDB(backup, SD + "/DCIM/a.png", img + "/a.png--1", "2019-01-01", "2019-01-01", "image");
		DBUtil.insertMediaToDB(backup, SD + "/DCIM/b.png", img + "/b.png--1", "2019-01-01", "2019-01-01", "image");
		DBUtil.insertMediaToDB(backup, SD + "/DCIM/gone.png", img + "/gone.png--1", "2019-01-01", "2019-01-01", "image");
		main.close();
		backup.close();
		// After openedBefore, the home screen passes "false" for the user-info import, as
		// homeScans asserts.
		openedBefore();

		homeScans("false", "true"); // the two databases differ

		// For a.png, the main database's Pictures path wins over the backup's DCIM path. b.png
		// exists only in the backup and is kept. c.png has a file but no row, so it gets a
		// lost-and-found path. gone.png has a row but no file and is not in the result.
		assertEquals(Arrays.asList(SD + "/DCIM/b.png|" + img + "/b.png--1",
				CommonConstants.LOST_AND_FOUND_PATH + "/c.jpg|" + img + "/c.png--1", SD + "/Pictures/a.png|" + img + "/a.png--1"),
				MigrationTest.sorted(rows(mainDB())));
		assertEquals(MigrationTest.sorted(rows(mainDB())), MigrationTest.sorted(rows(backupDB())));
	}

	@Test
	public void testScreenOpens() {
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertNotNull(test.findViewById(R.id.iv_display));
		assertFalse(test.isFinishing());
	}
}

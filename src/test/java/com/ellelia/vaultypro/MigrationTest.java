/*
 * Checks migration of older data. The first test seeds a legacy vault with two image files but a
 * database row for only one of them, then starts the home screen. When the toast appears it
 * expects the files moved into the current image path, the old root removed, the migration
 * preference set, and the same two rows in the main and backup databases. The file without a row
 * gets a lost-and-found original path. The second test leaves a version-1 database on disk and
 * checks that storage-access calls work after it is reopened.
 */
package com.ellelia.vaultypro;

import android.database.sqlite.SQLiteDatabase;

import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class MigrationTest extends VaultTestCase {

	@Test
	public void startMovesTheLegacyVaultIntoPhotosafeWithItsRows() throws Exception {
		String old = CommonConstants.OLD_VAULTYPRO_PATH + "/camera";
		MediaDetailTest.image(old + "/images/a.png--1");
		MediaDetailTest.image(old + "/images/c.png--2"); // a vault file without a row
		SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(old + "/vaultypro_BackupDataBase.db", null);
		// The legacy database needs its tables before DBUtil can insert a row.
		FileDataBaseHelper.Create(legacy);
		DBUtil.insertMediaToDB(legacy, SD + "/DCIM/Camera/a.png", old + "/images/a.png--1", "2015-01-01", "2015-01-01", "image");
		legacy.close();

		Robolectric.buildActivity(FoldListActivity.class).setup();
		// Migration runs in the background, so a toast is the signal that it has finished.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));

		assertEquals(app.getString(R.string.migration_success), ShadowToast.getTextOfLatestToast());
		assertTrue(PreferencesUtil.getMigrationVaultyproResult(app));
		assertFalse(new File(CommonConstants.OLD_VAULTYPRO_PATH).exists());
		assertTrue(new File(CommonConstants.VAULTYPRO_IMAGE_PATH, "a.png--1").exists());
		// Rows come back as original|vault strings and are sorted so the comparison does not
		// depend on query order.
		List<String> rows = sorted(MediaDetailTest.rows(MediaDetailTest.mainDB()));
		assertEquals(Arrays.asList(SD + "/DCIM/Camera/a.png|" + CommonConstants.VAULTYPRO_IMAGE_PATH + "/a.png--1",
				CommonConstants.LOST_AND_FOUND_PATH + "/c.jpg|" + CommonConstants.VAULTYPRO_IMAGE_PATH + "/c.png--2"), rows);
		assertEquals(rows, sorted(MediaDetailTest.rows(MediaDetailTest.backupDB())));
	}

	@Test
	public void aVersion1DatabaseGetsTheStorageTableOnUpgrade() throws Exception {
		File file = app.getDatabasePath(DataBaseHelper.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		FileDataBaseHelper.Create(old);
		old.execSQL("create table config(_id integer primary key autoincrement, property_name text, property_value text)");
		// Marking the file as version 1 and closing it leaves an older database at DATABASE_NAME,
		// which mainDB then reopens.
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = MediaDetailTest.mainDB();
		assertTrue(DBUtil.setStorageAccess(db, SD + "/DCIM", 1));
		assertEquals(1, DBUtil.getStorageAccess(db, SD + "/DCIM"));
		db.close();
	}

	/**
	 * Sorts in place and returns the same list, so the caller's list is reordered too.
	 */
	static List<String> sorted(List<String> rows) {
		Collections.sort(rows);
		return rows;
	}
}

package com.ellelia.vaultypro;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.util.Appsession;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh device for each test: mounted external storage in one fixed folder (the app fixes its vault paths from it
 * when its classes load), the storage permissions granted, a media provider, and the app's process-wide statics as a
 * new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestCase {
	protected static final File SD = new File(System.getProperty("test.sdcard", "target/sdcard")).getAbsoluteFile();

	protected Application app;
	protected TestMediaStore mediaStore;

	@Before
	public void setUpDevice() throws Exception {
		deleteTree(SD);
		SD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mediaStore = TestMediaStore.install();

		setStatic(PreferencesUtil.class, "mSharedPreferences", null);
		DataSet.getPublicFoldList().clear();
		DataSet.getPrivateFoldList().clear();
		DataSet.setPublicFoldListDirty(true);
		DataSet.setPrivateFoldListDirty(true);
		Appsession.clearAllActivity();
		Session.isUserAccessible = true;
		Session.IsPasswordEntered = false;
		Session.IsMigrating = false;
		Session.executingScanDBActivity = false;
		Session.isProcessing = false;
		Session.sharedMediaList = null;
		Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_PUBLIC;
		Session.MediaOrderType = Session.MEDIA_ORDER_BY_NAME;
		DialToEnter.isComingFromDialPin = false;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}

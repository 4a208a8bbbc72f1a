package com.ellelia.vaultypro;

import android.widget.ListView;

import com.ellelia.vaultypro.model.Folder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

public class FoldListActivityTest extends VaultTestCase {

	@Test
	public void launcherListsThePublicFoldersOfTheMediaStore() {
		mediaStore.add(false, SD + "/DCIM/Camera/a.jpg", 1000L);
		mediaStore.add(false, SD + "/DCIM/Camera/b.jpg", 2000L);
		mediaStore.add(true, SD + "/Movies/c.mp4", 3000L);

		FoldListActivity home = Robolectric.buildActivity(FoldListActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		ListView folders = (ListView) home.findViewById(R.id.lv_files);
		assertEquals(2, folders.getAdapter().getCount());
		Folder camera = (Folder) folders.getAdapter().getItem(0);
		assertEquals("Camera", camera.name);
		assertEquals(2, camera.medias.size());
		assertEquals("Movies", ((Folder) folders.getAdapter().getItem(1)).name);
	}
}

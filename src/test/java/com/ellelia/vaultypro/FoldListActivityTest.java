/*
 * Exercises the home folder list: grouping media-store rows into folders, switching between the
 * public and private folder screens, the storage permission flow and the rating prompt. Before
 * each test the PermissionUtil singleton is cleared, so a request left by an earlier test cannot
 * carry over, and openedBefore prepares an app that was launched before. answerPermissionRequest
 * plays the system's part by delivering the current grant to the fragment tagged PermissionUtil.
 * Tests therefore change the grant through the shadow application before each answer.
 */
package com.ellelia.vaultypro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.permissionUtil.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FoldListActivityTest extends VaultTestCase {
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Before
	public void freshPermissionQueueOnAnAppOpenedBefore() throws Exception {
		// Statics outlive each test's activities, so without this reset the instance from an
		// earlier test would answer this test's request.
		setStatic(PermissionUtil.class, "instance", null);
		openedBefore();
	}

	@Test
	public void launcherListsThePublicFoldersOfTheMediaStore() throws Exception {
		// Two Camera rows and one Movies row yield two folders, with Camera first and counting
		// both of its rows.
		mediaStore.add(false, SD + "/DCIM/Camera/a.jpg", 1000L);
		mediaStore.add(false, SD + "/DCIM/Camera/b.jpg", 2000L);
		mediaStore.add(true, SD + "/Movies/c.mp4", 3000L);

		FoldListActivity home = Robolectric.buildActivity(FoldListActivity.class).setup().get();
		// Pending main-looper work runs before the adapter is read.
		ShadowLooper.idleMainLooper();

		ListView folders = (ListView) home.findViewById(R.id.lv_files);
		assertEquals(2, folders.getAdapter().getCount());
		Folder camera = (Folder) folders.getAdapter().getItem(0);
		assertEquals("Camera", camera.name);
		assertEquals(2, camera.medias.size());
		assertEquals("Movies", ((Folder) folders.getAdapter().getItem(1)).name);

		// a folder opens its media in public mode; the tabs switch between public and private folders
		folders.performItemClick(null, 0, 0);
		assertEquals(MediaListActivity.class.getName(), nextStarted(MediaListActivity.class).getComponent().getClassName());
		// Opening a public folder records its path in Session, where MediaListActivity reads it.
		assertEquals(camera.path, Session.current_public_media_dir_path);
		home.findViewById(R.id.btn_go_hidden).performClick();
		assertEquals(FoldHideListActivity.class.getName(), nextStarted(FoldHideListActivity.class).getComponent().getClassName());
		assertEquals(Session.IMAGE_SOURCE_MODE_HIDDEN, Session.IMAGE_SOURCE_MODE);
		// Plants a vault file and database rows, so the private screen lists one folder named
		// after the original's parent directory.
		MediaDetailTest.hide(SD + "/DCIM/Secret/s.jpg", 4, 4);
		FoldHideListActivity hidden = Robolectric.buildActivity(FoldHideListActivity.class).setup().get();
		ListView privateFolders = (ListView) hidden.findViewById(R.id.lv_files);
		assertEquals("Secret", ((Folder) privateFolders.getAdapter().getItem(0)).name);
		privateFolders.performItemClick(null, 0, 0);
		assertEquals(MediaListActivity.class.getName(), nextStarted(MediaListActivity.class).getComponent().getClassName());
		assertEquals(SD + "/DCIM/Secret", Session.current_fold_path);
		hidden.findViewById(R.id.btn_go_public).performClick();
		assertEquals(FoldListActivity.class.getName(), nextStarted(FoldListActivity.class).getComponent().getClassName());
		assertEquals(Session.IMAGE_SOURCE_MODE_PUBLIC, Session.IMAGE_SOURCE_MODE);
		// Switching back to public finishes the private screen instead of leaving it in the back
		// stack.
		assertTrue(hidden.isFinishing());
	}

	@Test
	public void deniedStoragePermissionShowsTheSdPermissionToast() {
		// Denied with no rationale, a single refusal ends in the sd_permission toast and the list
		// never gets an adapter.
		shadowOf(app).denyPermissions(WRITE);
		mediaStore.add(false, SD + "/DCIM/Camera/a.jpg", 1000L);
		FoldListActivity home = Robolectric.buildActivity(FoldListActivity.class).setup().get();
		answerPermissionRequest(home);

		assertEquals(app.getString(R.string.sd_permission), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) home.findViewById(R.id.lv_files)).getAdapter());
	}

	@Test
	public void rationaleDialogAsksAgainAndAGrantListsTheFolders() {
		shadowOf(app).denyPermissions(WRITE);
		// With a rationale shown, the first refusal leads to a second request, the second refusal
		// to the rationale dialog, and its go button requests again, this time answered with a
		// grant.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		mediaStore.add(false, SD + "/DCIM/Camera/a.jpg", 1000L);
		FoldListActivity home = Robolectric.buildActivity(FoldListActivity.class).setup().get();
		answerPermissionRequest(home); // refused with a rationale: asked once more
		answerPermissionRequest(home); // refused again: the rationale dialog shows

		Dialog rationale = ShadowDialog.getLatestDialog();
		assertTrue(rationale.isShowing());
		rationale.findViewById(R.id.btn_dialog_go).performClick();
		shadowOf(app).grantPermissions(WRITE);
		answerPermissionRequest(home);

		assertEquals(1, ((ListView) home.findViewById(R.id.lv_files)).getAdapter().getCount());
	}

	@Test
	public void ratingDialogOnTheTwentiethLaunchOpensTheStorePage() {
		// The launch counter is advanced 18 times straight in the database, so the next two
		// launches count as the 19th and 20th.
		InternalDBAdapter counter = new InternalDBAdapter(app);
		counter.open();
		for (int i = 0; i < 18; i++)
			counter.countPlus();
		counter.close();
		Robolectric.buildActivity(FoldListActivity.class).setup(); // 19th
		// No prompt on the 19th launch; the next launch is the one that shows it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(FoldListActivity.class).setup(); // 20th
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button starts an ACTION_VIEW for the dearuser_appurl string, read after
		// idling the main looper.
		rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = nextStarted(null);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(app.getString(R.string.dearuser_appurl), store.getDataString());
	}

	/** Answers the storage request that the home screen's permission fragment made, with the device's current grant. */
	private void answerPermissionRequest(FoldListActivity home) {
		ShadowLooper.idleMainLooper();
		// The request is made by a fragment added under the tag PermissionUtil, and calling its
		// onRequestPermissionsResult here delivers the answer the system dialog would give.
		Fragment asking = home.getFragmentManager().findFragmentByTag("PermissionUtil");
		asking.onRequestPermissionsResult(1, new String[] { WRITE },
				new int[] { app.checkSelfPermission(WRITE) == PackageManager.PERMISSION_GRANTED ? 0 : -1 });
		ShadowLooper.idleMainLooper();
	}
}

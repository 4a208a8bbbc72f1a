package com.ellelia.vaultypro;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

public class ShareIntakeTest extends VaultTestCase {

	/** The device's media provider also names the type of each of its items, as the real one does. */
	public static class TypedMediaStore extends TestMediaStore {
		@Override
		public String getType(Uri uri) {
			return uri.getPathSegments().get(1).equals("video") ? "video/mp4" : "image/jpeg";
		}
	}

	/** Another app shares: ShareActivity passes it on to the home screen, which builds the shared list. */
	private void share(Intent send) {
		Robolectric.buildActivity(ShareActivity.class, send).setup();
		Intent home = nextStarted(FoldListActivity.class);
		assertNotNull(home);
		Robolectric.buildActivity(FoldListActivity.class, home).setup();
	}

	@Test
	public void sharedImageBecomesTheSharedMediaWithItsDate() {
		TestMediaStore store = Robolectric.setupContentProvider(TypedMediaStore.class, "media");
		long taken = new java.util.GregorianCalendar(2019, 4, 6, 15, 48).getTimeInMillis();
		Uri image = store.add(false, SD + "/DCIM/Camera/a.jpg", taken);

		share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));

		assertEquals(1, Session.sharedMediaList.size());
		Media media = Session.sharedMediaList.get(0);
		assertEquals(SD + "/DCIM/Camera/a.jpg", media.getPath());
		assertEquals("2019-05-06", media.getDate());
		assertEquals("image", media.getMimeType());
		assertEquals(image, media.getUri());
		assertNull(ShareActivity.extras);
	}

	@Test
	public void unreadableItemsToastWrongUrl() {
		TestMediaStore store = Robolectric.setupContentProvider(TypedMediaStore.class, "media");
		Uri video = store.add(true, SD + "/Movies/v.mp4", 1000L);
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Parcelable>(Arrays.asList(video, new Intent())))); // the second is no Uri
		assertEquals(app.getString(R.string.wrong_url_2), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Session.sharedMediaList.size());
		assertEquals("video", Session.sharedMediaList.get(0).getMimeType());

		Session.sharedMediaList = null;
		share(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://nowhere/1")));
		assertEquals(app.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());
		assertNull(Session.sharedMediaList);
	}
}

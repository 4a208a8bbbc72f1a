/*
 * Calls FileUtils, ThumbnailUtils, CommonUtils.getFullImage and ImageLoader the way the screens
 * use them, checking decoded sizes, that every file they open is closed again, and that the
 * loader's worker thread restarts. media builds a Media from a MIME type, a gallery path, an
 * optional vault path and an optional MediaStore uri, and file writes bytes to a new path.
 * openFiles counts this process's descriptors on a file through /proc/self/fd, so those checks
 * rely on a system that exposes that folder.
 */
package com.ellelia.vaultypro.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.model.Media;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** Thumbnail and bitmap helpers of util/ called as the list and detail screens call them. */
public class ImageUtilsTest extends VaultTestCase {

	@Test
	public void decodeWithNoWidthAndScaleByOneGiveUsableBitmaps() throws Exception {
		File png = new File(SD, "a.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// An 8 by 8 PNG decoded with width 0 and 4 comes back 4 pixels high.
		assertEquals(4, FileUtils.decodeFile(png, 0, 4).getHeight());

		// copy with false gives an immutable bitmap, and scaling it by 1 must return a bitmap that
		// is not recycled.
		Bitmap immutable = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(FileUtils.scaleBitmap(immutable, 1f, 1f).isRecycled());
	}

	@Test
	public void thumbnailAndFullImageReadersCloseTheFilesTheyOpen() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // bytes that are no image decode to null, as on a device
		// Bytes 1 to 40 are no image, so each decode fails and the readers' failure paths run.
		byte[] undecodable = new byte[40];
		for (int i = 0; i < undecodable.length; i++)
			undecodable[i] = (byte) (i + 1);
		File galleryImage = file(SD + "/DCIM/a.jpg", undecodable);
		File galleryVideo = file(SD + "/DCIM/b.mp4", undecodable);
		File vaultImage = file(CommonConstants.VAULTYPRO_IMAGE_PATH + "/c.jpg--1", undecodable);
		File vaultVideo = file(CommonConstants.VAULTYPRO_VIDEO_PATH + "/d.mp4--1", undecodable);

		// Gallery media go through the MediaStore uri with no vault path, and vault media go
		// through the vault path with no uri.
		ThumbnailUtils.createMediaThumbnail(media("image", galleryImage, null, mediaStore.add(false, galleryImage.getPath(), 0L)));
		ThumbnailUtils.createMediaThumbnail(media("video", galleryVideo, null, mediaStore.add(true, galleryVideo.getPath(), 0L)));
		ThumbnailUtils.createMediaThumbnail(media("image", galleryImage, vaultImage, null));
		ThumbnailUtils.createMediaThumbnail(media("video", galleryVideo, vaultVideo, null));
		// After each kind of thumbnail, no descriptor may remain on any of the four files.
		for (File f : new File[] { galleryImage, galleryVideo, vaultImage, vaultVideo })
			assertEquals(f.getName(), 0, openFiles(f));

		for (boolean vault : new boolean[] { true, false }) {
			// Full images are read for vault and gallery copies of an image and a decrypted video,
			// and again no descriptor may remain open.
			CommonUtils.getFullImage(app.getResources(), null, media("image", galleryImage, vault ? vaultImage : null, null), 8, 8);
			Media video = media("video", galleryVideo, vault ? vaultVideo : null, null);
			video.setDecrypted(true);
			CommonUtils.getFullImage(app.getResources(), null, video, 8, 8);
		}
		for (File f : new File[] { galleryImage, galleryVideo, vaultImage, vaultVideo })
			assertEquals(f.getName(), 0, openFiles(f));

		ThumbnailUtils.saveVaultyImageThumbnail(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "e.jpg--1");
		// Saving a thumbnail must close the file it writes.
		assertEquals(0, openFiles(new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH, "e.jpg--1")));
	}

	@Test
	public void loaderStartsAWorkerAgainAfterClearCache() throws Exception {
		ImageLoader loader = new ImageLoader(app);
		ImageView view = new ImageView(app);
		view.setTag("");
		loader.displayImage(media("image", new File(SD, "a.jpg"), new File(SD, "a.jpg--1"), null), view);
		// clearCache is followed by a wait of up to ten seconds for the worker to end.
		loader.clearCache();
		loader.photoLoaderThread.join(10000);

		loader.displayImage(media("image", new File(SD, "b.jpg"), new File(SD, "b.jpg--1"), null), view);
		// A later displayImage has to start a new worker, and stopThread ends it so it does not
		// outlive the test.
		assertTrue(loader.photoLoaderThread.isAlive());
		loader.stopThread();
	}

	private static File file(String path, byte[] bytes) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static Media media(String mime, File path, File vault, android.net.Uri uri) {
		Media media = new Media();
		media.setMimeType(mime);
		media.setPath(path.getPath());
		media.setVaultyPath(vault == null ? null : vault.getPath());
		media.setUri(uri);
		return media;
	}

	/** How many descriptors of this process are open on file. */
	private static int openFiles(File file) throws IOException {
		int count = 0;
		// Each entry is a symbolic link to an open file, compared with the canonical path because
		// the links hold resolved paths.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath()))
					count++;
			} catch (IOException e) {
				// closed while listed
			}
		}
		return count;
	}
}

/*
 * Drives the private camera's capture round trip. The capture helper opens the camera screen and
 * taps a button. It checks that the system camera was asked with the expected action, returns a
 * result, and waits for the progress dialog to close. Afterwards, exactly one timestamped vault
 * image with a thumbnail must exist, and its row must give an original path inside a per-month
 * Camera folder. One test hands back a media-store Uri and expects the bytes moved unchanged, with
 * rows in both databases and the store emptied. The other hands back only a bitmap extra.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ellelia.vaultypro.camera.PrivateCameraActivity;
import com.ellelia.vaultypro.util.CommonConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivateCameraTest extends VaultTestCase {
	/**
	 * Formatted from the current clock, so it matches the folder name the app picks for a capture
	 * made in the same month, such as "Camera " followed by year.month.
	 */
	private static final String MONTH = "Camera " + new SimpleDateFormat("yyyy.MM").format(new Date());

	/** Opens the private camera, taps a capture button and answers the system camera with result. */
	private void capture(int button, String action, Intent result) throws Exception {
		PrivateCameraActivity camera = Robolectric.buildActivity(PrivateCameraActivity.class).setup().get();
		camera.findViewById(button).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		// Delivers RESULT_OK with the given data to the camera screen as if the system camera had
		// returned.
		shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, result);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog is captured right after the result arrives; saving is done once it
		// is no longer showing.
		assertTrue(waitFor(() -> !progress.isShowing()));
	}

	private static File vaultFile() {
		File[] files = new File(CommonConstants.VAULTYPRO_IMAGE_PATH).listFiles(File::isFile);
		assertEquals(1, files.length);
		// Vault names are 14 digits, then .jpg--, then digits, for example
		// 20190506154853.jpg--1557128945016. A thumbnail with the same name must sit in the
		// thumbnail folder.
		assertTrue(files[0].getName().matches("\\d{14}\\.jpg--\\d+"));
		assertTrue(new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH, files[0].getName()).isFile());
		return files[0];
	}

	@Test
	public void pictureMovesIntoTheVaultAndLeavesTheMediaStore() throws Exception {
		File picture = new File(SD, "DCIM/Camera/IMG_0001.jpg");
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		Uri taken = mediaStore.add(false, picture.getPath(), 1000L);

		capture(R.id.image_button, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().setData(taken));

		File vault = vaultFile();
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(vault.toPath()));
		// The expected original is the picture's folder, plus the month folder, plus the vault
		// name cut before "--". So a vault file named 20190506154853.jpg--1 maps to
		// .../DCIM/Camera/<MONTH>/20190506154853.jpg.
		String original = picture.getParent() + "/" + MONTH + "/" + vault.getName().substring(0, vault.getName().indexOf("--"));
		List<String> row = Arrays.asList(original, vault.getPath(), "image");
		assertEquals(row, Arrays.asList(vaultRows(false).get(0)));
		assertEquals(row, Arrays.asList(vaultRows(true).get(0)));
		// Removal from the media store happens asynchronously, so it is polled.
		assertTrue(waitFor(() -> mediaStore.rows.isEmpty()));
	}

	@Test
	public void pictureWithoutUriIsSavedFromItsBitmap() throws Exception {
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
		capture(R.id.image_button, MediaStore.ACTION_IMAGE_CAPTURE, result);

		File vault = vaultFile();
		// With no Uri, the original path is built from SYSTEM_IMAGE_PATH instead of the picture's
		// folder.
		String original = CommonConstants.SYSTEM_IMAGE_PATH + MONTH + "/" + vault.getName().substring(0, vault.getName().indexOf("--"));
		assertEquals(Arrays.asList(original, vault.getPath(), "image"), Arrays.asList(vaultRows(false).get(0)));
	}
}

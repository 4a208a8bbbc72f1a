/*
 * Exercises SettingActivity row by row: the rows that open other screens, sharing, mailing the
 * log, dial-code entry, and the lost-file and encryption-correction tools. tap clicks a row, idles
 * the main looper and returns the next started intent, and chosen unwraps a chooser to its inner
 * send intent. Each test assigns settings before any helper uses it. The last test plants a vault
 * image with altered leading bytes and checks that finding lost files adds it to both tables and
 * correcting encryption restores those bytes.
 */
package com.ellelia.vaultypro.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;


import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The other version's settings screen (activity.setting.SettingActivity) and its rows. */
public class OtherSettingsTest extends VaultTestCase {

	/**
	 * Assigned at the start of each test, since tap and dial both read it.
	 */
	private Activity settings;

	private Intent tap(int row) {
		settings.findViewById(row).performClick();
		ShadowLooper.idleMainLooper();
		return nextStarted(null);
	}

	private Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share and feedback both go through a chooser that carries the real send intent in
		// EXTRA_INTENT.
		Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, chosen.getAction());
		return chosen;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void rowsOpenTheirScreensAndShare() {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(SettingPWDActivity.class.getName(), tap(R.id.setting_pwd).getComponent().getClassName());
		assertEquals(SettingResetPWDActivity.class.getName(), tap(R.id.setting_reset_pwd).getComponent().getClassName());
		assertEquals(SettingHideIconActivity.class.getName(), tap(R.id.setting_hide_icon).getComponent().getClassName());
		assertEquals(AntiLostNotesActivity.class.getName(), tap(R.id.setting_anti_lost_notes).getComponent().getClassName());
		Intent share = chosen(tap(R.id.setting_share));
		assertEquals(settings.getString(R.string.setting_share_email_content), share.getStringExtra(Intent.EXTRA_TEXT));
		// The action bar's cancel closes the screen.
		tap(R.id.actionbar_cancel);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void feedbackMailsTheLog() {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(R.id.setting_feedback);
		// The feedback row asks for confirmation first, and only OK leads to the mail intent.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Intent mail = chosen(nextStarted(null));
		assertEquals(settings.getString(R.string.setting_feedback_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(settings.getString(R.string.setting_feedback_email_title)));
		// The attachment is the app's log file as a file URI.
		assertEquals(Uri.fromFile(new File(CommonConstants.VAULTYPRO_LOGFILE_PATH)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Types the two codes into the dial row's dialog and presses OK; returns its toast. */
	private String dial(String vault, String camera) {
		tap(R.id.setting_set_dial);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dial_photosafe)).setText(vault);
		((EditText) dialog.findViewById(R.id.dial_camera)).setText(camera);
		ok(dialog);
		// The dialog closes on OK even when the codes are refused, so the outcome is read from the
		// toast.
		assertFalse(dialog.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void dialCodesAreSavedOnlyWhenBothAreDigits() {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(R.id.setting_set_dial);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With nothing saved, the dialog is filled with 2222 and 4444.
		assertEquals("2222", ((EditText) dialog.findViewById(R.id.dial_photosafe)).getText().toString());
		assertEquals("4444", ((EditText) dialog.findViewById(R.id.dial_camera)).getText().toString());
		dialog.dismiss();

		// An empty camera code gives hint1 and one with a non-digit (24#8) gives hint2, and
		// neither changes the stored codes, as the next check shows.
		assertEquals(settings.getString(R.string.setting_dialtoenter_hint1), dial("1357", ""));
		assertEquals(settings.getString(R.string.setting_dialtoenter_hint2), dial("1357", "24#8"));
		assertEquals("2222" + "4444", PreferencesUtil.getDialPhotoSafePassword(app) + PreferencesUtil.getDialCameraPassword(app));
		// Two all-digit codes are accepted with hint3 and both are stored.
		assertEquals(settings.getString(R.string.setting_dialtoenter_hint3), dial("1357", "2468"));
		assertEquals("1357" + "2468", PreferencesUtil.getDialPhotoSafePassword(app) + PreferencesUtil.getDialCameraPassword(app));
	}

	@Test
	public void findLostFilesListsAVaultFileThenCorrectEncryptionRestoresItsHeader() throws Exception {
		// a vault image whose leading bytes are XORed, as an encrypted one, with no row anywhere
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 2, 3 };
		byte[] stored = jpeg.clone();
		// Only the first ten bytes are changed, so the rest of the file stays as written.
		for (int i = 0; i < 10; i++)
			stored[i] ^= 231;
		// The name ends in two dashes and a number, as every vault file in these tests does.
		File lost = new File(CommonConstants.VAULTYPRO_IMAGE_PATH, "20190506154853.jpg--1557128945016");
		lost.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(lost);
		out.write(stored);
		out.close();

		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(R.id.setting_find_lost_files);
		// The toast starts with the count of files found, here 1.
		final String found = "1 " + settings.getString(R.string.setting_scan_toast);
		// The result arrives after the click returns, so the test waits for the toast instead of
		// checking at once.
		assertTrue(waitFor(() -> found.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(lost.getPath(), vaultRows(false).get(0)[1]);
		assertEquals(lost.getPath(), vaultRows(true).get(0)[1]);
		// The progress dialog must close before the next row is tapped.
		assertTrue(waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing()));

		tap(R.id.setting_corect_encryption);
		final String corrected = "1 " + settings.getString(R.string.setting_correct_toast);
		assertTrue(waitFor(() -> corrected.equals(ShadowToast.getTextOfLatestToast())));
		byte[] now = new byte[jpeg.length];
		FileInputStream in = new FileInputStream(lost);
		in.read(now);
		in.close();
		// ISO-8859-1 maps each byte to one char, so this compares byte for byte, and a match means
		// the header bytes are back to their plain values.
		assertEquals(new String(jpeg, "ISO-8859-1"), new String(now, "ISO-8859-1"));
		assertTrue(waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing()));
	}
}

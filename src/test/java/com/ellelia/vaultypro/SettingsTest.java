/*
 * Tests the settings screens, and provides the open and clickRow helpers that other test classes
 * use. open builds a PreferenceActivity and idles the main looper. clickRow finds a row by its
 * preference key and clicks it, failing the test if no row has that key. chosen unwraps the intent
 * inside a chooser. The tests cover the navigation and share rows, mailing the log through the
 * FileProvider, and the hide-icons dialog switching launcher components. They also cover dial-code
 * validation, the vault scan adding rows for files without rows, and the analytics opt-out
 * listener surviving garbage collection.
 */
package com.ellelia.vaultypro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellelia.vaultypro.camera.PrivateCameraActivity;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SettingsTest extends VaultTestCase {

	static <T extends PreferenceActivity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Runs pending main-thread work so the preference list is populated before rows are looked
		// up.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Taps the row of the preference key in the screen's list. */
	static void clickRow(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				// Idles after the click so any dialog or started activity from the row handler is
				// in place when the caller looks.
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no row " + key);
	}

	private Intent chosen() {
		Intent chooser = nextStarted(null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent in EXTRA_INTENT; that inner intent is returned for
		// checking.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void rowsOpenTheirScreensAndShare() {
		SettingActivity settings = open(SettingActivity.class);
		clickRow(settings, "setting_passwd_key");
		assertEquals(SettingPasswordActivity.class.getName(), nextStarted(null).getComponent().getClassName());
		clickRow(settings, "setting_reset_key");
		assertEquals(SettingResetPwdActivity.class.getName(), nextStarted(null).getComponent().getClassName());
		clickRow(settings, "setting_help_key");
		assertEquals("setting_page", nextStarted(HelpActivity.class).getStringExtra("page"));

		clickRow(settings, "setting_share_friend_key");
		Intent share = chosen();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(settings.getString(R.string.setting_share_email_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackMailsTheLogThroughTheFileProvider() throws Exception {
		new File(CommonConstants.VAULTYPRO_LOGFILE_PATH).getParentFile().mkdirs();
		FileWriter log = new FileWriter(CommonConstants.VAULTYPRO_LOGFILE_PATH);
		log.write("log line");
		log.close();
		SettingActivity settings = open(SettingActivity.class);
		clickRow(settings, "setting_feedback_key");
		// The feedback row first asks for confirmation; the positive button sends the mail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent mail = chosen();
		assertEquals(settings.getString(R.string.setting_feedback_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", attached.getScheme());
		// The attachment must be a content Uri under the package's .fileprovider authority.
		// Reading its first line back through the resolver proves it serves the log file.
		assertEquals(app.getPackageName() + ".fileprovider", attached.getAuthority());
		assertEquals("log line", new BufferedReader(new InputStreamReader(app.getContentResolver().openInputStream(attached))).readLine());
	}

	private int state(Class<?> launcher) {
		// Returns the package manager's enabled state for the launcher component, to compare with
		// COMPONENT_ENABLED_STATE_ENABLED or DISABLED.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, launcher));
	}

	@Test
	public void hideIconsRowDisablesTheLaunchersItChecks() {
		SettingActivity settings = open(SettingActivity.class);
		clickRow(settings, "setting_dialtoenter_key");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.dial_list);
		// Item 0 controls the photo-safe launcher and item 1 the camera launcher, as the
		// preferences and component states checked below show. Ticking item 0 shows the first
		// summary.
		items.performItemClick(null, 0, 0);
		assertEquals(settings.getString(R.string.setting_dialtoenter_dialogsummary), shownMessage());
		items.performItemClick(null, 1, 1);
		dialog.findViewById(R.id.dial_hide_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(PreferencesUtil.getHidePhotoSafeOrNot(app) && PreferencesUtil.getHideCameraOrNot(app));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FoldListActivity.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PrivateCameraActivity.class));

		clickRow(settings, "setting_dialtoenter_key");
		dialog = ShadowDialog.getLatestDialog();
		items = (ListView) dialog.findViewById(R.id.dial_list);
		assertTrue(items.isItemChecked(0) && items.isItemChecked(1));
		items.performItemClick(null, 0, 0);
		// Unticking item 0 shows the second summary. OK then re-enables only FoldListActivity, and
		// the camera stays hidden.
		assertEquals(settings.getString(R.string.setting_dialtoenter_dialogsummary2), shownMessage());
		dialog.findViewById(R.id.dial_hide_ok).performClick();
		assertFalse(PreferencesUtil.getHidePhotoSafeOrNot(app));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(FoldListActivity.class));
		assertTrue(PreferencesUtil.getHideCameraOrNot(app));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PrivateCameraActivity.class));
	}

	private static String shownMessage() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void dialCodesRowTakesTwoDigitCodesOnly() {
		SettingActivity settings = open(SettingActivity.class);
		clickRow(settings, "setting_diatoenter_password");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText vault = (EditText) dialog.findViewById(R.id.dial_password1);
		EditText camera = (EditText) dialog.findViewById(R.id.dial_password2);
		// With no saved codes, the dialog shows 2222 and 4444.
		assertEquals("2222", vault.getText().toString());
		assertEquals("4444", camera.getText().toString());

		camera.setText("");
		// An empty code gives hint1. Next, 24#8 gives hint2, nothing is saved and the dialog stays
		// open. Only two valid codes give hint3, get saved and close the dialog.
		dialog.findViewById(R.id.btn_dial_password).performClick();
		assertEquals(settings.getString(R.string.setting_dialtoenter_hint1), ShadowToast.getTextOfLatestToast());
		camera.setText("24#8");
		dialog.findViewById(R.id.btn_dial_password).performClick();
		assertEquals(settings.getString(R.string.setting_dialtoenter_hint2), ShadowToast.getTextOfLatestToast());
		assertEquals("4444", PreferencesUtil.getDialCameraPassword(app));
		assertTrue(dialog.isShowing());

		vault.setText("1357");
		camera.setText("2468");
		dialog.findViewById(R.id.btn_dial_password).performClick();
		assertEquals(settings.getString(R.string.setting_dialtoenter_hint3), ShadowToast.getTextOfLatestToast());
		assertEquals("1357", PreferencesUtil.getDialPhotoSafePassword(app));
		assertEquals("2468", PreferencesUtil.getDialCameraPassword(app));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void scanRowListsVaultFilesThatHaveNoRows() throws Exception {
		File lost = new File(CommonConstants.VAULTYPRO_IMAGE_PATH, "20190506154853.jpg--1557128945016");
		lost.getParentFile().mkdirs();
		lost.createNewFile();
		SettingActivity settings = open(SettingActivity.class);
		clickRow(settings, "setting_scan_key");
		// The toast starts with the number of files found, here 1 for the single file without a
		// row.
		final String found = "1 " + settings.getString(R.string.setting_scan_toast);
		assertTrue(waitFor(() -> found.equals(ShadowToast.getTextOfLatestToast())));
		// Index 1 of a vault row is the vault path, so the new row points at the file made above;
		// the backup database gets one row too.
		assertEquals(lost.getPath(), vaultRows(false).get(0)[1]);
		assertEquals(1, vaultRows(true).size());
	}

	@Test
	public void trackingOptOutStillAppliesAfterAGarbageCollection() throws Exception {
		com.google.analytics.tracking.android.GoogleAnalytics analytics = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(app);
		// Starting from false means a true at the end can only come from the preference listener.
		analytics.setAppOptOut(false);
		System.gc(); // the preferences hold their listeners weakly
		System.gc();
		// commit writes synchronously; idling then delivers the change to the listener.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("trackingPreference", true).commit();
		ShadowLooper.idleMainLooper();
		// The private appOptOut field is read by reflection to see the state the listener set.
		java.lang.reflect.Field optOut = analytics.getClass().getDeclaredField("appOptOut");
		optOut.setAccessible(true);
		assertTrue(optOut.getBoolean(analytics));
	}
}

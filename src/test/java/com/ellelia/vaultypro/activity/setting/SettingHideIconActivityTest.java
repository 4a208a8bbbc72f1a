/*
 * Checks the hide-icon screen's switch against PackageManager component states and preferences,
 * and the buttons that show how to reach a hidden app. state reads a launcher component's enabled
 * setting, and shown reads which drawable resource the switch image came from, telling on from
 * off. The first test hides both launchers, dials the camera code through an outgoing-call
 * broadcast, then reopens the screen and unhides. The second test checks the dialer and browser
 * intents and the cancel button.
 */
package com.ellelia.vaultypro.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.ellelia.vaultypro.FoldListActivity;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.camera.PrivateCameraActivity;
import com.ellelia.vaultypro.camera.PrivateCameraActivityFake;
import com.ellelia.vaultypro.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingHideIconActivityTest extends VaultTestCase {

	private int state(Class<?> launcher) {
		// Returns one of PackageManager's COMPONENT_ENABLED_STATE values for the component named
		// by the class.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, launcher));
	}

	private static int shown(Activity screen) {
		// Robolectric records the resource id a drawable was created from, which tells
		// setting_switch_on from setting_switch_off.
		return shadowOf(((ImageView) screen.findViewById(R.id.hide_switcher)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchHidesBothIconsAndTheCameraCodeKeepsItsIconHidden() {
		Activity screen = Robolectric.buildActivity(SettingHideIconActivity.class).setup().get();
		assertEquals(R.drawable.setting_switch_off, shown(screen));
		screen.findViewById(R.id.hide_switcher).performClick();
		assertEquals(R.drawable.setting_switch_on, shown(screen));
		assertEquals(screen.getString(R.string.setting_hide_app_success_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Hiding disables both the list launcher and the camera launcher.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FoldListActivity.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PrivateCameraActivity.class));

		// the camera code opens the camera through its fake twin and leaves its icon hidden
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "4444"), null);
		// Idling lets the receivers handle the ordered broadcast carrying 4444 as the dialed
		// number.
		ShadowLooper.idleMainLooper();
		// The camera opens through PrivateCameraActivityFake, so the real camera component can
		// stay disabled.
		assertEquals(PrivateCameraActivityFake.class.getName(), nextStarted(null).getComponent().getClassName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PrivateCameraActivity.class));

		// opened again it shows the icons hidden, and a click brings both back
		screen = Robolectric.buildActivity(SettingHideIconActivity.class).setup().get();
		// A new screen reads the hidden state back and shows the switch on.
		assertEquals(R.drawable.setting_switch_on, shown(screen));
		screen.findViewById(R.id.hide_switcher).performClick();
		assertEquals(R.drawable.setting_switch_off, shown(screen));
		assertTrue(!PreferencesUtil.getHidePhotoSafeOrNot(app) && !PreferencesUtil.getHideCameraOrNot(app));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(FoldListActivity.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(PrivateCameraActivity.class));
	}

	@Test
	public void dialerAndBrowserButtonsShowTheWaysBackIn() {
		Activity screen = Robolectric.buildActivity(SettingHideIconActivity.class).setup().get();
		screen.findViewById(R.id.btn_launch_dialer).performClick();
		Intent dialer = nextStarted(null);
		assertEquals(Intent.ACTION_DIAL, dialer.getAction());
		// The dialer is filled with the vault code, 2222 when none has been saved.
		assertEquals("tel:2222", dialer.getDataString());
		// The first click's posted work has to run before the next click is taken.
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.btn_launch_browser).performClick();
		Intent browser = nextStarted(null);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(screen.getString(R.string.app_open_url), browser.getDataString());
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.actionbar_cancel).performClick();
		assertTrue(screen.isFinishing());
	}
}

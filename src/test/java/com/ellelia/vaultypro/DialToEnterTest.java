/*
 * Drives the outgoing-call receiver with ordered NEW_OUTGOING_CALL broadcasts and checks which
 * dialed numbers end the call and open a screen instead. dial keeps the broadcast's final result
 * data in callNumber and returns the next started intent. A null callNumber therefore means the
 * call was cancelled, and a null intent means nothing opened. state reads a launcher component's
 * enabled setting, which shows whether hidden icons stay disabled.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ellelia.vaultypro.camera.PrivateCameraActivity;
import com.ellelia.vaultypro.camera.PrivateCameraActivityFake;
import com.ellelia.vaultypro.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DialToEnterTest extends VaultTestCase {
	/**
	 * Final result data of the latest dial, written only by the result receiver: the number passed
	 * on, or null when the app's receiver cleared it.
	 */
	private String callNumber;

	/** Dials number as the phone app does: an ordered NEW_OUTGOING_CALL whose final result is the number to call. */
	private Intent dial(String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs last in the ordered broadcast, after the app's receiver may have replaced
				// or cleared the initial data.
				callNumber = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Delivery happens on the main looper, so it is idled before callNumber or the started
		// intent are read.
		ShadowLooper.idleMainLooper();
		return nextStarted(null);
	}

	private int state(Class<?> launcher) {
		// Returns a PackageManager COMPONENT_ENABLED_STATE value, compared below against ENABLED
		// and DISABLED.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, launcher));
	}

	@Test
	public void vaultCodeAndPasswordEndTheCallAndOpenTheHome() {
		Intent home = dial("2222");
		assertNull(callNumber);
		assertEquals(FoldListActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		PreferencesUtil.setPassword(app, "1357");
		// With a password stored, dialing it opens the same screen with a different action and
		// sets the static isComingFromDialPin flag.
		home = dial("1357");
		assertEquals(FoldListActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("XXX", home.getAction());
		assertTrue(DialToEnter.isComingFromDialPin);
	}

	@Test
	public void cameraCodeOpensThePrivateCameraAndHiddenIconsStayHidden() {
		assertEquals(PrivateCameraActivity.class.getName(), dial("4444").getComponent().getClassName());
		assertNull(callNumber);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(PrivateCameraActivity.class));

		// With both hide preferences on, the codes start the Fake activity classes while the real
		// launchers read as disabled.
		PreferencesUtil.setHideCameraOrNot(app, true);
		PreferencesUtil.setHidePhotoSafeOrNot(app, true);
		assertEquals(PrivateCameraActivityFake.class.getName(), dial("4444").getComponent().getClassName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PrivateCameraActivity.class));
		assertEquals(FoldListActivityFake.class.getName(), dial("2222").getComponent().getClassName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FoldListActivity.class));
	}

	@Test
	public void otherNumbersAreCalled() {
		// An unmatched number opens nothing and passes through unchanged as the number to call.
		assertNull(dial("5555"));
		assertEquals("5555", callNumber);
	}
}

/*
 * Tests the PIN lock screen that the home screen starts when a password is stored and access is
 * not yet granted. lockScreen stores 1234, launches the home screen and builds the lock activity
 * from the intent it started. type clicks digit buttons through DIGITS. touchUp dispatches a lone
 * ACTION_UP, the event these tests use for cancel and confirm. The forgot-password cases go
 * through a dialog that checks the stored security answer.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LockScreenTest extends VaultTestCase {
	/**
	 * Indexed by digit value, so DIGITS[c - '0'] maps '0' to '9' onto their buttons; any other
	 * character would index outside the array.
	 */
	static final int[] DIGITS = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };

	/** The lock screen as the home screen opens it while a password is set and not yet entered. */
	private AntiVirusProActivity lockScreen() {
		PreferencesUtil.setPassword(app, "1234");
		Robolectric.buildActivity(FoldListActivity.class).setup();
		// The home screen leaves access closed and starts the lock screen instead.
		assertFalse(Session.isUserAccessible);
		Intent lock = nextStarted(AntiVirusProActivity.class);
		return Robolectric.buildActivity(AntiVirusProActivity.class, lock).setup().get();
	}

	static void type(Activity screen, String digits) {
		for (char c : digits.toCharArray())
			screen.findViewById(DIGITS[c - '0']).performClick();
	}

	static void touchUp(View view) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at (0,0) is sent, with no ACTION_DOWN before it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void rightPinGrantsAccessAndWrongPinIsCleared() {
		AntiVirusProActivity lock = lockScreen();
		EditText pin = (EditText) lock.findViewById(R.id.et_password);

		type(lock, "12");
		touchUp(lock.findViewById(R.id.btn_cancel));
		// Cancel clears a partly typed PIN.
		assertEquals("", pin.getText().toString());

		type(lock, "4321");
		assertEquals("4321", pin.getText().toString());
		touchUp(lock.findViewById(R.id.btn_confirm));
		// A wrong PIN is cleared and toasted, and the screen stays open for another try.
		assertEquals("", pin.getText().toString());
		assertEquals(app.getString(R.string.anti_virus_passwd_error), ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());

		type(lock, "1234");
		touchUp(lock.findViewById(R.id.btn_confirm));
		assertTrue(lock.isFinishing());
		// Success sets both Session flags and finishes the lock screen.
		assertTrue(Session.isUserAccessible && Session.IsPasswordEntered);
	}

	private Dialog forgotDialog(AntiVirusProActivity lock, String answer) {
		lock.findViewById(R.id.forget_pwd).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog appears once the main looper runs; the answer is typed into it and confirmed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.answer_edit_home)).setText(answer);
		dialog.findViewById(R.id.forgetpwd_ok).performClick();
		return dialog;
	}

	@Test
	public void rightAnswerClearsThePasswordAndOpensSettings() {
		// Stores an answer under a question string, so the forgot-password link shows its dialog.
		PreferencesUtil.setAnswer(app, app.getString(R.string.question2), "Rex");
		AntiVirusProActivity lock = lockScreen();

		// An empty answer prompts and a wrong one reports an error, both leaving the password at
		// 1234.
		forgotDialog(lock, "");
		assertEquals(app.getString(R.string.answer_prompt), ShadowToast.getTextOfLatestToast());
		forgotDialog(lock, "Max");
		assertEquals(app.getString(R.string.answer_error), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", PreferencesUtil.getPassword(app));

		Dialog dialog = forgotDialog(lock, "Rex");
		// The right answer empties the stored password, closes the dialog and starts settings.
		assertEquals("", PreferencesUtil.getPassword(app));
		assertEquals(app.getString(R.string.delete_pwd_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertNotNull(nextStarted(SettingActivity.class));
	}

	@Test
	public void forgotPasswordWithoutStoredQuestionOnlyToasts() {
		AntiVirusProActivity lock = lockScreen();
		lock.findViewById(R.id.forget_pwd).performClick();
		// With no stored answer the link only toasts, and no dialog is created.
		assertEquals(app.getString(R.string.answer_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}

/*
 * Tests the numeric lock screen, AntiVirusProActivity, which MainActivity starts once a password
 * is stored. They cover keypad entry, clearing a wrong PIN, the forgot-password dialog that asks a
 * security question, and what the screen does once the password has been cleared. lockScreen
 * stores "1234", sets up MainActivity and builds the lock screen from the intent MainActivity
 * started. tap idles the main looper after every click, and type maps each digit to a key view by
 * resource name. The assertions read the shared Session flags IsPasswordEntered and
 * isUserAccessible.
 */
package com.ellelia.vaultypro.activity;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.ellelia.vaultypro.FoldListActivity;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.activity.setting.SettingActivity;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** The other version's lock screen, activity.AntiVirusProActivity, as its home screen opens it. */
public class OtherLockScreenTest extends VaultTestCase {

	/**
	 * The password has to be stored before MainActivity runs, because MainActivity's launch of the
	 * lock screen is the intent that nextStarted hands back here.
	 */
	private ActivityController<AntiVirusProActivity> lockScreen() {
		PreferencesUtil.setPassword(app, "1234");
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(AntiVirusProActivity.class, nextStarted(AntiVirusProActivity.class)).setup();
	}

	/** Taps a key of the number pad; its click listener takes one click per frame. */
	private static void tap(AntiVirusProActivity lock, int id) {
		lock.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void type(AntiVirusProActivity lock, String digits) {
		// Each digit is turned into a view id by name, for example '7' to "btn7", so the layout
		// must use those ids for the keys.
		for (char digit : digits.toCharArray())
			tap(lock, lock.getResources().getIdentifier("btn" + digit, "id", lock.getPackageName()));
	}

	@Test
	public void pinTypedOnTheKeypadUnlocksAndAWrongOneIsCleared() {
		AntiVirusProActivity lock = lockScreen().get();
		EditText pin = (EditText) lock.findViewById(R.id.et_password);
		// Typing "19" and then clear removes only the last digit, which leaves "1".
		type(lock, "19");
		tap(lock, R.id.btn_clear);
		assertEquals("1", pin.getText().toString());
		// OK with a wrong PIN empties the field and shows a toast, but neither finishes the screen
		// nor sets the session flag.
		tap(lock, R.id.btn_ok);
		assertEquals("", pin.getText().toString());
		assertEquals(app.getString(R.string.anti_virus_passwd_error), ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing() || Session.IsPasswordEntered);

		// No OK press follows: the fourth correct digit alone finishes the screen and sets both
		// Session flags.
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		assertTrue(Session.isUserAccessible && Session.IsPasswordEntered);
	}

	/**
	 * Opens the forgot dialog, types an answer and confirms it; the dialog is returned so callers
	 * can inspect its spinner.
	 */
	private AlertDialog forgotDialog(AntiVirusProActivity lock, String answer) {
		lock.findViewById(R.id.forget_pwd).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.answer_edit_home)).setText(answer);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void forgotPasswordAsksTheSecurityQuestionAndClearsThePassword() {
		// Storing question2 with the answer "Rex" gives the dialog a question; the last test
		// stores none.
		PreferencesUtil.setAnswer(app, app.getString(R.string.question2), "Rex");
		ActivityController<AntiVirusProActivity> screen = lockScreen();
		AntiVirusProActivity lock = screen.get();

		// With a wrong answer, the spinner still preselects the stored question, an error toast
		// appears and the password stays "1234".
		AlertDialog dialog = forgotDialog(lock, "Max");
		assertEquals(app.getString(R.string.question2), ((Spinner) dialog.findViewById(R.id.spinnerId_home)).getSelectedItem());
		assertEquals(app.getString(R.string.answer_error), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", PreferencesUtil.getPassword(app));

		// The right answer sets the stored password to the empty string and opens SettingActivity.
		forgotDialog(lock, "Rex");
		assertEquals("", PreferencesUtil.getPassword(app));
		assertEquals(app.getString(R.string.delete_pwd_prompt), ShadowToast.getTextOfLatestToast());
		assertNotNull(nextStarted(SettingActivity.class));

		// coming back without a password goes on to the home screen
		screen.pause().resume();
		// After resuming with an empty password, the lock screen skips the keypad, opens
		// FoldListActivity and finishes.
		assertNotNull(nextStarted(FoldListActivity.class));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void aPasswordSetAfterTheForgotFlowIsTheOneThatUnlocks() {
		PreferencesUtil.setAnswer(app, app.getString(R.string.question2), "Rex");
		ActivityController<AntiVirusProActivity> screen = lockScreen();
		AntiVirusProActivity lock = screen.get();
		forgotDialog(lock, "Rex");
		PreferencesUtil.setPassword(app, "5678"); // set anew in the settings the flow opened
		// The checks below show the screen compares input with the newly stored password, not the
		// one it saw at creation.
		screen.pause().resume();

		// Four digits of the old PIN do not finish the screen; OK then shows the error toast.
		type(lock, "1234");
		tap(lock, R.id.btn_ok);
		assertEquals(app.getString(R.string.anti_virus_passwd_error), ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		type(lock, "5678");
		assertTrue(lock.isFinishing() && Session.IsPasswordEntered);
	}

	@Test
	public void forgotPasswordWithoutAQuestionOnlyToasts() {
		AntiVirusProActivity lock = lockScreen().get();
		lock.findViewById(R.id.forget_pwd).performClick();
		// With no stored answer, the toast appears synchronously and no dialog is built.
		assertEquals(app.getString(R.string.answer_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

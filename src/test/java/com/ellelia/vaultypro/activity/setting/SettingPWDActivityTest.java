/*
 * Drives the password screen through its on-screen keypad and the reset screen through its
 * buttons. type maps each digit to the view id named btn plus that digit and taps it, touch sends
 * a finger-up event that moves keypad input to another field, and text reads a field. With no
 * stored password the screen sets a first one and then asks a security question, while with one
 * stored it needs the old password and the same new one twice. The reset screen saves a question
 * and deletes the password.
 */
package com.ellelia.vaultypro.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingPWDActivityTest extends VaultTestCase {

	/** Clicks a view as a finger does, the debounced click listeners taking one click per frame. */
	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling after each click lets the debounced listener take the next one.
		ShadowLooper.idleMainLooper();
	}

	/** Types digits on the screen's number keypad. */
	private static void type(Activity screen, String digits) {
		// getIdentifier looks up btn0 to btn9 by name at run time.
		for (char digit : digits.toCharArray())
			tap(screen, screen.getResources().getIdentifier("btn" + digit, "id", screen.getPackageName()));
	}

	private static void touch(EditText field) {
		// A single ACTION_UP at 0,0 moves keypad input to this field, as the next assertion shows.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void firstPasswordTypedOnTheKeypadThenTheSecurityQuestion() {
		Activity screen = Robolectric.buildActivity(SettingPWDActivity.class).setup().get();
		assertEquals(screen.getString(R.string.setting_init_passwd), screen.getTitle().toString());
		// The old-password field is hidden while no password exists.
		assertEquals(View.GONE, screen.findViewById(R.id.setting_pwd_origin).getVisibility());
		type(screen, "1357");
		assertEquals("1357", text(screen, R.id.setting_pwd_new));
		touch((EditText) screen.findViewById(R.id.setting_pwd_confirm));
		type(screen, "1357");
		assertEquals("1357", text(screen, R.id.setting_pwd_confirm));
		tap(screen, R.id.btn_ok);

		assertEquals("1357", PreferencesUtil.getPassword(app));
		assertEquals(screen.getString(R.string.setting_new_passwd_success), ShadowToast.getTextOfLatestToast());
		// After a first password the screen stays open until the question is answered.
		assertFalse(screen.isFinishing());
		ShadowLooper.idleMainLooper();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) question.findViewById(R.id.answer_edit)).setText("Rex");
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Nothing else is picked, so the answer is saved under question1's text.
		assertEquals("Rex", CommonUtils.convertFormatQuestionAndAnswer(PreferencesUtil.getAnswer(app)).get(screen.getString(R.string.question1)));
		// Setting the password also marks it as entered for this session.
		assertTrue(Session.IsPasswordEntered);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndTheSameNewOneTwice() {
		PreferencesUtil.setPassword(app, "1111");
		PreferencesUtil.setAnswer(app, "q", "a");
		Activity screen = Robolectric.buildActivity(SettingPWDActivity.class).setup().get();
		assertEquals(screen.getString(R.string.setting_modify_passwd), screen.getTitle().toString());
		// Typed digits go to the old-password field first.
		type(screen, "99");
		assertEquals("99", text(screen, R.id.setting_pwd_origin));
		tap(screen, R.id.btn_clear);
		assertEquals("", text(screen, R.id.setting_pwd_origin));
		type(screen, "9");
		// A wrong old password (9 against 1111) shows an error and clears the field.
		tap(screen, R.id.btn_ok);
		assertEquals(screen.getString(R.string.setting_original_passwd_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(screen, R.id.setting_pwd_origin));

		type(screen, "1111");
		((EditText) screen.findViewById(R.id.setting_pwd_new)).setText("2222");
		((EditText) screen.findViewById(R.id.setting_pwd_confirm)).setText("3333");
		tap(screen, R.id.btn_ok);
		assertEquals(screen.getString(R.string.setting_new_passwd_error), ShadowToast.getTextOfLatestToast());
		// Mismatched new passwords clear both new fields.
		assertEquals("", text(screen, R.id.setting_pwd_new) + text(screen, R.id.setting_pwd_confirm));
		tap(screen, R.id.btn_ok);
		// Pressing OK with both new fields empty gives its own error, and the stored password
		// stays 1111.
		assertEquals(screen.getString(R.string.setting_new_passwd_null_error), ShadowToast.getTextOfLatestToast());
		assertEquals("1111", PreferencesUtil.getPassword(app));

		((EditText) screen.findViewById(R.id.setting_pwd_new)).setText("2222");
		((EditText) screen.findViewById(R.id.setting_pwd_confirm)).setText("2222");
		// Matching new passwords with the right old one replace the stored password.
		tap(screen, R.id.btn_ok);
		assertEquals("2222", PreferencesUtil.getPassword(app));
		// Changing an existing password opens no question dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Session.IsPasswordEntered && screen.isFinishing());
	}

	@Test
	public void resetScreenSetsTheQuestionAndDeletesThePassword() {
		PreferencesUtil.setPassword(app, "1111");
		Activity screen = Robolectric.buildActivity(SettingResetPWDActivity.class).setup().get();
		tap(screen, R.id.set_question);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) question.findViewById(R.id.answer_edit)).setText("Rome");
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Rome", CommonUtils.convertFormatQuestionAndAnswer(PreferencesUtil.getAnswer(app)).get(screen.getString(R.string.question1)));
		// Saving a question leaves the password alone.
		assertEquals("1111", PreferencesUtil.getPassword(app));

		tap(screen, R.id.delete_pwd);
		// Deleting stores an empty password.
		assertEquals("", PreferencesUtil.getPassword(app));
		assertEquals(screen.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		tap(screen, R.id.actionbar_cancel);
		assertTrue(screen.isFinishing());
	}
}

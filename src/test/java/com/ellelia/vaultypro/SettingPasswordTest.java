/*
 * Covers the password and security-question screens. On first run the title shows the init text,
 * the old-password field is hidden, and the new password is typed twice. A question dialog then
 * requires an answer, plus custom question text once spinner item 4 shows the extra field. The
 * answer is saved as question@@answer. The change flow checks the old password, a mismatch and an
 * empty entry. The reset screen's rows delete the password and edit the answer. Digits go in
 * through LockScreenTest's type and touchUp helpers.
 */
package com.ellelia.vaultypro;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ellelia.vaultypro.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ellelia.vaultypro.LockScreenTest.touchUp;
import static com.ellelia.vaultypro.LockScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingPasswordTest extends VaultTestCase {

	private void assertToast(int text) {
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstPasswordIsTypedTwiceThenAQuestionIsSet() {
		SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
		assertEquals(app.getString(R.string.setting_init_passwd), screen.getTitle().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.et_original_passwd).getVisibility());
		type(screen, "2580");
		// The first typing fills the new-password field; touchUp moves input to the confirm field
		// for the second typing.
		touchUp(screen.findViewById(R.id.et_again_passwd));
		type(screen, "2580");
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals("2580", PreferencesUtil.getPassword(app));
		assertToast(R.string.setting_new_passwd_success);

		// Lets the question dialog, shown after the password is saved, appear before it is read.
		ShadowLooper.idleMainLooper();
		Dialog question = ShadowDialog.getLatestDialog();
		question.findViewById(R.id.question_ok).performClick();
		// An empty answer is rejected before the question is checked.
		assertToast(R.string.answer_prompt);
		((EditText) question.findViewById(R.id.answer_edit)).setText("Rex");
		((Spinner) question.findViewById(R.id.spinnerId)).setSelection(4);
		// Idling runs the spinner's selection callback; item 4 is the choice that reveals the
		// custom question field.
		ShadowLooper.idleMainLooper();
		EditText other = (EditText) question.findViewById(R.id.other_question_edit);
		assertEquals(View.VISIBLE, other.getVisibility());
		question.findViewById(R.id.question_ok).performClick();
		// With the custom field shown but empty, saving is refused with question_prompt.
		assertToast(R.string.question_prompt);
		other.setText("First street");
		question.findViewById(R.id.question_ok).performClick();
		assertEquals("First street@@Rex", PreferencesUtil.getAnswer(app));
		assertToast(R.string.question_success);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeChecksTheOldPasswordAndTheTwoNewOnes() {
		PreferencesUtil.setPassword(app, "1111");
		PreferencesUtil.setAnswer(app, app.getString(R.string.question1), "Rex");
		SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
		assertEquals(app.getString(R.string.setting_modify_passwd), screen.getTitle().toString());
		View ok = screen.findViewById(R.id.btn_ok);
		ok.performClick();
		// Pressing OK with nothing typed fails the old-password check first.
		assertToast(R.string.setting_original_passwd_error);

		type(screen, "1111");
		touchUp(screen.findViewById(R.id.et_new_passwd));
		type(screen, "22");
		touchUp(screen.findViewById(R.id.et_again_passwd));
		type(screen, "23");
		ok.performClick();
		// 22 and 23 do not match, so the new-password field is cleared; the next OK then fails as
		// empty, and the stored password is still 1111.
		assertToast(R.string.setting_new_passwd_error);
		assertEquals("", ((EditText) screen.findViewById(R.id.et_new_passwd)).getText().toString());
		ok.performClick();
		assertToast(R.string.setting_new_passwd_null_error);
		assertEquals("1111", PreferencesUtil.getPassword(app));

		type(screen, "99");
		// The 99 typed before btn_cancel does not reach the saved password, which ends as "22".
		screen.findViewById(R.id.btn_cancel).performClick();
		type(screen, "22");
		touchUp(screen.findViewById(R.id.et_new_passwd));
		type(screen, "22");
		ok.performClick();
		assertEquals("22", PreferencesUtil.getPassword(app));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void resetRowsDeleteThePasswordAndChangeTheAnswer() {
		PreferencesUtil.setPassword(app, "1111");
		String pet = app.getString(R.string.question2);
		PreferencesUtil.setAnswer(app, pet, "Rex");
		SettingResetPwdActivity reset = SettingsTest.open(SettingResetPwdActivity.class);
		SettingsTest.clickRow(reset, "setting_delete_key");
		assertEquals("", PreferencesUtil.getPassword(app));
		assertToast(R.string.delete_success);

		SettingsTest.clickRow(reset, "setting_security_question");
		Dialog question = ShadowDialog.getLatestDialog();
		// The dialog opens with the saved question preselected.
		assertEquals(pet, ((Spinner) question.findViewById(R.id.spinnerId)).getSelectedItem());
		((EditText) question.findViewById(R.id.answer_edit)).setText("Max");
		question.findViewById(R.id.question_ok).performClick();
		// Only the answer changes; the saved question text is kept in front of @@.
		assertEquals(pet + "@@Max", PreferencesUtil.getAnswer(app));
		assertToast(R.string.question_success);
		assertFalse(question.isShowing());
	}

	@Test
	public void savedCustomQuestionCanBeRetypedInTheResetScreen() {
		PreferencesUtil.setAnswer(app, "First street", "Rex");
		SettingResetPwdActivity reset = SettingsTest.open(SettingResetPwdActivity.class);
		SettingsTest.clickRow(reset, "setting_security_question");
		Dialog question = ShadowDialog.getLatestDialog();
		EditText other = (EditText) question.findViewById(R.id.other_question_edit);
		// A saved question that is not in the spinner is loaded into the editable custom field.
		assertEquals("First street", other.getText().toString());
		assertTrue(other.isEnabled());

		((EditText) question.findViewById(R.id.answer_edit)).setText("Max");
		other.setText("");
		question.findViewById(R.id.question_ok).performClick();
		// Clearing the custom field makes saving fail with question_prompt until new text is
		// typed.
		assertToast(R.string.question_prompt);
		other.setText("Second street");
		question.findViewById(R.id.question_ok).performClick();
		assertEquals("Second street@@Max", PreferencesUtil.getAnswer(app));
		assertToast(R.string.question_success);
	}
}

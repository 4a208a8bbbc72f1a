/*
 * Drives the security-question dialog that the reset-password screen's question row opens,
 * checking its refusal toasts and what it saves. open clicks the row, lets the main looper run and
 * takes the newest dialog, while ok types an answer and presses the positive button. One screen is
 * reused through a run of refusals and saves, then a fresh screen shows how a saved custom
 * question comes back. Saved pairs are read through convertFormatQuestionAndAnswer, keyed by the
 * question's text.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.activity.setting.SettingResetPWDActivity;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** QuestionDialog as the reset screen's "set question" row opens it. */
public class QuestionDialogTest extends VaultTestCase {

	private static AlertDialog open(Activity screen) {
		screen.findViewById(R.id.set_question).performClick();
		// The click's work is posted to the main looper, so without idling getLatestAlertDialog
		// could still return an older dialog or none.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog, String answer) {
		((EditText) dialog.findViewById(R.id.answer_edit)).setText(answer);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void customQuestionNeedsItsTextAndAnAnswer() {
		Activity screen = Robolectric.buildActivity(SettingResetPWDActivity.class).setup().get();
		AlertDialog dialog = open(screen);
		// The default question with an empty answer is refused with the answer prompt.
		ok(dialog, "");
		assertEquals(app.getString(R.string.answer_prompt), ShadowToast.getTextOfLatestToast());

		// Index 4 of the spinner is the custom entry, as the later check against question5 shows,
		// and picking it makes the free-text question field visible.
		dialog = open(screen);
		((Spinner) dialog.findViewById(R.id.spinnerId)).setSelection(4);
		ShadowLooper.idleMainLooper();
		EditText custom = (EditText) dialog.findViewById(R.id.other_question_edit);
		assertEquals(View.VISIBLE, custom.getVisibility());
		ok(dialog, "Rex");
		assertEquals(app.getString(R.string.question_prompt), ShadowToast.getTextOfLatestToast());
		// Nothing is stored while the custom question text is empty, so the saved answer stays
		// empty.
		assertEquals("", PreferencesUtil.getAnswer(app));

		dialog = open(screen);
		// The field fetched from the earlier dialog is written again, which works only because
		// reopening shows that same field with the custom entry kept.
		custom.setText("First pet?");
		ok(dialog, "Rex");
		assertEquals(app.getString(R.string.question_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Rex", CommonUtils.convertFormatQuestionAndAnswer(PreferencesUtil.getAnswer(app)).get("First pet?"));

		// the same dialog again, the custom entry still picked: the newly typed question is the one saved
		dialog = open(screen);
		custom.setText("Best friend?");
		ok(dialog, "Max");
		assertEquals("Max", CommonUtils.convertFormatQuestionAndAnswer(PreferencesUtil.getAnswer(app)).get("Best friend?"));

		// asked again later, the saved custom question comes first and cannot be edited
		dialog = open(Robolectric.buildActivity(SettingResetPWDActivity.class).setup().get());
		// A new screen reads the saved pair back, so the spinner starts on the custom entry and
		// the field is filled and disabled.
		assertEquals(app.getString(R.string.question5), ((Spinner) dialog.findViewById(R.id.spinnerId)).getSelectedItem());
		custom = (EditText) dialog.findViewById(R.id.other_question_edit);
		assertEquals("Best friend?", custom.getText().toString());
		assertFalse(custom.isEnabled());
	}
}

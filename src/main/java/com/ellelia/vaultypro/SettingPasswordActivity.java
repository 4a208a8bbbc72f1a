/*
 * Lets the user set or change the stored password with on-screen digit buttons, then asks for a
 * security question and answer if none is stored yet. Touching one of the three password fields
 * writes a mode constant into the shared static CommonConstants.currentModel. Each digit button
 * and the clear button then go through switchEditText or switchMoveEditText, which use that mode
 * to pick the field to edit. The OK button checks the input, saves it through PreferencesUtil, and
 * then either finishes or opens the dialog built by getSetQuestionView, whose own OK saves the
 * answer and finishes the activity.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * @description 
 * 	开机密码设置
 *
 */
public class SettingPasswordActivity extends Activity {
	/**
	 * Keypad buttons indexed by the digit they enter; filled in getSetPasswordView, where index 0
	 * is looked up separately from 1 to 9.
	 */
	private Button buttonArrays[] = new Button[10];
	private EditText et_original_passwd;
	private EditText et_new_passwd;
	private EditText et_again_passwd;
	private Button inputMethodBtnSet;
	private Button btn_set_passwd_ok;
	private Button btn_set_passwd_cancel;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Password loaded from PreferencesUtil in initViews; a non-empty value makes the old-password
	 * field visible and makes its check apply in the OK handler.
	 */
	private String password;
	private Dialog questionDialog;
	private Spinner spinner;
	private EditText answer_text;
	/**
	 * Question last chosen in the spinner; the dialog's OK handler reads it, and it keeps its
	 * default until the spinner reports a selection.
	 */
	private String question_text;
	private Button question_ok;
	private Button question_cancel;
	private EditText other_question_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vaultypro_setting_passwd_view);
		mContext = this;
		mLayoutInflater = getLayoutInflater();
		// findViews must run first because initViews and getSetPasswordView use the fields it
		// assigns; initViews loads password, which getSetPasswordView then reads to pick
		// visibility and the starting mode.
		findViews();
		initViews();
		getSetPasswordView();
	}

	private void findViews() {
		et_original_passwd = (EditText) findViewById(R.id.et_original_passwd);
		et_new_passwd = (EditText) findViewById(R.id.et_new_passwd);
		et_again_passwd = (EditText) findViewById(R.id.et_again_passwd);
		inputMethodBtnSet = (Button) findViewById(R.id.inputMethodBtnSet);
		btn_set_passwd_ok = (Button) findViewById(R.id.btn_ok);
		btn_set_passwd_cancel = (Button) findViewById(R.id.btn_cancel);
		
		// Ads are loaded into the adView container as soon as the views are looked up.
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
		AdsUtils adsUtils = new AdsUtils(this);
		adsUtils.loadAds(adContainer);		
	}

	private void initViews() {
		password = PreferencesUtil.getPassword(mContext);
		// The title reads as a modify screen when a non-empty password is stored, otherwise as
		// first-time setup.
		setTitle((password != null && !"".equals(password)) ? R.string.setting_modify_passwd : R.string.setting_init_passwd);
	}

	private void getSetPasswordView() {
		btn_set_passwd_ok.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 加粗
		btn_set_passwd_ok.setTextColor(Color.WHITE);// 白色 btn_ok
		btn_set_passwd_ok.setTextSize(17);
		btn_set_passwd_ok.setText(R.string.ok);
		btn_set_passwd_cancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 加粗
		btn_set_passwd_cancel.setTextColor(Color.WHITE);// 白色btn_cancel
		btn_set_passwd_cancel.setTextSize(17);
		btn_set_passwd_cancel.setText(R.string.clear);

		// The fields can take focus, but input comes from the keypad; the touch listeners below
		// return true, so the touch is consumed and the field's own touch handling does not run.
		et_original_passwd.setFocusableInTouchMode(true);
		et_new_passwd.setFocusableInTouchMode(true);
		et_again_passwd.setFocusableInTouchMode(true);
		// Starting target for the keypad; replaced below by the new-password mode when no password
		// is stored.
		CommonConstants.currentModel = CommonConstants.SETTING_ORIGINAL_PASSWORD_MODEL;

		// Toggles the system soft keyboard on or off for users who prefer it to the keypad.
		inputMethodBtnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// On finger lift, makes the original field the keypad target; the digit and clear buttons
		// read currentModel at click time, not when they were wired.
		et_original_passwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					CommonConstants.currentModel = CommonConstants.SETTING_ORIGINAL_PASSWORD_MODEL;
					et_original_passwd.requestFocus();
				}
				return true;
			}
		});
		et_new_passwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					CommonConstants.currentModel = CommonConstants.SETTING_NEW_PASSWORD_MODEL;
					et_new_passwd.requestFocus();
				}
				return true;
			}
		});
		et_again_passwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					CommonConstants.currentModel = CommonConstants.SETTING_AGAIN_PASSWORD_MODEL;
					et_again_passwd.requestFocus();
				}
				return true;
			}
		});
		// Buttons 1 to 9 are found by adding an offset to R.id.btn1, so ids btn1 to btn9 must be
		// consecutive; for example i = 3 looks up R.id.btn1 + 2.
		for (int i = 1; i < buttonArrays.length; i++) {
			buttonArrays[i] = (Button) findViewById(R.id.btn1 + ((i - 1)));
		}
		// Digit 0 uses its own id instead of an offset.
		buttonArrays[0] = (Button) findViewById(R.id.btn0);
		buttonArrays[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "0");
			}
		});
		buttonArrays[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "1");
			}
		});
		buttonArrays[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "2");
			}
		});
		buttonArrays[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "3");
			}
		});
		buttonArrays[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "4");
			}
		});
		buttonArrays[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "5");
			}
		});
		buttonArrays[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "6");
			}
		});
		buttonArrays[7].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "7");
			}
		});
		buttonArrays[8].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "8");
			}
		});
		buttonArrays[9].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel, "9");
			}
		});
		// Runs three checks in order, each clearing the offending fields, showing a toast and
		// returning: the old password (only when a non-empty one is stored), then new and confirm
		// equal after trimming, then neither empty. Two empty fields pass the equality check and
		// are caught by the emptiness check.
		btn_set_passwd_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Test if the old password is correct !!!
				if (!"".equals(password)
						&& ("".equals(et_original_passwd.getText().toString()) || !password.equals(et_original_passwd
								.getText().toString().trim()))) {
					et_original_passwd.setText("");
					Toast.makeText(mContext, R.string.setting_original_passwd_error, Toast.LENGTH_SHORT).show();
					return;
				}

				// Test if the new password has been set correctly !!!
				if (!et_again_passwd.getText().toString().trim().equals(et_new_passwd.getText().toString().trim())) {
					et_again_passwd.setText("");
					et_new_passwd.setText("");
					Toast.makeText(mContext, R.string.setting_new_passwd_error, Toast.LENGTH_SHORT).show();
					return;
				}

				if ("".equals(et_again_passwd.getText().toString().trim())
						|| "".equals(et_new_passwd.getText().toString().trim())) {
					
					et_again_passwd.setText("");
					et_new_passwd.setText("");
					Toast.makeText(mContext, R.string.setting_new_passwd_null_error, Toast.LENGTH_SHORT).show();
					return;
				}

				// Saving the Password
				PreferencesUtil.setPassword(mContext, et_again_passwd.getText().toString().trim());

				// The password is already saved at this point, so cancelling the question dialog
				// still keeps the new password.
				String savedAnswer = PreferencesUtil.getAnswer(mContext);
				if (savedAnswer == null || "".equals(savedAnswer)) {
					// 弹出设置密保问题界面
					questionDialog = new Dialog(mContext);
					questionDialog.setTitle(R.string.setting_security_question);
					questionDialog.setContentView(getSetQuestionView());
					questionDialog.show();
				} else {
					// finish() only schedules closing, so the success toast below runs in both
					// branches.
					finish();
				}

				Toast.makeText(mContext, R.string.setting_new_passwd_success, Toast.LENGTH_SHORT).show();
			}
		});
		// The button labelled clear empties only the field picked by currentModel, not all three.
		btn_set_passwd_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMoveEditText(CommonConstants.currentModel);
			}
		});
		// With no stored password the old field is hidden and the keypad starts on the
		// new-password field.
		if (password != null && !"".equals(password)) {
			findViewById(R.id.et_original_passwd).setVisibility(View.VISIBLE);
		} else {
			CommonConstants.currentModel = CommonConstants.SETTING_NEW_PASSWORD_MODEL;
			findViewById(R.id.et_original_passwd).setVisibility(View.GONE);
		}
	}

	/**
	 * 根据当前活动的EditText进行放入字符操作
	 * 
	 * @param currentModel
	 * @param resultKey
	 */
	private void switchEditText(int currentModel, String resultKey) {
		// Any mode outside the three password modes is ignored, so a keypad press then changes
		// nothing.
		switch (currentModel) {
		case CommonConstants.SETTING_ORIGINAL_PASSWORD_MODEL:
			et_original_passwd.append(resultKey);
			break;
		case CommonConstants.SETTING_NEW_PASSWORD_MODEL:
			et_new_passwd.append(resultKey);
			break;
		case CommonConstants.SETTING_AGAIN_PASSWORD_MODEL:
			et_again_passwd.append(resultKey);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据当前活动EditText清空所有字符
	 * 
	 * @param currentModel
	 */
	private void switchMoveEditText(int currentModel) {
		// Same mode lookup as switchEditText, but it clears the whole field instead of appending.
		switch (currentModel) {
		case CommonConstants.SETTING_ORIGINAL_PASSWORD_MODEL:
			et_original_passwd.setText("");
			break;
		case CommonConstants.SETTING_NEW_PASSWORD_MODEL:
			et_new_passwd.setText("");
			break;
		case CommonConstants.SETTING_AGAIN_PASSWORD_MODEL:
			et_again_passwd.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Compares the locale's country code, not its language: returns true only for CN.
	 */
	private boolean isJudgeLanguageForChinese() {
		Locale currentLocale = this.getResources().getConfiguration().locale;
		String strLanguage = currentLocale.getCountry();
		if (strLanguage.equals("CN")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the content of the security-question dialog and wires its controls; the handlers use
	 * questionDialog, which the caller assigns before calling this.
	 */
	private View getSetQuestionView() {
		View view = mLayoutInflater.inflate(R.layout.vaultypro_setting_question_view, null);
		spinner = (Spinner) view.findViewById(R.id.spinnerId);
		other_question_text = (EditText) view.findViewById(R.id.other_question_edit);
		answer_text = (EditText) view.findViewById(R.id.answer_edit);
		question_ok = (Button) view.findViewById(R.id.question_ok);
		question_cancel = (Button) view.findViewById(R.id.question_cancel);

		// Spinner items: four fixed questions, then question5, which stands for a user-written
		// question typed into other_question_text.
		final List<String> list = new ArrayList<String>();
		String savedAnswer = PreferencesUtil.getAnswer(mContext);
		String question1 = getResources().getString(R.string.question1);
		String question2 = getResources().getString(R.string.question2);
		String question3 = getResources().getString(R.string.question3);
		String question4 = getResources().getString(R.string.question4);
		final String question5 = getResources().getString(R.string.question5);
		list.add(question1);
		list.add(question2);
		list.add(question3);
		list.add(question4);
		list.add(question5);
		if (savedAnswer != null && !"".equals(savedAnswer)) {
			// 如果已经设置了密保问题和答案，那么问题默认显示为设置的问题
			HashMap<String, String> result = CommonUtils.convertFormatQuestionAndAnswer(savedAnswer);
			if (result.size() > 0) {
				String curQuestion = new ArrayList<String>(result.keySet()).get(0);
				if (!list.contains(curQuestion)) {
					//如果是自定义的问题，那么就会显示此问题
					Collections.reverse(list); 
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setEnabled(false);
					other_question_text.setText(curQuestion);
				} else {
					// For a built-in question, replaceCurQuestion returns the list to show; it is
					// copied back into the same list object because the listener below captures
					// that final reference.
					List<String> resultList = CommonUtils.replaceCurQuestion(curQuestion, list);
					list.clear();
					list.addAll(resultList);
				}
			}
		}
		spinner.setAdapter(new ArrayAdapter<String>(mContext, R.layout.vaultypro_setting_question_view_item,
				R.id.textViewId, list));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Hides the custom-question field on every selection and shows it again only for
				// question5; its enabled state is left as it was.
				question_text = list.get(position);
				other_question_text.setVisibility(View.GONE);
				Log.e("question_text===>", question_text + "<<<>>>" + question5 + "----");
				if (question_text.equals(question5)) {
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setFocusableInTouchMode(true);
					other_question_text.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Checks the answer first, then the chosen question; for question5 the text in
		// other_question_text is saved as the question. On success the answer is stored, the
		// dialog closes and the activity finishes.
		question_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String answer = answer_text.getText().toString();
				if ("".equals(answer)) {
					Toast.makeText(mContext, R.string.answer_prompt, Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(question_text)) {
					Toast.makeText(mContext, R.string.question_prompt, Toast.LENGTH_SHORT).show();
					return;
				}
				String question = question_text;
				if (question5.equals(question_text)) {
					question = other_question_text.getText().toString();
					if ("".equals(question)) {
						Toast.makeText(mContext, R.string.question_prompt, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				PreferencesUtil.setAnswer(mContext, question, answer);
				Toast.makeText(mContext, R.string.question_success, Toast.LENGTH_SHORT).show();
				questionDialog.dismiss();
				finish();
			}
		});

		// Cancel only closes the dialog; the password saved earlier stays and the activity stays
		// open.
		question_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionDialog.dismiss();
			}
		});
		return view;
	}
}

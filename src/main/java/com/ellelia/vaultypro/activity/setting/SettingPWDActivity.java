/*
 * Lets the user set or change the app's numeric password with an on-screen number keypad. initView
 * reads the stored password and picks the title. moreEvents then routes keypad input to whichever
 * of the three fields was last tapped, and records that choice in the shared
 * CommonConstants.currentModel so the clear button knows which field to empty. The keypad's OK
 * button runs onNumOKClick, which checks the original password, compares the two new entries and
 * saves the new one. If no security answer is stored yet, it shows the question dialog before
 * finishing.
 */
package com.ellelia.vaultypro.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.activity.QuestionDialog;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.widget.KeyboardNumLayout;

public class SettingPWDActivity extends BaseSettingActivity {
	@Bind(R.id.setting_pwd_origin)
	EditText et_original_passwd;
	@Bind(R.id.num_keyboard)
	KeyboardNumLayout mKeyboard;
	@Bind(R.id.setting_pwd_confirm)
	EditText et_again_passwd;
	@Bind(R.id.setting_pwd_new)
	EditText et_new_passwd;
	QuestionDialog mQuestionDialog;

	/**
	 * The stored password is read once in initView; null or empty means none is set, and the
	 * original-password field is then hidden.
	 */
	private String password;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.vaultype_setting_pwd_activity);
		// Starts in original-password mode; moreEvents switches to new-password mode when no
		// password is stored.
		CommonConstants.currentModel = CommonConstants.SETTING_ORIGINAL_PASSWORD_MODEL;
		password = PreferencesUtil.getPassword(mContext);
		setTitle(password == null || "".equals(password) ? R.string.setting_init_passwd : R.string.setting_modify_passwd);
		mQuestionDialog = new QuestionDialog(this);
	}

	@Override
	protected void moreEvents() {

		et_original_passwd.setCursorVisible(true);
		et_new_passwd.setCursorVisible(true);
		et_again_passwd.setCursorVisible(true);

		// Returning true consumes every touch, so the EditText's own touch handling does not run.
		// On finger lift the field is focused and the custom keypad is pointed at it instead; the
		// two listeners below do the same for their fields.
		et_original_passwd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					CommonConstants.currentModel = CommonConstants.SETTING_ORIGINAL_PASSWORD_MODEL;
					et_original_passwd.requestFocus();
					mKeyboard.setEditText(et_original_passwd);
					break;
				}
				return true;
			}
		});

		et_new_passwd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					CommonConstants.currentModel = CommonConstants.SETTING_NEW_PASSWORD_MODEL;
					et_new_passwd.requestFocus();
					mKeyboard.setEditText(et_new_passwd);
					break;
				}
				return true;
			}
		});

		et_again_passwd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					CommonConstants.currentModel = CommonConstants.SETTING_AGAIN_PASSWORD_MODEL;
					et_again_passwd.requestFocus();
					mKeyboard.setEditText(et_again_passwd);
					break;
				}
				return true;
			}
		});

		// With a stored password the keypad starts on the original field; otherwise that field is
		// hidden and input begins in the new-password field.
		if (password != null && !"".equals(password)) {
			et_original_passwd.setVisibility(View.VISIBLE);
			mKeyboard.setEditText(et_original_passwd);
		} else {
			CommonConstants.currentModel = CommonConstants.SETTING_NEW_PASSWORD_MODEL;// 重置为输入新密码
			et_original_passwd.setVisibility(View.GONE);
			mKeyboard.setEditText(et_new_passwd);
		}

		mKeyboard.setOnOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNumOKClick(v);
			}

		});
	}

	/**
	 * The gate passes when the stored password is empty, or when the original field is non-empty
	 * before trimming and matches it after trimming. For example, stored 1234 and typed "1234 "
	 * passes, while typed "" fails and clears the original field.
	 */
	public void onNumOKClick(View v) {
		if ("".equals(password)
				|| (!"".equals(et_original_passwd.getText().toString()) && password
				.equals(et_original_passwd.getText().toString().trim()))) {

			// Entries are compared trimmed; a mismatch clears both new fields so the user retypes
			// both.
			if (!et_again_passwd.getText().toString().trim()
					.equals(et_new_passwd.getText().toString().trim())) {

				et_again_passwd.setText("");
				et_new_passwd.setText("");
				Toast.makeText(mContext, R.string.setting_new_passwd_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Both entries must be non-blank. The trimmed value is saved, and the success
				// toast shows whichever way the screen then closes.
				if (!"".equals(et_again_passwd.getText().toString().trim())
						&& !"".equals(et_new_passwd.getText().toString()
						.trim())) {

					/*
					 * 若之前保存过答案，则直接关闭界面，不做进一步处理
					 */
					PreferencesUtil.setPassword(mContext,
							et_again_passwd.getText().toString().trim());
					String tempAnwser = PreferencesUtil.getAnswer(mContext);
					// With no saved answer the screen stays open behind the question dialog, and
					// only its positive button marks the session as entered and finishes.
					if (tempAnwser == null || "".equals(tempAnwser)) {
						// 提示输入问题
						mQuestionDialog
								.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Session.IsPasswordEntered = true;
										finish();
									}
								});
						mQuestionDialog.Show();
					} else {
						Session.IsPasswordEntered = true;
						finish();
					}
					Toast.makeText(mContext,
							R.string.setting_new_passwd_success,
							Toast.LENGTH_SHORT).show();
				} else {
					et_again_passwd.setText("");
					et_new_passwd.setText("");
					Toast.makeText(mContext,
							R.string.setting_new_passwd_null_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			et_original_passwd.setText("");
			Toast.makeText(mContext,
					R.string.setting_original_passwd_error,
					Toast.LENGTH_SHORT).show();
		}
	}


	@OnClick(R.id.btn_clear)
	public void onNumClearClick(View v) {
		// Depends on currentModel having been set by initView, moreEvents or a touch listener; any
		// other value clears nothing.
		switch (CommonConstants.currentModel) {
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

	@OnClick(R.id.setting_btn_keyboard)
	public void onKeyboardIconClick(View v){
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@OnClick(R.id.actionbar_cancel)
	public void onCancelClick(View view){
		finish();
	}
}

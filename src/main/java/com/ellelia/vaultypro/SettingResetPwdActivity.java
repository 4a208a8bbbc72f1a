/*
 * Preference screen with two actions: clearing the stored password, and opening a dialog to set
 * the security question and answer. It registers for the quit-app broadcast in onCreate and
 * unregisters in onDestroy, so those two calls must stay paired. On each resume it checks the SD
 * card at once and again after a delay through mHandler. The question dialog built by
 * getSetQuestionView saves through PreferencesUtil.setAnswer and leaves the screen open.
 */
package com.ellelia.vaultypro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @description
 * >>  重置密码设置  << <br/>
 *
 */
public class SettingResetPwdActivity extends PreferenceActivity {
	private Context mContext;
	private Preference p_delete;
	private Preference p_question;
	private Dialog questionDialog;
	private LayoutInflater mLayoutInflater;
	private Spinner spinner;
	private EditText answer_text;
	private String question_text;
	private Button question_ok;
	private Button question_cancel;
	private EditText other_question_text;
	protected Handler mHandler = new Handler() ;
	/**
	 * Closes this screen whenever an ACTION_QUIT_APP broadcast arrives.
	 */
	protected BroadcastReceiver mQuitAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content is added, so it comes before
		// super.onCreate and addPreferencesFromResource.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		mContext = this;
		// Preferences must be inflated before findViews, which looks them up by key.
		addPreferencesFromResource(R.xml.setting_resetpwd);
		mLayoutInflater = getLayoutInflater();
		registerReceiver(mQuitAppReceiver, new IntentFilter(CommonConstants.ACTION_QUIT_APP));
		findViews();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.checkSDCardAlive(mContext);
		// A second SD card check runs after CHECK_SD_CARD_DELAY_TIME, posted on mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtils.checkSDCardAlive(mContext);
			}
		}, CommonConstants.CHECK_SD_CARD_DELAY_TIME);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mQuitAppReceiver);
	}
	
	private void findViews() {	
		// These keys must match those in R.xml.setting_resetpwd, since findPreference returns null
		// for a key that is not present.
		p_delete = findPreference("setting_delete_key");
		p_question = findPreference("setting_security_question");
	}
	
	private void initViews() {
		// Deleting writes an empty string, which SettingPasswordActivity reads as no password set,
		// so the next password setup skips the old-password check.
		p_delete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//Delete password !!!
				PreferencesUtil.setPassword(mContext, "");
				Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		p_question.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Each click builds a new dialog and view, replacing the fields that held the
				// previous ones.
				questionDialog = new Dialog(mContext);
				questionDialog.setTitle(R.string.setting_security_question);
				questionDialog.setContentView(getSetQuestionView());
				// toggleSoftInput flips the keyboard state rather than setting it, so this call on
				// dismiss undoes the one made after show.
				questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);// 关闭输入法
					}					
				});
				questionDialog.show();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//打开输入法
				
				return true;
			}
		});
	}
	
	private View getSetQuestionView(){
		View view = mLayoutInflater.inflate(R.layout.vaultypro_setting_question_view, null);
		spinner = (Spinner) view.findViewById(R.id.spinnerId);
		other_question_text = (EditText) view.findViewById(R.id.other_question_edit);
		answer_text = (EditText) view.findViewById(R.id.answer_edit);
		question_ok = (Button) view.findViewById(R.id.question_ok);
		question_cancel = (Button) view.findViewById(R.id.question_cancel);
		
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
		
		if(savedAnswer != null && !"".equals(savedAnswer)){
			//如果已经设置了密保问题和答案，那么问题默认显示为设置的问题
			HashMap<String,String> result = CommonUtils.convertFormatQuestionAndAnswer(savedAnswer);
			if(result.size() > 0){
				String curQuestion = new ArrayList<String>(result.keySet()).get(0);
				// A custom question is shown in the other-question field with the list reversed so
				// question5 comes first; a built-in one is moved by replaceCurQuestion.
				if(!list.contains(curQuestion)){
					//如果是自定义的问题，那么就会显示此问题
					Collections.reverse(list); 
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setEnabled(false);
					other_question_text.setText(curQuestion);
				}else{
					List<String> resultList = CommonUtils.replaceCurQuestion(curQuestion, list);
					list.clear();
					list.addAll(resultList);
				}
			}
		}
		spinner.setAdapter(new ArrayAdapter<String>(mContext,R.layout.vaultypro_setting_question_view_item,R.id.textViewId,list));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				question_text = list.get(position);
				other_question_text.setVisibility(View.GONE);
				Log.e("question_text===>", question_text + "<<<>>>" + question5 + "----");
				// This field is re-enabled here, so choosing question5 makes a custom question
				// editable even after it was first shown read-only.
				if(question_text.equals(question5)){
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setEnabled(true);
					other_question_text.setFocusableInTouchMode(true);
					other_question_text.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		question_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String answer = answer_text.getText().toString();
				if("".equals(answer)){
					Toast.makeText(mContext, R.string.answer_prompt, Toast.LENGTH_SHORT).show();
					return;
				}
				if("".equals(question_text)){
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
				// Only the dialog closes after saving; the preference screen stays open.
				questionDialog.dismiss();
			}
		});
		
		question_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				questionDialog.dismiss();
			}
		});
		return view;
	}

}

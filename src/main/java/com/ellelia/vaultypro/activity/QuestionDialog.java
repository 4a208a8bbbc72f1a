/*
 * Shows a dialog where the user picks one of five preset security questions or types a custom one,
 * then saves the question and answer through PreferencesUtil. Show builds the AlertDialog once,
 * and getSetQuestionView inflates its view, fills the spinner and stores the fifth preset string
 * in question5. The spinner listener keeps question_text in step with the selection. The OK
 * handler reads that field and both text boxes to validate and save. After a successful save the
 * dialog closes, the keyboard is hidden on dismiss, and the listener passed to
 * setOnPositiveClickListener is called.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 设置安全提问dialog
 *
 */
public class QuestionDialog {
	
	Activity mActivity;
	/**
	 * Fifth preset string; choosing it means a custom question. It is set in getSetQuestionView,
	 * so it is null until the dialog has been built.
	 */
	String question5;
	EditText other_question_text,answer_text;
	AlertDialog mDialog;
	Spinner mSpinner;
	String question_text;
	DialogInterface.OnClickListener mPositiveClick;
	
	public QuestionDialog(Activity ac) {
		this.mActivity = ac;
	}
	
	//显示dialog,没有则创建
	public void Show() {
		// The dialog and its view are built only on the first call. Later calls reuse them,
		// keeping the spinner choice and clearing the answer.
		if(mDialog == null) {
	        mDialog = new  AlertDialog.Builder(mActivity)
	        .setTitle(R.string.setting_security_question)
	        .setView(getSetQuestionView())
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	mDialog.dismiss();
	            }
	        })
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	String answer = answer_text.getText().toString();
					// Checks run in this order: empty answer, no question chosen, then an empty
					// custom question when the fifth entry is selected. Each failure shows a toast
					// and saves nothing.
					if(("").equals(answer)){
						Toast.makeText(mActivity, R.string.answer_prompt, Toast.LENGTH_SHORT).show();
					}else if(("").equals(question_text)){
						Toast.makeText(mActivity, R.string.question_prompt, Toast.LENGTH_SHORT).show();
					}else{
						String question = question_text;
						if(question5.equals(question_text)){
							question = other_question_text.getText().toString();
							if(("").equals(question)){
								Toast.makeText(mActivity, R.string.question_prompt, Toast.LENGTH_SHORT).show();
								return;
							}
						}
					 PreferencesUtil.setAnswer(mActivity, question, answer);
					 Toast.makeText(mActivity, R.string.question_success, Toast.LENGTH_SHORT).show();
					 mDialog.dismiss();
					 // The caller's listener runs only after the answer is stored, with the same
					 // dialog and button arguments.
					 if(mPositiveClick != null) {
						 mPositiveClick.onClick(dialog, which);
					 }
					}
	            	
	            }
	        }).create();
	        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					hideSoftInput();
				}
			});
		}
		
		if(answer_text != null)
			answer_text.setText("");
		if(!mDialog.isShowing())
			mDialog.show();
	}	
	
	//创建设置安全提问的视图
	private View getSetQuestionView() {
		View ret = mActivity.getLayoutInflater().inflate(R.layout.vaultypro_setting_question_view, null);
		mSpinner = (Spinner)ret.findViewById(R.id.spinnerId);
		other_question_text = (EditText)ret.findViewById(R.id.other_question_edit);
		answer_text = (EditText)ret.findViewById(R.id.answer_edit);
		final List<String> list = new ArrayList<String>();
		// Saved question and answer in PreferencesUtil's stored form, parsed below to preselect
		// the saved question.
		String quesitonAndAnswer = PreferencesUtil.getAnswer(mActivity);
		String question1 = mActivity.getString(R.string.question1);
		String question2 = mActivity.getString(R.string.question2);
		String question3 = mActivity.getString(R.string.question3);
		String question4 = mActivity.getString(R.string.question4);
		question5 = mActivity.getString(R.string.question5);
		list.add(question1);
		list.add(question2);
		list.add(question3);
		list.add(question4);
		list.add(question5);
		if(quesitonAndAnswer != null && !("").equals(quesitonAndAnswer)){
			HashMap<String, String> answerMap = CommonUtils.convertFormatQuestionAndAnswer(quesitonAndAnswer);
			if(answerMap.size() > 0) {
				// The first key in the map's iteration order is taken as the saved question.
				ArrayList<String> otherQuestions = new ArrayList<String>(answerMap.keySet());
				String otherQuestion = otherQuestions.get(0);
				// A saved question that is not a preset is a custom one. Reversing the list puts
				// the fifth entry first so the spinner starts on it, and the field shows the saved
				// text without allowing edits.
				if(!list.contains(otherQuestion)) {
					Collections.reverse(list);
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setEnabled(false);
					other_question_text.setText(otherQuestion);
				} else {
					List<String> replaceList = CommonUtils.replaceCurQuestion(otherQuestion,list);
	        		// The contents are replaced in place because the adapter and the selection
	        		// listener both hold this same list object.
	        		list.clear();
	        		list.addAll(replaceList);
				}
			}
			
		}
		mSpinner.setAdapter(new ArrayAdapter<String>(mActivity,R.layout.vaultypro_setting_question_view_item,R.id.textViewId,list));
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				question_text = list.get(position);
				other_question_text.setVisibility(View.GONE);
				Log.e("question_text===>", question_text + "<<<>>>" + question5 + "----"); 
				// The custom field is hidden on every selection and shown again, with focus, only
				// for the fifth entry.
				if(question_text.equals(question5)) {
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setFocusableInTouchMode(true);
					other_question_text.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		return ret;
	}
	
	//隐藏输入键盘
	private void hideSoftInput() {
		// Uses the focused view's window token. If there is no focused view, token or input
		// service, nothing happens.
		View focusView = mActivity.getCurrentFocus();
		if (focusView != null) {
			IBinder bind = focusView.getWindowToken();
			if (bind != null) {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(bind,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	
	//设置OK按钮的点击事件
	public void setOnPositiveClickListener(DialogInterface.OnClickListener listener) {
		mPositiveClick = listener;
	}
}

/*
 * Shows a numeric PIN lock screen. The digit buttons append to a password field that ignores
 * touches, and the entry is compared with the stored password when the user presses confirm or
 * Enter. A match sets the Session flags and finishes the activity; a mismatch clears the field and
 * shows a toast. onResume skips the lock entirely when no password is stored and opens the main
 * screen through DialToEnter.startMain instead. The forgot-password dialog built by
 * getForgetPwdView checks the answer to a chosen question; on a match it stores an empty password
 * and opens SettingActivity.
 */
package com.ellelia.vaultypro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AntiVirusProActivity extends AbstractActivity {

	private TextView forget_pwd;
	private Button btn_confirm;
	private EditText et_passwd;
	private Button inputMethodBtn;
	/**
	 * Index i holds the button that appends digit i; slots 1 to 9 are filled by the loop in
	 * findViews, and slot 0 is looked up by its own id afterwards.
	 */
	private Button[] buttonArrays = new Button[10];
	private Button btn_cancel;
	private Dialog forgetDialog;
	private Spinner spinner;
	private EditText et_answer;
	private Button btn_forget_ok;
	private Button btn_forget_cancel;
	/**
	 * Question currently chosen in the forgot-password spinner; the OK handler uses it as the key
	 * into the answer map.
	 */
	private String question_text;



	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field already holds this activity while the base
		// class runs its own creation.
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaultypro_antivirus_activity);
		

		// findViews must run before initViews, which attaches listeners to the views it looks up;
		// reversing them would dereference null fields.
		findViews();
		initViews();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation: a null or empty stored password means no
		// lock is set, so access is granted and the main screen replaces this one.
		String pwd=PreferencesUtil.getPassword(mContext);
		if(pwd==null||"".equals(pwd)){
			Session.isUserAccessible = true;	
			DialToEnter.startMain(this);					
			finish();
		}		

	}


	private void findViews() {

		et_passwd = (EditText) findViewById(R.id.et_password);
		forget_pwd = (TextView) this.findViewById(R.id.forget_pwd);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		inputMethodBtn = (Button) findViewById(R.id.inputMethodBtn);
		btn_confirm.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		btn_confirm.setTextColor( Color.WHITE);
		btn_confirm.setTextSize(17f);
		btn_confirm.setText(R.string.ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		btn_cancel.setTextColor( Color.WHITE);
		btn_cancel.setTextSize(17f);
		btn_cancel.setText(R.string.clear);



		//id为R.id.btn1到R.id.btn9
		for(int i=1;i<buttonArrays.length;i++){
			buttonArrays[i] = (Button) findViewById(R.id.btn1+i-1);
		}

		//id为R.id.btn0
		buttonArrays[0] = (Button) findViewById(R.id.btn0);


		RelativeLayout adView = (RelativeLayout)findViewById(R.id.adView);//添加广告
        AdsUtils ads = new AdsUtils(this);
        ads.loadAds(adView);
	}



	/**
	 * 初始化控件
	 */
	private void initViews() {

		// Toggles the soft keyboard on and off; because the password field swallows taps, this
		// button is how the keyboard gets shown for typing.
		inputMethodBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				((InputMethodManager)getBaseContext().getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// Returning true consumes every touch, so a tap never focuses the field or opens the
		// keyboard; input comes from the digit buttons or the toggled keyboard.
		et_passwd.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});



		// Each digit button appends its own digit, so the field text is the accumulated entry that
		// is compared on confirm.
		buttonArrays[0].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("0");
			}
		});

		buttonArrays[1].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("1");
			}
		});

		buttonArrays[2].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("2");
			}
		});

		buttonArrays[3].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("3");
			}
		});

		buttonArrays[4].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("4");
			}
		});

		buttonArrays[5].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("5");
			}
		});

		buttonArrays[6].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("6");
			}
		});

		buttonArrays[7].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("7");
			}
		});

		buttonArrays[8].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("8");
			}
		});

		buttonArrays[9].setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				et_passwd.append("9");
			}
		});




		// A touch listener is used instead of a click listener: ACTION_DOWN swaps in the pressed
		// background, and ACTION_UP restores the normal look and submits. Returning true consumes
		// the whole event stream.
		btn_confirm.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_confirm.setTextColor(R.drawable.btn_color);
					btn_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_num_2));
					break;

				case MotionEvent.ACTION_UP:
					btn_confirm.setTextColor( Color.WHITE);
					btn_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_num));
					submitPassword();
					break;
				}
				return true;
			}
		});


		// Follows the same press pattern as confirm, but release clears the whole entry rather
		// than deleting one digit.
		btn_cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_cancel.setTextColor(R.drawable.btn_color);
					btn_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_num_2));
					break;

				case MotionEvent.ACTION_UP:
					btn_cancel.setTextColor( Color.WHITE);
					btn_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_num));
					et_passwd.setText("");
					break;
				}
				return true;
			}
		});


		// "".endsWith(answer) is true only for an empty answer, so a null or an empty stored
		// answer shows the answer_empty toast instead of the dialog.
		forget_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String answer = PreferencesUtil.getAnswer(mContext);
				if (answer==null ||"".endsWith(answer)) {
					Toast.makeText(mContext, R.string.answer_empty, Toast.LENGTH_SHORT).show();
				} else {
					// A new dialog is built on every tap, and forgetDialog is reassigned, so the
					// OK and Cancel handlers dismiss the most recent one.
					forgetDialog = new Dialog(mContext);
					forgetDialog.setTitle(R.string.forget_password);
					forgetDialog.setContentView(getForgetPwdView(answer));
					forgetDialog.show();
				}
			}
		});



	}


	private void submitPassword() {
		// The entry is trimmed before comparison but the stored password is not; equals is exact,
		// so for a stored "1234" only "1234" unlocks.
		String passwd = this.et_passwd.getText().toString().trim();
		String password = PreferencesUtil.getPassword(mContext);

		if (password.equals(passwd)) {

			// Both static Session flags are set before finish, so they already hold when this
			// activity closes.
			Session.isUserAccessible = true;	
			Session.IsPasswordEntered = true;
			finish();

		} else {
			// On failure the entry is wiped so the next attempt starts from an empty field.
			et_passwd.setText("");
			et_passwd.setHint(R.string.anti_virus_password_hint);
			Toast.makeText(mContext,
					R.string.anti_virus_passwd_error,
					Toast.LENGTH_SHORT).show();

		}
	}


	/**
	 * Back on key down calls MyApp's exit and still passes the event on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				MyApp.getInstance().exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		  // Only the release of Enter submits, just as the confirm button does; returning false
		  // without calling super stops that key-up event here.
		  if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			  submitPassword();
			  return false;
		  }
		  return super.dispatchKeyEvent(event);
	}


	/**
	 * True only when the configured locale's country code is exactly "CN".
	 */
	private boolean isJudgeLanguageForChinese() {
		String country = this.getResources().getConfiguration().locale.getCountry();
		boolean isChina = false;
		if (country.equals("CN")) isChina = true;
		else isChina = false;
		return isChina;
	}


	/**
	 * The stored answer string is turned by CommonUtils into a question-to-answer map whose keys
	 * fill the spinner; the dialog view fields are reassigned on every call.
	 */
	private View getForgetPwdView(String answer) {
		View view = getLayoutInflater().inflate(R.layout.vaultypro_antivirus_forgetpassword, null);
		spinner = (Spinner)view. findViewById(R.id.spinnerId_home) ;
		et_answer = (EditText)view. findViewById(R.id.answer_edit_home) ;
		btn_forget_ok  = (Button)view. findViewById(R.id.forgetpwd_ok); 
		btn_forget_cancel  = (Button)view. findViewById(R.id.forgetpwd_cancel); 

		final HashMap<String, String> answerMap = CommonUtils.convertFormatQuestionAndAnswer(answer);

		//将得到的answerMap中的key存储到一个List当中
		Set set = answerMap.keySet();
		// Copying the keys into a list gives each spinner position an index that onItemSelected
		// maps back to its question; the order follows HashMap iteration.
		final List<String> questionList = new ArrayList<String>(set);

		// 准备数据适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.vaultypro_setting_question_view_item, R.id.textViewId, questionList);

		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				question_text =  questionList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});


		btn_forget_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty answer only prompts; otherwise the typed text must equal the map value
				// for the selected question exactly.
				if ("".equals(et_answer.getText().toString())) {
					Toast.makeText(mContext,R.string.answer_prompt, Toast.LENGTH_SHORT).show();
				} else {
					if (!answerMap.get(question_text).equals(et_answer.getText().toString())) {
						Toast.makeText(mContext,R.string.answer_error, Toast.LENGTH_SHORT).show();
					} else {
						// Success stores an empty password, which onResume treats as no lock, then
						// dismisses the dialog and opens SettingActivity.
						PreferencesUtil.setPassword(mContext,"");
						Toast.makeText(mContext, R.string.delete_pwd_prompt,
								Toast.LENGTH_LONG).show();
						forgetDialog.dismiss();
						startActivity(new Intent(mContext,SettingActivity.class));
					}
				}
			}
		});


		btn_forget_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetDialog.dismiss();
			}
		});

		return view;

	}





}

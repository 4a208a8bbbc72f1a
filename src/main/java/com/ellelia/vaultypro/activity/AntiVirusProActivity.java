/*
 * Lock screen that keeps the app behind a stored password. onResume reloads the expected password
 * from preferences and goes straight to the main screen when none is set. Otherwise the entry
 * field unlocks the app by setting the Session flags and finishing the activity once its trimmed
 * text matches the password, either while typing or on OK/Enter. The field is fed by the custom
 * number pad or by the system keyboard. A forgotten-password dialog checks the answer to a chosen
 * security question and, on a match, clears the password and opens settings.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelia.vaultypro.DialToEnter;
import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.activity.setting.SettingActivity;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.ThemeUtils;
import com.ellelia.vaultypro.widget.KeyboardNumLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AntiVirusProActivity extends Activity {
    /**
     * Kept as a field so the dialog's own button handlers can dismiss it.
     */
    private Dialog forgetDialog;
    private KeyboardNumLayout mKeyboard;
    private EditText et_passwd;
    private TextView forget_pwd;
    /**
     * Compared through correct_pwd.equals(...), so it must be non-null before any text arrives;
     * onResume finishes the activity when the stored value is null or empty.
     */
    private String correct_pwd;
    private Button inputMethodBtn;
    private Spinner spinner;
    /**
     * Maps each security question to its answer; it starts empty and is replaced each time the
     * forgot-password view is built.
     */
    private HashMap<String, String> answerMap = new HashMap<>();
    private EditText et_answer;
    /**
     * Question currently chosen in the spinner, used as the key into answerMap when the answer is
     * checked.
     */
    private String question_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setTranslucentStatusBar(this, R.color.white);
        setContentView(R.layout.vaultypro_antivirus_activity);
        findViews();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume means a password cleared elsewhere, such as by the
        // forgot-password flow, sends the user straight to the main screen instead of this lock.
        String password = PreferencesUtil.getPassword(this);
        correct_pwd = password;
        if(password == null || "".equals(password)){
            Session.isUserAccessible = true;
            DialToEnter.startMain(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * correct_pwd is read here and again on every resume, so a password changed while this
     * activity is alive is the one checked.
     */
    private void findViews() {
        et_passwd = (EditText) findViewById(R.id.et_password);
        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        inputMethodBtn = (Button) findViewById(R.id.inputMethodBtn);
        mKeyboard = (KeyboardNumLayout) findViewById(R.id.num_keyboard);
        // The number pad writes into et_passwd, so its digits pass through the same TextWatcher as
        // typed text, and its OK key runs the same check as Enter.
        mKeyboard.setEditText(et_passwd);
        mKeyboard.setOnOKClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });
        // Unlocks without waiting for OK: with a stored "1234", typing the fourth digit makes the
        // trimmed text equal and the activity finishes at once.
        et_passwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) {
                String pwd = editable.toString().trim();
                if (correct_pwd.equals(pwd)) {
                    Session.isUserAccessible = true;
                    Session.IsPasswordEntered = true;
                    finish();
                }
            }
        });

        // Ads are loaded into this container when the views are first looked up.
        RelativeLayout mAdView = (RelativeLayout) findViewById(R.id.adView);
        AdsUtils ads = new AdsUtils(this);
        ads.loadAds(mAdView);

        correct_pwd = PreferencesUtil.getPassword(this);
    }

    private void initViews() {
        inputMethodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) AntiVirusProActivity.this
                        .getBaseContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // Shows or hides the system keyboard, giving a way to type a password that the
                // number pad cannot enter.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Returning true consumes every touch, so touches never reach the field's own handling;
        // text arrives only through the number pad or the toggled soft keyboard.
        et_passwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionAndAnswer = PreferencesUtil.getAnswer(AntiVirusProActivity.this);
                // "".endsWith(s) is true only for an empty s, so this branch runs only for a
                // non-null, non-empty stored question-and-answer string.
                if (questionAndAnswer != null && !"".endsWith(questionAndAnswer)) {
                    forgetDialog = new AlertDialog.Builder(AntiVirusProActivity.this)
                            .setTitle(R.string.forget_password)
                            .setView(getForgetPwdView(questionAndAnswer))
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty answer is rejected with a prompt before any
                                            // lookup in answerMap is made.
                                            if("".equals(et_answer.getText().toString())){
                                                Toast.makeText(AntiVirusProActivity.this, R.string.answer_prompt, Toast.LENGTH_SHORT).show();
                                            } else if (!answerMap.get(question_text)
                                                    .equals(et_answer.getText().toString())) {
                                                // Reached when the typed answer differs from the
                                                // stored one for the selected question; the
                                                // comparison is exact, with no trimming, unlike the
                                                // password check.
                                                Toast.makeText( AntiVirusProActivity.this,
                                                        R.string.answer_error,
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The password is cleared to an empty string, so
                                                // when the user returns here onResume sees no
                                                // password and forwards to the main screen.
                                                PreferencesUtil.setPassword(AntiVirusProActivity.this, "");
                                                Toast.makeText(AntiVirusProActivity.this,
                                                        R.string.delete_pwd_prompt,
                                                        Toast.LENGTH_LONG).show();
                                                forgetDialog.dismiss();
                                                startActivity(new Intent(
                                                        AntiVirusProActivity.this,
                                                        SettingActivity.class));
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            forgetDialog.dismiss();
                                        }
                                    }).create();
                    forgetDialog.show();
                } else {
                    Toast.makeText(AntiVirusProActivity.this,
                            R.string.answer_empty,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Shared by the number pad's OK key and by Enter; on a mismatch it empties the field and
     * restores the hint so the next attempt starts fresh.
     */
    private void submitPassword(){
        String passwd = et_passwd.getText().toString().trim();
        if (correct_pwd.equals(passwd)) {
            Session.isUserAccessible = true;
            Session.IsPasswordEntered = true;
            finish();
        } else {
            et_passwd.setText("");
            et_passwd.setHint(R.string.anti_virus_password_hint);
            Toast.makeText(
                    this,
                    R.string.anti_virus_passwd_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls the application's exit; the result of the default handling is still returned
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                MyApp.getInstance().exit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is acted on when it is released, and that event is not passed on. Its key-down and
        // all other keys go through the normal dispatch, which is how Back reaches onKeyDown.
        boolean rtn = true;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() ==  KeyEvent.KEYCODE_ENTER) {
            submitPassword();
            rtn = false;
        } else {
            rtn = super.dispatchKeyEvent(event);
        }
        return rtn;
    }
    
    /**
     * Builds the dialog content each time it opens, and in doing so replaces answerMap, spinner
     * and et_answer with ones bound to this new view.
     */
    private View getForgetPwdView(String questionAndAnswer) {
        View ret = getLayoutInflater().inflate(
                R.layout.vaultypro_antivirus_forgetpassword,
                null);
        spinner = (Spinner) ret.findViewById(R.id.spinnerId_home);
        et_answer = (EditText) ret.findViewById(R.id.answer_edit_home);
        answerMap = CommonUtils
                .convertFormatQuestionAndAnswer(questionAndAnswer);
        // The spinner's order follows the HashMap key set, so the questions appear in no fixed
        // order.
        Set<String> set = answerMap.keySet();
        final List<String> questionList = new ArrayList<String>(set);
        spinner.setAdapter(new ArrayAdapter<String>(AntiVirusProActivity.this,
                R.layout.vaultypro_setting_question_view_item,
                R.id.textViewId,
                questionList));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the selection so the OK handler can look up the expected answer for the
                // question shown.
                question_text = questionList.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return ret;
    }

}

/*
 * Offers two password actions: opening the security question dialog, or erasing the stored
 * password. An empty stored string is what SettingPWDActivity reads as no password, so the next
 * visit there asks for a new password without the original. Each resume checks the SD card at once
 * and again after CHECK_SD_CARD_DELAY_TIME.
 */
package com.ellelia.vaultypro.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.OnClick;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.activity.QuestionDialog;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;

public class SettingResetPWDActivity extends BaseSettingActivity {

    private QuestionDialog mQuestionDialog;
    protected Handler mHandler = new Handler();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.vaultype_setting_reset_pwd_activity);
        mQuestionDialog = new QuestionDialog(this);
    }


    @Override
    protected void onResume() {

        super.onResume();
        CommonUtils.checkSDCardAlive(mContext);

        // The delayed second check catches a card state that changes just after resuming; the
        // runnable runs on the thread that created mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.checkSDCardAlive(mContext);
            }
        }, CommonConstants.CHECK_SD_CARD_DELAY_TIME);
    }

    @OnClick(R.id.actionbar_cancel)
    public void onBackClick(){
        finish();
    }

    @OnClick(R.id.set_question)
    public void onQuestionClick(){
            // Shows the dialog and toggles the system soft keyboard in the same click.
            mQuestionDialog.Show();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @OnClick(R.id.delete_pwd)
    public void onDeletePWDClick(){
        PreferencesUtil.setPassword(mContext, "");
        Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
    }
}

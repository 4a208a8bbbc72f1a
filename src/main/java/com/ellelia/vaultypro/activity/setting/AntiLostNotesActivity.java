package com.ellelia.vaultypro.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.util.PreferencesUtil;

/**
 * Notes on keeping the hidden files from being lost. Opening it marks the anti-lost tip of the
 * main screen read, so the tip stops showing.
 */
public class AntiLostNotesActivity extends BaseSettingActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.vaultype_anti_lost_notes_activity);
        PreferencesUtil.setIsAntiLostTipsRead(mContext, true);
    }

    @Override
    protected void moreEvents() {
        findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

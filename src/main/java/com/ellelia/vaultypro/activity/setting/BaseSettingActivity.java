package com.ellelia.vaultypro.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * Base of the setting screens. onCreate lets the screen set its layout in initView, binds the
 * screen's annotated views and clicks, then runs moreEvents, which may use the bound views.
 */
public abstract class BaseSettingActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView(savedInstanceState);
        ButterKnife.bind(this);
        moreEvents();
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected void moreEvents() {
    }

    /**
     * For screens that show a progress dialog; the base shows none.
     */
    protected void dismissProgressDialog() {
    }
}

/*
 * Settings screen that hides or shows the app's photo-safe and camera launcher shortcuts. The
 * stored photo-safe flag decides both the switch image and which way a tap toggles. Each toggle
 * changes both shortcuts and both stored flags together. A confirmation dialog appears only when
 * hiding. Two buttons open the dialer and a browser.
 */
package com.ellelia.vaultypro.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ellelia.vaultypro.DialToEnter;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.util.PreferencesUtil;

public class SettingHideIconActivity extends BaseSettingActivity {

    @Bind(R.id.hide_switcher) ImageView mSwitcher;

    @Override protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.vaultype_setting_hide_app_activity);
    }

    /**
     * Sets the switch image from the saved photo-safe flag, so it matches the saved state each
     * time the screen opens.
     */
    @Override protected void moreEvents() {
        if (PreferencesUtil.getHidePhotoSafeOrNot(mContext)) {
            mSwitcher.setImageResource(R.drawable.setting_switch_on);
        } else {
            mSwitcher.setImageResource(R.drawable.setting_switch_off);
        }
    }

    @OnClick(R.id.hide_switcher) public void onSwitcherClick() {
        // Only the photo-safe flag is read, but both flags and both shortcuts are always set to
        // the same value. The two stay in step even if only one of them was changed somewhere
        // else.
        if (PreferencesUtil.getHidePhotoSafeOrNot(mContext)) {
            DialToEnter.enablePhotoShortCut(mContext);
            DialToEnter.enableCameraShortCut(mContext);
            PreferencesUtil.setHidePhotoSafeOrNot(mContext, false);
            PreferencesUtil.setHideCameraOrNot(mContext, false);
            mSwitcher.setImageResource(R.drawable.setting_switch_off);
        } else {
            DialToEnter.disablePhotoShorCut(mContext);
            DialToEnter.disableCameraShorCut(mContext);
            PreferencesUtil.setHidePhotoSafeOrNot(mContext, true);
            PreferencesUtil.setHideCameraOrNot(mContext, true);
            mSwitcher.setImageResource(R.drawable.setting_switch_on);

            // show a confirmation dialog
            AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog))
                    .setTitle(getString(R.string.setting_hide_app_success_title))
                    .setMessage(getString(R.string.setting_hide_app_success_desc))
                    .setPositiveButton(getString(R.string.ok), null).create();
            alert.show();
        }
    }

    @OnClick(R.id.actionbar_cancel) public void onBackClick() {
        finish();
    }

    // launch dialer
    @OnClick(R.id.btn_launch_dialer) public void onDialerClick() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills the dialer with the number and places no call, so no call
        // permission is needed.
        callIntent.setData(Uri.parse("tel:2222"));
        startActivity(callIntent);
    }

    // launch browser
    @OnClick(R.id.btn_launch_browser) public void onBrowserClick() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The address comes from the app_open_url string resource; the browser is chosen by the
        // system through ACTION_VIEW.
        Uri content_url = Uri.parse(getString(R.string.app_open_url));
        intent.setData(content_url);
        startActivity(intent);
    }
}

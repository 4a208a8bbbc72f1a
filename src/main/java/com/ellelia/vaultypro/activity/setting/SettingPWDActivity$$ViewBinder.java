/*
 * Wires the password-setting screen's views to SettingPWDActivity. bind looks up the original, new
 * and confirm password fields and the numeric keypad by id, and casts each into the matching field
 * on the activity. It then attaches click listeners to the cancel button, the keyboard icon and
 * the clear button, and each listener forwards the clicked view to the activity's handler.
 */
package com.ellelia.vaultypro.activity.setting;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.widget.KeyboardNumLayout;

public class SettingPWDActivity$$ViewBinder<T extends SettingPWDActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so every id
    // used here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.setting_pwd_origin, "field 'et_original_passwd'");
    target.et_original_passwd = (EditText) finder.castView(view, R.id.setting_pwd_origin, "field 'et_original_passwd'");
    view = finder.findRequiredView(source, R.id.num_keyboard, "field 'mKeyboard'");
    target.mKeyboard = (KeyboardNumLayout) finder.castView(view, R.id.num_keyboard, "field 'mKeyboard'");
    view = finder.findRequiredView(source, R.id.setting_pwd_confirm, "field 'et_again_passwd'");
    target.et_again_passwd = (EditText) finder.castView(view, R.id.setting_pwd_confirm, "field 'et_again_passwd'");
    view = finder.findRequiredView(source, R.id.setting_pwd_new, "field 'et_new_passwd'");
    target.et_new_passwd = (EditText) finder.castView(view, R.id.setting_pwd_new, "field 'et_new_passwd'");
    view = finder.findRequiredView(source, R.id.actionbar_cancel, "method 'onCancelClick'");
    // DebouncingOnClickListener ignores repeated clicks posted in quick succession, so a double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCancelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_btn_keyboard, "method 'onKeyboardIconClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onKeyboardIconClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_clear, "method 'onNumClearClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onNumClearClick(p0);
      }
    });
  }

  /**
   * Only the four field references are cleared; the click listeners set in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.et_original_passwd = null;
    target.mKeyboard = null;
    target.et_again_passwd = null;
    target.et_new_passwd = null;
  }
}

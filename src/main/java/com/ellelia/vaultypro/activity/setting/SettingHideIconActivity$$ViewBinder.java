/*
 * Connects the hide-icon screen's layout to its activity. The switch image is both stored in the
 * mSwitcher field and given a click listener. The browser, dialer and back buttons get click
 * listeners only. unbind clears the stored field.
 */
package com.ellelia.vaultypro.activity.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ellelia.vaultypro.R;

public class SettingHideIconActivity$$ViewBinder<T extends com.ellelia.vaultypro.activity.setting.SettingHideIconActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the listener. castView throws, naming the field, if the
    // view is not an ImageView.
    view = finder.findRequiredView(source, R.id.hide_switcher, "field 'mSwitcher' and method 'onSwitcherClick'");
    target.mSwitcher = (ImageView) finder.castView(view, R.id.hide_switcher, "field 'mSwitcher'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSwitcherClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_launch_browser, "method 'onBrowserClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBrowserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_launch_dialer, "method 'onDialerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_cancel, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field is cleared; the listeners stay on the views and keep their reference to the
    // target.
    target.mSwitcher = null;
  }
}

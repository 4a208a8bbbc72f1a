/*
 * Connects the settings screen's layout to its click handlers. The bind method looks up ten views
 * by id and gives each one a listener that calls one no-argument method on the target activity. No
 * view is stored in a field, so unbind has nothing to release.
 */
package com.ellelia.vaultypro.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ellelia.vaultypro.R;

public class SettingActivity$$ViewBinder<T extends com.ellelia.vaultypro.activity.setting.SettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup reuses the single view local. findRequiredView throws, with the quoted description
   * in its message, if the id is missing from the inflated layout, so every one of these ids must
   * exist in the settings layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_reset_pwd, "method 'onResetPWDClick'");
    // DebouncingOnClickListener ignores further clicks until its re-enable has been posted to the
    // main thread. A quick double tap therefore opens only one activity or dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onResetPWDClick();
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_cancel, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_set_dial, "method 'onDialSetClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialSetClick();
      }
    });
    // The resource id and the target method spell the word differently ("corect" and "Correct").
    // Renaming either side must keep them matched.
    view = finder.findRequiredView(source, R.id.setting_corect_encryption, "method 'onCorrectEncrypt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCorrectEncrypt();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_pwd, "method 'onPWDClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPWDClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_share, "method 'onShareClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_feedback, "method 'onFeedbackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_anti_lost_notes, "method 'onAntiLostNotesClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAntiLostNotesClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_hide_icon, "method 'onIconHideClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onIconHideClick();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_find_lost_files, "method 'onFindLostFilesClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFindLostFilesClick();
      }
    });
  }

  /**
   * Left empty because bind assigns no fields on the target; only listeners are attached, and they
   * belong to the views themselves.
   */
  @Override public void unbind(T target) {
  }
}

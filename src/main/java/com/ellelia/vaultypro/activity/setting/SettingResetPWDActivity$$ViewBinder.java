/*
 * Attaches debounced click listeners for the reset-password screen. The cancel, set-question and
 * delete-password views forward to onBackClick, onQuestionClick and onDeletePWDClick, dropping the
 * clicked view. unbind has nothing to clear because no view fields are bound.
 */
package com.ellelia.vaultypro.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ellelia.vaultypro.R;

public class SettingResetPWDActivity$$ViewBinder<T extends SettingResetPWDActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must be present in the layout, or the lookup fails and names the method it was meant
    // for.
    view = finder.findRequiredView(source, R.id.actionbar_cancel, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.set_question, "method 'onQuestionClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onQuestionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_pwd, "method 'onDeletePWDClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDeletePWDClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}

/*
 * Wires the keypad buttons of a KeyboardNumLayout to its handler methods. Each button is looked up
 * by id in source and given a debouncing click listener that forwards the clicked view to the
 * target. The ten digit buttons share onNumClick, while OK and clear each have their own handler.
 */
package com.ellelia.vaultypro.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ellelia.vaultypro.R;

public class KeyboardNumLayout$$ViewBinder<T extends KeyboardNumLayout> implements ButterKnife.ViewBinder<T> {

  /**
   * Called through ButterKnife.bind; source is the view tree searched for the ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup, since each listener captures target rather than the view.
    View view;
    // findRequiredView fails when the id is absent; the text names the method for that error.
    view = finder.findRequiredView(source, R.id.btn0, "method 'onNumClick'");
    // DebouncingOnClickListener drops repeat clicks that arrive too quickly and then calls
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // p0 is the clicked button, so onNumClick can read its tag.
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn1, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn2, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn3, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn4, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn5, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn6, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn7, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn8, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn9, "method 'onNumClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClick(p0);
      }
    });
    // The OK button goes to onNumOKClick instead of the digit handler.
    view = finder.findRequiredView(source, R.id.btn_ok, "method 'onNumOKClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumOKClick(p0);
      }
    });
    // The clear button goes to onNumClearClick.
    view = finder.findRequiredView(source, R.id.btn_clear, "method 'onNumClearClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumClearClick(p0);
      }
    });
  }

  /**
   * Nothing to release: no fields of target were assigned, only listeners on its views.
   */
  @Override public void unbind(T target) {
  }
}

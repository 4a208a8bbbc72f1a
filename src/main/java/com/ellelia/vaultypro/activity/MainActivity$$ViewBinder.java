/*
 * Connects MainActivity's view pager, ad container and switch bar to its fields, and sends taps on
 * the action bar's more button through a debouncing listener to onMenuClick. unbind later clears
 * those three fields.
 */
package com.ellelia.vaultypro.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.widget.SwitchbarLayout;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids stops binding with an error
    // that names the quoted field or method.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdLayout'");
    target.mAdLayout = finder.castView(view, R.id.adView, "field 'mAdLayout'");
    view = finder.findRequiredView(source, R.id.main_switcher, "field 'mSwitchbar'");
    target.mSwitchbar = finder.castView(view, R.id.main_switcher, "field 'mSwitchbar'");
    view = finder.findRequiredView(source, R.id.actionbar_more, "method 'onMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMenuClick(p0);
      }
    });
  }

  /**
   * Only the three fields are cleared; the click listener stays attached to the more button.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mAdLayout = null;
    target.mSwitchbar = null;
  }
}

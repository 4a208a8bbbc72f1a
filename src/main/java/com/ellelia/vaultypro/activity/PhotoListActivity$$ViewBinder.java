/*
 * Binds PhotoListActivity's view fields and click handlers. bind looks up each required view by id
 * in the source, casts it into the matching field and, for the buttons, installs a
 * DebouncingOnClickListener that forwards the click to the activity's handler; unbind nulls every
 * field bind set. findRequiredView throws when an id is missing, and the description string names
 * the field and method in that error.
 */
package com.ellelia.vaultypro.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ellelia.vaultypro.R;

public class PhotoListActivity$$ViewBinder<T extends com.ellelia.vaultypro.activity.PhotoListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * mAdView, mTitleText, mGridListView and mListView get no listener, since the activity declares
   * no click handler for them; the six buttons each get one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_list_selectall, "field 'mSelectAllBtn' and method 'onSelectAllClick'");
    target.mSelectAllBtn = finder.castView(view, R.id.photo_list_selectall, "field 'mSelectAllBtn'");
    // The debouncing listener drops further clicks until the main thread re-enables it after this
    // one, so a quick double tap calls onSelectAllClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectAllClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_more, "field 'mMoreBtn' and method 'onMoreClick'");
    target.mMoreBtn = finder.castView(view, R.id.actionbar_more, "field 'mMoreBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMoreClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photo_list_select, "field 'mSelectBtn' and method 'onSelectClick'");
    target.mSelectBtn = finder.castView(view, R.id.photo_list_select, "field 'mSelectBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectClick(p0);
      }
    });
    // Plain field binding: the ad container only receives the ads the activity loads into it.
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.adView, "field 'mAdView'");
    view = finder.findRequiredView(source, R.id.actionbar_rank, "field 'mRankBtn' and method 'onRankClick'");
    target.mRankBtn = finder.castView(view, R.id.actionbar_rank, "field 'mRankBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRankClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.actionbar_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.photo_grid_listview, "field 'mGridListView'");
    target.mGridListView = finder.castView(view, R.id.photo_grid_listview, "field 'mGridListView'");
    view = finder.findRequiredView(source, R.id.photo_list_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.photo_list_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.actionbar_list, "field 'mListBtn' and method 'onListClick'");
    target.mListBtn = finder.castView(view, R.id.actionbar_list, "field 'mListBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onListClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.actionbar_cancel, "field 'mCancelBtn' and method 'onCancelClick'");
    target.mCancelBtn = finder.castView(view, R.id.actionbar_cancel, "field 'mCancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  /**
   * Clears exactly the ten fields bind assigned; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mSelectAllBtn = null;
    target.mMoreBtn = null;
    target.mSelectBtn = null;
    target.mAdView = null;
    target.mRankBtn = null;
    target.mTitleText = null;
    target.mGridListView = null;
    target.mListView = null;
    target.mListBtn = null;
    target.mCancelBtn = null;
  }
}

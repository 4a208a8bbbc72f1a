/*
 * Looks up the six text views of the media detail popup inside the given source and stores each in
 * the matching field of MediaDetailPopupWindow. unbind sets the same six fields back to null, so
 * the popup no longer holds its views.
 */
package com.ellelia.vaultypro.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ellelia.vaultypro.R;

public class MediaDetailPopupWindow$$ViewBinder<T extends MediaDetailPopupWindow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: a missing id ends binding with an error naming the quoted field,
    // and the fields after it are left unset.
    view = finder.findRequiredView(source, R.id.vaultype_detail_popup_size, "field 'mSize'");
    target.mSize = finder.castView(view, R.id.vaultype_detail_popup_size, "field 'mSize'");
    view = finder.findRequiredView(source, R.id.vaultype_detail_popup_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.vaultype_detail_popup_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.vaultype_detail_popup_origin_path, "field 'mOriginPath'");
    target.mOriginPath = finder.castView(view, R.id.vaultype_detail_popup_origin_path, "field 'mOriginPath'");
    view = finder.findRequiredView(source, R.id.vaultype_detail_popup_hash, "field 'mHash'");
    target.mHash = finder.castView(view, R.id.vaultype_detail_popup_hash, "field 'mHash'");
    view = finder.findRequiredView(source, R.id.vaultype_detail_popup_vaulty_path, "field 'mVaultyPath'");
    target.mVaultyPath = finder.castView(view, R.id.vaultype_detail_popup_vaulty_path, "field 'mVaultyPath'");
    view = finder.findRequiredView(source, R.id.vaultype_detail_popup_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.vaultype_detail_popup_name, "field 'mName'");
  }

  /**
   * Clears the fields in the same order bind set them; afterwards the popup's text views are null
   * and must not be touched.
   */
  @Override public void unbind(T target) {
    target.mSize = null;
    target.mTime = null;
    target.mOriginPath = null;
    target.mHash = null;
    target.mVaultyPath = null;
    target.mName = null;
  }
}

/*
 * Fills a folder row holder's four views by id: the count and name text views, and the video badge
 * and logo image views, each cast to its field type. unbind nulls the same four fields.
 * FolderViewHolder's constructor starts this binding through ButterKnife.bind.
 */
package com.ellelia.vaultypro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ellelia.vaultypro.R;

public class FolderListAdapter$FolderViewHolder$$ViewBinder<T extends FolderListAdapter.FolderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted field description, and a view of
    // another type fails the cast.
    view = finder.findRequiredView(source, R.id.folder_list_item_count, "field 'Count'");
    target.Count = (TextView) finder.castView(view, R.id.folder_list_item_count, "field 'Count'");
    view = finder.findRequiredView(source, R.id.folder_list_item_name, "field 'Name'");
    target.Name = (TextView) finder.castView(view, R.id.folder_list_item_name, "field 'Name'");
    view = finder.findRequiredView(source, R.id.folder_list_item_video, "field 'VideoIcon'");
    target.VideoIcon = (ImageView) finder.castView(view, R.id.folder_list_item_video, "field 'VideoIcon'");
    view = finder.findRequiredView(source, R.id.folder_list_item_logo, "field 'LogoImage'");
    target.LogoImage = (ImageView) finder.castView(view, R.id.folder_list_item_logo, "field 'LogoImage'");
  }

  @Override public void unbind(T target) {
    target.Count = null;
    target.Name = null;
    target.VideoIcon = null;
    target.LogoImage = null;
  }
}

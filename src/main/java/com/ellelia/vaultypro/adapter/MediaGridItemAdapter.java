/*
 * Grid adapter for media thumbnails with an optional multi-select mode. Selection is kept as
 * positions in choosenItemPositions, and each bind sets a row's CheckBox from that list. With
 * checkboxes hidden, tapping a thumbnail stores its position in Session and opens
 * MediaDetailActivity for a result. setMediaList replaces the items and clears the selection. The
 * ImageLoader can be shared with other code or created here.
 */
package com.ellelia.vaultypro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellelia.vaultypro.MediaDetailActivity;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.ImageLoader;
import com.ellelia.vaultypro.util.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose：图片列表 grid 的 Adapter;
 */
public class MediaGridItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private ImageLoader mImageLoader;
    private List<Media> mediaList;
    /**
     * Holds one CheckBox per row view bound since the list was last replaced, not one per item, so
     * selectAll and unselectAll tick only those views; the other rows take it from the positions.
     */
    private List<CheckBox> checkBoxList;
    /**
     * 选中的位置集合；
     */
    private List<Integer> choosenItemPositions;

    /**
     * While true, checkboxes show and thumbnail taps do not open the preview.
     */
    private boolean isShowCheckBox = false;

    private OnSelectChangeListener mOnSelectChangeListener;

    /**
     * Told after each checkbox click whether any item is selected.
     */
    public interface OnSelectChangeListener {
        void onChange(boolean isSelect);
    }


    /**
     * 构造函数；
     *
     * @param mActivity
     */
    public MediaGridItemAdapter(Activity mActivity) {
        this(mActivity, null);
    }

    /**
     * @param loader the shared ImageLoader; null gets a new one of this adapter's own
     */
    public MediaGridItemAdapter(Activity mActivity, ImageLoader loader) {
        super();
        this.mActivity = mActivity;
        mediaList = new ArrayList<Media>();
        choosenItemPositions = new ArrayList<>();
        mLayoutInflater = mActivity.getLayoutInflater();
        mImageLoader = loader == null ? new ImageLoader(mActivity) : loader;
        checkBoxList = new ArrayList<CheckBox>();
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.vaultypro_media_grid_item, null);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.cb_choose = (CheckBox) convertView.findViewById(R.id.cb_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so each CheckBox is recorded only once; the list grows to the number
        // of distinct row views.
        if (!checkBoxList.contains(viewHolder.cb_choose)) {
            checkBoxList.add(viewHolder.cb_choose);
        }
        // A recycled CheckBox may still show another item's state, so it is set from the positions
        // on every bind.
        if (choosenItemPositions.contains(position)) {
            viewHolder.cb_choose.setChecked(true);
        } else {
            viewHolder.cb_choose.setChecked(false);
        }
        initViews(viewHolder, position);
        showViews(viewHolder, position);
        return convertView;
    }

    /**
     * 1.设置 iv_logo 的控件高度。
     * 2.iv_logo 的点击可以进入图片预览
     *
     * @param viewHolder {ViewHolder }
     * @param position   图片位置
     */
    private void initViews(ViewHolder viewHolder, final int position) {
        // E.g. a 1080px width at density 3 gives (1080 - 36) / 3 = 348px, a third of the width
        // less 12dp.
        RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((Session.screen_width - Session.density * 12) / 3));
        viewHolder.iv_logo.setLayoutParams(lp_logo);

        // Listeners are replaced on each bind so the captured position always matches the row's
        // current item.
        viewHolder.cb_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!choosenItemPositions.contains(position)) {
                    choosenItemPositions.add(position);
                } else {
                    // The cast makes remove take the value, not an index; remove(3) would drop the
                    // fourth entry instead.
                    choosenItemPositions.remove((Integer)position);
                }
                if (mOnSelectChangeListener != null) {
                    // Tells the listener whether any item is still selected after this click.
                    mOnSelectChangeListener.onChange(!choosenItemPositions.isEmpty());
                }
            }
        });

        viewHolder.iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShowCheckBox) {
                    // Clears the saved matrix when a different position opens, so a saved one is
                    // kept only when the same image is reopened.
                    if (Session.current_image_position != position) {
                        Session.savedMatrix = null;
                    }
                    Session.current_image_position = position;
                    // The result comes back to the hosting activity under MEDIA_REQUEST_CODE.
                    mActivity.startActivityForResult(new Intent(mActivity, MediaDetailActivity.class), CommonConstants.MEDIA_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * 1.根据 isShowCheckBox 布尔值切换 CheckBox 的 可见不可见状态。
     * 2.动态加载图片。
     * @param viewHolder {View Holder}
     * @param position   图片位置
     */
    private void showViews(ViewHolder viewHolder, int position) {
        if (isShowCheckBox) {
            viewHolder.cb_choose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cb_choose.setVisibility(View.GONE);
        }
        Media media = mediaList.get(position);
        // The tag records which media path this ImageView is now bound to, set before the load
        // starts.
        viewHolder.iv_logo.setTag(media.getPath());
        mImageLoader.displayImage(media, viewHolder.iv_logo);
    }

    public void setMediaList(List<Media> mediaList) {
        // Old positions would point at the wrong items in the new list, so the selection and the
        // recorded checkboxes are both reset.
        this.mediaList = mediaList;
        choosenItemPositions.clear();
        checkBoxList.clear();
    }

    public List<Integer> getChoosenItemPositions() {
        // Returns the live list itself, so changes made by the caller change the selection.
        return choosenItemPositions;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mOnSelectChangeListener = listener;
    }

    public void changeCheckBoxStatus(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
        // Rebinding every visible row is what shows or hides their checkboxes.
        notifyDataSetChanged();
    }

    public void clearCache() {
        mImageLoader.clearCache();
        // Rows bound after this register their checkboxes again in getView.
        checkBoxList.clear();
    }

    /**
     * 全选方法；
     */
    public void selectAll() {
        // setChecked does not fire the click listener, so every position is recorded here.
        for (int i = 0; i < mediaList.size(); i++) {
            // The contains check keeps each position in the list only once, even when some were
            // already selected.
            if (!choosenItemPositions.contains(i)) {
                choosenItemPositions.add(i);
            }
        }
        for (CheckBox cb : checkBoxList) {
            cb.setChecked(true);
        }
    }

    /**
     * 取消全选方法；
     */
    public void unselectAll() {
        // Clearing the positions alone deselects rows that are bound later; the loop unticks those
        // already bound.
        choosenItemPositions.clear();
        for (CheckBox cb : checkBoxList) {
            cb.setChecked(false);
        }
    }

    public class ViewHolder {
        CheckBox cb_choose;
        ImageView iv_logo;
    }
}

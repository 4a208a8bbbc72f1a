/*
 * Feeds a folder list: each row shows a folder's name with its media count and a thumbnail of its
 * first media item, all taken from the Folder in the list. setFoldList must be called before the
 * adapter is attached, since getCount and getItem read the list without a null check. Thumbnails
 * load through one ImageLoader created per adapter. clearCache and stopImageLoader pass straight
 * to that loader.
 */
package com.ellelia.vaultypro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.ImageLoader;

import java.util.List;

/**
 * Purpose：文件列表的adapter
 */
public class FoldListItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private ImageLoader mImageLoader;
    private List<Folder> foldList;

    public FoldListItemAdapter(Activity mActivity) {
        super();
        this.mActivity = mActivity;
        mLayoutInflater = mActivity.getLayoutInflater();
        mImageLoader = new ImageLoader(mActivity);
    }

    @Override
    public int getCount() {
        // foldList must already be set; a null list fails here.
        return foldList.size();
    }

    @Override
    public Object getItem(int position) {
        return foldList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row inflates the layout; recycled rows get their views back from the
        // ViewHolder tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.vaultypro_fold_list_item, null);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tv_path = (TextView) convertView.findViewById(R.id.tv_path);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every folder in the list needs at least one media item, or this get(0) fails.
        Media media = foldList.get(position).medias.get(0);
        // E.g. a folder named "Camera" holding 12 items shows "Camera (12)".
        viewHolder.tv_path.setText(foldList.get(position).name + " (" + foldList.get(position).medias.size() + ")");
        // The tag records which media path this ImageView is now bound to, set before the load
        // starts.
        viewHolder.iv_logo.setTag(media.getPath());
        mImageLoader.displayImage(media, viewHolder.iv_logo);

        return convertView;
    }

    public void setFoldList(List<Folder> foldList) {
        this.foldList = foldList;
    }

    /**
     * 文件夹目录图片比较多，所以要用到图片缓存；清理缓存。
     */
    public void clearCache() {
        mImageLoader.clearCache();
    }

    public void stopImageLoader() {
        mImageLoader.stopThread();
    }

    public class ViewHolder {
        ImageView iv_logo;
        TextView tv_path;
    }
}

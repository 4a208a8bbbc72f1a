/*
 * Feeds the hidden-folder list: each row shows a folder name, a media count and a thumbnail of the
 * first media item. The count and thumbnail come from the private folder that DataSet finds by the
 * listed folder's path, not from the listed Folder itself. setFoldList must be called before the
 * adapter is attached, since getCount and getItem read the list directly. Thumbnails go through
 * one ImageLoader owned by this adapter, and clearCache and stopImageLoader pass straight to it.
 */
package com.ellelia.vaultypro.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.ImageLoader;

import java.util.List;

public class FoldHideListItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private ImageLoader mImageLoader;
    private List<Folder> foldList;

    public FoldHideListItemAdapter(Activity mActivity) {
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row inflates the layout and stores its views in a ViewHolder tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.vaultypro_fold_list_item, null);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tv_path = (TextView) convertView.findViewById(R.id.tv_path);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listed folder is matched to its private counterpart by path.
        Folder privateFolder = DataSet.getPrivateFolder(foldList.get(position).path);
        if (privateFolder != null && privateFolder.medias != null) {
            int size = privateFolder.medias.size();
            // The private folder's media list must hold at least one item; an empty list fails
            // here.
            Media media = privateFolder.medias.get(0);
            // The tag records which media path this ImageView is now bound to, set before the load
            // starts.
            viewHolder.iv_logo.setTag(media.getPath());
            // The name comes from the listed folder and the count from the private one, e.g.
            // "Camera (12)".
            viewHolder.tv_path.setText(foldList.get(position).name + " (" + size + ")");
            Log.i("FoldHideListItemAdapter", media.getPath() + "   " + media.getVaultyPath());
            mImageLoader.displayImage(media, viewHolder.iv_logo);
        }
        return convertView;
    }

    public void setFoldList(List<Folder> foldList) {
        this.foldList = foldList;

    }

    public void clearCache() {
        mImageLoader.clearCache();
    }
    public void stopImageLoader(){
        mImageLoader.stopThread();
    }
    public class ViewHolder {
        ImageView iv_logo;
        TextView tv_path;
    }
}

/*
 * Adapts a list of Folder objects to rows that show the first media item's thumbnail, the folder
 * name, an item count and a video badge. BaseListAdapter inflates the row layout, asks
 * initViewHolder for a FolderViewHolder and passes it to doViewHolder with that row's Folder.
 * Thumbnails go through an ImageLoader, either supplied by the caller or created by the adapter,
 * and clearCache and stopImageLoader pass straight through to it.
 */
package com.ellelia.vaultypro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.ImageLoader;

import java.util.List;

public class FolderListAdapter extends BaseListAdapter<Folder>{

    boolean mIsCountShow = true;
    private ImageLoader mImageLoader;

    public FolderListAdapter(Context context, List<Folder> dataList){
        this(context,dataList,null);
    }

    public FolderListAdapter(Context context, List<Folder> dataList, ImageLoader loader){
        super(context,R.layout.vaultypo_matrial_folder_list_item,dataList);
        // A null loader gets a fresh ImageLoader of its own; a supplied one is used as is, so
        // clearCache and stopImageLoader also act on it for anyone else holding it.
        mImageLoader = loader == null ? new ImageLoader(context) : loader;
    }

    public void showCount(boolean show){
        mIsCountShow = show;
    }

    @Override
    protected ViewHolder initViewHolder(View view) {
        return new FolderViewHolder(view);
    }

    @Override
    protected void doViewHolder(ViewHolder holder, int position, Folder data) {
        // Folders that are null or have no media are skipped, because the thumbnail, badge and
        // count all come from the first media entry.
        if(data == null || data.medias == null || data.medias.size() <= 0) {
            return;
        }

        FolderViewHolder myHolder = (FolderViewHolder)holder;
        Media m = data.medias.get(0);
        // The logo's tag is set to the media path before the loader is called.
        myHolder.LogoImage.setTag(m.getPath());
        mImageLoader.displayImage(m,myHolder.LogoImage);
        myHolder.Name.setText(data.name);
        if(mIsCountShow){
            myHolder.Count.setText(String.valueOf(data.medias.size()));
        }else{
            // INVISIBLE rather than GONE keeps the count's space, so the row layout does not
            // shift.
            myHolder.Count.setVisibility(View.INVISIBLE);
        }

        // Only the first media item's type decides the badge, so a folder whose first item is an
        // image shows none.
        if("video".equals(m.getMimeType())){
            myHolder.VideoIcon.setVisibility(View.VISIBLE);
        }else{
            myHolder.VideoIcon.setVisibility(View.GONE);
        }
    }

    public void clearCache(){
        mImageLoader.clearCache();
    }

    public void stopImageLoader(){
        mImageLoader.stopThread();
    }


    class FolderViewHolder extends BaseListAdapter<Folder>.ViewHolder{
        @Bind(R.id.folder_list_item_count)
        TextView Count;
        @Bind(R.id.folder_list_item_name)
        TextView Name;
        @Bind(R.id.folder_list_item_video)
        ImageView VideoIcon;
        @Bind(R.id.folder_list_item_logo)
        ImageView LogoImage;


        public FolderViewHolder(View v) {
            ButterKnife.bind(this,v);
        }
    }
}

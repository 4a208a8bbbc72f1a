/*
 * Binds a list of Media items to rows that show the file name, an image loaded through ImageLoader
 * and a selection checkbox. Selection is kept as a list of row positions. getView reads it to set
 * each checkbox, and the checkbox click handler toggles it, then tells OnSelectChangeListener
 * whether anything is still selected. Tapping a row stores its position in Session and opens
 * MediaDetailActivity for a result. setMediaList drops both selection lists because old positions
 * no longer match the new data.
 */
package com.ellelia.vaultypro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelia.vaultypro.MediaDetailActivity;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.ImageLoader;
import com.ellelia.vaultypro.util.Session;

import java.util.ArrayList;
import java.util.List;

public class MediaListItemAdapter extends BaseAdapter {
	private Activity mActivity;

    private List<Media> mediaList;
    /**
     * Positions of checked rows, without duplicates, in the order they were chosen; cleared by
     * setMediaList and unselectAll.
     */
    private List<Integer> choosenItemPositions;
    /**
     * Lets selectAll and unselectAll tick or clear checkboxes already on screen, since changing
     * choosenItemPositions alone does not redraw any row.
     */
    private List<CheckBox> checkBoxList;

    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;

    private OnSelectChangeListener mOnSelectChangeListener;

    /**
     * Told after each checkbox click whether any row is selected.
     */
    public interface OnSelectChangeListener {
        void onChange(boolean isSelect);
    }

    public MediaListItemAdapter(Activity mActivity){
    	this(mActivity, new ArrayList<Media>(), null);
    }

    /**
     * A null loader gets a new ImageLoader of this adapter's own.
     */
    public MediaListItemAdapter(Activity mActivity, List<Media> mediaList, ImageLoader loader){
    	this.mActivity = mActivity;
    	this.mediaList = mediaList;
        this.choosenItemPositions = new ArrayList<Integer> ();
        this.checkBoxList = new ArrayList<CheckBox>();
        this.mLayoutInflater = this.mActivity.getLayoutInflater();
        
		mImageLoader = loader == null ? new ImageLoader(mActivity) : loader;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.vaultypro_media_list_item, null);
			holder.rl_item = (RelativeLayout)convertView.findViewById(R.id.rl_item);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_path = (TextView) convertView.findViewById(R.id.tv_path);
			holder.cb_choose = (CheckBox) convertView.findViewById(R.id.cb_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows are added again after setMediaList or clearCache dropped them, so
		// checkBoxList holds one entry per bound row view, not one per item.
		if (!checkBoxList.contains(holder.cb_choose)) {
			checkBoxList.add(holder.cb_choose);
		}
		// A recycled row view still carries the previous row's check state, so it is reset from
		// choosenItemPositions on every bind.
		if(choosenItemPositions.contains(position)){
			holder.cb_choose.setChecked(true);
		}else{
			holder.cb_choose.setChecked(false);
		}
		// Listeners are attached again on each bind so the position they capture is the row's
		// current one.
		initViews(holder, position);
		showViews(holder, position);
		return convertView;
	}
	
	private void initViews(final ViewHolder holder,final int position){
		holder.cb_choose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!choosenItemPositions.contains(position)){
					choosenItemPositions.add(position);
				}else{
					// The cast picks remove(Object), so position 3 removes the value 3 rather than
					// the element at index 3.
					choosenItemPositions.remove((Integer)position);
				}
				if (mOnSelectChangeListener != null) {
					mOnSelectChangeListener.onChange(!choosenItemPositions.isEmpty());
				}
			}
			
		});
		
		holder.rl_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    // Session.savedMatrix is kept only when the same position is opened again.
			    if(Session.current_image_position != position){
			    	Session.savedMatrix = null;
			    }
			    Session.current_image_position = position;
				Intent intent = new Intent(mActivity, MediaDetailActivity.class);
				mActivity.startActivityForResult(intent, CommonConstants.MEDIA_REQUEST_CODE);
				Session.curPage = Session.DETAIL_PAGE;
			}
			
		});
	}
	
	private void showViews(final ViewHolder holder,final int position){
		Media media = mediaList.get(position);
		String path = media.getPath();
		// Shows the text after the last slash, e.g. "/a/b/c.jpg" gives "c.jpg"; with no slash
		// lastIndexOf returns -1 and the whole path is shown.
		String name = path.substring(path.lastIndexOf("/")+1);
		holder.tv_path.setText(name);
		
		holder.iv_logo.setTag(path);
		Log.i("MediaListItemAdapter", media.getPath()+"   "+media.getVaultyPath());
		mImageLoader.displayImage(media, holder.iv_logo);
	}
	
	public class ViewHolder{
		RelativeLayout rl_item;
		ImageView iv_logo;
		TextView tv_path;
		CheckBox cb_choose;
	}
	
	/**
	 * Does not redraw; setDataList does. The old positions are cleared because they index the
	 * previous list.
	 */
	public void setMediaList(List<Media> mediaList) {
		this.mediaList = mediaList;
		this.choosenItemPositions.clear();
		this.checkBoxList.clear();
	}
	
	/**
	 * Same as setMediaList, and the list is redrawn.
	 */
	public void setDataList(List<Media> mediaList) {
		setMediaList(mediaList);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, so changes made by the caller change the selection.
	 */
	public List<Integer> getChoosenItemPositions() {
		return choosenItemPositions;
	}

	public void setOnSelectChangeListener(OnSelectChangeListener listener) {
		mOnSelectChangeListener = listener;
	}
    
	/**
	 * Also forgets the bound checkboxes; getView adds them back as rows are drawn.
	 */
	public void clearCache(){
		mImageLoader.clearCache();
		this.checkBoxList.clear();
	}
	
	public void selectAll() {
		// Adds only missing indices, e.g. a list of 4 with {2} becomes {2,0,1,3};
		// OnSelectChangeListener is not called here.
		for (int i = 0; i < mediaList.size(); i++) {
			if (!choosenItemPositions.contains(i)) {
				choosenItemPositions.add(i);
			}
		}
		for (CheckBox cb : this.checkBoxList) {
			cb.setChecked(true);
		}
	}
	
	public void unselectAll() {
		this.choosenItemPositions.clear();
		for (CheckBox cb : this.checkBoxList) {
			cb.setChecked(false);
		}
	}
}

/*
 * Builds a drop-down menu of text buttons from labels and click listeners registered with AddItem.
 * The popup is built once, on the first showAsDropDown call, with one button per item in insertion
 * order and a one-pixel divider between neighbours. Later calls reuse it, so items added
 * afterwards are not shown. Each button closes the popup before running its listener.
 */
package com.ellelia.vaultypro.widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ellelia.vaultypro.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomPopupMenu {
	
	PopupWindow mDropdown;
	/**
	 * Keeps insertion order for the menu; adding a label again replaces its listener without
	 * moving it.
	 */
	Map<String, OnClickListener> mItems = new LinkedHashMap<String, OnClickListener>();
	Activity mActivity;
	
	/**
	 * Pixel sizes read from dimension resources in the constructor.
	 */
	int mItemHeight = 0;
	float mItemSize = 16;
	int mMargin = 0;
	
	int itemWidth = 0;
	
	/**
	 * Orange when pressed or focused, white otherwise.
	 */
	ColorStateList mTextColor = new ColorStateList(
		    new int[][]{
		        new int[]{ android.R.attr.state_pressed},
		        new int[]{ android.R.attr.state_focused},
		        new int[]{}
		    },
		    new int[] {
		    		Color.rgb(0xFF, 0x85, 0x00), // pressed
		    		Color.rgb(0xFF, 0x85, 0x00), // focused
		    		Color.WHITE // default
		    });

	LayoutInflater mInflater;
	
	public CustomPopupMenu(Activity activity) {
		mActivity = activity;
		
		mItemHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.popup_menu_item_height);
		mMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.popup_menu_item_margin);
		
		itemWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.popup_menu_width);
		
		mInflater = activity.getLayoutInflater();
	}

	public void AddItem(String text, OnClickListener click) {
		mItems.put(text, click);
	}

	public void showAsDropDown(View bindView) {
		if (mDropdown == null) {
	        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.widget_popup_menu, null);
	        LinearLayout menuLayout = (LinearLayout) layout.findViewById(R.id.popup_menu_layout);

	        int index = 0;
	        for (String key : mItems.keySet()) {
	        	//的确是我们需要持有的变量。
	        	final OnClickListener click = mItems.get(key);

	        	View itemView = mInflater.inflate(R.layout.widget_popup_menu_list_item, null);
	        	// Each row fills the menu width at the fixed item height.
	        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
	        	lp.gravity = Gravity.CENTER;
	        	   	        	
	        	Button itemBtn = (Button) itemView.findViewById(R.id.popup_menu_list_item);
	        	itemBtn.setText(key);
	        	itemBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Dismissing first closes the menu even if the listener opens another
						// window or throws.
						mDropdown.dismiss();
						click.onClick(v);
					}
	        	});
	        	itemView.setBackgroundResource(R.drawable.bg_selector_white_green); 
	        	menuLayout.addView(itemView, lp);
	        	
	        	// Example: with 3 items, dividers follow rows 0 and 1 but not row 2.
	        	if (index != mItems.keySet().size() - 1) {			        		
					View line = new View(mActivity); 	
					line.setBackgroundResource(R.color.list_item_divider);
	        		// The divider is itemWidth pixels wide and 1 pixel high.
	        		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth, 1);
		        	menuLayout.addView(line, p);
				}
	        	index++;
	        }
			
			// Focusable so it takes input and closes when touched outside.
			mDropdown = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mDropdown.setOutsideTouchable(true);
			mDropdown.setFocusable(true);
			//backgroundimage和background不一样，调用setbackgroundDrawable之后触摸外部区域PopupWindow才会消失，并且不会触发外部控件的点击事件。
			mDropdown.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_menu_background_light));	//必须要加上该行代码，否则menuLayout的背景会很难看。
		}
	
		mActivity.getResources().getDimensionPixelSize(R.dimen.material_list_margin);
		// Pulls the popup up by half the action bar height from the anchor's bottom edge.
		int offY = mActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_height) / 2;
		
		mDropdown.showAsDropDown(bindView, 0, -offY);
	}
	

}

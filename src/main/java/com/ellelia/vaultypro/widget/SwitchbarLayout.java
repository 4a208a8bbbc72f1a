/*
 * Two-tab switch bar: tapping the left or right half recolors the two labels and notifies a
 * listener supplied by the caller, and a select line underneath can be slid to follow a scroll
 * position. The constructors inflate the layout and size the line. initialize must then be called
 * to set the texts, the starting side and the click handlers, because it dereferences the child
 * views and registers the listeners. isLeftSelected is the state shared by both click handlers and
 * isLeft.
 */
package com.ellelia.vaultypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.util.Session;

public class SwitchbarLayout extends RelativeLayout {

	View mMidLine ;
	View mSelectLine ;
	
	TextView mLeftText ;
	TextView mRightText ;
	
	RelativeLayout mLeftLayout;
	RelativeLayout mRightLayout;
	
	OnClickListener mLeftClick ;
	OnClickListener mRightClick ;
	/**
	 * True while the left tab is chosen; selectLeft, selectRight and the click handlers keep it
	 * current.
	 */
	boolean isLeftSelected = true ;
	int mBarWidth = 0 ;
	/**
	 * Last target x of the select line, used as the start of the next animation so that successive
	 * scroll steps chain without jumping.
	 */
	int fromX = 0 ; 

	public SwitchbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		getViews();
	}

	public SwitchbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViews();
		
	}

	public SwitchbarLayout(Context context) {
		super(context);
		getViews();
		
		
	}
	
	public boolean isLeft(){
		return isLeftSelected ;
	}
	
	private void getViews() {
        inflate(getContext(), R.layout.widget_switcher_bar, this);

        mLeftLayout = (RelativeLayout)findViewById(R.id.widget_switchbar_left_layout);
        mRightLayout = (RelativeLayout)findViewById(R.id.widget_switchbar_right_layout);
        mMidLine = findViewById(R.id.widget_switchbar_midline);
        
        mLeftText = (TextView)findViewById(R.id.widget_switchbar_left_text);
        mRightText = (TextView)findViewById(R.id.widget_switchbar_right_text);
        mSelectLine = findViewById(R.id.widget_switchbar_select_line);
        
        
        // Session.screen_width is read once here, so it must be set before this view is built;
        // with a value of 1080 the select line gets 540 pixels, half the bar.
        mBarWidth  = Session.screen_width ;
     
        if(mSelectLine != null){
        	mSelectLine.getLayoutParams().width = mBarWidth/2 ;
        }

	}
	
	/**
	 * Only the labels and the flag change here; the select line is not moved.
	 */
	public void selectLeft(){
		
		isLeftSelected = true ;
		
		if(mLeftText != null){
			mLeftText.setTextColor(getContext().getResources().getColor(R.color.white));
		}
		
		if(mRightText != null){
			mRightText.setTextColor(getContext().getResources().getColor(R.color.whitealpha));
		}
	}
	
	public void selectRight(){
		
		isLeftSelected = false ;
		
		if(mLeftText != null){
			mLeftText.setTextColor(getContext().getResources().getColor(R.color.whitealpha));
		}
		
		if(mRightText != null){
			mRightText.setTextColor(getContext().getResources().getColor(R.color.white));
		}
	}
	
	public void initialize(String leftText,String rightText,
			OnClickListener leftClick,OnClickListener rightClick ,boolean leftSelected,boolean showMidLine){
		
		mLeftClick = leftClick ;
		mRightClick = rightClick ;
		isLeftSelected = leftSelected ;
		mLeftText.setText(leftText);
		mRightText.setText(rightText);
		
		if(isLeftSelected)
		{
			selectLeft();
		}else{
			selectRight();
		}
		
		if(showMidLine)
		{
			mMidLine.setVisibility(View.VISIBLE);
		}else{
			mMidLine.setVisibility(View.GONE);
		}
		// ----register click event ------
		mLeftLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the side that is already selected is ignored, so the caller's listener
				// fires only on an actual switch.
				if(isLeftSelected == false){
					selectLeft();
					isLeftSelected = true ;
					if(mLeftClick != null){
						mLeftClick.onClick(v);
					}
				}
			}
		});
		
		mRightLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLeftSelected == true){
					selectRight();
					isLeftSelected = false ;
					if(mRightClick != null){
						mRightClick.onClick(v);
					}
				}
			}
		});
	}

	public void indicatorScroll(float positionOffset) {
		int[] location = new int[2];
		mSelectLine.getLocationInWindow(location);
		// With the line at window x 0, width 540 and an offset of 0.5, the animation runs from the
		// previous fromX to 270, lasts 50 ms and stays there because of fillAfter.
		TranslateAnimation animation = new TranslateAnimation(fromX,
				location[0] + mSelectLine.getWidth() * positionOffset, 0, 0);
		animation.setDuration(50);
		animation.setFillAfter(true);
		fromX = (int) (location[0] + mSelectLine.getWidth() * positionOffset);
		mSelectLine.startAnimation(animation);
	}
}

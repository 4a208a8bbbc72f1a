/*
 * Shows one image and turns touch input into drag, pinch zoom, double-tap zoom and swipe signals.
 * It does this by moving its own layout frame rather than transforming the bitmap. onTouchEvent
 * picks a mode for each gesture: before zooming, a horizontal swipe sends message 1 or 2 to the
 * handler, and after zooming a single finger drags the view. Zoom grows or shrinks the frame in
 * fixed 4% steps, which maxLimitScale counts and getMaxScale caps. Releasing the finger snaps the
 * frame back toward the screen edges with a sliding animation.
 */
package com.ellelia.vaultypro.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ellelia.vaultypro.constants.Constants;

public class TouchView extends ImageView {
	
	/**
	 * NONE, DRAG, ZOOM and FLING are stored in mode, while BIGGER and SMALLER only pick the
	 * direction in setScale.
	 */
	static final int BIGGER = 3;
	static final int NONE = 0;
	private static final int FLING = 5;
	static final int DRAG = 1;
	static final int SMALLER = 4;
	static final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * Fraction of the current width and height added to each side per zoom step; at width 500 one
	 * step adds 20 pixels to each side, giving 540.
	 */
	private float scale = 0.04f;
	private float density;
	private PointF start = new PointF();
	private float beforeLenght; // 两触点距离
	private float afterLenght; // 两触点距离
	/**
	 * True once the image has been zoomed; it makes a single-finger gesture drag instead of swipe,
	 * and turns on edge snapping at release.
	 */
	private boolean isBigger;
	private int screenW;// 屏幕宽度
	private int screenH;// 屏幕高度
	/**
	 * When true, the next ACTION_UP clears isBigger, so later gestures are treated as swipes
	 * again.
	 */
	private boolean isFinish;
	private Handler mHandler;
	
	private int newImageHeight;// 当前加载的图片的高度
	private int newImageWidth;// 当前加载的图片的长度
	
	private int curImageHeight; // 原始图片的真实高度，根据比例尺计算的的
	private int curImageWidth; // 原始图片的真实宽度,根据比例尺可以计算
	
	private boolean isVertial; // 是否是纵向图片
	private float maxScale; // 图片的最大放大倍数
	private float maxLimitScale; // 当前已放大的倍数
	private long firstTapTime; // 第一次触碰的时间
	private boolean isDoubleClick; // 是否双击了
	private TranslateAnimation trans; // 动画类
	private int start_x; // touch事件 ACTION_DOWN 时候的横坐标
	private int start_y; // touch事件 ACTION_DOWN 时候的纵坐标
	private int stop_x;  // 触点在屏幕上的横坐标
	private int stop_y;  // 触点在屏幕上的纵坐标

	public TouchView(Context context, int screenWidth, int screenHeight,
			int showImageWidth, int showImageHeight,int curImageWidth, int curImageHeight, boolean isVertial, Handler handler) {
		super(context);
		setPadding(0, 0, 0, 0);
		this.screenW=screenWidth;
		this.screenH=screenHeight;
		this.newImageWidth = showImageWidth;
		this.newImageHeight = showImageHeight;
		
		this.curImageWidth=curImageWidth;
		this.curImageHeight=curImageHeight;
		this.isVertial=isVertial;
		this.mHandler=handler;
	}

	/**
	 * Picks the zoom cap from the image's full-size dimensions, with separate thresholds for tall
	 * and wide images; callers compare it with maxLimitScale, the sum of steps taken, and it is
	 * also kept in maxScale.
	 */
	private float getMaxScale(boolean vertical) {
		if (vertical) {
			// 竖直的图片
			if (curImageHeight > Constants.heightLimit1000
					&& curImageWidth < Constants.widthLimit350) {
				maxScale = Constants.maxScale1500;
			}
			else if(curImageHeight < Constants.heightLimit350)
			{
				maxScale = Constants.maxScale350;
			}
			else {
				maxScale = Constants.maxScaleWidth;
			}
		} else {
			// 横向的图片
			if (curImageWidth > Constants.widthLimit1000) {
				maxScale = Constants.maxScale1000;
			} else {
				maxScale = Constants.maxScaleWidth;
			}
		}
		return maxScale;
	}

	/**
	 * Distance in pixels between the first two pointers; the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			start.set(event.getX(), event.getY());
			stop_x=(int) event.getRawX();
			stop_y=(int) event.getRawY();
			start_x=(int) event.getX();
			// Offset of the finger from the view's top edge, in raw screen coordinates, used with
			// start_x while dragging.
			start_y = stop_y - this.getTop();
			if(event.getPointerCount() == 2)
                beforeLenght= spacing(event);
			if (isBigger) {
				mode = DRAG;
			} else {
				mode = FLING;
			}
			break;
		// A second finger more than 10 pixels from the first starts a pinch and marks the image as
		// zoomed.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (spacing(event) > 10f) {
				beforeLenght = spacing(event);
				isBigger = true;
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:

			// Two releases less than 250 ms apart count as a double tap; the flag alternates, so
			// one double tap zooms to the cap and the next restores the initial frame and clears
			// the zoom count.
			if(System.currentTimeMillis()-firstTapTime<250)
			{
				isDoubleClick=!isDoubleClick;
				if(isDoubleClick)
				{
					bigZoom();
				}
				else
				{
					initFrame();
					isFinish=true;
					maxLimitScale=0.0f;
				}
			}
			firstTapTime=System.currentTimeMillis();
			
			if (mode == FLING) {
				// Horizontal travel past 80 density-scaled pixels sends message 1 when moving left
				// and 2 when moving right; shorter travel sends nothing.
				if (event.getX() - start.x < -80f * density) {
					mHandler.sendEmptyMessage(1);
				} else if (event.getX() - start.x > 80f * density) {
					mHandler.sendEmptyMessage(2);
				}
			}
			int dx=0,dy=0;
			// After a zoomed gesture, an axis smaller than the screen is centred and a larger one
			// is pulled so no gap shows at its edges; dx and dy record how far the frame moved.
			if (isBigger) {
				
				if (this.getWidth() < screenW) {
					dx = this.getLeft() + this.getWidth() / 2 - screenW / 2;
					setPosition(this.getLeft() - dx, this.getTop(),
							this.getRight() - dx, this.getBottom());
				}
				else {
					if(this.getLeft()>0){
						dx=this.getLeft();
						setPosition(0,this.getTop(),this.getWidth(),this.getBottom());
					}
					else if(this.getRight()<screenW)
					{
						// Example: width 1500, screen 1080, left -500 gives right 1000, so dx is
						// -80 and the frame moves right to span -420 to 1080.
						dx=this.getWidth()-screenW+this.getLeft();
						setPosition(screenW-this.getWidth(), this.getTop(),
								screenW, this.getBottom());
					}
				}
				
				if (this.getHeight() < screenH) {
					dy =(this.getBottom()-this.getTop()) / 2 + this.getTop() - screenH / 2;
					setPosition(this.getLeft(), this.getTop() - dy,
							this.getRight(), this.getBottom() - dy);
				}
				else {
					if(this.getTop()>0){
						dy=this.getTop();
						setPosition(this.getLeft(), 0, this.getRight(), 0 + this.getHeight());
					}
					else if(this.getBottom()<screenH)
					{
						dy=this.getHeight()-screenH+this.getTop();
						setPosition(this.getLeft(), screenH - this.getHeight(),
								this.getRight(), screenH);
					}
				}
			}
			// The animation runs from the old offset back to zero, so the snap slides over half a
			// second instead of jumping.
			if(dx !=0 || dy!=0)
				translateAnimation(dx, dy);
			if (isFinish) {
				isBigger = false;
				
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				if (isBigger) {
					// Places the view so the point first touched stays under the finger, using the
					// raw position saved at the previous event, then saves the current one.
					setPosition(stop_x - start_x, stop_y - start_y, stop_x
							+ this.getWidth() - start_x, stop_y - start_y
							+ this.getHeight());
					stop_x=(int) event.getRawX();
					stop_y=(int) event.getRawY();
				}
			}
			else if (mode == ZOOM) {
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					float tScale = afterLenght - beforeLenght;
					// Changes of 5 pixels or less are skipped without updating beforeLenght, so a
					// slow pinch adds up until it is large enough to take a step.
					if (tScale == 0
							|| Math.abs(tScale) <= 5f) {
						break;
					}
					
					float maxLimit=getMaxScale(isVertial);
					if (tScale > 0) {
							// Each widening pinch event adds one step while the counted total is
							// at or below the cap, so the last step can take it just past the cap.
							if (maxLimitScale <= maxLimit ) {

								isFinish=false;
								setScale(scale, BIGGER);
								maxLimitScale+=scale;

							}
					}
					else {

						// With no zoom counted, shrinking only resets the frame if it has become
						// narrower than the fitted size.
						if (maxLimitScale <= 0.0f) {

							if(this.getWidth()<newImageWidth)
							{
								initFrame();
							}
							isFinish=true;
						} 
						else {
							
							maxLimitScale -= scale;
							setScale(scale, SMALLER);
							
							// Shrinking below the fitted width snaps back to the centred initial
							// frame and ends zoom at release.
							if(this.getWidth()<newImageWidth)
							{
								isFinish=true;
								initFrame();
							}
						}
					}
					beforeLenght = afterLenght;
				}

			}
			break;

		}
		return true;
	}
	
	/**
	 * dx and dy are the distance setPosition has already moved the view; animating from them to 0
	 * makes that move visible.
	 */
	private void translateAnimation(float dx,float dy) {
		trans = new TranslateAnimation(dx, 0f, dy, 0f);
		trans.setDuration(500);
		this.startAnimation(trans);
	}
	
	/* 初始化图片 */
	/**
	 * 在放大倍数变小的时候，重新置初始加载图片的时候，开始进行缩小图片的时候
	 */
	private void initFrame() {
		// Centres the fitted size on the screen; with screen width 1080 and image width 1000 the
		// frame spans 40 to 1040.
		int left = (screenW-newImageWidth)/2;
		int top = (screenH-newImageHeight)/2;
		int right = (screenW+newImageWidth)/2;
		int bottom = top+newImageHeight;
		setFrame(left, top, right, bottom);
		
	}

	private void bigZoom() {
		float targetSize = getMaxScale(isVertial);
		// Steps up one scale step at a time, as a pinch would, until the counted zoom reaches the
		// cap.
		while (maxLimitScale < targetSize) {

			setScale(scale, BIGGER);
			maxLimitScale+=scale;
		}
		isFinish=false;

		isBigger = true;

	}

	
	/*
	 * 放大或者缩小图片
	 * @ param scaleStep 每一次放大或者缩小的比例
	 * @ param which 放大或者是缩小
	 */
	private void setScale(float scaleStep, int which) {
		
		// 放大图片
		if (which == BIGGER) {
			// Each side moves out by scaleStep times the current size, so steps compound: two
			// steps from width 500 give 540, then 582.
			this.setFrame(this.getLeft() - (int) (this.getWidth() * scaleStep),
					this.getTop() - (int) (this.getHeight() * scaleStep),
					this.getRight() + (int) (this.getWidth() * scaleStep),
					this.getBottom()+ (int) (this.getHeight() * scaleStep));
		}
		// 缩小图片
		else if (which == SMALLER) {
			this.setFrame(this.getLeft() + (int) (this.getWidth() * scaleStep),
					this.getTop() + (int) (this.getHeight() * scaleStep),
					this.getRight() - (int) (this.getWidth() * scaleStep),
					this.getBottom()- (int) (this.getHeight() * scaleStep));
		}
	}

	/* 改变图片位置 */
	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}
	
	/*设置动画是否结束*/
	public void setFinish(boolean isFinish)
	{
		// Resets zoom state from outside, so the next gesture starts unzoomed.
		this.isFinish=isFinish;
		
		isBigger=false;
		maxLimitScale=0.0f;
	}

	/* 像素密度 */
	public void setDensity(float density) {
		// Multiplies the 80-pixel swipe threshold used in onTouchEvent.
		this.density = density;
	}
	

}

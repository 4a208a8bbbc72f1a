/*
 * Hosts a single TouchView in an absolute layout and rebuilds it whenever the shown picture
 * changes. Each entry point works out a display size and marks the picture vertical when its
 * height is at least its width. It then adds a new TouchView centred on the screen, and every
 * entry point except initParams first removes the old view. The handler from setHandler is given
 * to each view when it is created, so it must be set before the view is built. The pass-through
 * setters act on whichever view was built last.
 */
package com.ellelia.vaultypro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class ViewScroll extends AbsoluteLayout{

	private TouchView tv;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Full-size pixel dimensions of the current picture, read from the file bounds or the bitmap.
	 */
	private int imgW;
	private int imgH;
	
	public ViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
	}
	
	/**
	 * 初始化图片显示
	 * @param sW 屏幕宽度
	 * @param sH 屏幕高度
	 * @param image 加载的图片
	 * @param imagePath 图片路径
	 */
	public void initParams(int sW,int sH,Bitmap image, String imagePath)
	{
		int before[]=computeWH(imagePath);//原始图片
		int after[]=new int[2];
		imgW=before[0];
		imgH=before[1];
		float scaleX=0;//横向缩放比例
		float scaleY=0;//纵向缩放比例
		
		// The smaller ratio fits the whole picture on screen while keeping its aspect: a 4000x3000
		// image on a 1080x1920 screen uses 0.27 and shows at 1080x810.
		scaleX=(float) sW/imgW;
		scaleY=(float) sH/imgH;		
		scaleX=scaleY<scaleX?scaleY:scaleX;
		scaleY=scaleX;
		after[0]=(int) (scaleX*before[0]);
		after[1]=(int) (scaleY*before[1]);
		/*判断图片是否是垂直方向*/
		boolean isVertial=false;
		if(after[1]>=after[0])
		{
			isVertial=true;
		}
		
		tv=new TouchView(mContext, sW, sH, after[0], after[1],imgW,imgH,isVertial,mHandler);
		tv.setImageBitmap(image);
		/*如果加载出来的图片与横向完全吻合或者纵向完全吻合，
		 * 图片默认的缩放方式为：图片居中*/
		if(after[0]==sW || after[1]==sH)
				tv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// AbsoluteLayout params take width, height, x and y; x and y centre the view on the
		// screen.
		tv.setLayoutParams(new LayoutParams(after[0], after[1], (sW - after[0]) / 2,
				(sH - after[1]) / 2));
		this.addView(tv);
	}
	
	public void switchImage(int sW, int sH, Bitmap image,String path)
	{
		// Same fitting as initParams, but without setting the CENTER_INSIDE scale type.
		this.removeView(tv);
		int before[]=computeWH(path);//原始图片
		int after[]=new int[2];
		imgW=before[0];
		imgH=before[1];
		float scaleX=0;
		float scaleY=0;
		scaleX=(float) sW/imgW;
		scaleY=(float) sH/imgH;		
		scaleX=scaleY<scaleX?scaleY:scaleX;
		scaleY=scaleX;
		after[0]=(int) (scaleX*before[0]);
		after[1]=(int) (scaleY*before[1]);
		/*判断图片是否是垂直方向*/
		boolean isVertial=false;
		if(after[1]>=after[0])
		{
			isVertial=true;
		}
		tv=new TouchView(mContext, sW, sH, after[0], after[1],imgW,imgH,isVertial,mHandler);
		tv.setImageBitmap(image);
		tv.setLayoutParams(new LayoutParams(after[0], after[1], (sW - after[0]) / 2,
				(sH - after[1]) / 2));
		this.addView(tv);
	}
	
	/**
	 * 向右旋转图片
	 * @param sW 屏幕宽度
	 * @param sH 屏幕高度
	 * @param rotation 选择的旋转角度<90,180,270>
	 * @param path 图片的路径
	 */
	public void rotateRightImage(int sW,int sH,Matrix matrix,Bitmap image,int rotation,String path)
	{
		this.removeView(tv);
		int before[]=computeWH(path);
		int imgWRoate=before[0];
		int imgHRotate=before[1];
		// A quarter turn swaps the full-size dimensions, so the zoom caps match the rotated
		// picture.
		if(rotation==90||rotation==270)
		{
			imgWRoate=before[1];
			imgHRotate=before[0];
		}
		// The rotated bitmap's own size is shown directly, without fitting it to the screen.
		image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
				image.getHeight(), matrix, true);
		int rotateWidth = image.getWidth();
		int rotateHeight = image.getHeight();
		Log.e("rotateWidth,rotateHeight==>", rotateWidth+", "+rotateHeight);
		/*判断图片是否是垂直方向*/
		boolean isVertial=false;
		if(rotateHeight>=rotateWidth)
		{
			isVertial=true;
		}
		tv = new TouchView(mContext, sW, sH, rotateWidth, rotateHeight, imgWRoate, imgHRotate, isVertial, mHandler);
		tv.setImageBitmap(image);
		tv.setLayoutParams(new LayoutParams(rotateWidth, rotateHeight, (sW - rotateWidth) / 2,
				(sH - rotateHeight) / 2));
		this.addView(tv);
	}
	
	public void switchVideoImage(int sW, int sH, Bitmap image)
	{
		this.removeView(tv);
		int after[]=new int[2];
		// Takes the full size from the bitmap itself, since there is no file to read bounds from.
		imgW=image.getWidth();
		imgH=image.getHeight();
		float scaleX=0;
		float scaleY=0;
		scaleX=(float) sW/imgW;
		scaleY=(float) sH/imgH;		
		scaleX=scaleY<scaleX?scaleY:scaleX;
		scaleY=scaleX;
		after[0]=(int) (scaleX*imgW);
		after[1]=(int) (scaleY*imgH);
		/*判断图片是否是垂直方向*/
		boolean isVertial=false;
		if(after[1]>=after[0])
		{
			isVertial=true;
		}
		tv=new TouchView(mContext, sW, sH, after[0], after[1],imgW,imgH,isVertial,mHandler);
		tv.setImageBitmap(image);
		tv.setLayoutParams(new LayoutParams(after[0], after[1], (sW - after[0]) / 2,
				(sH - after[1]) / 2));
		this.addView(tv);
	}
	
	private int[] computeWH(String filepath) {
		int WH[] = new int[] { 0, 0 };
		if (filepath == null || filepath.length() == 0)
			return WH;

		// Reads only the image header through inJustDecodeBounds, so no pixels are loaded; the
		// result stays {0,0} for an empty path or when decoding fails or is cancelled.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, opts);
		if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1){
			return WH;
		}
		WH[0] = opts.outWidth;
		WH[1] = opts.outHeight;
		return WH;
	}
	
	public void recycleImageView()
	{
		// Clears the bitmap from the view and drops the reference; setImage, isFinish and
		// setDensity need a view to be built again first.
		if(tv!=null)
		{
			
			tv.setImageBitmap(null);
			tv=null;
		}
	}
	
	/**
	 * @param image 即将设置的图片
	 */
	public void setImage(Bitmap image){
		tv.setImageBitmap(image);
	}
	
	/*设置动画是否结束*/
	public void isFinish(boolean isFinish)
	{
		tv.setFinish(isFinish);
	}
	
	/*设置像素密度*/
	public void setDensity(float density)
	{
		tv.setDensity(density);
	}
	
	/*设置handler*/
    public void setHandler(Handler mHandler)
    {
    	this.mHandler=mHandler;
    }
}

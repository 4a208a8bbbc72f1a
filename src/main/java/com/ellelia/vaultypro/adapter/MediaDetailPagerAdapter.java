/*
 * Supplies the ViewPager pages of the full-screen preview. instantiateItem inflates a page and
 * starts a ShowPhotoTask, which decodes the bitmap in the background through
 * CommonUtils.getFullImage. The decode is sized to the screen width and to the screen height less
 * 100dp. displyViews then fills in the image, name, date and position, and for a video it adds a
 * play button that starts MediaVideoActivity. destroyItem recycles the page's bitmap before
 * removing the view. Session supplies screen size and the current position, and displyViews resets
 * its rotation. An empty list sends the user back to a list screen instead.
 */
package com.ellelia.vaultypro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellelia.vaultypro.DialToEnter;
import com.ellelia.vaultypro.FoldHideListActivity;
import com.ellelia.vaultypro.MediaVideoActivity;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.Session;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Purpose：大图预览里面的 ViewPager 的Adapter
 */
public class MediaDetailPagerAdapter extends PagerAdapter {

    Activity mContext;
    List<Media> mMediaList;
    LayoutInflater mInflater;
    protected DisplayMetrics metrics = new DisplayMetrics();
    protected Resources mResources;
    /**
     * Pixels per dp, given by the caller and used to size the image area.
     */
    protected float density;

    /**
     * Screen height less 100dp, in pixels; the decode height for every page.
     */
    private float imageViewHeight;
    /**
     * Shared by all pages, so it holds the name of whichever page was filled in last.
     */
    private String mediaName;
    /**
     * mid 中点位置
     */
    private PointF mid = new PointF();
    private View.OnClickListener mOnImageClickListener;
/**************************************************** 以上是变量声明 *******************************************************/


    /**
     * 构造函数；
     */
    public MediaDetailPagerAdapter(Activity mContext, List<Media> mMediaList, float density) {
        this.mMediaList = mMediaList;
        this.mContext = mContext;
        this.mInflater = mContext.getLayoutInflater();
        mResources = this.mContext.getResources();
        this.density = density;
        initData();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return mMediaList == null ? 0 : mMediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its root view, the one returned from instantiateItem.
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view == null) {
            return;
        }

        PhotoView mCurrentView = (PhotoView) view.findViewById(R.id.viewScroll);
        if (mCurrentView != null) {
            Drawable drawable = mCurrentView.getDrawable();
            if (drawable != null) {
                // The cast holds for drawables set through setImageBitmap, which wraps the bitmap
                // in a BitmapDrawable.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // Recycling frees the page's pixel memory at once; the check avoids recycling the
                // same bitmap twice.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        ((ViewPager) container).removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; addView below attaches it to the pager.
        View convertView = mInflater.inflate(R.layout.vaultypro_media_detail_pager_item, null, false);
        PhotoView viewScroll = (PhotoView) convertView.findViewById(R.id.viewScroll);
        TextView tv_media_name = (TextView) convertView.findViewById(R.id.tv_media_name);
        ImageButton btn_detail_video = (ImageButton) convertView.findViewById(R.id.btn_detail_video);
        TextView tv_medie_date_and_position = (TextView) convertView.findViewById(R.id.tv_medie_date_and_position);
        // PhotoView takes the touches itself, so a tap on the image reaches the listener as a
        // view tap.
        viewScroll.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onClick(view);
                }
            }
        });
        Media m = mMediaList.get(position);
        // The decode runs in the background and the page shows its views once the bitmap is ready.
        new ShowPhotoTask(viewScroll, tv_media_name, btn_detail_video, tv_medie_date_and_position, position, m).execute();
        container.addView(convertView);
        // Tagging with the constant prefix plus the position lets other code find the page for a
        // position with findViewWithTag.
        convertView.setTag(CommonConstants.MEDIA_DETAIL_PAGER_VIEWTAG + position);
        return convertView;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        mOnImageClickListener = listener;
    }

    /**
     * 初始化参数；
     */
    private void initData() {
        // E.g. a 1920px screen at density 3 gives 1920 - 300 = 1620px.
        imageViewHeight = Session.screen_height - density * 100;
        // The centre of the image area, e.g. (540, 810) for a 1080px-wide screen and that height.
        mid.set(Session.screen_width / 2, imageViewHeight / 2);
    }

    /**
     * Carries one page's views and media so the result lands on the page that started the task.
     */
    class ShowPhotoTask extends AsyncTask<Void, Void, Bitmap> {

        PhotoView viewScroll;
        TextView tv_media_name;
        ImageButton btn_detail_video;
        TextView tv_medie_date_and_position;
        int position;
        Media m;

        public ShowPhotoTask(PhotoView viewScroll, TextView tv_media_name, ImageButton btn_detail_video, TextView tv_medie_date_and_position, int position, Media m) {
            this.viewScroll = viewScroll;
            this.tv_media_name = tv_media_name;
            this.btn_detail_video = btn_detail_video;
            this.tv_medie_date_and_position = tv_medie_date_and_position;
            this.position = position;
            this.m = m;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a worker thread; the result goes to onPostExecute on the main thread.
            return getImageBitmap(position);
        }

        @Override
        protected void onCancelled(Bitmap result) {
            if (result != null) {
                result.recycle();
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            displyViews(m, position, result, tv_media_name, tv_medie_date_and_position, viewScroll, btn_detail_video);
        }
    }

    /**
     * 显示图片和名称；如果是视频文件，则显示视频播放按钮；
     */
    private void displyViews(Media m, int position, Bitmap result, TextView tv_media_name, TextView tv_medie_date_and_position, PhotoView viewScroll, ImageButton btn_detail_video) {

        // A null result from a failed decode or an empty list falls back to the app icon.
        Bitmap bitmap = result != null ? result : BitmapFactory.decodeResource(mResources, R.drawable.icon);
        // Rotation in Session starts again from zero each time a page is filled in.
        Session.rotate = 0;
        viewScroll.setVisibility(View.VISIBLE);
        viewScroll.setImageBitmap(bitmap);
        btn_detail_video.setVisibility(View.GONE);
        String mediaNameText;
        // Keeps the text after the last slash, e.g. "/dir/IMG_1.jpg" gives "IMG_1.jpg".
        mediaName = m.getPath().substring(m.getPath().lastIndexOf("/") + 1);
        // Only the exact value "image" gets the image label; any other value, null included, gets
        // the video label.
        if (("image").equals(m.getMimeType())) {
            mediaNameText = mResources.getString(R.string.media_type_image_text) + "  " + mediaName;
        } else {
            mediaNameText = mResources.getString(R.string.media_type_video_text) + "  " + mediaName;
        }
        // E.g. the first of 10 items shows the date, three spaces, then "1/10".
        tv_medie_date_and_position.setText(m.getDate() + "   " + (position + 1) + "/" + mMediaList.size());
        tv_media_name.setText(mediaNameText);

        // The mime type must not be null by this point; "video" alone shows the play button.
        if (m.getMimeType().equals("video")) {
            float scale_factor = 2.5f;
            Matrix matrix = new Matrix();
            matrix.postScale(scale_factor, scale_factor);
            btn_detail_video.setVisibility(View.VISIBLE);
            btn_detail_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, MediaVideoActivity.class);
                    Bundle bundle = new Bundle();
                    // A decrypted copy is played when one exists, otherwise the stored file path;
                    // the path sits under "video" in a bundle, which is itself the "video" extra.
                    if (m.isDecrypted()) {
                        Log.i("btn_detail_video", "111111" + m.getDecryptedPath());
                        bundle.putString("video", m.getDecryptedPath());
                    } else {
                        Log.i("btn_detail_video", "222222" + m.getFilePath());
                        bundle.putString("video", m.getFilePath());
                    }
                    intent.putExtra("video", bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * 获取图片；
     */
    private Bitmap getImageBitmap(int position) {
        if (mMediaList.size() != 0) {
            // Clamps the shared position into range, e.g. -1 becomes 0 and 7 becomes 4 for five
            // items; the decode still uses the page's own position.
            if (Session.current_image_position < 0) {
                Session.current_image_position = 0;
            }
            if (Session.current_image_position > mMediaList.size() - 1) {
                Session.current_image_position = mMediaList.size() - 1;
            }
            Media m = mMediaList.get(position);
            return CommonUtils.getFullImage(mResources, mContext, m, Session.screen_width, (int) imageViewHeight);
        } else {
            // With no media left, the mode in Session picks where to go back to, and the caller
            // gets null.
            if (Session.IMAGE_SOURCE_MODE == Session.IMAGE_SOURCE_MODE_PUBLIC) {
                DialToEnter.startMain(mContext);
            } else {
                mContext.startActivity(new Intent(mContext, FoldHideListActivity.class));
            }
            return null;
        }
    }
}

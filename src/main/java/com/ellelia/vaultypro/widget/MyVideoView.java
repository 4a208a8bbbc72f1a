package com.ellelia.vaultypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when playback starts or pauses, whether the screen or the
 * media controller asked for it.
 */
public class MyVideoView extends VideoView {

    public interface OnPlayListener {
        void onPlay();

        void onPause();
    }

    private OnPlayListener mOnPlayListener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mOnPlayListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mOnPlayListener != null) {
            mOnPlayListener.onPause();
        }
    }
}
